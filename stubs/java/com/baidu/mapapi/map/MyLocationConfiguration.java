// Stand-in for the Baidu Map SDK's MyLocationConfiguration (com.baidu.mapapi.map): only its LocationMode is used.
package com.baidu.mapapi.map;

public class MyLocationConfiguration {

	public enum LocationMode {
		FOLLOWING
	}
}
