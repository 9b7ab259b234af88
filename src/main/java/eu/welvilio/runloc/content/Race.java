/*
 * Serializable description of one race: identity, photo URLs, timekeeper, date, status, data URLs
 * and start and finish coordinates kept as separate latitude and longitude doubles. The
 * constructor sets everything except historicData, which stays null until setHistoricData is
 * called. Besides getters and setters, it derives two values from the date: whether the race lies
 * before today, decided by DateHelper, and a text form produced by one formatter shared by every
 * instance.
 */
package eu.welvilio.runloc.content;

import eu.welvilio.runloc.utils.DateHelper;

import java.io.Serializable;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Race implements Serializable {

	/**
	 * Changing this value makes Race objects serialized under the old value fail to deserialize.
	 */
	private static final long serialVersionUID = 8982142603635793841L;
	private String id;
	private String name;
	private String photo_big;
	private String photo_medium;
	private String photo_thumb;
	private String photo_publi;
	private String timekeeper;
	/**
	 * Both isPast and getDateString read this, so both depend on it having been set.
	 */
	private Date date;
	private String status;
	private String type;
	private String location;
	private String times_url;
	/**
	 * Kept as the raw string; nothing in this class parses it into a number.
	 */
	private String refresh_interval;
	private String historic_url;
	private String kml_url;
	/**
	 * Coordinates are four independent doubles rather than map types; getters return them one by
	 * one and callers pair them up.
	 */
	private double start_coord_lat;
	private double start_coord_lng;
	private double finish_coord_lat;
	private double finish_coord_lng;
    /**
     * Not a constructor argument; filled later through setHistoricData.
     */
    private String historicData;
    /**
     * Static, so all Race objects share one formatter; SimpleDateFormat keeps internal state while
     * formatting, so getDateString should run from one thread at a time. Locale.ENGLISH keeps the
     * output in ASCII digits whatever the device locale.
     */
    private static final DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.ENGLISH);


	public Race(String id, String name, String photo_big, String photo_medium,
			String photo_thumb, String photo_publi, String timekeeper, Date date,
			String status, String type, String location, String times_url,
			String refresh_interval, String historic_url, String kml_url,
			double start_coord_lat, double start_coord_lng,
			double finish_coord_lat, double finish_coord_lng) {
		super();
		this.id = id;
		this.name = name;
		this.photo_big = photo_big;
		this.photo_medium = photo_medium;
		this.photo_thumb = photo_thumb;
		this.photo_publi = photo_publi;
		this.timekeeper = timekeeper;
		this.date = date;
		this.status = status;
		this.type = type;
		this.location = location;
		this.times_url = times_url;
		this.refresh_interval = refresh_interval;
		this.historic_url = historic_url;
		this.kml_url = kml_url;
		this.start_coord_lat = start_coord_lat;
		this.start_coord_lng = start_coord_lng;
		this.finish_coord_lat = finish_coord_lat;
		this.finish_coord_lng = finish_coord_lng;
	}

	/**
	 * True when DateHelper judges the date older than today; the exact comparison rule lives in
	 * DateHelper.
	 */
	public boolean isPast() {
		return DateHelper.isOlderThanToday(date);
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhoto_big() {
		return photo_big;
	}

	public void setPhoto_big(String photo_big) {
		this.photo_big = photo_big;
	}

	public String getPhoto_medium() {
		return photo_medium;
	}

	public void setPhoto_medium(String photo_medium) {
		this.photo_medium = photo_medium;
	}

	public String getPhoto_thumb() {
		return photo_thumb;
	}

	public void setPhoto_thumb(String photo_thumb) {
		this.photo_thumb = photo_thumb;
	}

	public String getPhoto_publi() {
		return photo_publi;
	}

	public void setPhoto_publi(String photo_publi) {
		this.photo_publi = photo_publi;
	}

	public String getTimekeeper() {
		return timekeeper;
	}

	public void setTimekeeper(String timekeeper) {
		this.timekeeper = timekeeper;
	}

	public Date getDate() {
		return date;
	}

    /**
     * Text is a four-digit year, month and day joined by dashes, then a space and 24-hour hours
     * and minutes.
     */
    public String getDateString() {
        return dateFormat.format(date);
    }

	public void setDate(Date date) {
		this.date = date;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getLocation() {
		return location;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public String getTimes_url() {
		return times_url;
	}

	public void setTimes_url(String times_url) {
		this.times_url = times_url;
	}

	public String getRefresh_interval() {
		return refresh_interval;
	}

	public void setRefresh_interval(String refresh_interval) {
		this.refresh_interval = refresh_interval;
	}

	public String getHistoric_url() {
		return historic_url;
	}

	public void setHistoric_url(String historic_url) {
		this.historic_url = historic_url;
	}

	public String getKml_url() {
		return kml_url;
	}

	public void setKml_url(String kml_url) {
		this.kml_url = kml_url;
	}

	public double getStart_coord_lat() {
		return start_coord_lat;
	}

	public void setStart_coord_lat(double start_coord_lat) {
		this.start_coord_lat = start_coord_lat;
	}

	public double getStart_coord_lng() {
		return start_coord_lng;
	}

	public void setStart_coord_lng(double start_coord_lng) {
		this.start_coord_lng = start_coord_lng;
	}

	public double getFinish_coord_lat() {
		return finish_coord_lat;
	}

	public void setFinish_coord_lat(double finish_coord_lat) {
		this.finish_coord_lat = finish_coord_lat;
	}

	public double getFinish_coord_lng() {
		return finish_coord_lng;
	}

	public void setFinish_coord_lng(double finish_coord_lng) {
		this.finish_coord_lng = finish_coord_lng;
	}

	public String getHistoricData() {
		return historicData;
	}

	public void setHistoricData(String historicData) {
		this.historicData = historicData;
	}

	/**
	 * Static accessor for the serialization constant; it reads no instance state.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}



}
