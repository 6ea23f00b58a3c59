/*
 * Stand-in for the AdWhirl ad SDK, which no registry serves. Ads are a service that is not rebuilt
 * here: the ad strip is an empty view that takes no room and fetches nothing.
 */
package com.adwhirl;

import android.app.Activity;
import android.widget.FrameLayout;

public class AdWhirlLayout extends FrameLayout {

	public AdWhirlLayout(Activity context, String keyAdWhirl) {
		super(context);
	}
}
