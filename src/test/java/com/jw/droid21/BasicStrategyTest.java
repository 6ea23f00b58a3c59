/*
 * Drives the BasicStrategy trainer screen through Robolectric. Each test starts the activity with
 * a hand-set extra, presses its buttons, and checks the scores, the report grid, the progress
 * dialog and the advice the help level gives. Tests reach the drawing thread through the view so
 * they can deal chosen cases by grid row and dealer column and read its counters. The grid has 36
 * rows: hard totals 5 to 21, soft A2 to A10 and ten pairs, each against ten up-cards. The table
 * layouts put a header row above them and a label image in column 0, hence the +1 on rows and
 * columns.
 */
package com.jw.droid21;

import static com.jw.droid21.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.selvitix.advbj.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BasicStrategyTest {
	/* Grid rows and dealer columns */
	private static final int HARD_5 = 0, HARD_16 = 11, HARD_20 = 15, PAIR_88 = 32;
	/**
	 * Rows count hard totals from 5, so hard 16 is row 11, and 8-8 is row 32, after 17 hard rows,
	 * 9 soft rows and six lower pairs. Columns run from the dealer's 2 at 0, so his 10 is column
	 * 8.
	 */
	private static final int DEALER_2 = 0, DEALER_6 = 4, DEALER_10 = 8;

	private ActivityController<BasicStrategy> mController;
	private BasicStrategy mActivity;
	private BasicStrategyView.BasicStrategyThread mThread;

	/**
	 * Runs the activity through setup so its views exist, then keeps the view's thread for dealing
	 * chosen hands.
	 */
	private void start(Intent intent) {
		mController = Robolectric.buildActivity(BasicStrategy.class, intent).setup();
		mActivity = mController.get();
		mThread = ((BasicStrategyView) mActivity.findViewById(R.id.basic_strategy_view)).getThread();
	}

	private void start(int hands) {
		start(new Intent().putExtra(BasicStrategy.KEY_HANDS, hands));
	}

	/**
	 * Idles after the click so the click's posted work has run before the next assert.
	 */
	private void click(int id) {
		mActivity.findViewById(id).performClick();
		idle();
	}

	/* Deals the session's hands, standing on each, until the report shows */
	private int standOnEveryHand() {
		int hands = 0;
		// Each pass deals and then stands. The loop ends when the deal after the last hand shows
		// the report table instead, so the count equals the number of hands in the set.
		for (click(R.id.bs_deal); mActivity.findViewById(R.id.bs_report_table) == null; click(R.id.bs_deal)) {
			click(R.id.bs_stand);
			hands++;
		}
		return hands;
	}

	private String text(int id) {
		return ((TextView) mActivity.findViewById(id)).getText().toString();
	}

	@After
	public void tearDown() {
		// Only a test that started an activity has one to end here; a test that restarts destroys
		// the first one itself.
		if (mController != null)
			mController.pause().stop().destroy();
	}

	@Test
	public void pairsSessionScoresEachDecisionAndEndsWithTheReport() {
		// Starting from the loader tests the intent that its pairs button builds, along with the
		// activity.
		BasicStrategyLoader loader = Robolectric.buildActivity(BasicStrategyLoader.class).setup().get();
		loader.findViewById(R.id.bsloader_pair).performClick();
		start(shadowOf(loader).getNextStartedActivity());

		// Help level 1: a wrong decision shows the right action
		int right = 0;
		// Counts the stands that raised no new toast as right answers.
		for (click(R.id.bs_deal); mActivity.findViewById(R.id.bs_report_table) == null; click(R.id.bs_deal)) {
			int toasts = ShadowToast.shownToastCount();
			click(R.id.bs_stand);
			if (ShadowToast.shownToastCount() == toasts)
				right++;
		}
		// Standing is right for some pairs but not for all, so the count lies strictly between 0
		// and 100.
		assertTrue(right > 0 && right < 100);
		// Denominators cover the whole grid: 360 cells in all, 100 pair cells and 170 hard cells.
		// Hard stays 0 because only pairs were dealt.
		assertEquals("Score: " + right + "/360", text(R.id.bs_stats_score));
		assertEquals("Pairs: " + right + "/100", text(R.id.bs_stats_pair));
		assertEquals("Hard: 0/170", text(R.id.bs_stats_hard));
		// Integer division keeps one decimal: 37 right gives 370, then 370/10.0 shows as 37.0%.
		assertEquals((1000 * right / 100) / 10.0 + "%", text(R.id.bs_stats_pair_pct));
	}

	@Test
	public void handSetsDealTheirCasesOnce() {
		start(BasicStrategy.HANDS_HARD);
		// The hard set deals 160 hands: totals 5 to 20 make 16 rows, times 10 dealer columns.
		assertEquals(160, standOnEveryHand());
		TableLayout grid = (TableLayout) mActivity.findViewById(R.id.bs_report_table);
		for (int row = 0; row < 36; row++)
			for (int col = 0; col < 10; col++) {
				int cell = image((TableRow) grid.getChildAt(row + 1), col + 1);
				// Only those first 16 rows are filled; hard 21 and every soft and pair row stay
				// blank.
				assertEquals("row " + row, row < 16, cell != R.drawable.bs_square_blank);
			}
		// Destroyed here so the second start replaces it; tearDown then ends the second.
		mController.pause().stop().destroy();

		start(BasicStrategy.HANDS_50);
		assertEquals(50, standOnEveryHand());
	}

	@Test
	public void progressMarksTheLatestDecisionOfEachCell() {
		start(BasicStrategy.HANDS_ALL);
		// Standing on 20 against 2 is right, hitting 16 against 10 is wrong, and standing on 20
		// against 6 is right.
		mThread.deal(HARD_20, DEALER_2);
		click(R.id.bs_stand);
		mThread.deal(HARD_16, DEALER_10);
		click(R.id.bs_hit);
		mThread.deal(HARD_20, DEALER_6);
		click(R.id.bs_stand);

		shadowOf(mActivity).clickMenuItem(R.id.menu_bs_progress);
		Dialog dialog = ShadowDialog.getLatestDialog();
		TableLayout table = (TableLayout) dialog.findViewById(R.id.bs_progress_table);
		TableRow hard20 = (TableRow) table.getChildAt(HARD_20 + 1);
		assertEquals(R.drawable.help_bs_20, image(hard20, 0));
		assertEquals(R.drawable.bs_square_grn, image(hard20, DEALER_2 + 1));
		assertEquals(R.drawable.bs_square_red, image((TableRow) table.getChildAt(HARD_16 + 1), DEALER_10 + 1));
		assertEquals(R.drawable.bs_square_blank, image(hard20, DEALER_10 + 1));
		// Two cells are right so far, and the wrong hit between them holds the longest streak to
		// 1.
		assertEquals(2, mThread.getCorrectHardCases());
		assertEquals(1, mThread.getLongestStreak());

		// A right decision later turns the red cell green, in the table shown after the back key
		dialog.onBackPressed();
		mThread.deal(HARD_16, DEALER_10);
		// Surrendering 16 against 10 is right. It joins 20 against 6 in a streak of 2 and makes 3
		// distinct right hard cells.
		click(R.id.bs_surr_btn);
		assertEquals(3, mThread.getCorrectHardCases());
		assertEquals(2, mThread.getLongestStreak());
		shadowOf(mActivity).clickMenuItem(R.id.menu_bs_progress);
		table = (TableLayout) ShadowDialog.getLatestDialog().findViewById(R.id.bs_progress_table);
		// That is 36 grid rows plus the header.
		assertEquals(37, table.getChildCount());
		assertEquals(R.drawable.bs_square_grn, image((TableRow) table.getChildAt(HARD_16 + 1), DEALER_10 + 1));
	}

	@Test
	public void adviceFollowsTheHelpLevel() {
		// The level is written before start, and the toast below shows that the activity reads it.
		prefs().putString("help_level_pref", "1").commit();
		start(BasicStrategy.HANDS_ALL);
		mThread.deal(HARD_20, DEALER_2);
		click(R.id.bs_hit);
		assertEquals("The correct action was: Stand", ShadowToast.getTextOfLatestToast());

		// At level 2 a wrong play opens a dialog holding the hand's full row of advice.
		mThread.setHelpLevel(2);
		mThread.deal(HARD_20, DEALER_2);
		click(R.id.bs_hit);
		TableLayout advice = (TableLayout) ShadowDialog.getLatestDialog().findViewById(R.id.table_detailed_advice);
		TableRow row = (TableRow) advice.getChildAt(1);
		// The row holds a label image plus one cell for each dealer column.
		assertEquals(11, row.getChildCount());
		assertEquals(R.drawable.help_bs_20, image(row, 0));
		for (int col = 1; col <= 10; col++)
			assertEquals(R.drawable.help_bs_stand, image(row, col));
		// Closed with the back key, the dialog shows only the next hand's row
		ShadowDialog.getLatestDialog().onBackPressed();
		mThread.deal(HARD_16, DEALER_2);
		click(R.id.bs_hit);
		advice = (TableLayout) ShadowDialog.getLatestDialog().findViewById(R.id.table_detailed_advice);
		// The table holds the header row plus the single row for hard 16.
		assertEquals(2, advice.getChildCount());
		assertEquals(R.drawable.help_bs_16, image((TableRow) advice.getChildAt(1), 0));

		mThread.setHelpLevel(0);
		int toasts = ShadowToast.shownToastCount();
		mThread.deal(HARD_20, DEALER_2);
		click(R.id.bs_hit);
		// At level 0 a wrong hit shows no toast.
		assertEquals(toasts, ShadowToast.shownToastCount());
	}

	@Test
	public void splitsPlayEachHandAndSurrenderEndsTheRound() {
		start(BasicStrategy.HANDS_ALL);
		mThread.deal(PAIR_88, DEALER_6);
		// Splitting 8-8 against 6 counts as a right pair case, and each split hand then needs its
		// own stand.
		click(R.id.bs_split);
		assertEquals(1, mThread.getCorrectPairCases());
		click(R.id.bs_stand);
		assertTrue(mThread.isPlayersTurn());
		click(R.id.bs_stand);
		assertFalse(mThread.isPlayersTurn());
		// After the round the deal panel returns and the action panel hides.
		assertEquals(View.VISIBLE, mActivity.findViewById(R.id.bs_deal_panel).getVisibility());
		assertEquals(View.GONE, mActivity.findViewById(R.id.bs_hsds_panel).getVisibility());

		// Surrender only as the first action
		mThread.deal(HARD_5, DEALER_2);
		// Hitting 5 first means the surrender that follows is refused with a toast, and the turn
		// goes on.
		click(R.id.bs_hit);
		click(R.id.bs_surr_btn);
		assertEquals("You can only surrender as your first action.", ShadowToast.getTextOfLatestToast());
		assertTrue(mThread.isPlayersTurn());
	}

	@Test
	public void swipeStandsWhenGesturesAreOn() {
		prefs().putBoolean("gestures", true).commit();
		start(BasicStrategy.HANDS_ALL);
		mThread.deal(HARD_20, DEALER_2);
		long now = SystemClock.uptimeMillis();
		// A 240-pixel sweep to the right, from x 10 to 250 on one row, stands on hard 20 against
		// 2; that ends the turn and scores as right.
		mActivity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 300, 0));
		mActivity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 250, 300, 0));
		idle();
		assertFalse(mThread.isPlayersTurn());
		assertEquals(1, mThread.getCorrectHardCases());
	}
}
