/*
 * Gson target for one route coordinate; EstimationData copies its latitude and longitude into a
 * Point.
 */
package eu.welvilio.runloc.live.gson;

import com.google.gson.annotations.SerializedName;

public class PointData {

    @SerializedName("latitude")
    public double latitude;
    @SerializedName("longitude")
    public double longitude;
}
