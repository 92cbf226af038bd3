// Stand-in for the Baidu Map SDK's DrivingRouteLine (com.baidu.mapapi.search.route): one route, start to end.
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;

public class DrivingRouteLine {
	private final LatLng start;
	private final LatLng terminal;
	private final int distance;

	DrivingRouteLine(LatLng start, LatLng terminal, int distance) {
		this.start = start;
		this.terminal = terminal;
		this.distance = distance;
	}

	public LatLng getStartLocation() {
		return start;
	}

	public LatLng getTerminalLocation() {
		return terminal;
	}

	/** In metres. */
	public int getDistance() {
		return distance;
	}
}
