/*
 * Gson target for a checkpoint's meta object; EstimationData reads only its visibility string.
 */
package eu.welvilio.runloc.live.gson;

import com.google.gson.annotations.SerializedName;

public class MetaData {

    @SerializedName("visibility")
    public String visibility;
}
