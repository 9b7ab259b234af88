/*
 * Holds the package's custom permission names, C2D_MESSAGE and MAPS_RECEIVE, as string constants.
 */
package eu.welvilio.runloc;

/** Automatically generated file. DO NOT MODIFY */
public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="eu.welvilio.runloc.permission.C2D_MESSAGE";
        public static final String MAPS_RECEIVE="eu.welvilio.runloc.permission.MAPS_RECEIVE";
    }
}
