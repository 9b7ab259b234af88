package eu.welvilio.runloc.live.gson;

import com.google.gson.annotations.SerializedName;

/**
 * Links a group name to that group's mean time (media) for the checkpoint.
 */
public class MediaData {

    @SerializedName("group")
    public String group;
    @SerializedName("media")
    public long media;
}
