/*
 * SAX handler that gathers text only while inside a coordinates element, with or without a
 * namespace prefix, and on its end tag turns each whitespace-separated tuple into a Location
 * appended to the shared track. The buffer is null outside such elements, so text of every other
 * element is ignored.
 */
package eu.welvilio.runloc.content;

import android.location.Location;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Adds to the track a location for each "longitude,latitude[,altitude]" tuple of the KML's
 * coordinates elements, in order.
 */
public class KmlParser extends DefaultHandler {

	private final Track track;
	private StringBuilder coordinates;

	public KmlParser(Track track) {
		this.track = track;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		if (isCoordinates(qName)) {
			// A fresh buffer per element, since the parser may deliver its text over several
			// characters calls.
			coordinates = new StringBuilder();
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		if (coordinates != null) {
			coordinates.append(ch, start, length);
		}
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		if (isCoordinates(qName) && coordinates != null) {
			// Trimming first keeps leading whitespace from producing an empty first token;
			// "1.5,43.2,10 1.6,43.3" gives two tuples.
			for (String tuple : coordinates.toString().trim().split("\\s+")) {
				// An element holding only whitespace trims to "", which splits into one empty
				// token.
				if (tuple.length() == 0) {
					continue;
				}
				String[] values = tuple.split(",");
				Location location = new Location("kml");
				// KML puts longitude first. A tuple with no comma throws
				// ArrayIndexOutOfBoundsException and a non-number throws NumberFormatException,
				// both out of the handler.
				location.setLongitude(Double.parseDouble(values[0]));
				location.setLatitude(Double.parseDouble(values[1]));
				if (values.length > 2) {
					location.setAltitude(Double.parseDouble(values[2]));
				}
				track.getLocations().add(location);
			}
			coordinates = null;
		}
	}

	private static boolean isCoordinates(String qName) {
		// "kml:coordinates" has its colon at 3, leaving "coordinates"; with no colon indexOf gives
		// -1 and the whole name is compared.
		return qName.substring(qName.indexOf(':') + 1).equals("coordinates");
	}
}
