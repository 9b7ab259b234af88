/*
 * Stand-in for Google Play services maps: a marker that keeps its state and logs each change under
 * the tag "GoogleMap". Showing its info window lays the map's view out again, as the info window
 * view joins it.
 */
package com.google.android.gms.maps.model;

import android.util.Log;
import android.view.View;

public final class Marker {

	private static final String TAG = "GoogleMap";

	private LatLng position;
	private final String title;
	private String snippet;
	private final BitmapDescriptor icon;
	private boolean infoWindowShown;
	private final View mapView;

	public Marker(MarkerOptions options, View mapView) {
		this.mapView = mapView;
		position = options.position;
		title = options.title;
		snippet = options.snippet;
		icon = options.icon;
	}

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng position) {
		this.position = position;
		Log.i(TAG, "marker moved " + this);
	}

	public String getTitle() {
		return title;
	}

	public String getSnippet() {
		return snippet;
	}

	public void setSnippet(String snippet) {
		this.snippet = snippet;
		Log.i(TAG, "marker snippet " + this);
	}

	public void showInfoWindow() {
		infoWindowShown = true;
		if (mapView != null) {
			mapView.requestLayout();
		}
	}

	public boolean isInfoWindowShown() {
		return infoWindowShown;
	}

	@Override
	public String toString() {
		return "title=" + title + " snippet=" + snippet + " position=" + position + " icon=" + icon;
	}
}
