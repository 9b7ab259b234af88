/*
 * Stand-in for Google Play services maps: names the drawable a marker is shown with.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

	private final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}

	@Override
	public String toString() {
		return "0x" + Integer.toHexString(resourceId);
	}
}
