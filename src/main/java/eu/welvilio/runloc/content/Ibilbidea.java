/*
 * Value holder pairing a file URL and a location string with two LatLng points; there are no
 * setters, so the values given to the constructor stay for the object's life.
 */
package eu.welvilio.runloc.content;

import com.google.android.gms.maps.model.LatLng;

public class Ibilbidea {

	private String fileUrl;
	private String location;
	private LatLng hasiera;
	private LatLng bukaera;

	
	
	/**
	 * Argument order is fileUrl, location, hasiera, bukaera, even though the fields are assigned
	 * in a different order.
	 */
	public Ibilbidea(String fileUrl, String location, LatLng hasiera,
			LatLng bukaera) {
		super();
		this.fileUrl = fileUrl;
		this.hasiera = hasiera;
		this.location = location;
		this.bukaera = bukaera;
	}

	public String getFileUrl() {
		return fileUrl;
	}

	public LatLng getHasiera() {
		return hasiera;
	}

	public String getLocation() {
		return location;
	}

	public LatLng getBukaera() {
		return bukaera;
	}


}
