package com.jw.droid21;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.Toast;

import com.selvitix.advbj.R;
import com.jw.droid21.Deck.BlackjackHand;
import com.jw.droid21.Deck.Card;
import com.jw.droid21.Deck.Deck;

import java.util.Collections;
import java.util.Random;
import java.util.Vector;

/**
 * View that draws the basic strategy trainer's table. Each hand is a case, two player cards
 * against a dealer up-card, played out as in the practice game, and every decision is checked
 * against the basic strategy and marked in the progress grid.
 */
public class BasicStrategyView extends SurfaceView implements SurfaceHolder.Callback {
	/**
	 * Every action and the draw loop lock mSurfaceHolder, so hands, cards and bounds change only
	 * between frames.
	 */
	class BasicStrategyThread extends Thread {
		/*
		 * Every action is played out at once (there is no flying card), so the thread is always
		 * idle and waiting for the player, as BlackjackView's STATE_IDLE.
		 */
		public static final int STATE_IDLE = 9;
		/* Actions, as BasicStratTable.checkAction reads them */
		private static final int
		ACT_HIT = 0,
		ACT_STAND = 1,
		ACT_SPLIT = 2,
		ACT_DOUBLE = 3,
		ACT_SURRENDER = 4;
		/**
		 * Split stays enabled only while fewer hands than this are in play.
		 */
		private static final int MAX_HANDS = 4;

		/* Dimensions for drawing cards (taken from PNG) */
		private int mCardWidth;
		private int mCardHeight;
		private int mCardOffset;

		private Bitmap mBackgroundImage;
		private Paint mPaint_Results;

		private Context mContext;
		private SurfaceHolder mSurfaceHolder;
		private BasicStratTable mBasicStratTable;
		private Deck[] mShoe;
		private Random mRand;

		/* Main loop variables */
		private volatile boolean mRun = false;
		private volatile boolean mUpdateScreen;
		private int mCanvasHeight = 1;
		private int mCanvasWidth = 1;

		/* Hands in play */
		private boolean mIsPlayerTurn;
		private boolean mCanSurrender;
		private int mHandIdx;
		private Vector<BlackjackHand> mPlayerHand;
		private BlackjackHand mDealerHand;
		private Vector<String> mResultStr;

		/* 0 no advice, 1 the right action after a wrong one, 2 the hand's row of the table */
		private int mHelpLevel;

		/* Message handlers for GUI updates */
		private Handler mDealPanelHandle;
		private Handler mHSDSPanelHandle;
		private Handler mDoubleDown;
		private Handler mSplit;
		private Handler mSurrPanelHandle;
		private Handler mToastHandler;
		private Handler mAdviceHandler;

		public BasicStrategyThread(SurfaceHolder surfaceHolder, Context context, BasicStratTable bt) {
			mSurfaceHolder = surfaceHolder;
			mContext = context;
			Resources res = context.getResources();

			Drawable tempCard = res.getDrawable(R.drawable.cards_as);
			mCardWidth = tempCard.getIntrinsicWidth();
			mCardHeight = tempCard.getIntrinsicHeight();
			// The cards of one hand fan out by a fifth of a card's width.
			mCardOffset = mCardWidth / 5;

			mBackgroundImage = BitmapFactory.decodeResource(res, R.drawable.bs_table);

			// Results: Serif, bold, 16 sp font
			mPaint_Results = new Paint(Paint.ANTI_ALIAS_FLAG);
			mPaint_Results.setTypeface(Typeface.create(Typeface.SERIF, Typeface.BOLD));
			mPaint_Results.setTextSize(16 * res.getDisplayMetrics().density);
			mPaint_Results.setColor(Color.YELLOW);

			mBasicStratTable = bt;
			mRand = new Random();
			// restart sets mNumDecks before it builds the thread.
			mShoe = new Deck[mNumDecks];
			for (int i = 0; i < mNumDecks; i++)
				mShoe[i] = new Deck();

			mPlayerHand = new Vector<BlackjackHand>();
			mDealerHand = new BlackjackHand();
			mResultStr = new Vector<String>();
		}

		/**
		 * Deals a case: two player cards of the grid row against the up-card of the column. The
		 * hole card comes from the shoe.
		 */
		public void deal(int row, int col) {
			synchronized (mSurfaceHolder) {
				int a, b;
				if (row < BasicStratTable.NUM_HARD) {
					// Two ranks that make the hard total; 20 is a ten and a face card
					int total = row + 5;
					// Draws a first rank 2-10 until the second is also 2-10 and the two are not a
					// pair, except tens. 10+10 then swaps its second card for a face card (11-13),
					// so it reads as hard 20 rather than TT. Row 16, hard 21, has no such two
					// ranks and would never leave this loop; setHands never deals it.
					do {
						a = 2 + mRand.nextInt(9);
						b = total - a;
					} while (b < 2 || b > 10 || (a == b && a != 10));
					if (a == b)
						b = 11 + mRand.nextInt(3);
				} else if (row < BasicStratTable.NUM_HARD + BasicStratTable.NUM_SOFT) {
					// An ace with rank row - 15: row 17 is A2 and row 25 is A10.
					a = 1;
					b = row - BasicStratTable.NUM_HARD + 2;
				} else {
					// The pair rank is row - 24, so row 26 is 22. The last row is AA.
					a = (row == NUM_ROWS - 1) ? 1 : row - BasicStratTable.NUM_HARD - BasicStratTable.NUM_SOFT + 2;
					b = a;
				}

				BlackjackHand hand = new BlackjackHand();
				hand.addCard(newCard(a));
				hand.addCard(newCard(b));
				mPlayerHand.removeAllElements();
				mPlayerHand.add(hand);
				mHandIdx = 0;
				mResultStr.removeAllElements();

				mDealerHand.clear();
				// Column 9 is the ace; any other column is rank col + 2.
				mDealerHand.addCard(newCard((col == NUM_COLS - 1) ? 1 : col + 2));
				// Shown face down until revealHoleCard sets its picture from its value and suit.
				Card hole = dealCard();
				hole.setDrawableID(R.drawable.card_back);
				mDealerHand.addCard(hole);

				mIsPlayerTurn = true;
				mCanSurrender = true;

				// A dealer who peeks ends the round at once on his blackjack
				if (mWhichPeek == 0 && mDealerHand.getBlackjackValue() == 21)
					finishRound();
				else {
					showHSDSPanel();
					setEnable(mDoubleDown, mBasicStratTable.canDouble(hand.getBlackjackValue()));
					setEnable(mSplit, a == b);
				}
				placeCards();
			}
		}

		public void hit() {
			synchronized (mSurfaceHolder) {
				// decide runs before the card is added, so the grid marks the decision on the hand
				// as it was.
				decide(ACT_HIT);
				BlackjackHand hand = mPlayerHand.get(mHandIdx);
				hand.addCard(dealCard());
				setEnable(mDoubleDown, false);
				setEnable(mSplit, false);
				sendViz(mSurrPanelHandle, View.GONE);
				mCanSurrender = false;
				// A 21 asks for no more decisions and a bust ends the hand, so either moves on.
				if (hand.getBlackjackValue() >= 21)
					nextHand();
				placeCards();
			}
		}

		public void stand() {
			synchronized (mSurfaceHolder) {
				decide(ACT_STAND);
				nextHand();
				placeCards();
			}
		}

		public void doubleDown() {
			synchronized (mSurfaceHolder) {
				decide(ACT_DOUBLE);
				mPlayerHand.get(mHandIdx).addCard(dealCard());
				nextHand();
				placeCards();
			}
		}

		/**
		 * The current hand becomes two hands, each getting a new card.
		 */
		public void split() {
			synchronized (mSurfaceHolder) {
				decide(ACT_SPLIT);
				BlackjackHand old = mPlayerHand.get(mHandIdx);
				BlackjackHand second = new BlackjackHand();
				// The second hand takes its card from the shoe before the first. It is inserted
				// right after the first, and mHandIdx stays on the first.
				second.addCard(old.getCard(1));
				second.addCard(dealCard());
				BlackjackHand first = new BlackjackHand();
				first.addCard(old.getCard(0));
				first.addCard(dealCard());
				mPlayerHand.set(mHandIdx, first);
				mPlayerHand.add(mHandIdx + 1, second);
				mCanSurrender = false;
				sendViz(mSurrPanelHandle, View.GONE);

				// Split aces get one card each when the rule says so
				if (first.getCard(0).getValue() == 1 && mSplitAcesDealOne)
					dealerTurn();
				else
					enableForHand();
				placeCards();
			}
		}

		/**
		 * Surrender gives up half the bet and ends the round, only as the first action and as the
		 * rules allow.
		 */
		public void surrender() {
			synchronized (mSurfaceHolder) {
				Resources res = mContext.getResources();
				// Surrender is allowed only before any hit or split. Rule 2 refuses it against an
				// ace up-card, and each refusal gets its own toast.
				if (!mCanSurrender)
					showToast(res.getString(R.string.warn_surrender));
				else if (mWhichSurrender == 1 || (mWhichSurrender == 2 &&
						mDealerHand.getCard(0).getValue() != 1)) {
					decide(ACT_SURRENDER);
					revealHoleCard();
					mResultStr.add(res.getString(R.string.surrender));
					// A surrender counts as finished, never as won, and the dealer does not play.
					mHandsFinished++;
					endRound();
				} else if (mWhichSurrender == 2)
					showToast(res.getString(R.string.warn_surrender_2_10));
				else
					showToast(res.getString(R.string.warn_surrender_disabled));
			}
		}

		public int getStatus() {
			return STATE_IDLE;
		}

		public boolean isPlayersTurn() {
			return mIsPlayerTurn;
		}

		/**
		 * Returns the bounding rectangle of the current hand's cards
		 */
		public Rect getCurrentHandBounds() {
			Rect bounds = new Rect();
			synchronized (mSurfaceHolder) {
				// The bounds stay empty before the first deal.
				if (!mPlayerHand.isEmpty())
					for (int i = 0; i < mPlayerHand.get(mHandIdx).getCardCount(); i++)
						bounds.union(mPlayerHand.get(mHandIdx).getCard(i).getBounds());
			}
			return bounds;
		}

		/**
		 * The handlers in BasicStrategy's order: deal panel, hit/stand/double/split panel, double
		 * enable, split enable, surrender panel, advice toast, detailed advice.
		 */
		public void setHandlers(Handler dealPanelHandle, Handler HSDSPanelHandle, Handler doubleDown,
				Handler split, Handler surr, Handler toastHandler, Handler adviceHandler) {
			mDealPanelHandle = dealPanelHandle;
			mHSDSPanelHandle = HSDSPanelHandle;
			mDoubleDown = doubleDown;
			mSplit = split;
			mSurrPanelHandle = surr;
			mToastHandler = toastHandler;
			mAdviceHandler = adviceHandler;
		}

		public void setHelpLevel(int level) {
			mHelpLevel = level;
		}

		/**
		 * Fills the table with the progress grid: a row a hand, a cell a dealer up-card, green
		 * where the latest decision was right and red where it was wrong.
		 */
		public void generateProgressTable(TableLayout table) {
			Context context = table.getContext();
			ImageView top = new ImageView(context);
			top.setImageResource(R.drawable.help_bs_top);
			table.addView(top);

			for (int r = 0; r < NUM_ROWS; r++) {
				TableRow row = new TableRow(context);
				ImageView head = new ImageView(context);
				head.setImageResource(HelpBasicStrategyTable.ROW_HEADER_IDS[r]);
				row.addView(head);
				for (int c = 0; c < NUM_COLS; c++) {
					ImageView img = new ImageView(context);
					img.setImageResource(GRID_IMG_IDS[mGrid[r][c]]);
					row.addView(img);
				}
				table.addView(row);
			}
		}

		public int getTotalCases() {
			return NUM_ROWS * NUM_COLS;
		}

		public int getTotalHardCases() {
			return BasicStratTable.NUM_HARD * NUM_COLS;
		}

		public int getTotalSoftCases() {
			return BasicStratTable.NUM_SOFT * NUM_COLS;
		}

		public int getTotalPairCases() {
			return BasicStratTable.NUM_PAIRS * NUM_COLS;
		}

		public int getCorrectHardCases() {
			return countCorrect(0, BasicStratTable.NUM_HARD);
		}

		public int getCorrectSoftCases() {
			return countCorrect(BasicStratTable.NUM_HARD, BasicStratTable.NUM_HARD + BasicStratTable.NUM_SOFT);
		}

		public int getCorrectPairCases() {
			return countCorrect(BasicStratTable.NUM_HARD + BasicStratTable.NUM_SOFT, NUM_ROWS);
		}

		public int getLongestStreak() {
			return mLongestStreak;
		}

		public void setRunning(boolean b) {
			mRun = b;
		}

		public void setSurfaceSize(int width, int height) {
			synchronized (mSurfaceHolder) {
				mCanvasWidth = width;
				mCanvasHeight = height;
				mBackgroundImage = Bitmap.createScaledBitmap(mBackgroundImage, width, height, true);
				placeCards();
			}
		}

		/**
		 * Main thread loop. Redraws the canvas whenever an update is pending.
		 */
		@Override
		public void run() {
			while (mRun) {
				// Polls every 20 ms for a pending update rather than drawing every frame.
				if (!mUpdateScreen) {
					try {
						sleep(20);
					} catch (InterruptedException e) {
					}
					continue;
				}
				Canvas c = null;
				try {
					c = mSurfaceHolder.lockCanvas(null);
					synchronized (mSurfaceHolder) {
						// Cleared under the lock before drawing, so a placeCards after this frame
						// sets it again. If lockCanvas gives null, the update is dropped until the
						// next change.
						mUpdateScreen = false;
						if (c != null)
							doDraw(c);
					}
				} finally {
					// The canvas is posted even when doDraw throws.
					if (c != null)
						mSurfaceHolder.unlockCanvasAndPost(c);
				}
			}
		}

		/**
		 * Draws the table, the cards and each hand's result over it.
		 */
		private void doDraw(Canvas c) {
			c.drawBitmap(mBackgroundImage, 0, 0, null);
			for (int k = 0; k < mDealerHand.getCardCount(); k++)
				drawCard(c, mDealerHand.getCard(k));
			for (int j = 0; j < mPlayerHand.size(); j++) {
				BlackjackHand hand = mPlayerHand.get(j);
				for (int i = 0; i < hand.getCardCount(); i++)
					drawCard(c, hand.getCard(i));
				// A hand with no result yet draws no text. Results are added in hand order.
				if (j < mResultStr.size())
					c.drawText(mResultStr.get(j), hand.getCard(0).getBounds().left,
							hand.getCard(0).getBounds().top - mCardOffset / 2f, mPaint_Results);
			}
		}

		private void drawCard(Canvas c, Card card) {
			Drawable d = mContext.getResources().getDrawable(card.getDrawableID());
			d.setBounds(card.getBounds());
			d.draw(c);
		}

		/**
		 * Dealer on top, the player's hands side by side at the bottom.
		 */
		private void placeCards() {
			// Dealer cards start a quarter of the way across, centred on a quarter of the height.
			int dx = mCanvasWidth / 4;
			int dy = mCanvasHeight / 4 - mCardHeight / 2;
			for (int k = 0; k < mDealerHand.getCardCount(); k++)
				place(mDealerHand.getCard(k), dx + k * mCardOffset, dy);

			int py = mCanvasHeight * 3 / 4 - mCardHeight / 2;
			for (int j = 0; j < mPlayerHand.size(); j++) {
				BlackjackHand hand = mPlayerHand.get(j);
				int width = mCardWidth + (hand.getCardCount() - 1) * mCardOffset;
				// Each hand is centred in its own slice of the width: two hands on an 800 px
				// canvas centre at 200 and 600.
				int px = mCanvasWidth * (2 * j + 1) / (2 * mPlayerHand.size()) - width / 2;
				for (int i = 0; i < hand.getCardCount(); i++)
					place(hand.getCard(i), px + i * mCardOffset, py);
			}
			// Sets the flag that the draw loop waits for.
			mUpdateScreen = true;
		}

		private void place(Card card, int x, int y) {
			card.setBounds(new Rect(x, y, x + mCardWidth, y + mCardHeight));
		}

		/**
		 * Checks the decision on the current hand, marks its cell and gives the advice that the
		 * help level asks for after a wrong one.
		 */
		private void decide(int action) {
			// The row is taken from the hand as it stands. After a hit or a split this can be a
			// different cell from the one dealt.
			BlackjackHand hand = mPlayerHand.get(mHandIdx);
			Card upCard = mDealerHand.getCard(0);
			int row = BasicStratTable.getRow(hand);
			boolean right = mBasicStratTable.checkAction(action, hand, upCard, mCanSurrender);

			// A cell keeps only the latest decision. The streak counts right decisions in a row
			// and resets on a wrong one.
			mGrid[row][BasicStratTable.getColumn(upCard)] = right ? GRID_RIGHT : GRID_WRONG;
			mStreak = right ? mStreak + 1 : 0;
			mLongestStreak = Math.max(mLongestStreak, mStreak);
			if (right)
				return;

			int[] actions = mBasicStratTable.getRowActions(row);
			if (mHelpLevel == 1) {
				Resources res = mContext.getResources();
				showToast(res.getString(R.string.bs_correct_action_was) + " " +
						res.getString(ADVICE_STR_IDS[actions[BasicStratTable.getColumn(upCard)]]));
			} else if (mHelpLevel == 2) {
				// Slot 0 is the row header image, then one image for each up-card 2-10 and A.
				int[] advice = new int[NUM_COLS + 1];
				advice[0] = HelpBasicStrategyTable.ROW_HEADER_IDS[row];
				for (int c = 0; c < NUM_COLS; c++)
					advice[c + 1] = ACTION_IMG_IDS[actions[c]];
				Bundle b = new Bundle();
				b.putIntArray("advice", advice);
				send(mAdviceHandler, b);
			}
		}

		/**
		 * Moves to the player's next hand, or to the dealer's turn after the last hand.
		 */
		private void nextHand() {
			// Surrender is possible only as the first action on the first hand.
			mCanSurrender = false;
			if (mHandIdx < mPlayerHand.size() - 1) {
				mHandIdx++;
				enableForHand();
			} else
				dealerTurn();
		}

		/**
		 * Double (when doubling after a split is allowed) and split for the current split hand.
		 */
		private void enableForHand() {
			BlackjackHand hand = mPlayerHand.get(mHandIdx);
			// Double on a split hand also needs the double-after-split rule. Split needs a pair
			// and room below MAX_HANDS.
			setEnable(mDoubleDown, mDas && mBasicStratTable.canDouble(hand.getBlackjackValue()));
			setEnable(mSplit, mPlayerHand.size() < MAX_HANDS &&
					hand.getCard(0).getValue() == hand.getCard(1).getValue());
		}

		/**
		 * The dealer draws to 17, and on a soft 17 when he hits it, unless every hand is bust.
		 */
		private void dealerTurn() {
			revealHoleCard();
			// When every hand is bust, the dealer draws nothing.
			boolean allBust = true;
			for (BlackjackHand hand : mPlayerHand)
				allBust &= hand.getBlackjackValue() > 21;
			while (!allBust && (mDealerHand.getBlackjackValue() < 17 ||
					(mHs17 == 1 && mDealerHand.hasSoft17()))) {
				mDealerHand.addCard(dealCard());
			}
			finishRound();
		}

		/**
		 * Compares each hand with the dealer's and counts the hands won.
		 */
		private void finishRound() {
			Resources res = mContext.getResources();
			int dealerVal = mDealerHand.getBlackjackValue();
			revealHoleCard();
			for (BlackjackHand hand : mPlayerHand) {
				int playerVal = hand.getBlackjackValue();
				int result;
				// A dealer two-card 21 beats any player 21 except an unsplit two-card one, which
				// pushes. A two-card 21 on a split hand loses to it.
				if (playerVal > 21)
					result = R.string.bust_result;
				else if (dealerVal > 21 || playerVal > dealerVal)
					result = R.string.win_result;
				else if (dealerVal > playerVal || (dealerVal == 21 && mDealerHand.getCardCount() == 2
						&& (mPlayerHand.size() > 1 || hand.getCardCount() > 2)))
					result = R.string.lose_result;
				else
					result = R.string.push_result;
				// Only wins raise the win percentage; pushes and losses count as finished.
				if (result == R.string.win_result)
					mHandsWon++;
				mHandsFinished++;
				mResultStr.add(res.getString(result));
			}
			endRound();
		}

		private void endRound() {
			mIsPlayerTurn = false;
			sendViz(mHSDSPanelHandle, View.GONE);
			sendViz(mSurrPanelHandle, View.GONE);
			sendViz(mDealPanelHandle, View.VISIBLE);
		}

		private void revealHoleCard() {
			setCardGfx(mDealerHand.getCard(1));
		}

		private void showHSDSPanel() {
			sendViz(mDealPanelHandle, View.GONE);
			sendViz(mHSDSPanelHandle, View.VISIBLE);
			sendViz(mSurrPanelHandle, (mWhichSurrender != 0) ? View.VISIBLE : View.GONE);
		}

		private void sendViz(Handler h, int viz) {
			Bundle b = new Bundle();
			b.putInt("viz", viz);
			send(h, b);
		}

		private void setEnable(Handler h, boolean enabled) {
			Bundle b = new Bundle();
			b.putBoolean("enabled", enabled);
			send(h, b);
		}

		private void showToast(String s) {
			Bundle b = new Bundle();
			b.putString("advice", s);
			b.putInt("length", Toast.LENGTH_SHORT);
			b.putInt("gravity", Gravity.CENTER);
			send(mToastHandler, b);
		}

		/**
		 * Hands the GUI update to the UI thread's handler.
		 */
		private void send(Handler h, Bundle data) {
			Message m = h.obtainMessage();
			m.setData(data);
			h.sendMessage(m);
		}

		/**
		 * Next card of the shoe, which is shuffled again once it runs out.
		 */
		private Card dealCard() {
			int i = 0;
			// Deals from the first deck with cards left. When every deck is empty, all are
			// shuffled and dealing starts from deck 0.
			while (i < mShoe.length && mShoe[i].cardsLeft() == 0)
				i++;
			if (i == mShoe.length) {
				for (Deck deck : mShoe)
					deck.shuffle();
				i = 0;
			}
			Card card = mShoe[i].dealCard();
			setCardGfx(card);
			return card;
		}

		private Card newCard(int value) {
			// A suit of 0-3 picks the column of CARD_IDS.
			Card card = new Card(value, mRand.nextInt(4));
			setCardGfx(card);
			return card;
		}

		private void setCardGfx(Card c) {
			// CARD_IDS is indexed by value 1-13, and row 0 is unused.
			c.setDrawableID(CARD_IDS[c.getValue()][c.getSuit()]);
		}

		private int countCorrect(int fromRow, int toRow) {
			int correct = 0;
			for (int r = fromRow; r < toRow; r++)
				for (int c = 0; c < NUM_COLS; c++)
					if (mGrid[r][c] == GRID_RIGHT)
						correct++;
			return correct;
		}
	}

	/* The progress grid: rows as the strategy table (hard 5-21, A2-A10, 22-AA), dealer 2-10 and A */
	private static final int NUM_ROWS = BasicStratTable.NUM_HARD + BasicStratTable.NUM_SOFT + BasicStratTable.NUM_PAIRS;
	/**
	 * Up-cards 2-10 and A, matching BasicStratTable's columns.
	 */
	private static final int NUM_COLS = 10;
	/* Cells: 0 no decision yet, then the latest decision right or wrong */
	private static final int GRID_RIGHT = 1, GRID_WRONG = 2;
	/**
	 * Indexed by cell value: 0 blank, GRID_RIGHT, GRID_WRONG.
	 */
	private static final int[] GRID_IMG_IDS = {
		R.drawable.bs_square_blank, R.drawable.bs_square_grn, R.drawable.bs_square_red
	};

	/* Images and advice of each action code, as HelpBasicStrategyTable and showAdvice give them */
	private static final int[] ACTION_IMG_IDS = {
		R.drawable.help_bs_hit, R.drawable.help_bs_stand, R.drawable.help_bs_split,
		R.drawable.help_bs_double, R.drawable.help_bs_top, R.drawable.help_bs_double_stand,
		R.drawable.help_bs_surr_hit, R.drawable.help_bs_surr_stand, R.drawable.help_bs_top,
		R.drawable.help_bs_top, R.drawable.help_bs_top, R.drawable.help_bs_top,
		R.drawable.help_bs_surr_split
	};
	/**
	 * Both arrays are indexed by action code. Codes 4 and 8-11 never come from BasicStratTable,
	 * and their entries are never selected.
	 */
	private static final int[] ADVICE_STR_IDS = {
		R.string.hit, R.string.stand, R.string.split, R.string.double_h, R.string.error,
		R.string.double_s, R.string.surrender_h, R.string.surrender_s, R.string.error,
		R.string.error, R.string.error, R.string.error, R.string.surrender_p
	};

	/* Card pictures by [card value][suit]: spades, hearts, diamonds, clubs */
	private static final int[][] CARD_IDS = {
		{},
		{R.drawable.cards_as, R.drawable.cards_ah, R.drawable.cards_ad, R.drawable.cards_ac},
		{R.drawable.cards_2s, R.drawable.cards_2h, R.drawable.cards_2d, R.drawable.cards_2c},
		{R.drawable.cards_3s, R.drawable.cards_3h, R.drawable.cards_3d, R.drawable.cards_3c},
		{R.drawable.cards_4s, R.drawable.cards_4h, R.drawable.cards_4d, R.drawable.cards_4c},
		{R.drawable.cards_5s, R.drawable.cards_5h, R.drawable.cards_5d, R.drawable.cards_5c},
		{R.drawable.cards_6s, R.drawable.cards_6h, R.drawable.cards_6d, R.drawable.cards_6c},
		{R.drawable.cards_7s, R.drawable.cards_7h, R.drawable.cards_7d, R.drawable.cards_7c},
		{R.drawable.cards_8s, R.drawable.cards_8h, R.drawable.cards_8d, R.drawable.cards_8c},
		{R.drawable.cards_9s, R.drawable.cards_9h, R.drawable.cards_9d, R.drawable.cards_9c},
		{R.drawable.cards_ts, R.drawable.cards_th, R.drawable.cards_td, R.drawable.cards_tc},
		{R.drawable.cards_js, R.drawable.cards_jh, R.drawable.cards_jd, R.drawable.cards_jc},
		{R.drawable.cards_qs, R.drawable.cards_qh, R.drawable.cards_qd, R.drawable.cards_qc},
		{R.drawable.cards_ks, R.drawable.cards_kh, R.drawable.cards_kd, R.drawable.cards_kc}
	};

	/* Thread to manipulate the screen */
	private BasicStrategyThread thread;
	private Context mContext;

	/* Rules from the preferences */
	private int mNumDecks;
	private boolean mSplitAcesDealOne;
	private int mHs17;
	private int mWhichSurrender;
	private int mWhichPeek;
	private boolean mDas;

	/*
	 * The session, kept across a restart: the cases still to deal (grid row * NUM_COLS + column),
	 * the grid of the latest decisions, the streaks and the hands won of those finished.
	 */
	private Vector<Integer> mCases = new Vector<Integer>();
	/**
	 * restart does not touch the grid or the counts, so they carry over to the new thread.
	 */
	private int[][] mGrid = new int[NUM_ROWS][NUM_COLS];
	private int mStreak;
	private int mLongestStreak;
	private int mHandsWon;
	private int mHandsFinished;

	public BasicStrategyView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(this);
		mContext = context;
		restart();
	}

	public BasicStrategyThread getThread() {
		return thread;
	}

	/**
	 * Sets the cases of the session: every case of a kind once (BasicStrategy.HANDS_ALL, _HARD,
	 * _SOFT, _PAIRED) or that many cases (HANDS_50, HANDS_150), in random order. Hard 21 and A10
	 * ask for no decision and are not dealt.
	 */
	public void setHands(int hands) {
		// Cases are coded as row * NUM_COLS + column: row 3 against a 9 (column 7) is 37.
		mCases.removeAllElements();
		for (int row = 0; row < NUM_ROWS; row++) {
			int kind = (row < BasicStratTable.NUM_HARD) ? BasicStrategy.HANDS_HARD :
				(row < BasicStratTable.NUM_HARD + BasicStratTable.NUM_SOFT) ? BasicStrategy.HANDS_SOFT :
				BasicStrategy.HANDS_PAIRED;
			// Rows 16 (hard 21) and 25 (A10) are left out, which leaves 34 rows of 10 up-cards,
			// 340 cases in all.
			boolean decision = row != BasicStratTable.NUM_HARD - 1 &&
				row != BasicStratTable.NUM_HARD + BasicStratTable.NUM_SOFT - 1;
			if (decision && (hands == kind || hands == BasicStrategy.HANDS_ALL || hands >= BasicStrategy.HANDS_50))
				for (int col = 0; col < NUM_COLS; col++)
					mCases.add(row * NUM_COLS + col);
		}
		Collections.shuffle(mCases);
		// From HANDS_50 up, the value is the case count itself, cut from the shuffled cases of
		// every kind.
		if (hands >= BasicStrategy.HANDS_50)
			mCases.setSize(Math.min(hands, mCases.size()));
	}

	/**
	 * Deals the session's next case.
	 * 
	 * @return false when the session's cases are used up
	 */
	public boolean dealHand() {
		if (mCases.isEmpty())
			return false;
		// Cases are dealt in the shuffled order, each only once.
		int c = mCases.remove(0);
		thread.deal(c / NUM_COLS, c % NUM_COLS);
		return true;
	}

	/**
	 * Reads the rule preferences again and makes a new thread; the session goes on.
	 */
	public void restart() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);

		// Rule preferences are stored as strings. mNumDecks must be set before the thread is
		// built, because its constructor reads it.
		mNumDecks = Integer.valueOf(prefs.getString("numDecks", "1"));
		mHs17 = Integer.valueOf(prefs.getString("dealer_s17_pref", "1"));
		int whichDouble = Integer.valueOf(prefs.getString("double_pref", "1"));
		mDas = prefs.getBoolean("das_pref", true);
		mWhichSurrender = Integer.valueOf(prefs.getString("surrender_pref", "1"));
		mWhichPeek = Integer.valueOf(prefs.getString("peek_pref", "1"));
		mSplitAcesDealOne = prefs.getBoolean("split_aces_deal_pref", true);

		BasicStratTable bsTable = new BasicStratTable(mNumDecks, mHs17, whichDouble, mDas,
				mWhichSurrender, mWhichPeek);

		// The previous thread is replaced, not stopped.
		thread = new BasicStrategyThread(getHolder(), getContext(), bsTable);
	}

	/**
	 * @return the hands won of the hands finished, in percent truncated to one decimal
	 */
	public double getWinPct() {
		if (mHandsFinished == 0)
			return 0.0;
		// Truncated, not rounded: 2 won of 3 gives 666, so 66.6.
		int temp = (1000 * mHandsWon) / mHandsFinished;
		return temp / 10.0;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		thread.setSurfaceSize(width, height);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		thread.setRunning(true);
		// A Thread starts only once, so a surface created again needs a new thread such as restart
		// makes.
		thread.start();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		boolean retry = true;
		thread.setRunning(false);
		// Waits until run returns, retrying on interrupt, so nothing draws on the destroyed
		// surface.
		while (retry) {
			try {
				thread.join();
				retry = false;
			} catch (InterruptedException e) {
			}
		}
	}
}
