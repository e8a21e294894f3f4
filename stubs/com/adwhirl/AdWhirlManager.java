/*
 * Stand-in for the AdWhirl ad SDK's manager, which no registry serves. It keeps the settings it is
 * given and fetches nothing.
 */
package com.adwhirl;

public class AdWhirlManager {
	private static long configExpireTimeout;

	private int rollovers;

	public static void setConfigExpireTimeout(long timeout) {
		configExpireTimeout = timeout;
	}

	/** Starts the ad rotation over from the first network. */
	public void resetRollover() {
		rollovers = 0;
	}
}
