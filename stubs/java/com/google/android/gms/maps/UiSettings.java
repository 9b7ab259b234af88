/*
 * Stand-in for Google Play services maps: the plain map view has no zoom controls to set.
 */
package com.google.android.gms.maps;

public class UiSettings {

	public void setZoomControlsEnabled(boolean enabled) {
	}
}
