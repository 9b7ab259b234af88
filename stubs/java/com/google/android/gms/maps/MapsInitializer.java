/*
 * Stand-in for Google Play services maps: nothing to initialise without the renderer.
 */
package com.google.android.gms.maps;

import android.content.Context;

public class MapsInitializer {

	public static void initialize(Context context) {
	}
}
