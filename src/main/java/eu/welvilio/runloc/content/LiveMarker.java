/*
 * Supplies the map's info window content: for a tapped marker it inflates a layout and fills two
 * text views from the marker's title and snippet.
 */
package eu.welvilio.runloc.content;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.Marker;

import eu.welvilio.runloc.R;

public class LiveMarker implements GoogleMap.InfoWindowAdapter {

	LayoutInflater inflater=null;

	public LiveMarker(LayoutInflater inflater) {
		this.inflater=inflater;
	}

	@Override
	public View getInfoContents(Marker marker) {
		// A new view is inflated on every call, with no parent, so nothing is reused between
		// markers.
		View popup=inflater.inflate(R.layout.livemarker, null);

		TextView runner=(TextView)popup.findViewById(R.id.popup_runner);
		runner.setText(marker.getTitle());

		TextView time=(TextView)popup.findViewById(R.id.popup_denbora);
		time.setText(marker.getSnippet());

		return(popup);
	}

	/**
	 * Returning null keeps the map's default window frame, so only getInfoContents decides what is
	 * shown inside it.
	 */
	public View getInfoWindow(Marker marker) {
		return(null);
	}
}
