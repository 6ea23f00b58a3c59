package com.jw.droid21;

import com.jw.droid21.Deck.BlackjackHand;
import com.jw.droid21.Deck.Card;

/**
 * The basic strategy for one set of rules, as three tables of action codes: hard 5-21, soft A2-A10
 * and pairs 22-AA, each against the dealer's up-card 2-10 and ace.
 */
public class BasicStratTable {
	/* Action codes, as the strategy table screens draw them */
	public static final int
	HIT = 0,
	STAND = 1,
	SPLIT = 2,
	DOUBLE_HIT = 3,    // Double, else hit
	DOUBLE_STAND = 5,    // Double, else stand
	SURR_HIT = 6,    // Surrender, else hit
	SURR_STAND = 7,    // Surrender, else stand
	SURR_SPLIT = 12;    // Surrender, else split

	/* Rows of each table and the columns of the dealer's ten and ace */
	public static final int NUM_HARD = 17, NUM_SOFT = 9, NUM_PAIRS = 10;
	/**
	 * Columns run from up-card 2 at column 0 to 10 at column 8, so the ace is the last column, 9.
	 */
	private static final int TEN = 8, ACE = 9;

	/*
	 * A letter a code: H hit, S stand, P split, D double else hit, d double else stand, R surrender
	 * else hit, r surrender else stand, Q surrender else split.
	 */
	private static final String LETTERS = "HSPD.dRr....Q";

	/*
	 * Tables for one deck, two decks and four or more, with the dealer standing on soft 17, any
	 * double, double after split and surrender against any up-card. A row a string, a letter a
	 * dealer up-card 2, 3, ... 10, A.
	 */
	private static final String[][] HARD = {
		{"HHHHHHHHHH", "HHHHHHHHHH", "HHHHHHHHHH", "HHHDDHHHHH", "DDDDDHHHHH", "DDDDDDDDHH",
			"DDDDDDDDDD", "HHSSSHHHHH", "SSSSSHHHHH", "SSSSSHHHHH", "SSSSSHHHRH", "SSSSSHHHRR",
			"SSSSSSSSSS", "SSSSSSSSSS", "SSSSSSSSSS", "SSSSSSSSSS", "SSSSSSSSSS"},
		{"HHHHHHHHHH", "HHHHHHHHHH", "HHHHHHHHHH", "HHHHHHHHHH", "DDDDDHHHHH", "DDDDDDDDHH",
			"DDDDDDDDDD", "HHSSSHHHHH", "SSSSSHHHHH", "SSSSSHHHHH", "SSSSSHHHRH", "SSSSSHHRRR",
			"SSSSSSSSSS", "SSSSSSSSSS", "SSSSSSSSSS", "SSSSSSSSSS", "SSSSSSSSSS"},
		{"HHHHHHHHHH", "HHHHHHHHHH", "HHHHHHHHHH", "HHHHHHHHHH", "HDDDDHHHHH", "DDDDDDDDHH",
			"DDDDDDDDDH", "HHSSSHHHHH", "SSSSSHHHHH", "SSSSSHHHHH", "SSSSSHHHRH", "SSSSSHHRRR",
			"SSSSSSSSSS", "SSSSSSSSSS", "SSSSSSSSSS", "SSSSSSSSSS", "SSSSSSSSSS"}
	};
	/**
	 * Soft rows run A2 at 0 to A10 at 8, so a row is the second card minus 2. Hard rows are the
	 * total minus 5.
	 */
	private static final String[][] SOFT = {
		{"HHDDDHHHHH", "HHDDDHHHHH", "HHDDDHHHHH", "HHDDDHHHHH", "DDDDDHHHHH", "SddddSSHHS",
			"SSSSdSSSSS", "SSSSSSSSSS", "SSSSSSSSSS"},
		{"HHHDDHHHHH", "HHHDDHHHHH", "HHDDDHHHHH", "HHDDDHHHHH", "HDDDDHHHHH", "SddddSSHHH",
			"SSSSSSSSSS", "SSSSSSSSSS", "SSSSSSSSSS"},
		{"HHHDDHHHHH", "HHHDDHHHHH", "HHDDDHHHHH", "HHDDDHHHHH", "HDDDDHHHHH", "SddddSSHHH",
			"SSSSSSSSSS", "SSSSSSSSSS", "SSSSSSSSSS"}
	};
	/**
	 * Pair rows run 22 at 0 to TT at 8, so a row is the rank minus 2. AA is last, at 9.
	 */
	private static final String[][] PAIRS = {
		{"PPPPPPHHHH", "PPPPPPPHHH", "HHPPPHHHHH", "DDDDDDDDHH", "PPPPPPHHHH", "PPPPPPPHrH",
			"PPPPPPPPPP", "PPPPPSPPSS", "SSSSSSSSSS", "PPPPPPPPPP"},
		{"PPPPPPHHHH", "PPPPPPHHHH", "HHHPPHHHHH", "DDDDDDDDHH", "PPPPPPHHHH", "PPPPPPPHHH",
			"PPPPPPPPPP", "PPPPPSPPSS", "SSSSSSSSSS", "PPPPPPPPPP"},
		{"PPPPPPHHHH", "PPPPPPHHHH", "HHHPPHHHHH", "DDDDDDDDHH", "PPPPPHHHHH", "PPPPPPHHHH",
			"PPPPPPPPPP", "PPPPPSPPSS", "SSSSSSSSSS", "PPPPPPPPPP"}
	};
	/* Without double after split: the pairs 22, 33, 44, 66 and 77 */
	private static final int[] NO_DAS_ROWS = {0, 1, 2, 4, 5};
	/**
	 * Each string replaces the pair row that NO_DAS_ROWS gives at the same index.
	 */
	private static final String[][] NO_DAS = {
		{"HPPPPPHHHH", "HHPPPPHHHH", "HHHHHHHHHH", "PPPPPHHHHH", "PPPPPPHHrH"},
		{"HPPPPPHHHH", "HHPPPPHHHH", "HHHHHHHHHH", "PPPPPHHHHH", "PPPPPPHHHH"},
		{"HHPPPPHHHH", "HHPPPPHHHH", "HHHHHHHHHH", "HPPPPHHHHH", "PPPPPPHHHH"}
	};

	private int[][] mHardTable;
	private int[][] mSoftTable;
	private int[][] mPairTable;

	/* 0 any two cards, 1 only 9-11, 2 only 10-11 */
	private int mWhichDouble;
	/* 0 none, 1 against any up-card, 2 against 2-10 only */
	private int mWhichSurrender;

	/**
	 * @param numDecks decks in the shoe
	 * @param hs17 0 the dealer stands on soft 17, 1 hits
	 * @param whichDouble 0 double any two cards, 1 only 9-11, 2 only 10-11
	 * @param das double after split
	 * @param whichSurrender 0 no surrender, 1 against any up-card, 2 against 2-10 only
	 * @param whichPeek 0 the dealer peeks for blackjack, 1 no peek
	 */
	public BasicStratTable(int numDecks, int hs17, int whichDouble, boolean das, int whichSurrender,
			int whichPeek) {
		// Table index: one deck gives 0, two decks 1, and any larger shoe, three decks included,
		// 2.
		int decks = (numDecks <= 1) ? 0 : (numDecks == 2) ? 1 : 2;
		mWhichDouble = whichDouble;
		mWhichSurrender = whichSurrender;

		// decode builds new arrays, so the patches below change only this instance's tables. They
		// all come before applyRules, so a surrender or double code they set still falls back when
		// the rules forbid it.
		mHardTable = decode(HARD[decks]);
		mSoftTable = decode(SOFT[decks]);
		mPairTable = decode(PAIRS[decks]);

		if (!das) {
			int[][] noDas = decode(NO_DAS[decks]);
			for (int i = 0; i < NO_DAS_ROWS.length; i++)
				mPairTable[NO_DAS_ROWS[i]] = noDas[i];
		}

		// A dealer hitting soft 17 makes these plays better against his ace and soft hands
		if (hs17 == 1) {
			// Hard 15 is row 10 and hard 17 row 12. A7 is soft row 5; column 0 is the up-card 2
			// and column 4 the 6.
			mHardTable[15 - 5][ACE] = SURR_HIT;
			mHardTable[17 - 5][ACE] = SURR_STAND;
			mSoftTable[7 - 2][0] = DOUBLE_STAND;    // A7 against 2
			mSoftTable[8 - 2][4] = DOUBLE_STAND;    // A8 against 6
			// One deck hits A7 against an ace. Larger shoes surrender 88 against it, and split
			// where surrender is not allowed.
			if (decks == 0)
				mSoftTable[7 - 2][ACE] = HIT;
			else
				mPairTable[8 - 2][ACE] = SURR_SPLIT;
			// Index 2 is the largest shoe: its 11 against an ace goes from hit to double.
			if (decks == 2)
				mHardTable[11 - 5][ACE] = DOUBLE_HIT;
		}

		// Without a peek a dealer blackjack takes doubled and split bets too, so 11 is not doubled
		// and 88 is not split against 10 and ace, nor AA against an ace
		if (whichPeek == 1) {
			// This runs after the hs17 patches, so with both rules these plays win. For example,
			// 11 against an ace is a hit even where hs17 made it a double.
			mHardTable[11 - 5][TEN] = HIT;
			mHardTable[11 - 5][ACE] = HIT;
			// 88 against 10 and ace takes the hard 16 play, surrender codes included. applyRules
			// later falls it back with the pair total 16.
			mPairTable[8 - 2][TEN] = mHardTable[16 - 5][TEN];
			mPairTable[8 - 2][ACE] = mHardTable[16 - 5][ACE];
			mPairTable[NUM_PAIRS - 1][ACE] = HIT;
		}

		// Plays the rules forbid fall back
		for (int i = 0; i < NUM_HARD; i++)
			applyRules(mHardTable[i], i + 5);
		// Totals for canDouble: soft A2 is 13, a pair is twice its rank (55 is 10), and AA is 12.
		for (int i = 0; i < NUM_SOFT; i++)
			applyRules(mSoftTable[i], i + 13);
		for (int i = 0; i < NUM_PAIRS; i++)
			applyRules(mPairTable[i], (i == NUM_PAIRS - 1) ? 12 : 2 * (i + 2));
	}

	/**
	 * Returns the table array itself, so a change by the caller changes this instance's strategy.
	 */
	public int[][] getHardTable() {
		return mHardTable;
	}

	public int[][] getSoftTable() {
		return mSoftTable;
	}

	public int[][] getPairTable() {
		return mPairTable;
	}

	/**
	 * @return the action code of the hand against the dealer's up-card
	 */
	public int getCorrectAction(BlackjackHand hand, Card upCard) {
		return getRowActions(getRow(hand))[getColumn(upCard)];
	}

	/**
	 * @param row a row of the three tables one after another, as getRow gives it
	 * @return the action codes of the row against the dealer's 2-10 and ace
	 */
	public int[] getRowActions(int row) {
		// Rows 0-16 are hard, 17-25 soft and 26-35 pairs.
		if (row < NUM_HARD)
			return mHardTable[row];
		else if (row < NUM_HARD + NUM_SOFT)
			return mSoftTable[row - NUM_HARD];
		else
			return mPairTable[row - NUM_HARD - NUM_SOFT];
	}

	/**
	 * Tells if the action is the right play now.
	 * 
	 * @param action 0 hit, 1 stand, 2 split, 3 double, 4 surrender
	 * @param canSurrender false once surrender is no longer possible for this hand
	 */
	public boolean checkAction(int action, BlackjackHand hand, Card upCard, boolean canSurrender) {
		// The code falls back again for the hand as it stands now. After a hit, a double code
		// counts as its hit or stand, and after the first action a surrender code counts as its
		// other play.
		boolean canDouble = hand.getCardCount() == 2 && canDouble(hand.getBlackjackValue());
		int code = fallback(getCorrectAction(hand, upCard), canDouble, canSurrender);

		// Codes 0-3 are their own actions, 5 is a double and the rest surrenders
		int correct = (code == DOUBLE_STAND) ? 3 : (code >= SURR_HIT) ? 4 : code;
		return action == correct;
	}

	/**
	 * @return the hand's row in the three tables one after another: hard 5-21, A2-A10, 22-AA
	 */
	public static int getRow(BlackjackHand hand) {
		// Soft totals below 13 clamp to the A2 row. Hard totals clamp to 5-21, so a bust hand
		// reads the hard 21 row.
		int total = hand.getBlackjackValue();

		// A pair needs equal getValue. A ten with a face card (values 11-13 in CARD_IDS) is hard
		// 20, not TT. The pair row is the card's column, so two aces give AA and two kings TT.
		if (hand.getCardCount() == 2 && hand.getCard(0).getValue() == hand.getCard(1).getValue())
			return NUM_HARD + NUM_SOFT + getColumn(hand.getCard(0));
		else if (hand.isSoft())
			return NUM_HARD + Math.max(total - 13, 0);
		else
			return Math.min(Math.max(total, 5), 21) - 5;
	}

	/**
	 * @return the column of the dealer's up-card: 2-10 then ace
	 */
	public static int getColumn(Card upCard) {
		int value = upCard.getValue();
		// The ace (value 1) is column 9, and values over 10 count as 10: a 7 is column 5, a king
		// column 8.
		return (value == 1) ? ACE : Math.min(value, 10) - 2;
	}

	/**
	 * @return true when the doubling rule allows a double on the total
	 */
	public boolean canDouble(int total) {
		// Any mWhichDouble other than 1 or 2 allows every total.
		switch (mWhichDouble) {
		case 1:
			return total >= 9 && total <= 11;
		case 2:
			return total == 10 || total == 11;
		default:
			return true;
		}
	}

	private void applyRules(int[] row, int total) {
		// Surrender rule 2 keeps surrender codes everywhere except the ace column.
		for (int col = 0; col < row.length; col++)
			row[col] = fallback(row[col], canDouble(total),
					mWhichSurrender == 1 || (mWhichSurrender == 2 && col != ACE));
	}

	/**
	 * @return the play the code stands for when doubling or surrendering is not possible
	 */
	private static int fallback(int code, boolean canDouble, boolean canSurrender) {
		switch (code) {
		case DOUBLE_HIT:
			return canDouble ? code : HIT;
		case DOUBLE_STAND:
			return canDouble ? code : STAND;
		case SURR_HIT:
			return canSurrender ? code : HIT;
		case SURR_STAND:
			return canSurrender ? code : STAND;
		case SURR_SPLIT:
			return canSurrender ? code : SPLIT;
		default:
			return code;
		}
	}

	private static int[][] decode(String[] rows) {
		int[][] table = new int[rows.length][];
		// A letter's index in LETTERS is its code, so the '.' gaps keep codes 4 and 8-11 out of
		// the tables. A letter missing from LETTERS would decode to -1.
		for (int i = 0; i < rows.length; i++) {
			table[i] = new int[rows[i].length()];
			for (int j = 0; j < table[i].length; j++)
				table[i][j] = LETTERS.indexOf(rows[i].charAt(j));
		}
		return table;
	}
}
