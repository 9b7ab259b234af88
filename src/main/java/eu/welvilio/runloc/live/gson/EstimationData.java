/*
 * Converts the Gson-parsed checkpoint list into Checkpoint objects for one group. For each
 * checkpoint it copies every PointData into a Point, then passes along that group's media and the
 * meta visibility. The output list keeps the input order.
 */
package eu.welvilio.runloc.live.gson;

import com.google.gson.annotations.SerializedName;

import eu.welvilio.runloc.live.Checkpoint;
import eu.welvilio.runloc.live.Point;

import java.util.ArrayList;
import java.util.List;

public class EstimationData {

    @SerializedName("checkpoints")
    public List<CheckpointData> checkpointsData;

    public List<Checkpoint> getCheckpoints(String group) {
        List<Checkpoint> checkpoints = new ArrayList<Checkpoint>(checkpointsData
                .size());
        for (CheckpointData checkpointData : checkpointsData) {
            List<Point> points = new ArrayList<Point>(checkpointData.points
                    .size());
            for (PointData pointData : checkpointData.points) {
                Point point = new Point(pointData.latitude, pointData.longitude);
                points.add(point);
            }
            // getMedia throws IllegalArgumentException when a checkpoint has no entry for the
            // group, so one missing group stops the whole conversion and nothing is returned.
            Checkpoint checkpoint = new Checkpoint(
                    checkpointData.getMedia(group), points,
                    checkpointData.meta.visibility);
            checkpoints.add(checkpoint);
        }

        return checkpoints;
    }
}
