/*
 * Gson target for one checkpoint's JSON: per-group media values, route points and meta data.
 */
package eu.welvilio.runloc.live.gson;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CheckpointData {

    @SerializedName("medias")
    public List<MediaData> medias;
    @SerializedName("points")
    public List<PointData> points;
    @SerializedName("meta")
    public MetaData meta;

    /**
     * Returns the media of the first entry whose group equals the argument; when no entry matches
     * it throws instead of returning a default.
     */
    public long getMedia(String group) {
        for (MediaData mediaData : medias)
            if (mediaData.group.equals(group))
                return mediaData.media;

        throw new IllegalArgumentException("No media for group " + group);
    }
}
