// Stand-in for Baidu's BaiduMap: keeps the centre and the markers put on its MapView and has the
// view redrawn; getCenter and getMarkers read them back.
package com.baidu.mapapi.map;

import java.util.ArrayList;
import java.util.List;

import com.baidu.mapapi.model.LatLng;

public class BaiduMap {

	private final MapView view;
	private final List<MarkerOptions> markers = new ArrayList<MarkerOptions>();
	private LatLng center;

	BaiduMap(MapView view) {
		this.view = view;
	}

	public void addOverlay(MarkerOptions options) {
		markers.add(options);
		view.invalidate();
	}

	public void setMapStatus(MapStatusUpdate update) {
		center = update.target;
		view.invalidate();
	}

	public LatLng getCenter() {
		return center;
	}

	public List<MarkerOptions> getMarkers() {
		return markers;
	}
}
