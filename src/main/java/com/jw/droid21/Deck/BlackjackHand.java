package com.jw.droid21.Deck;

import java.util.Vector;

/**
 * The cards of one blackjack hand and the bet on it.
 */
public class BlackjackHand {
	private Vector<Card> mCards;
	private int mBet;

	public BlackjackHand() {
		mCards = new Vector<Card>();
	}

	public void addCard(Card c) {
		mCards.add(c);
	}

	public Card getCard(int i) {
		return mCards.get(i);
	}

	public int getCardCount() {
		return mCards.size();
	}

	public void clear() {
		mCards.removeAllElements();
	}

	/**
	 * Faces count 10 and aces 1, and one ace counts 11 when the hand stays at 21 or under.
	 */
	public int getBlackjackValue() {
		int value = getHardValue();
		// Adding 10 turns one ace from 1 into 11. A, 6 is hard 7, so it counts 17.
		return isSoft() ? value + 10 : value;
	}

	/**
	 * True when an ace counts 11.
	 */
	public boolean isSoft() {
		int value = getHardValue();
		// Hard 12 or more plus 10 would pass 21, so no ace can count 11 there. Hard 11 with an ace
		// makes 21.
		if (value > 11)
			return false;
		for (Card c : mCards)
			if (c.getValue() == 1)
				return true;
		return false;
	}

	public boolean hasSoft17() {
		return isSoft() && getBlackjackValue() == 17;
	}

	public void setBet(int bet) {
		mBet = bet;
	}

	public int getBet() {
		return mBet;
	}

	public void doubleBet() {
		mBet *= 2;
	}

	/* Every ace as 1 */
	private int getHardValue() {
		int value = 0;
		// Jack, queen and king (11 to 13) count 10, and the ace counts 1 here.
		for (Card c : mCards)
			value += Math.min(c.getValue(), 10);
		return value;
	}
}
