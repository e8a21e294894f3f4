/*
 * Stand-in for the AdMob SDK's request, which no registry serves. It holds the test devices named.
 */
package com.google.ads;

import java.util.HashSet;
import java.util.Set;

public class AdRequest {
	public static final String TEST_EMULATOR = "TEST_EMULATOR";

	public enum ErrorCode {
		NO_FILL, NETWORK_ERROR, INVALID_REQUEST, INTERNAL_ERROR
	}

	private Set<String> testDevices = new HashSet<String>();

	public void addTestDevice(String device) {
		testDevices.add(device);
	}
}
