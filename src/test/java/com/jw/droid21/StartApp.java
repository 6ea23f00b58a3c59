/*
 * Launches whichever activity the manifest marks as launcher, as a home screen would. It prints
 * the activity's class name and the text of each visible button in its window, depth first.
 */
package com.jw.droid21;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Starts the app as its host does: the manifest's launcher activity, under Robolectric. Prints the
 * buttons the main menu shows. Run it with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// asSubclass throws if the launcher class is not an Activity.
		Class<? extends Activity> launcher =
			Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		// Passing the launch intent gives the activity the same intent a real start would; setup()
		// carries it through to resumed and visible.
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(launcher, launch).setup();

		System.out.println(launcher.getSimpleName() + " shows:");
		print(controller.get().getWindow().getDecorView());
		controller.pause().stop().destroy();
	}

	private static void print(View v) {
		// A hidden view ends the walk for its whole subtree, so buttons inside gone panels are not
		// printed.
		if (v.getVisibility() != View.VISIBLE)
			return;
		if (v instanceof Button)
			System.out.println("  [" + ((Button) v).getText() + "]");
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				print(((ViewGroup) v).getChildAt(i));
	}
}
