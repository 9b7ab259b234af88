/*
 * Update screen whose single button opens this app's store page through an ACTION_VIEW intent.
 */
package eu.welvilio.runloc;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.actionbarsherlock.app.SherlockActivity;

public class UpdateActivity extends SherlockActivity {
    
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);  
        setContentView(R.layout.update);
        
        Button updateButton = (Button) findViewById(R.id.update_button); 
        updateButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ACTION_VIEW on an https URI opens the store app or a browser; with no handler
				// installed, startActivity throws ActivityNotFoundException.
				Intent update = new Intent(Intent.ACTION_VIEW);
		    	update.setData(Uri.parse("https://play.google.com/store/apps/details?id=eu.welvilio.runloc"));
		    	startActivity(update);
			}
		});
    }

}
