/*
 * Gson-mapped holder whose id, name and logo fields are filled from JSON keys of the same names.
 */
package eu.welvilio.runloc.content;

import com.google.gson.annotations.SerializedName;

public class TimekeeperData {
	
	@SerializedName("id")
	public String id;
	@SerializedName("name")
	public String name;
	@SerializedName("logo")
	public String logo;
}
