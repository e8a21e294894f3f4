/*
 * Stand-in for the AdWhirl ad SDK's targeting, which no registry serves. It keeps the viewer's age
 * and gender; no ad request is ever sent.
 */
package com.adwhirl;

public class AdWhirlTargeting {
	public enum Gender {
		MALE, FEMALE
	}

	private static int age;

	private static Gender gender;

	public static void setAge(int age) {
		AdWhirlTargeting.age = age;
	}

	public static void setGender(Gender gender) {
		AdWhirlTargeting.gender = gender;
	}
}
