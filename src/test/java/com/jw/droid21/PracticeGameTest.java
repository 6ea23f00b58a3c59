/*
 * Drives the practice table under Robolectric. start() builds the activity and takes the drawing
 * thread of its practice view. Each player action is followed by waitForIdle, so the thread's work
 * and the UI changes it posts are done before anything is asserted. tearDown checks after each
 * test that the thread has ended, and a test writes the preferences it needs before calling
 * start().
 */
package com.jw.droid21;

import static com.jw.droid21.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TextView;

import com.selvitix.advbj.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PracticeGameTest {
	private ActivityController<PracticeGame> mController;
	private PracticeGame mActivity;
	private BlackjackView.BlackjackThread mThread;

	private void start() {
		mController = Robolectric.buildActivity(PracticeGame.class).setup();
		mActivity = mController.get();
		mThread = ((BlackjackView) mActivity.findViewById(R.id.practice)).getThread();
		waitForIdle();
	}

	/* The table draws in its own thread: waits until it is idle and waiting for the player */
	private void waitForIdle() {
		// Polls every 20 ms for at most 20 seconds, running the main looper on each pass so the UI
		// work the thread posts gets done. The assertion below fails the test if the deadline
		// passes first.
		long end = System.currentTimeMillis() + 20000;
		do {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
			}
			idle();
		} while (mThread.getStatus() != 9 && System.currentTimeMillis() < end);
		// One more pass runs whatever the thread posted just before its status changed.
		idle();
		assertEquals(9, mThread.getStatus());
	}

	private void click(int id) {
		mActivity.findViewById(id).performClick();
		// Runs the click's posted handlers before the caller asserts.
		idle();
	}

	@After
	public void tearDown() {
		// The surface test never calls start(), so only the thread check applies to it; it sets
		// mThread itself.
		if (mController != null)
			mController.pause().stop().destroy();
		// The drawing thread ends with the surface
		assertFalse(mThread.isAlive());
	}

	@Test
	public void handPlaysToAResultKeptInTheWinningsFile() throws Exception {
		start();
		click(R.id.deal);
		waitForIdle();
		// A blackjack is settled at once; otherwise the player's buttons show
		if (mThread.isPlayersTurn()) {
			assertEquals(View.VISIBLE, mActivity.findViewById(R.id.hsds_panel).getVisibility());
			click(R.id.stand);
			waitForIdle();
		}
		assertFalse(mThread.isPlayersTurn());
		assertEquals(View.VISIBLE, mActivity.findViewById(R.id.deal_panel).getVisibility());
		double overall = mThread.getOverall();
		// With the starting bet of 5, the assertion allows only losing 5, a push, winning 5, or
		// winning 7.5.
		assertTrue(Arrays.asList(-5.0, 0.0, 5.0, 7.5).contains(overall));

		// The file is read after pause, the point by which the test expects the total to be
		// written. The path is the files directory with the resource string appended, with no
		// separator added.
		mController.pause();
		File f = new File(mActivity.getFilesDir() + mActivity.getString(R.string.file_overallwinnings));
		assertEquals(Double.toString(overall), new BufferedReader(new FileReader(f)).readLine());
		// Resumed again so tearDown's pause, stop and destroy follow a resumed state.
		mController.resume();
	}

	@Test
	public void changeBetKeepsTheBetFrom1To1000() {
		start();
		click(R.id.change_bet);
		Dialog dialog = ShadowDialog.getLatestDialog();
		TextView bet = (TextView) dialog.findViewById(R.id.changebet_bet_text);
		assertEquals("5", bet.getText());
		// 5 plus ten chips of 100 would be 1005, so the shown 1000 proves the bet stops at the
		// upper bound.
		for (int i = 0; i < 10; i++)
			dialog.findViewById(R.id.chip_100).performClick();
		assertEquals("1000", bet.getText());
		dialog.findViewById(R.id.changebet_clearbet).performClick();
		dialog.findViewById(R.id.changebet_ok).performClick();
		// Clearing leaves a bet outside 1 to 1000, so OK is refused and the dialog stays open.
		assertEquals("The bet must be from 1 to 1000.", ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.chip_25).performClick();
		dialog.findViewById(R.id.chip_1).performClick();
		dialog.findViewById(R.id.changebet_ok).performClick();
		assertFalse(dialog.isShowing());
		// 25 + 1 on the cleared bet gives 26, which OK hands to the thread.
		assertEquals(26, mThread.getBetSize());
	}

	@Test
	public void menuShowsCountsAdviceAndTheStrategyTable() {
		prefs().putString("count_sys_pref", "3").putString("numDecks", "6").commit();
		start();
		// KO with six decks starts at 4 - 4 x 6
		shadowOf(mActivity).clickMenuItem(R.id.pg_rc);
		idle();
		assertEquals("-20", ShadowToast.getTextOfLatestToast());
		shadowOf(mActivity).clickMenuItem(R.id.pg_advice);
		idle();
		assertEquals("There is no hand in play.", ShadowToast.getTextOfLatestToast());

		shadowOf(mActivity).clickMenuItem(R.id.pg_strategy_table);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(((TextView) dialog.findViewById(R.id.dialog_bs_table_desc)).getText().toString()
				.startsWith("6 deck(s)/H17/Double 9-11/DAS/Surrender/No peek"));
		assertEquals(37, ((TableLayout) dialog.findViewById(R.id.dialog_bs_table)).getChildCount());
	}

	@Test
	public void drawingWaitsForASurface() throws Exception {
		// Off screen there is no surface, so no canvas to draw a frame on
		mThread = new BlackjackView(RuntimeEnvironment.getApplication(), null).getThread();
		mThread.setBetSize(10);
		mThread.setRunning(true);
		mThread.start();
		// The thread must still be running after 200 ms with no canvas to draw on.
		// setRunning(false) then lets join return, so tearDown finds it ended.
		Thread.sleep(200);
		assertTrue(mThread.isAlive());
		mThread.setRunning(false);
		mThread.join();
	}
}
