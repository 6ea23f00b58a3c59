/*
 * Walks the main menu's two button levels. Start and help each swap the top buttons for their own
 * set, and each of those buttons starts the expected activity or opens the tutorial link. The back
 * key returns one level, or finishes the menu at the top.
 */
package com.jw.droid21;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.selvitix.advbj.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {
	private MainMenu mMenu;

	private boolean shown(int id) {
		return mMenu.findViewById(id).getVisibility() == View.VISIBLE;
	}

	private String started(int id) {
		mMenu.findViewById(id).performClick();
		Intent i = shadowOf(mMenu).getNextStartedActivity();
		// An intent with a component gives its class name; the tutorial intent has no component,
		// so its data string is returned instead.
		return (i.getComponent() != null) ? i.getComponent().getShortClassName() : i.getDataString();
	}

	private void back() {
		// Calls onKeyDown directly, so the menu's own back handling is what runs.
		mMenu.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	public void startAndHelpShowTheirButtonsAndBackReturns() {
		mMenu = Robolectric.buildActivity(MainMenu.class).setup().get();
		mMenu.findViewById(R.id.start).performClick();
		// Start hides all three top buttons and shows the training choices.
		assertFalse(shown(R.id.start) || shown(R.id.options) || shown(R.id.help));
		assertTrue(shown(R.id.basic_strat) && shown(R.id.counting) && shown(R.id.practice));
		assertEquals("com.jw.droid21.BasicStrategyLoader", started(R.id.basic_strat));
		assertEquals("com.jw.droid21.CountingLoader", started(R.id.counting));
		assertEquals("com.jw.droid21.PracticeGame", started(R.id.practice));

		back();
		assertTrue(shown(R.id.start) && shown(R.id.options) && shown(R.id.help));
		assertFalse(shown(R.id.practice));
		assertEquals("com.jw.droid21.Preferences", started(R.id.options));

		mMenu.findViewById(R.id.help).performClick();
		assertEquals("com.jw.droid21.HelpQuickStart", started(R.id.help_quickstart));
		assertEquals("com.jw.droid21.HelpBasicStrategyTable", started(R.id.help_basic_strategy));
		assertEquals("com.jw.droid21.HelpCounting", started(R.id.help_counting_sys));
		assertEquals(mMenu.getString(R.string.tutorial_url), started(R.id.help_online_tutorial));
		back();
		assertTrue(shown(R.id.start) && !shown(R.id.help_quickstart));
		// A second back at the top level finishes the activity.
		back();
		assertTrue(mMenu.isFinishing());
	}
}
