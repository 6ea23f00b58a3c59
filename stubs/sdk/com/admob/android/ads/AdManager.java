/*
 * Stand-in for the AdMob ad SDK's manager, which no registry serves. Ads are not rebuilt here: the
 * test devices are accepted and used by nothing.
 */
package com.admob.android.ads;

public final class AdManager {

	private AdManager() {
	}

	public static void setTestDevices(String[] devices) {
	}
}
