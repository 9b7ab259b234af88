/*
 * Stand-in for Google Play services maps (the renderer can't be had here): logs each step under
 * the tag "GoogleMap", so a run can read what the map would show.
 */
package com.google.android.gms.maps;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

	static final String TAG = "GoogleMap";

	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_TERRAIN = 3;
	public static final int MAP_TYPE_HYBRID = 4;

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	public interface SnapshotReadyCallback {
		void onSnapshotReady(Bitmap snapshot);
	}

	private final SupportMapFragment fragment;
	private final UiSettings uiSettings = new UiSettings();
	private InfoWindowAdapter infoWindowAdapter;

	GoogleMap(SupportMapFragment fragment) {
		this.fragment = fragment;
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setMapType(int type) {
		Log.i(TAG, "map type " + type);
	}

	public void moveCamera(CameraUpdate update) {
		Log.i(TAG, "camera moved to " + update);
	}

	public void animateCamera(CameraUpdate update) {
		Log.i(TAG, "camera animated to " + update);
	}

	public void clear() {
		Log.i(TAG, "cleared");
	}

	public void addPolyline(PolylineOptions options) {
		Log.i(TAG, "polyline of " + options.getPoints().size() + " points");
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		infoWindowAdapter = adapter;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options, this);
		Log.i(TAG, "marker added " + marker);
		return marker;
	}

	/**
	 * Shows a marker's window as the real map does: the adapter's getInfoWindow view, or else its
	 * getInfoContents view, whose texts are logged. The map's view is laid out again, as the window
	 * joins it.
	 */
	public void showInfoWindow(Marker marker) {
		if (infoWindowAdapter != null) {
			View window = infoWindowAdapter.getInfoWindow(marker);
			if (window == null) {
				window = infoWindowAdapter.getInfoContents(marker);
			}
			if (window != null) {
				List<CharSequence> texts = new ArrayList<CharSequence>();
				addTexts(window, texts);
				Log.i(TAG, "info window shows " + texts);
			}
		}
		if (fragment.getView() != null) {
			fragment.getView().requestLayout();
		}
	}

	private static void addTexts(View view, List<CharSequence> texts) {
		if (view instanceof TextView) {
			texts.add(((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				addTexts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}

	/** Hands the callback a bitmap of the map's view as drawn. */
	public void snapshot(SnapshotReadyCallback callback) {
		View view = fragment.getView();
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
				Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		callback.onSnapshotReady(bitmap);
	}
}
