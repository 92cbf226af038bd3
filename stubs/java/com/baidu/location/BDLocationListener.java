// Stand-in for the Baidu Location SDK's BDLocationListener (com.baidu.location), written from the app's callers.
package com.baidu.location;

public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);

	void onReceivePoi(BDLocation location);
}
