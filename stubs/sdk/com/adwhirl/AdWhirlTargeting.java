/*
 * Stand-in for the AdWhirl ad SDK's targeting settings, which no registry serves. Ads are not
 * rebuilt here: the settings are accepted and used by nothing.
 */
package com.adwhirl;

public final class AdWhirlTargeting {

	public enum Gender {
		MALE
	}

	private AdWhirlTargeting() {
	}

	public static void setGender(Gender gender) {
	}

	public static void setTestMode(boolean testMode) {
	}
}
