/*
 * Holds one checkpoint pass of a runner: name, slug, the time as display text and as seconds, both
 * kept as strings, and the checkpoint's latitude and longitude. The no-argument constructor and
 * setters allow filling it field by field, though latitude and longitude can only come from the
 * full constructor.
 */
package eu.welvilio.runloc.content;

import java.io.Serializable;

/**
 * A runner's pass through one checkpoint; Serializable as part of Participant.
 */
public class RunnerCheckpoint implements Serializable {

	/**
	 * Fixed so Java serialization uses this id instead of one derived from the class shape.
	 */
	private static final long serialVersionUID = 1L;
	private String name;
	private String slug;
	private String time_string;
	/**
	 * Kept as a string; nothing here parses it into a number.
	 */
	private String time_seconds;
	private double lat;
	/**
	 * Stays 0.0, like lat, when the no-argument constructor is used.
	 */
	private double lng;

	public RunnerCheckpoint(String name, String slug, String time_string,
			String time_seconds, double lat, double lng) {
		this.name = name;
		this.slug = slug;
		this.time_string = time_string;
		this.time_seconds = time_seconds;
		this.lat = lat;
		this.lng = lng;
	}

	public RunnerCheckpoint() {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSlug(String slug) {
		this.slug = slug;
	}

	public String getTime_string() {
		return time_string;
	}

	public void setTime_string(String time_string) {
		this.time_string = time_string;
	}

	public String getTime_seconds() {
		return time_seconds;
	}

	public void setTime_seconds(String time_seconds) {
		this.time_seconds = time_seconds;
	}

	public double getLat() {
		return lat;
	}

	public double getLng() {
		return lng;
	}
}
