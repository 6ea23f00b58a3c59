/*
 * Checks hand totals and soft 17, that shuffle brings back a full deck after dealing, and that a
 * card hands out copies of its bounds.
 */
package com.jw.droid21;

import static com.jw.droid21.Screens.hand;
import static org.junit.Assert.*;

import android.graphics.Rect;

import com.jw.droid21.Deck.Card;
import com.jw.droid21.Deck.Deck;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class DeckTest {

	@Test
	public void handTotals() {
		assertEquals(20, hand(13, 12).getBlackjackValue());
		assertEquals(21, hand(1, 11).getBlackjackValue());
		// Two aces make a hard 2, and one ace counting 11 gives 12.
		assertEquals(12, hand(1, 1).getBlackjackValue());
		assertEquals(13, hand(1, 1, 1).getBlackjackValue());
		// Hard 16 is over 11, so the ace stays 1; A, 9, A makes a hard 11 and so reaches 21.
		assertEquals(16, hand(1, 5, 10).getBlackjackValue());
		assertEquals(21, hand(1, 9, 1).getBlackjackValue());
		assertEquals(25, hand(10, 5, 10).getBlackjackValue());
	}

	@Test
	public void soft17() {
		assertTrue(hand(1, 6).hasSoft17());
		assertTrue(hand(1, 1, 5).hasSoft17());
		assertFalse(hand(10, 7).hasSoft17());
		// Hard 17 is over 11, so the hand is not soft.
		assertFalse(hand(1, 6, 10).hasSoft17());
		assertFalse(hand(1, 7).hasSoft17());
	}

	@Test
	public void shuffleBringsBackAll52Cards() {
		Deck deck = new Deck();
		for (int i = 0; i < 10; i++)
			deck.dealCard();
		assertEquals(42, deck.cardsLeft());
		deck.shuffle();
		Set<String> cards = new HashSet<String>();
		while (deck.cardsLeft() > 0)
			cards.add(deck.dealCard().toString());
		assertEquals(52, cards.size());
	}

	@Test
	public void boundsHandedOutAreCopies() {
		Card card = new Card(1, 0);
		card.setBounds(new Rect(0, 10, 48, 76));
		// Growing the returned copy up to y -23 leaves the card's own bounds unchanged.
		card.getBounds().union(0, -23);
		assertEquals(new Rect(0, 10, 48, 76), card.getBounds());
	}
}
