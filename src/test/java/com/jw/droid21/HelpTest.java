/*
 * Opens the help screens and checks them. The quick-start page closes on its OK button, and the
 * counting page loads a packaged HTML asset. The strategy-table page builds its table and rule
 * line from the rules stored in preferences; its table is checked by the drawable on chosen cells
 * and then rebuilt after one rule changes.
 */
package com.jw.droid21;

import static com.jw.droid21.Screens.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.selvitix.advbj.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class HelpTest {
	/* Table rows and the dealer's columns */
	private static final int HARD_11 = 6, HARD_15 = 10, HARD_16 = 11, HARD_17 = 12, SOFT_A7 = 22, PAIR_88 = 32;
	/**
	 * Rows count from hard 5 at 0 with no header, so hard 11 is row 6, A7 is row 22 after 17 hard
	 * rows, and 8-8 is row 32. Columns start at 1 because column 0 holds the row label.
	 */
	private static final int TWO = 1, THREE = 2, SIX = 5, NINE = 8, TEN = 9, ACE = 10;

	private static int cell(TableLayout table, int row, int col) {
		return image((TableRow) table.getChildAt(row), col);
	}

	@Test
	public void quickStartAndCountingSystemsPages() {
		ActivityController<HelpQuickStart> quick = Robolectric.buildActivity(HelpQuickStart.class).setup();
		quick.get().findViewById(R.id.button_quickstart_ok).performClick();
		assertTrue(quick.get().isFinishing());

		Activity counting = Robolectric.buildActivity(HelpCounting.class).setup().get();
		WebView page = (WebView) counting.findViewById(R.id.webview_count_table);
		assertEquals("file:///android_asset/card_counting_systems_table.html", shadowOf(page).getLastLoadedUrl());
	}

	@Test
	public void strategyTableShowsTheCurrentRules() {
		// Rules set before launch: 6 decks, dealer stands on soft 17, double any two cards, double
		// after split, surrender, peek. The description line joins these with slashes.
		prefs().putString("numDecks", "6").putString("dealer_s17_pref", "0").putString("double_pref", "0")
			.putBoolean("das_pref", true).putString("surrender_pref", "1").putString("peek_pref", "0").commit();
		Activity help = Robolectric.buildActivity(HelpBasicStrategyTable.class).setup().get();
		assertEquals("6 deck(s)/S17/Double any/DAS/Surrender/Peek",
				((TextView) help.findViewById(R.id.help_bs_table_desc)).getText().toString());
		TableLayout table = (TableLayout) help.findViewById(R.id.help_bs_table);
		assertEquals(R.drawable.help_bs_11, cell(table, HARD_11, 0));
		for (int col = TWO; col <= TEN; col++)
			assertEquals(R.drawable.help_bs_double, cell(table, HARD_11, col));
		assertEquals(R.drawable.help_bs_hit, cell(table, HARD_11, ACE));
		assertEquals(R.drawable.help_bs_surr_hit, cell(table, HARD_16, NINE));
		assertEquals(R.drawable.help_bs_surr_hit, cell(table, HARD_16, ACE));
		assertEquals(R.drawable.help_bs_stand, cell(table, SOFT_A7, TWO));
		assertEquals(R.drawable.help_bs_double_stand, cell(table, SOFT_A7, THREE));
		assertEquals(R.drawable.help_bs_split, cell(table, PAIR_88, ACE));
		// The legend is the 37th child, after the 36 rows.
		assertEquals(R.drawable.help_bs_legend, image(table, 36));

		// The dealer hitting soft 17 changes the cells that rule governs
		prefs().putString("dealer_s17_pref", "1").commit();
		// A new activity is built so the table picks up the changed preference.
		help = Robolectric.buildActivity(HelpBasicStrategyTable.class).setup().get();
		table = (TableLayout) help.findViewById(R.id.help_bs_table);
		assertEquals(R.drawable.help_bs_double, cell(table, HARD_11, ACE));
		assertEquals(R.drawable.help_bs_surr_hit, cell(table, HARD_15, ACE));
		assertEquals(R.drawable.help_bs_surr_stand, cell(table, HARD_17, ACE));
		// SOFT_A7 + 1 is A8, which doubles against 6 once the dealer hits soft 17.
		assertEquals(R.drawable.help_bs_double_stand, cell(table, SOFT_A7 + 1, SIX));
	}
}
