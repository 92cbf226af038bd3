// Stand-in for the Baidu Map SDK's Marker (com.baidu.mapapi.map): a marker BaiduMap.addOverlay put on the map.
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class Marker {
	final View view;
	final LatLng position;

	Marker(View view, LatLng position) {
		this.view = view;
		this.position = position;
	}

	public LatLng getPosition() {
		return position;
	}
}
