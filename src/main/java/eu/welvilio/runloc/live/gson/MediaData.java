package eu.welvilio.runloc.live.gson;

import com.google.gson.annotations.SerializedName;

/**
 * Links a group name to the media id used for that group.
 */
public class MediaData {

    @SerializedName("group")
    public String group;
    @SerializedName("media")
    public long media;
}
