package eu.welvilio.runloc;

import com.actionbarsherlock.app.SherlockFragmentActivity;

/**
 * Base of the screens that show a map fragment.
 */
public abstract class AbstractMapActivity extends SherlockFragmentActivity {
}
