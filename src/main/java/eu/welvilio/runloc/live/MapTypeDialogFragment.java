/*
 * Shows a list dialog of map types and reports the picked type to the hosting activity, which must
 * implement MapOptionsListener. onAttach stores the activity as the listener, and the item click
 * handler turns the chosen row into a GoogleMap type constant.
 */
package eu.welvilio.runloc.live;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.google.android.gms.maps.GoogleMap;

import eu.welvilio.runloc.R;

public class MapTypeDialogFragment extends SherlockDialogFragment {
	@SuppressWarnings("unused")
	private static final String TAG = "MapTypeDialogFragment";

	/**
	 * The activity this dialog is attached to, which receives its selection.
	 */
	private MapOptionsListener mListener;

	public interface MapOptionsListener {
		public void onMapTypeSelected(int type);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// The cast fails at attach time if the host lacks the listener, and the rethrown
			// message names the offending activity.
			mListener = (MapOptionsListener) activity;
		} catch (ClassCastException e) {
			throw new ClassCastException(activity.toString()
					+ " must implement MapTypeDialogFragment");
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		AlertDialog.Builder builder = new AlertDialog.Builder(
				getSherlockActivity());
		builder.setCancelable(false);
		builder.setItems(R.array.mapak, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Row positions follow the order of the R.array.mapak entries: 0 is terrain, 1
				// hybrid and 2 normal; any other index reports nothing.
				switch (which) {
					case 0:
						mListener.onMapTypeSelected(GoogleMap.MAP_TYPE_TERRAIN);
						break;
					case 1:
						mListener
								.onMapTypeSelected(GoogleMap.MAP_TYPE_HYBRID);
						break;
					case 2:
						mListener
								.onMapTypeSelected(GoogleMap.MAP_TYPE_NORMAL);
				}
			}
		});

		return builder.create();
	}
}
