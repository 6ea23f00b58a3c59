/*
 * Checks the preference screen under Robolectric: the summary each entry shows, what the seek bar
 * and number picker dialogs store, the version and email intents, and the reset confirmations that
 * rewrite the saved files. It also checks the link between the strategy indicator and the correct
 * action alert. Each test starts the activity itself. The helpers click a row as a user would,
 * press the positive button of the latest alert dialog, and read the first line of a saved file.
 */
package com.jw.droid21;

import static com.jw.droid21.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;

import com.jw.droid21.widget.NumberPicker;
import com.jw.droid21.widget.SeekBarPreference;
import com.selvitix.advbj.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {
	private ActivityController<Preferences> mController;
	private Preferences mActivity;

	private void start() {
		mController = Robolectric.buildActivity(Preferences.class).setup();
		mActivity = mController.get();
	}

	/* Clicks the preference's row in the list, as a finger would */
	private void click(String key) {
		// Matches rows to the preference by identity. A key with no row on this screen fails the
		// test, with the key as the message.
		ListView list = mActivity.getListView();
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++)
			if (adapter.getItem(i) == mActivity.findPreference(key)) {
				list.performItemClick(null, i, adapter.getItemId(i));
				idle();
				return;
			}
		fail(key);
	}

	private String file(int name) throws Exception {
		// Reads the first line only. The resource string is appended to the files directory with
		// no separator added.
		File f = new File(mActivity.getFilesDir() + mActivity.getString(name));
		return new BufferedReader(new FileReader(f)).readLine();
	}

	private void confirm() {
		// Presses the positive button on whichever alert dialog opened last, then runs what the
		// click posted.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	private static SeekBar findSeekBar(View v) {
		// Searches depth first in child order and returns the first SeekBar found, or null when
		// the tree has none.
		if (v instanceof SeekBar)
			return (SeekBar) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				SeekBar bar = findSeekBar(((ViewGroup) v).getChildAt(i));
				if (bar != null)
					return bar;
			}
		return null;
	}

	@After
	public void tearDown() {
		mController.pause().stop().destroy();
	}

	@Test
	public void summariesResetsAndTheIndicator() throws Exception {
		// Written before start() so the first summaries already reflect it; the other keys show
		// their defaults.
		prefs().putString("double_pref", "2").commit();
		start();
		assertEquals("Hi-Lo", mActivity.findPreference("count_sys_pref").getSummary());
		assertEquals("1", mActivity.findPreference("numDecks").getSummary());
		assertEquals("Reshuffle after 70%", mActivity.findPreference("deck_pen_pref").getSummary());
		assertEquals("10 or 11 only", mActivity.findPreference("double_pref").getSummary());
		assertEquals("Dealer hits soft 17", mActivity.findPreference("dealer_s17_pref").getSummary());
		assertEquals("Against any up-card", mActivity.findPreference("surrender_pref").getSummary());
		assertEquals("No peek (European)", mActivity.findPreference("peek_pref").getSummary());
		assertEquals("Correct action after a mistake", mActivity.findPreference("help_level_pref").getSummary());
		assertEquals("This version: 1.5", mActivity.findPreference("check_version").getSummary());

		Preference peek = mActivity.findPreference("peek_pref");
		// Calls the change listener directly, as a choice from the list would, to see the summary
		// follow the new value.
		peek.getOnPreferenceChangeListener().onPreferenceChange(peek, "0");
		assertEquals("Dealer peeks for blackjack", peek.getSummary());

		// Deck penetration: the bar steps by 5 from 25, its length set before the dialog first shows
		((SeekBarPreference) mActivity.findPreference("deck_pen_pref")).setMax((90 - 25) / 5);
		click("deck_pen_pref");
		AlertDialog pen = ShadowAlertDialog.getLatestAlertDialog();
		SeekBar bar = findSeekBar(pen.getWindow().getDecorView());
		assertEquals((90 - 25) / 5, bar.getMax());
		// 13 steps is the top of the bar: 25 + 13 × 5 = 90 is stored and shown in the summary.
		bar.setProgress((90 - 25) / 5);
		confirm();
		assertEquals(90, PreferenceManager.getDefaultSharedPreferences(mActivity).getInt("deck_pen_pref", 70));
		assertEquals("Reshuffle after 90%", mActivity.findPreference("deck_pen_pref").getSummary());

		click("check_version");
		assertEquals(mActivity.getString(R.string.market_url), shadowOf(mActivity).getNextStartedActivity().getDataString());
		click("send_email");
		// The started intent carries the email intent inside EXTRA_INTENT, as a chooser intent
		// does.
		Intent email = shadowOf(mActivity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(mActivity.getString(R.string.email), email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

		click("resetCountTimes");
		confirm();
		// Seven zeroed times, each written as 0.00 followed by a semicolon and a space.
		assertEquals("0.00; 0.00; 0.00; 0.00; 0.00; 0.00; 0.00; ", file(R.string.file_countingtimes));
		click("resetOverall");
		confirm();
		assertEquals("0.0", file(R.string.file_overallwinnings));

		// Turning the indicator off turns off the correct action alert too
		CheckBoxPreference indicator = (CheckBoxPreference) mActivity.findPreference("basic_strat_pref");
		CheckBoxPreference showAction = (CheckBoxPreference) mActivity.findPreference("pg_show_correct_action_pref");
		// The first click turns the indicator on, so the alert can be checked. The second click
		// turns it off, which must uncheck the alert as well.
		click("basic_strat_pref");
		showAction.setChecked(true);
		click("basic_strat_pref");
		assertFalse(indicator.isChecked());
		assertFalse(showAction.isChecked());
	}

	@Test
	public void defaultBetStoresWhatThePickerShowsFrom1To1000() {
		start();
		// What the picker shows is stored; out of range, 1000
		for (String[] typedStored : new String[][] {{"250", "250"}, {"0", "1000"}}) {
			click("default_bet");
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			// Each round reads the picker first, so the increment is checked against whatever
			// value the dialog opened with.
			int shown = ((NumberPicker) dialog.findViewById(R.id.defbet_text)).getCurrent();
			dialog.findViewById(R.id.increment).performClick();
			assertEquals(shown + 1, ((NumberPicker) dialog.findViewById(R.id.defbet_text)).getCurrent());
			((EditText) dialog.findViewById(R.id.timepicker_input)).setText(typedStored[0]);
			confirm();
			assertEquals(Integer.parseInt(typedStored[1]),
					PreferenceManager.getDefaultSharedPreferences(mActivity).getInt("default_bet", 5));
		}
	}
}
