/*
 * Shows the contact screen, filling three text views from string resources and showing the action
 * bar's up arrow; unlike AboutActivity it does not handle the home item itself.
 */
package eu.welvilio.runloc;

import android.os.Bundle;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockActivity;

public class ContactActivity extends SherlockActivity {
	
	private static final String TAG = "ContactActivity";
	// Textview objects
	private TextView mAzalpenaText;
	private TextView mPhoneText;
	private TextView mEmailText;
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);

	    setContentView(R.layout.contact);
	    
	    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
	    
	    // Cargar objetos
	    mAzalpenaText = (TextView) findViewById(R.id.azalpenaText);
	    mAzalpenaText.setText(R.string.runloc_contact_text);
	    // textView1 and textView3 hold the phone and email strings.
	    mPhoneText = (TextView) findViewById(R.id.textView1);
	    mPhoneText.setText(R.string.runloc_contact_phone);
	    mEmailText = (TextView) findViewById(R.id.textView3);
	    mEmailText.setText(R.string.runloc_contact_email);
	}
}
