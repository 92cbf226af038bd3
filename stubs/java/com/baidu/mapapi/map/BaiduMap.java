// Stand-in for the Baidu Map SDK's BaiduMap (com.baidu.mapapi.map). No tiles: each marker is a clickable ImageView
// child of the MapView, stacked by its zIndex and placed by its latitude and longitude relative to the map's centre at
// the map's zoom; a click calls the OnMarkerClickListener. The shown InfoWindow's view is a child too, removed on hide.
package com.baidu.mapapi.map;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
	private final MapView view;
	private final List<Marker> markers = new ArrayList<Marker>();
	private InfoWindow infoWindow;
	private OnMarkerClickListener markerClickListener;
	private LatLng center;
	private float zoom = 12;
	private boolean myLocationEnabled;
	private MyLocationData myLocationData;

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	BaiduMap(MapView view) {
		this.view = view;
	}

	public Marker addOverlay(OverlayOptions options) {
		MarkerOptions o = (MarkerOptions) options;
		ImageView icon = new ImageView(view.getContext());
		if (o.icon != null && o.icon.bitmap != null) {
			icon.setImageBitmap(o.icon.bitmap);
		} else if (o.icon != null) {
			icon.setImageResource(o.icon.resId);
		}
		icon.setZ(o.zIndex); // drawn and touched above markers of a lower zIndex
		final Marker marker = new Marker(icon, o.position);
		icon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (markerClickListener != null) {
					markerClickListener.onMarkerClick(marker);
				}
			}
		});
		if (center == null) {
			center = o.position;
		}
		markers.add(marker);
		view.addView(icon, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		return marker;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	public void showInfoWindow(InfoWindow window) {
		hideInfoWindow();
		infoWindow = window;
		window.view.setZ(Integer.MAX_VALUE); // above every marker
		view.addView(window.view, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	public void hideInfoWindow() {
		if (infoWindow != null) {
			view.removeView(infoWindow.view);
			infoWindow = null;
		}
	}

	public void setMapStatus(MapStatusUpdate update) {
		if (update.target != null) {
			center = update.target;
		}
		if (update.zoom > 0) {
			zoom = update.zoom;
		}
		view.requestLayout();
	}

	public void animateMapStatus(MapStatusUpdate update) {
		setMapStatus(update);
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
	}

	public void setMyLocationData(MyLocationData data) {
		myLocationData = data;
	}

	/** Removes the markers and the info window. */
	public void clear() {
		hideInfoWindow();
		for (Marker marker : markers) {
			view.removeView(marker.view);
		}
		markers.clear();
	}

	void layoutOverlays() {
		for (Marker marker : markers) {
			place(marker.view, marker.position, 0);
		}
		if (infoWindow != null) {
			place(infoWindow.view, infoWindow.position, infoWindow.yOffset);
		}
	}

	// Puts the child's bottom centre on the point (moved up by -yOffset), the map's centre in the middle of the view.
	private void place(View child, LatLng point, int yOffset) {
		LatLng c = center == null ? point : center;
		double pixelsPerDegree = 256 * Math.pow(2, zoom) / 360;
		int x = view.getWidth() / 2 + (int) ((point.longitude - c.longitude) * pixelsPerDegree) - child.getMeasuredWidth() / 2;
		int y = view.getHeight() / 2 - (int) ((point.latitude - c.latitude) * pixelsPerDegree) - child.getMeasuredHeight() + yOffset;
		child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
	}
}
