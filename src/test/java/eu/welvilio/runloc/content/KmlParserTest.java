/*
 * Feeds a KML string through a SAX parser with KmlParser as its handler, which appends to a Track
 * a location for each coordinate tuple found. The test checks tuple splitting, the field order and
 * which elements count.
 */
package eu.welvilio.runloc.content;

import static org.junit.Assert.assertEquals;

import android.location.Location;

import java.io.ByteArrayInputStream;
import java.util.List;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class KmlParserTest {

	/**
	 * Parses the text as UTF-8 bytes; the returned list is the Track's, filled in document order.
	 */
	private static List<Location> parse(String kml) throws Exception {
		Track track = new Track();
		SAXParserFactory.newInstance().newSAXParser()
				.parse(new ByteArrayInputStream(kml.getBytes("UTF-8")), new KmlParser(track));
		return track.getLocations();
	}

	@Test
	public void tuplesOfEveryCoordinatesElementInOrder() throws Exception {
		// Three locations come back: the name's "1,2" adds none, tuples split on newlines, tabs
		// and spaces, and a prefixed coordinates element in another namespace is still read. Each
		// tuple is longitude, latitude and an optional altitude.
		List<Location> locations = parse("<kml xmlns=\"http://www.opengis.net/kml/2.2\"><Document>"
				+ "<name>1,2</name><Placemark><LineString><coordinates>\n  -2.1,43.3,10\n\t-2.2,43.4 "
				+ "</coordinates></LineString></Placemark>"
				+ "<Placemark><kml:coordinates xmlns:kml=\"x\">-2.3,43.5,0</kml:coordinates></Placemark>"
				+ "</Document></kml>");
		assertEquals(3, locations.size());
		assertEquals(43.3, locations.get(0).getLatitude(), 1e-9);
		assertEquals(-2.1, locations.get(0).getLongitude(), 1e-9);
		// The third field of a tuple becomes the altitude.
		assertEquals(10, locations.get(0).getAltitude(), 1e-9);
		assertEquals(43.4, locations.get(1).getLatitude(), 1e-9);
		assertEquals(-2.3, locations.get(2).getLongitude(), 1e-9);
	}
}
