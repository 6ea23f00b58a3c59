/*
 * Checks the strategy tables BasicStratTable builds from its six rule arguments by reading single
 * cells by hand row and dealer up-card. It also checks that getCorrectAction and checkAction pick
 * the row a hand belongs to and fall back when a play is not allowed. Each test builds tables with
 * changed rule values and compares cells with the action constants imported statically; hands come
 * from Screens.hand. Going by the asserts, the arguments are deck count, dealer hitting soft 17, a
 * doubling rule, doubling after split, a surrender rule and a no-peek flag.
 */
package com.jw.droid21;

import static com.jw.droid21.BasicStratTable.*;
import static com.jw.droid21.Screens.hand;
import static org.junit.Assert.*;

import com.jw.droid21.Deck.Card;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BasicStratTableTest {
	/* Columns of the dealer's up-card */
	private static final int TWO = 0, SIX = 4, SEVEN = 5, NINE = 7, TEN = 8, ACE = 9;

	/**
	 * Hard rows start at a total of 5, so hard 11 reads row 6 and the 17 rows run to 21; columns
	 * run from the dealer's 2 at 0 to his ace at 9.
	 */
	private static int hard(BasicStratTable t, int total, int col) {
		return t.getHardTable()[total - 5][col];
	}

	/**
	 * Soft rows are keyed by the card beside the ace, from 2 at row 0 to 10 at row 8, so A7 reads
	 * row 5.
	 */
	private static int soft(BasicStratTable t, int other, int col) {
		return t.getSoftTable()[other - 2][col];
	}

	/**
	 * Pairs of 2 to 10 take rows 0 to 8 and aces take the last row, 9; a pair of 8s reads row 6.
	 */
	private static int pair(BasicStratTable t, int value, int col) {
		return t.getPairTable()[(value == 1) ? 9 : value - 2][col];
	}

	@Test
	public void sixDecksStandSoft17() {
		// The baseline the other tests vary: six decks, dealer stands on soft 17, double on any
		// two cards, double after split, surrender against any card, dealer peeks.
		BasicStratTable t = new BasicStratTable(6, 0, 0, true, 1, 0);
		// That is 17 hard rows (5 to 21), 9 soft rows (A2 to A10) and 10 pair rows.
		assertEquals(17, t.getHardTable().length);
		assertEquals(9, t.getSoftTable().length);
		assertEquals(10, t.getPairTable().length);
		for (int col = TWO; col <= TEN; col++)
			assertEquals(DOUBLE_HIT, hard(t, 11, col));
		assertEquals(HIT, hard(t, 11, ACE));
		assertEquals(HIT, hard(t, 16, SEVEN));
		assertEquals(SURR_HIT, hard(t, 16, NINE));
		assertEquals(SURR_HIT, hard(t, 16, TEN));
		assertEquals(SURR_HIT, hard(t, 16, ACE));
		assertEquals(STAND, hard(t, 17, ACE));
		assertEquals(STAND, soft(t, 7, TWO));
		// Column 1 is the dealer's 3, so A7 doubles against 3 through 6 while it stands against 2.
		for (int col = 1; col <= SIX; col++)
			assertEquals(DOUBLE_STAND, soft(t, 7, col));
		assertEquals(STAND, soft(t, 7, SEVEN));
		assertEquals(HIT, soft(t, 7, NINE));
		for (int col = TWO; col <= ACE; col++)
			assertEquals(SPLIT, pair(t, 8, col));
		assertEquals(STAND, pair(t, 9, SEVEN));
		assertEquals(STAND, pair(t, 10, SIX));
	}

	@Test
	public void dealerHittingSoft17ChangesThePlaysAgainstHisAce() {
		// Only the soft-17 argument differs from the baseline; the hard-17 and 8-8 cells against
		// the ace gain a surrender.
		BasicStratTable t = new BasicStratTable(6, 1, 0, true, 1, 0);
		assertEquals(DOUBLE_HIT, hard(t, 11, ACE));
		assertEquals(SURR_HIT, hard(t, 15, ACE));
		assertEquals(SURR_STAND, hard(t, 17, ACE));
		assertEquals(SURR_SPLIT, pair(t, 8, ACE));
		assertEquals(DOUBLE_STAND, soft(t, 7, TWO));
		assertEquals(DOUBLE_STAND, soft(t, 8, SIX));
	}

	@Test
	public void deckCountChangesThePlays() {
		// One deck doubles 8 against 6 where two decks hit, and both double 11 against the ace
		// where six decks hit.
		BasicStratTable one = new BasicStratTable(1, 0, 0, true, 1, 0);
		BasicStratTable two = new BasicStratTable(2, 0, 0, true, 1, 0);
		assertEquals(DOUBLE_HIT, hard(one, 8, SIX));
		assertEquals(DOUBLE_HIT, hard(one, 11, ACE));
		assertEquals(DOUBLE_HIT, hard(two, 11, ACE));
		assertEquals(DOUBLE_HIT, hard(two, 9, TWO));
		assertEquals(HIT, hard(two, 8, SIX));
		assertEquals(STAND, soft(one, 7, ACE));
		assertEquals(SPLIT, pair(two, 6, SEVEN));
	}

	@Test
	public void forbiddenPlaysFallBack() {
		// Doubling on 10 and 11 only
		BasicStratTable t = new BasicStratTable(6, 0, 2, true, 1, 0);
		// With doubling limited to 10 and 11, a hard 9 and soft hands fall back: A7 falls back to
		// stand and A6 to hit, while 10 still doubles.
		assertEquals(HIT, hard(t, 9, SIX));
		assertEquals(DOUBLE_HIT, hard(t, 10, SIX));
		assertEquals(STAND, soft(t, 7, SIX));
		assertEquals(HIT, soft(t, 6, SIX));
		// No double after split takes the splits that need it
		t = new BasicStratTable(6, 0, 0, false, 1, 0);
		assertEquals(HIT, pair(t, 2, TWO));
		assertEquals(HIT, pair(t, 4, SIX));
		assertEquals(HIT, pair(t, 6, TWO));
		// No surrender, and surrender against 2-10 only
		t = new BasicStratTable(6, 1, 0, true, 0, 0);
		// With surrender off, 16 against 10 hits, hard 17 against the ace stands even when the
		// dealer hits soft 17, and 8-8 against the ace splits plainly.
		assertEquals(HIT, hard(t, 16, TEN));
		assertEquals(STAND, hard(t, 17, ACE));
		assertEquals(SPLIT, pair(t, 8, ACE));
		t = new BasicStratTable(6, 1, 0, true, 2, 0);
		assertEquals(SURR_HIT, hard(t, 16, TEN));
		// Surrender rule 2 keeps the surrender against 10 but drops it against the ace, where 16
		// falls back to a hit.
		assertEquals(HIT, hard(t, 16, ACE));
	}

	@Test
	public void withoutPeekNoDoublingOrSplittingAgainstTenAndAce() {
		// Without the peek, 11 against 10, 8-8 against 10 and aces against the ace all hit, while
		// 11 against 9 and aces against 10 keep their plays.
		BasicStratTable t = new BasicStratTable(6, 0, 0, true, 0, 1);
		assertEquals(HIT, hard(t, 11, TEN));
		assertEquals(DOUBLE_HIT, hard(t, 11, NINE));
		assertEquals(HIT, pair(t, 8, TEN));
		assertEquals(HIT, pair(t, 1, ACE));
		assertEquals(SPLIT, pair(t, 1, TEN));
	}

	@Test
	public void correctActionReadsTheHandsRow() {
		BasicStratTable t = new BasicStratTable(6, 0, 0, true, 1, 0);
		// A queen has value 12, which the strategy reads as a 10 up-card.
		Card ten = new Card(12, 2), six = new Card(6, 1);
		assertEquals(SPLIT, t.getCorrectAction(hand(8, 8), ten));
		// Queen and king make a hard 20, which stands against 6.
		assertEquals(STAND, t.getCorrectAction(hand(12, 13), six));
		assertEquals(SURR_HIT, t.getCorrectAction(hand(10, 6), ten));
		// Soft when an ace counts 11, with more than two cards too
		assertEquals(DOUBLE_HIT, t.getCorrectAction(hand(1, 2, 3), new Card(5, 0)));
		// A, 2, 3 above is a soft 16 with 5 beside the ace and doubles against 5. A, 5, 10 here
		// counts the ace as 1 for a hard 16, so it reads the hard-16 row and surrenders against
		// 10.
		assertEquals(SURR_HIT, t.getCorrectAction(hand(1, 5, 10), ten));
		// Totals under 5 read the hard-5 row
		assertEquals(HIT, t.getCorrectAction(hand(3), ten));
	}

	@Test
	public void checkActionTakesTheFallbackWhenAPlayIsNotPossible() {
		// checkAction accepts the given action when it matches the table's play, or that play's
		// fallback when this hand cannot make it.
		BasicStratTable t = new BasicStratTable(6, 0, 1, true, 1, 0);
		Card six = new Card(6, 0), ten = new Card(10, 0);
		// 11 against 6 doubles, so action 3 is accepted and action 0 is not.
		assertTrue(t.checkAction(3, hand(6, 5), six, true));
		assertFalse(t.checkAction(0, hand(6, 5), six, true));
		// Three cards cannot double
		assertTrue(t.checkAction(0, hand(2, 4, 5), six, true));
		assertFalse(t.checkAction(3, hand(2, 4, 5), six, true));
		// A7 against 6 doubles, else stands; with doubling on 9-11 only it stands
		assertTrue(t.checkAction(1, hand(1, 7), six, true));
		// With the last argument false, 16 against 10 accepts action 0 in place of action 4 and
		// rejects action 1, while 8-8 still accepts action 2.
		assertTrue(t.checkAction(4, hand(10, 6), ten, true));
		assertTrue(t.checkAction(0, hand(10, 6), ten, false));
		assertFalse(t.checkAction(1, hand(10, 6), ten, false));
		assertTrue(t.checkAction(2, hand(8, 8), ten, false));
	}
}
