/*
 * Picks a MarkerAnimator implementation from the running device's API level, checking the newest
 * level first so each device gets the newest class its platform allows.
 */
package eu.welvilio.runloc.animation;

import android.os.Build;

public class MarkerAnimatorFactory {
    
    public static MarkerAnimator createInstance() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return new MarkerAnimatorIcs();
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            return new MarkerAnimatorHc();
        }
        else {
            return new MarkerAnimatorGb();
        }
    }
}
