/*
 * Contract for each list row: build or rebind its view from an optional recycled one, report a
 * view type number, and expose the object it shows.
 */
package eu.welvilio.runloc.row;

import android.view.View;

public interface Row {

    View getView(View convertView);

    int getViewType();

    Object getItem();
}
