// Stand-in for DrivingRouteOverlay of the Baidu map demo sources (com.baidu.mapapi.overlayutil): shows a driving
// route's start and end as markers (default icons: a green and a red square) and fits the map to them. No route line
// is drawn: the stand-in map has no renderer.
package com.baidu.mapapi.overlayutil;

import android.graphics.Bitmap;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptor;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.route.DrivingRouteLine;

import java.util.ArrayList;
import java.util.List;

public class DrivingRouteOverlay {
	private final BaiduMap map;
	private final List<Marker> markers = new ArrayList<Marker>();
	private DrivingRouteLine line;

	public DrivingRouteOverlay(BaiduMap map) {
		this.map = map;
	}

	public void setData(DrivingRouteLine line) {
		this.line = line;
	}

	public void addToMap() {
		BitmapDescriptor start = getStartMarker() != null ? getStartMarker() : square(0xFF2E9E4F);
		BitmapDescriptor end = getTerminalMarker() != null ? getTerminalMarker() : square(0xFFD93A2B);
		markers.add(map.addOverlay(new MarkerOptions().position(line.getStartLocation()).icon(start)));
		markers.add(map.addOverlay(new MarkerOptions().position(line.getTerminalLocation()).icon(end)));
	}

	/** Centres the map between start and end, zoomed so that both fit in about 200 pixels. */
	public void zoomToSpan() {
		LatLng a = line.getStartLocation();
		LatLng b = line.getTerminalLocation();
		double span = Math.max(Math.abs(a.latitude - b.latitude), Math.abs(a.longitude - b.longitude));
		double zoom = Math.log(200 * 360 / (256 * span)) / Math.log(2);
		map.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(new LatLng((a.latitude + b.latitude) / 2,
				(a.longitude + b.longitude) / 2), (float) Math.max(3, Math.min(19, zoom))));
	}

	/** The start icon; null means the default. */
	public BitmapDescriptor getStartMarker() {
		return null;
	}

	/** The end icon; null means the default. */
	public BitmapDescriptor getTerminalMarker() {
		return null;
	}

	private static BitmapDescriptor square(int colour) {
		Bitmap bitmap = Bitmap.createBitmap(24, 24, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(colour);
		return BitmapDescriptorFactory.fromBitmap(bitmap);
	}
}
