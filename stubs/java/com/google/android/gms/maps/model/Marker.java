/*
 * Stand-in for Google Play services maps: a marker that keeps its state and logs each change under
 * the tag "GoogleMap". Its map shows its info window.
 */
package com.google.android.gms.maps.model;

import android.util.Log;

import com.google.android.gms.maps.GoogleMap;

public final class Marker {

	private static final String TAG = "GoogleMap";

	private LatLng position;
	private final String title;
	private String snippet;
	private final BitmapDescriptor icon;
	private boolean infoWindowShown;
	private final GoogleMap map;

	public Marker(MarkerOptions options, GoogleMap map) {
		this.map = map;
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
		map.showInfoWindow(this);
	}

	public boolean isInfoWindowShown() {
		return infoWindowShown;
	}

	@Override
	public String toString() {
		return "title=" + title + " snippet=" + snippet + " position=" + position + " icon=" + icon;
	}
}
