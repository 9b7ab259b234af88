/*
 * Renders a section header whose title is a string resource, reusing a recycled view when the list
 * passes one. The header_item layout's root is cast straight to TextView, and that root is also
 * the holder's title. getItem returns null because a header has no backing object.
 */
package eu.welvilio.runloc.row;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import eu.welvilio.runloc.R;

public class HeaderRow implements Row {

    private final int titleId;
    private final LayoutInflater inflater;

    public HeaderRow(LayoutInflater inflater, int titleId) {
        this.titleId = titleId;
        this.inflater = inflater;
    }

    @Override
    public View getView(View convertView) {
        View view;
        ViewHolder holder;
        // A non-null convertView is cast and its tag read as this class's ViewHolder, so recycled
        // views must come from rows with the same getViewType.
        if (convertView == null) {
            view = inflater.inflate(R.layout.header_item, null);
            holder = new HeaderRow.ViewHolder((TextView) view);
            view.setTag(holder);
        } else {
            view = (TextView) convertView;
            holder = (HeaderRow.ViewHolder) view.getTag();
        }
        holder.title.setText(titleId);
        return view;
    }

    @Override
    public int getViewType() {
        // The view type is the enum ordinal, so reordering RowType changes the number this row
        // reports.
        return RowType.HEADER.ordinal();
    }

    @Override
    public Object getItem() {
        return null;
    }

    private static class ViewHolder {
        final TextView title;

        private ViewHolder(TextView title) {
            this.title = title;
        }
    }
}
