package com.jw.droid21.Deck;

import android.graphics.Rect;

/**
 * A playing card with the picture and place it is drawn with.
 */
public class Card {
	/**
	 * Index 0 is padding, so a value from 1 to 13 picks its name directly: 1 gives Ace, 13 King.
	 */
	private static final String[] VALUE_NAMES = {"", "Ace", "2", "3", "4", "5", "6", "7", "8", "9",
		"10", "Jack", "Queen", "King"};
	private static final String[] SUIT_NAMES = {"Spades", "Hearts", "Diamonds", "Clubs"};

	/* 1 is the ace, 11 to 13 are jack, queen and king */
	private int mValue;
	/* 0 spades, 1 hearts, 2 diamonds, 3 clubs */
	private int mSuit;
	private int mDrawableID;
	private Rect mBounds;
	private boolean mDrawn;

	public Card(int value, int suit) {
		mValue = value;
		mSuit = suit;
		// Starts as an empty rectangle, so getBounds has something to copy before setBounds is
		// ever called.
		mBounds = new Rect();
	}

	public int getValue() {
		return mValue;
	}

	public int getSuit() {
		return mSuit;
	}

	public int getDrawableID() {
		return mDrawableID;
	}

	public void setDrawableID(int id) {
		mDrawableID = id;
	}

	/**
	 * Hands back a copy, so a caller that grows the rectangle (the flying card) leaves the card
	 * where it is.
	 */
	public Rect getBounds() {
		return new Rect(mBounds);
	}

	public void setBounds(Rect bounds) {
		// Stores a copy, so later changes to the caller's rectangle don't move the card.
		mBounds = new Rect(bounds);
	}

	public boolean isDrawn() {
		return mDrawn;
	}

	public void setDrawn(boolean drawn) {
		mDrawn = drawn;
	}

	@Override
	public String toString() {
		// A value outside 1 to 13 or a suit outside 0 to 3 throws ArrayIndexOutOfBoundsException.
		return VALUE_NAMES[mValue] + " of " + SUIT_NAMES[mSuit];
	}
}
