/*
 * Turns cumulative times for a sequence of checkpoints into per-checkpoint durations. estimateGaps
 * first aligns the times to the checkpoints through fillHiddenTimes, which puts zero for hidden
 * checkpoints. The next positive time closes each run of zeros, and its elapsed span is shared out
 * by each checkpoint's media. hasGaps reports whether such a closed run exists.
 */
package eu.welvilio.runloc.live;

import android.annotation.SuppressLint;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class GapManager {

    /**
     * Detect data gaps in the data stream.
     * @param times, the list of times already acquired
     */
    public static boolean hasGaps(List<Long> times) {

        // Set once any zero is seen; a later positive time then means a gap, so [5, 0, 12] gives
        // true while [5, 12, 0] gives false.
        boolean zero = false;

        for (long time : times) {

            if (time > 0 && zero)
                return true;

            if (time == 0)
                zero = true;
        }

        return false;
    }

    /**
     * Estimate times between gaps
     */
    @SuppressLint("UseSparseArrays")
    public static List<Checkpoint> estimateGaps(List<Long> times, List<Checkpoint> checkpoints) {

        long time;
        long deltaTramo, accTime = 0, accMedia = 0;
        float deltaVelocity;
        Checkpoint cpLow, posibleCpLow;
        HashMap<Integer, Checkpoint> posibleZeros = new HashMap<>(times.size()); // Posible cluster of zeros
        Set<Map.Entry<Integer, Checkpoint>> setZeros;
        boolean previousZero = false;
        int index = 0;

        // Aligns times to checkpoints so index walks both lists in step; the result has one entry
        // per checkpoint except the last.
        times = fillHiddenTimes(times, checkpoints);

        // Compute estimated checkpoints
        for (Long timeAux : times) {
            time = timeAux;
            cpLow = checkpoints.get(index);
            // A positive time after zeros closes the gap: its span since accTime is shared among
            // the zero checkpoints and this one in proportion to media. Example: accTime 100, one
            // zero with media 20, then time 190 with media 40 gives deltaTramo 90, accMedia 60,
            // deltaVelocity 1.5, so estimates 30 and 60.
            if (time > 0 && previousZero) {
                deltaTramo = time - accTime;
                accMedia += cpLow.getMedia();
                deltaVelocity = (float) deltaTramo / (float) accMedia;
                setZeros = posibleZeros.entrySet();

                for (Map.Entry<Integer, Checkpoint> set : setZeros) {
                    posibleCpLow = set.getValue();
                    posibleCpLow.setEstimated(Math.round(posibleCpLow.getMedia() * deltaVelocity));
                    checkpoints.set(set.getKey(), posibleCpLow);
                }

                cpLow.setEstimated(Math.round(cpLow.getMedia() * deltaVelocity));
                checkpoints.set(index, cpLow);
                accTime += deltaTramo;
                previousZero = false;
                accMedia = 0;
                posibleZeros.clear();
            } else if (time > 0) {
                // Times are cumulative, so this checkpoint's own duration is the rise since
                // accTime, and accTime then becomes time.
                cpLow.setReal(time - accTime);
                checkpoints.set(index, cpLow);
                accTime += time - accTime;
            } else {
                // Zeros at the end get no estimate, since no later positive time closes them.
                previousZero = true;
                accMedia += cpLow.getMedia();
                posibleZeros.put(index, cpLow);
            }
            index++;
        }
        return checkpoints;
    }

    /**
     * Fill the gap injecting zeros on hidden checkpoints.
     */
    public static List<Long> fillHiddenTimes(List<Long> times, List<Checkpoint> checkpoints){

        List<Long> timesBerria = new ArrayList<>();
        int timesIndex = 0;

        for(int i = 0; i < checkpoints.size() - 1; i++) {
            Checkpoint cp = checkpoints.get(i);
            // Each visible checkpoint takes the next time in order, so times needs at least as
            // many entries as these visible checkpoints; hidden ones get 0, so estimateGaps treats
            // them as gaps.
            if(cp.getVisibility().compareTo("visible") == 0){
                timesBerria.add(times.get(timesIndex++));
            }else{
                timesBerria.add(0L);
            }
        }
        return timesBerria;
    }
}
