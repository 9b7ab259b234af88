/*
 * Turns race lists into a flat list of rows that each build their own view. setRaces splits the
 * races into past and coming, picks the earliest coming one for a highlight row, and orders
 * highlight, coming header, coming races, past header, past races; setSearchResult gives plain
 * race rows. Both replace the whole row list and notify the list. Header rows give a null item,
 * and isEnabled uses that to make them untappable.
 */
package eu.welvilio.runloc;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import eu.welvilio.runloc.content.Race;
import eu.welvilio.runloc.row.HeaderRow;
import eu.welvilio.runloc.row.HighlightRow;
import eu.welvilio.runloc.row.RaceRow;
import eu.welvilio.runloc.row.Row;
import eu.welvilio.runloc.row.RowType;
import eu.welvilio.runloc.utils.ImageDownloader;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows races as rows: all races with the next coming one highlighted and the coming and past
 * ones under their headers, or a plain search result.
 */
public class RacesListAdapter extends BaseAdapter {

	private final LayoutInflater mInflater;
	/**
	 * One downloader shared by every race and highlight row this adapter builds.
	 */
	private final ImageDownloader mImageDownloader = new ImageDownloader();
	private List<Row> mRows = new ArrayList<Row>();

	public RacesListAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
	}

	public void setRaces(List<Race> races) {
		List<Race> coming = new ArrayList<Race>();
		List<Race> past = new ArrayList<Race>();
		Race next = null;
		for (Race race : races) {
			if (race.isPast()) {
				past.add(race);
			} else {
				coming.add(race);
				// Strictly earlier replaces, so ties keep the first in input order: A on day 12,
				// then B on day 3, then C on day 3 ends with B as next.
				if (next == null || race.getDate().before(next.getDate())) {
					next = race;
				}
			}
		}
		List<Row> rows = new ArrayList<Row>();
		// With no coming race neither the highlight nor the coming header appears; otherwise the
		// highlighted race is listed once more among the coming ones.
		if (next != null) {
			rows.add(new HighlightRow(mInflater, next, mImageDownloader));
			rows.add(new HeaderRow(mInflater, R.string.coming_races));
			addRaceRows(rows, coming);
		}
		// An empty past list adds no header, so an empty input leaves zero rows.
		if (!past.isEmpty()) {
			rows.add(new HeaderRow(mInflater, R.string.past_races));
			addRaceRows(rows, past);
		}
		setRows(rows);
	}

	public void setSearchResult(List<Race> races) {
		List<Row> rows = new ArrayList<Row>();
		addRaceRows(rows, races);
		setRows(rows);
	}

	private void addRaceRows(List<Row> rows, List<Race> races) {
		for (Race race : races) {
			rows.add(new RaceRow(mInflater, race, mImageDownloader));
		}
	}

	private void setRows(List<Row> rows) {
		// The list is swapped whole, never changed in place, so the ListView sees a consistent
		// count at each notify.
		mRows = rows;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mRows.size();
	}

	/**
	 * The row's race, or null for a header.
	 */
	@Override
	public Object getItem(int position) {
		return mRows.get(position).getItem();
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change meaning whenever setRows swaps the list.
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Every row's getViewType must fall in 0 to this count minus one, or ListView's recycling
		// fails.
		return RowType.values().length;
	}

	@Override
	public int getItemViewType(int position) {
		return mRows.get(position).getViewType();
	}

	@Override
	public boolean isEnabled(int position) {
		// Headers have a null item, so they are disabled.
		return getItem(position) != null;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The ListView only hands back a convertView of the same view type, so each row can reuse
		// its own kind of layout.
		return mRows.get(position).getView(convertView);
	}
}
