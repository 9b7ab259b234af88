package eu.welvilio.runloc.content;

import android.location.Location;

import java.util.ArrayList;
import java.util.List;

/**
 * The route's locations in the order the KML gives them.
 */
public class Track {

	private final List<Location> locations = new ArrayList<Location>();

	public List<Location> getLocations() {
		return locations;
	}
}
