/*
 * Binds one Race to the race_item layout for an ordinary list entry: a medium photo, the date and
 * a scrolling name. It follows the same inflate-or-reuse holder pattern as HighlightRow, but
 * reports the ITEM view type and sets the text without padding.
 */
package eu.welvilio.runloc.row;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import eu.welvilio.runloc.R;
import eu.welvilio.runloc.content.Race;
import eu.welvilio.runloc.utils.ImageDownloader;
import eu.welvilio.runloc.utils.ScrollingTextView;

public class RaceRow implements Row {

    private final Race race;
    private final LayoutInflater inflater;
    private final ImageDownloader imageDownloader;

    public RaceRow(LayoutInflater inflater, Race race, ImageDownloader imageFetcher) {
        this.race = race;
        this.inflater = inflater;
        this.imageDownloader = imageFetcher;
    }

    @Override
    public View getView(View convertView) {
        View view;
        ViewHolder holder;
        // Inflation and the three findViewById lookups happen only for a fresh view, and the
        // ViewHolder kept in the tag caches them for reuse.
        if (convertView == null) {
            view = inflater.inflate(R.layout.race_item, null);
            holder = new ViewHolder((ImageView) view.findViewById(R.id.photo),
                    (TextView) view.findViewById(R.id.date),
                    (ScrollingTextView) view.findViewById(R.id.name));
            view.setTag(holder);
        } else {
            view = convertView;
            // Assumes the recycled view was inflated by a RaceRow, because only then does its tag
            // hold this class's ViewHolder.
            holder = (ViewHolder) view.getTag();
        }
        // Resetting to the placeholder before the download starts clears the previous race's image
        // from a reused view.
        holder.photo.setImageResource(R.drawable.placeholder);
        imageDownloader.download(race.getPhoto_medium(), holder.photo);
        holder.date.setText(race.getDateString());
        holder.name.setText(race.getName());
        // The name view is marked selected on every bind, recycled views included.
        holder.name.setSelected(true);
        return view;
    }

    @Override
    public int getViewType() {
        return RowType.ITEM.ordinal();
    }

    @Override
    public Object getItem() {
        return race;
    }

    private static class ViewHolder {
        final ImageView photo;
        final TextView date;
        final ScrollingTextView name;

        private ViewHolder(ImageView photo, TextView date, ScrollingTextView name) {
            this.photo = photo;
            this.date = date;
            this.name = name;
        }
    }
}
