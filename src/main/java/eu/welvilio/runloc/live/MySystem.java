/*
 * Gives the current wall-clock time in whole seconds, dropping milliseconds.
 */
package eu.welvilio.runloc.live;

public class MySystem {

	public static long currentTimeSeconds() {
		return System.currentTimeMillis() / 1000;
	}
}
