// Stand-in for the Baidu Map SDK's RoutePlanSearch (com.baidu.mapapi.search.route), a service: a driving route is one
// line from the start node's place to the end node's, found in PlaceList (else RESULT_NOT_FOUND), delivered later on
// the main Looper.
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PlaceList;
import com.baidu.mapapi.search.core.SearchResult;

import org.json.JSONObject;

import java.util.ArrayList;

public class RoutePlanSearch {
	private OnGetRoutePlanResultListener listener;

	public static RoutePlanSearch newInstance() {
		return new RoutePlanSearch();
	}

	public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
		this.listener = listener;
	}

	public void drivingSearch(DrivingRoutePlanOption option) {
		final DrivingRouteResult result = new DrivingRouteResult();
		JSONObject from = PlaceList.find(option.from.city, option.from.place);
		JSONObject to = PlaceList.find(option.to.city, option.to.place);
		if (from == null || to == null) {
			result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		} else {
			LatLng start = PlaceList.location(from);
			LatLng end = PlaceList.location(to);
			result.routeLines = new ArrayList<DrivingRouteLine>();
			result.routeLines.add(new DrivingRouteLine(start, end, PlaceList.distance(start, end)));
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onGetDrivingRouteResult(result);
				}
			}
		});
	}

	public void destroy() {
		listener = null;
	}
}
