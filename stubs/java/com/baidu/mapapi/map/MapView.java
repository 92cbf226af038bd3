// Stand-in for the Baidu Map SDK's MapView (com.baidu.mapapi.map). A renderer is not rebuilt: a plain view, usable in
// XML layouts, with no tiles; its BaiduMap shows markers and the info window as child views placed by their position.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
	private final BaiduMap map = new BaiduMap(this);

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setBackgroundColor(0xFFE8E4D8);
	}

	public BaiduMap getMap() {
		return map;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		map.layoutOverlays();
	}

	public void onPause() {
	}

	public void onResume() {
	}

	public void onDestroy() {
	}
}
