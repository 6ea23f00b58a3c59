/*
 * Exercises the card-counting drill, which deals a card on each touch, or on its own in
 * time-attack mode, and then opens a dialog where the count is entered. Tests step the main
 * looper's clock to control timing. They read the running count from the hint menu's toast and
 * reach private fields by reflection to learn how many cards the round withholds. They then check
 * the result text and the first line of the times file the activity writes.
 */
package com.jw.droid21;

import static com.jw.droid21.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.jw.droid21.Deck.Deck;
import com.jw.droid21.widget.NumberPicker;
import com.selvitix.advbj.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class CountingTest {
	private ActivityController<Counting> mController;
	private Counting mActivity;

	private void start(Intent intent) {
		mController = Robolectric.buildActivity(Counting.class, intent).setup();
		mActivity = mController.get();
	}

	/**
	 * Sends only a down event; each one advances the deal in these tests.
	 */
	private void tap() {
		long now = SystemClock.uptimeMillis();
		mActivity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 200, 0));
		idle();
	}

	/* Taps a card every 0.1 s until the count check shows */
	private Dialog dealTheDeck() {
		// Loops until a dialog exists and is showing. Each tap is followed by 100 ms of looper
		// time, so dealing 42 cards moves the clock at least 4.2 s.
		while (ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing()) {
			tap();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		return ShadowDialog.getLatestDialog();
	}

	/* The running count, as the hint gives it */
	private int hint() {
		shadowOf(mActivity).clickMenuItem(R.id.hint);
		// Strips the toast's prefix and parses the rest, so a negative count such as -3 parses
		// too.
		return Integer.parseInt(ShadowToast.getTextOfLatestToast().replace("Count = ", ""));
	}

	private void answer(Dialog d, String count, int button) {
		((EditText) d.findViewById(R.id.count_check)).setText(count);
		d.findViewById(button).performClick();
		idle();
	}

	private String result() {
		return ((TextView) mActivity.findViewById(R.id.ResultTime)).getText().toString();
	}

	private String timesFile() throws Exception {
		// The string resource is appended to the files directory path as it stands.
		File f = new File(mActivity.getFilesDir() + mActivity.getString(R.string.file_countingtimes));
		return new BufferedReader(new FileReader(f)).readLine();
	}

	private Object field(String name) throws Exception {
		Field f = Counting.class.getDeclaredField(name);
		// Private fields of Counting need setAccessible before get.
		f.setAccessible(true);
		return f.get(mActivity);
	}

	@After
	public void tearDown() {
		if (mController != null)
			mController.pause().stop().destroy();
	}

	@Test
	public void regularRoundAcceptsTheCountAndRecordsTheTime() throws Exception {
		CountingLoader loader = Robolectric.buildActivity(CountingLoader.class).setup().get();
		loader.findViewById(R.id.btn_counting_reg).performClick();
		start(shadowOf(loader).getNextStartedActivity());
		// A round restarted while dealing leaves nothing on the timer
		tap();
		// These 60 s are the bound that the time assert later stays under.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
		shadowOf(mActivity).clickMenuItem(R.id.restart);

		Dialog check = dealTheDeck();
		// Once the deck is dealt, the cards left equal the number withheld for the round.
		int withheld = (Integer) field("mNumCardsRemoved");
		assertEquals(withheld, ((Deck) field("mDeck")).cardsLeft());
		answer(check, Integer.toString(hint()), R.id.button_count_check_submit);

		// The timer ran from the first card to the tap after the last, 0.1 s a card or more
		assertFalse(check.isShowing());
		double time = Double.parseDouble(result().replace("New Time: ", ""));
		// The lower bound is one 100 ms step per dealt card: with 10 withheld, 42 cards give at
		// least 4.2 s.
		assertTrue(time >= (52 - withheld) / 10.0 && time < 60);
		// The new time leads the line, followed by six zero slots, making seven entries that each
		// end in "; ".
		assertEquals(time + "; 0.0; 0.0; 0.0; 0.0; 0.0; 0.0; ", timesFile());
	}

	@Test
	public void countCheckGivesThreeTriesOrAGiveUp() throws Exception {
		start(new Intent().putExtra(CountingLoader.KEY_MODE, CountingLoader.MODE_REG));
		Dialog check = dealTheDeck();
		int count = hint();
		// A wrong number moves the title to the second attempt, and an empty answer also uses up a
		// try.
		answer(check, Integer.toString(count + 1), R.id.button_count_check_submit);
		assertEquals(mActivity.getString(R.string.attempt2), shadowOf(check).getTitle());
		answer(check, "", R.id.button_count_check_submit);
		assertEquals(mActivity.getString(R.string.attempt3), shadowOf(check).getTitle());
		answer(check, Integer.toString(count - 1), R.id.button_count_check_submit);
		assertFalse(check.isShowing());
		assertEquals("The Correct Count = " + count, result());
		// A round lost after three tries writes seven zeros to the times file.
		assertEquals("0.00; 0.00; 0.00; 0.00; 0.00; 0.00; 0.00; ", timesFile());

		mActivity.findViewById(R.id.count_restart).performClick();
		check = dealTheDeck();
		count = hint();
		// Dismiss gives up the round, and the result shows the count.
		answer(check, "", R.id.button_count_check_dismiss);
		assertFalse(check.isShowing());
		assertEquals("The Correct Count = " + count, result());
	}

	@Test
	public void timeAttackDealsTheCardsNotWithheldInTheTargetTime() throws Exception {
		// Two passes: the first types 200 and still sends 60, so the second also starts at 60 and
		// then sends 52.
		for (int target : new int[] {60, 52}) {
			CountingLoader loader = Robolectric.buildActivity(CountingLoader.class).setup().get();
			loader.findViewById(R.id.btn_counting_time_attack).performClick();
			Dialog dialog = ShadowDialog.getLatestDialog();
			NumberPicker picker = (NumberPicker) dialog.findViewById(R.id.dialog_target_time_text);
			// Starts at the last target time, 60 the first time
			assertEquals(60, picker.getCurrent());
			dialog.findViewById(R.id.increment).performClick();
			assertEquals(61, picker.getCurrent());
			dialog.findViewById(R.id.decrement).performClick();
			assertEquals(60, picker.getCurrent());
			((EditText) dialog.findViewById(R.id.timepicker_input)).setText(target == 60 ? "200" : "52");
			dialog.findViewById(R.id.dialog_target_time_ok).performClick();
			Intent intent = shadowOf(loader).getNextStartedActivity();
			// The target reaches Counting as an int extra.
			assertEquals(target, intent.getIntExtra(CountingLoader.KEY_TIME_TARGET, 0));

			start(intent);
			int withheld = (Integer) field("mNumCardsRemoved");
			tap();
			// After a single tap the deal runs on the clock: no dialog 100 ms before the target,
			// and the dialog is shown at the target.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(target * 1000 - 100));
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			assertTrue(ShadowDialog.getLatestDialog().isShowing());
			assertEquals(withheld, ((Deck) field("mDeck")).cardsLeft());
			mController.pause().stop().destroy();
			// Set to null so tearDown does not destroy it a second time.
			mController = null;
		}
	}
}
