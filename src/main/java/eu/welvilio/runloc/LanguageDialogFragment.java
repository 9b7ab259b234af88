/*
 * Shows a list dialog of five languages and reports the tapped one to the host activity through
 * LanguageOptionsListener. onAttach takes the host as the listener and throws ClassCastException
 * if the host does not implement the interface. The order of the names in onCreateDialog must
 * match the switch indices: tapping the third entry, index 2, delivers CATALA.
 */
package eu.welvilio.runloc;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockDialogFragment;

import eu.welvilio.runloc.content.Language;

public class LanguageDialogFragment extends SherlockDialogFragment {

	private static final String TAG = "LanguageDialogFragment";
	/**
	 * Static, so every instance shares it and the host attached most recently receives all
	 * selections.
	 */
	private static LanguageOptionsListener mListener;
	
	@Override
	public void onAttach(Activity activity) {
        super.onAttach(activity);
        try {
            mListener = (LanguageOptionsListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement LanguageOptionsListener");
        }
    }
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		
		CharSequence[] items = {Language.EUSKARA.getName(), Language.CASTELLANO.getName(),
				Language.CATALA.getName(), Language.FRANCAIS.getName(), Language.ENGLISH.getName()};
        
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(getSherlockActivity());
        builder.setCancelable(false);
        builder.setItems(items, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int item) {
				
				switch (item) {
				case 0:
					mListener.onLanguageSelected(Language.EUSKARA);
					break;
				case 1:
					mListener.onLanguageSelected(Language.CASTELLANO);
					break;
				case 2:
					mListener.onLanguageSelected(Language.CATALA);
					break;
				case 3:
					mListener.onLanguageSelected(Language.FRANCAIS);
					break;
				case 4:
					mListener.onLanguageSelected(Language.ENGLISH);
					break;
				}
	        }
        });

        return builder.create();
	}

	public interface LanguageOptionsListener {
		public void onLanguageSelected(Language l);
	}
	
}
