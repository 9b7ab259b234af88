/*
 * Gson model for a times payload: a start date and a list of named times, mapped from the JSON
 * keys in the annotations.
 */
package eu.welvilio.runloc.live;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Gson object used to parse times.
 * 
 * 
 */
public class TimesData {

	@SerializedName("start_date")
	public long startDate;

	@SerializedName("times")
	public List<TimeData> times;

	public class TimeData {

		@SerializedName("name")
		public String name;

		@SerializedName("time")
		public long time;
	}
}
