package com.jw.droid21.Deck;

import java.util.Collections;
import java.util.Vector;

/**
 * A deck of 52 cards, dealt from the top.
 */
public class Deck {
	private Vector<Card> mCards;

	public Deck() {
		mCards = new Vector<Card>();
		shuffle();
	}

	/**
	 * Puts all 52 cards back and shuffles them.
	 */
	public void shuffle() {
		// Cleared first, so the deck holds exactly 52 cards however many were dealt before.
		mCards.removeAllElements();
		for (int suit = 0; suit < 4; suit++)
			for (int value = 1; value <= 13; value++)
				mCards.add(new Card(value, suit));
		Collections.shuffle(mCards);
	}

	public Card dealCard() {
		// The last element is the top. On an empty deck this throws.
		return mCards.remove(mCards.size() - 1);
	}

	public int cardsLeft() {
		return mCards.size();
	}
}
