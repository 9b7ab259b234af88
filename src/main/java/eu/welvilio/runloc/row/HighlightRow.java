/*
 * Binds one Race to the highlight_item layout: a large photo, the date and a scrolling name. On
 * first use getView inflates the layout and tags it with a ViewHolder. On later calls it reads
 * that holder back from a recycled view. Each bind then refills every field from this row's race.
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

public class HighlightRow implements Row {

    private final Race race;
    private final LayoutInflater inflater;
    private final ImageDownloader imageDownloader;

    public HighlightRow(LayoutInflater inflater, Race race,
                        ImageDownloader imageFetcher) {
        this.race = race;
        this.inflater = inflater;
        this.imageDownloader = imageFetcher;
    }

    @Override
    public View getView(View convertView) {
        View view;
        ViewHolder holder;
        if (convertView == null) {
            view = inflater.inflate(R.layout.highlight_item, null);
            holder = new ViewHolder((ImageView) view.findViewById(R.id.highlight_photo),
                    (TextView) view.findViewById(R.id.date),
                    (ScrollingTextView) view.findViewById(R.id.name));
            view.setTag(holder);
        } else {
            view = convertView;
            // The tag was set when the view was inflated, so no findViewById lookups are repeated
            // for recycled views.
            holder = (ViewHolder) view.getTag();
        }
        // The placeholder is set before the download is requested, so a recycled view drops the
        // previous race's photo first.
        holder.photo.setImageResource(R.drawable.placeholder);
        imageDownloader.download(race.getPhoto_big(), holder.photo);
        // Date and name get two leading spaces here, while RaceRow sets them without padding.
        holder.date.setText("  " + race.getDateString());
        holder.name.setText("  " + race.getName());
        holder.name.setSelected(true);

        return view;
    }

    @Override
    public int getViewType() {
        // The ordinal of HIGHLIGHT is what separates this row's views from item rows when views
        // are recycled.
        return RowType.HIGHLIGHT.ordinal();
    }

    @Override
    public Object getItem() {
        // Exposes the bound Race as the row's item.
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
