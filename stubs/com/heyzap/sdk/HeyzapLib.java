/*
 * Stand-in for the Heyzap social SDK, which no registry serves. Loading it connects to nothing.
 */
package com.heyzap.sdk;

import android.content.Context;

public class HeyzapLib {
	private static boolean loaded;

	public static void load(Context context, boolean showNotification) {
		loaded = true;
	}
}
