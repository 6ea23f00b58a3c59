/*
 * Stand-in for the Flurry analytics SDK, which no registry serves. Analytics is a service that is
 * not rebuilt here: sessions and events are accepted and sent nowhere.
 */
package com.flurry.android;

import android.content.Context;

public final class FlurryAgent {

	private FlurryAgent() {
	}

	public static void onStartSession(Context context, String apiKey) {
	}

	public static void onEndSession(Context context) {
	}

	public static void onEvent(String eventId) {
	}
}
