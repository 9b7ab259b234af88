/*
 * Stand-in for Google Play services maps: a camera move, described in words for the map's log.
 */
package com.google.android.gms.maps;

public final class CameraUpdate {

	private final String description;

	CameraUpdate(String description) {
		this.description = description;
	}

	@Override
	public String toString() {
		return description;
	}
}
