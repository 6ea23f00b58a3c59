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
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.selvitix.advbj.R;
import com.jw.droid21.Deck.BlackjackHand;
import com.jw.droid21.Deck.Card;
import com.jw.droid21.Deck.Deck;

import java.util.Random;
import java.util.Vector;

/**
 * View that draws the card game table.
 */
public class BlackjackView extends SurfaceView implements SurfaceHolder.Callback {
	class BlackjackThread extends Thread {
		/*
		 * States. Most actions depend on specifics of these states (e.g., hitting
		 * while idle doesn't have any effect)
		 */
		public static final int
		STATE_READY = 1,
		STATE_DEALT = 2,
		STATE_HIT = 3,
		STATE_STAND = 4,
		STATE_DOUBLE = 5,
		STATE_SPLIT = 6,
		STATE_DEALER = 7,
		STATE_RESULTS = 8,
		STATE_IDLE = 9,
		STATE_SURRENDER = 10;
		private static final int
		CORRECT = 0,
		INCORRECT = 1,
		BLANK = 3;

		/*
		 * Cards constants
		 */
		private static final int
		MAX_HANDS = 4,    // Maximum number of player hands
		UI_DECK_WIDTH = 10;    // Width of the deck drawing
		private static final long
		DEALER_NEW_CARD_DELAY = 500,    // Pause time before dealer "hits"
		FLYING_CARD_TIME = 150;    // Time to pause for a card "flying" across the screen

		/* Dimensions for drawing cards (taken from PNG) */
		private int mCardWidth;
		private int mCardHeight;
		private int mCardOffset;
		private int mCardGfxTab[][];    // Resource IDs for card PNGs

		/* Table background */
		private Bitmap mBackgroundImage;

		/* Stored GFX "objects" */
		private Drawable mFlyingCard;
		private Drawable mCheckMark;
		private Drawable mRedX;
		private Drawable mArrow;

		/* Paint objects, for drawing results, labels, etc. */
		private Paint mPaint_Results;
		private Paint mPaint_Results_Outline;
		private Paint mPaint_Labels;
		private Paint mPaint_Deck;

		/* Deck size */
		private int mDeckHeight;

		/* Rectangle objects, declared once for efficiency */
		private Rect mScratchRec;

		/* Keeps track of current winnings */
		private double mOverallWinnings;
		private double mSessionWinnings;

		/* Decks in the shoe */
		private Vector<Deck> mDeck;

		/* Game status */
		private int mState;

		/* Basic Strat table */
		private BasicStratTable mBasicStratTable;

		/* Card counting */
		private CountingSystem mCountingSys;
		private int mRunCount;
		private boolean mOverlayRC;
		private boolean mOverlayTC;
		private boolean mOverlayBS;
		private boolean mShowCorrectAction;

		/* Context */
		private Context mContext;    // Android context
		private SurfaceHolder mSurfaceHolder;

		/* Main loop variables */
		private volatile boolean mRun = false;    // Used to kill the thread
		private volatile boolean mUpdateScreen;    // Lets the thread know that the canvas needs to be redrawn
		private int mCanvasHeight = 1;
		private int mCanvasWidth = 1;

		/* Whose turn it is */
		private boolean mIsPlayerTurn;

		/* Index of the last dealer card drawn on screen */
		private int mLastDealerDrawn;

		/* Message handlers for GUI updates */
		private Handler mDoubleDown;
		private Handler mSplit;
		private Handler mSurrPanelHandle;
		private Handler mDealPanelHandle;
		private Handler mHSDSPanelHandle;
		private Handler mToastHandler;

		/* Is surrender still allowed? */
		private boolean mCanSurrender;
		private Vector<String> mResultStr;

		/* Card queue */
		private Vector<Card> mCardsToDraw;

		/* Blackjack payout odds (3:2) */
		private double mBlackjackOdds = 1.5;

		/* Card stuff */
		private int mTotalCards;
		private int mHandIdx;
		private int mNumHands;
		private Vector<BlackjackHand> mPlayerHand;
		private BlackjackHand mDealerHand;
		private int mBaseBet;
		private int mCorrectAction;

		private long mDealerDelayStartTime;
		private long mFlyingCardStartTime;

		public BlackjackThread(SurfaceHolder surfaceHolder, Context context, BasicStratTable bt) {
			/* Context for getting resources */
			mSurfaceHolder = surfaceHolder;
			mContext = context;

			/* Display density */
			Resources res = context.getResources();
			float scale = res.getDisplayMetrics().density;

			/*
			 * Load card gfx
			 */
			Drawable tempCard = res.getDrawable(R.drawable.cards_as);
			mCardWidth = tempCard.getIntrinsicWidth();
			mCardHeight = tempCard.getIntrinsicHeight();
			// Cards in a hand overlap and step right by a fifth of a card width.
			mCardOffset = mCardWidth / 5;

			/* Load background */
			mBackgroundImage = BitmapFactory.decodeResource(res, R.drawable.table);

			/* Miscellaneous graphics */
			mFlyingCard = res.getDrawable(R.drawable.card_back_flying);
			mArrow = res.getDrawable(R.drawable.yellow_arrow);
			mCheckMark = res.getDrawable(R.drawable.checkmark);
			mRedX = res.getDrawable(R.drawable.red_x);


			/*
			 * Set up paint settings
			 */

			// Results: Serif, bold, 16 sp font
			float textSize_Results = 16 * scale;
			mPaint_Results = new Paint(Paint.ANTI_ALIAS_FLAG);
			mPaint_Results.setTypeface(Typeface.create(Typeface.SERIF, Typeface.BOLD));
			mPaint_Results.setTextSize(textSize_Results);
			mPaint_Results.setColor(Color.YELLOW);
			mPaint_Results.setShadowLayer(0.25f, 1, 0, Color.rgb(99, 99, 99));

			// Results outline (need another color under yellow text)
			mPaint_Results_Outline = new Paint();
			mPaint_Results_Outline.setColor(Color.BLACK);
			mPaint_Results_Outline.setTypeface(Typeface.create(Typeface.SERIF, Typeface.BOLD));
			mPaint_Results_Outline.setTextSize(textSize_Results);
			mPaint_Results_Outline.setStyle(Paint.Style.STROKE);
			mPaint_Results_Outline.setStrokeWidth(2f);

			// Labels: Serif, normal, 15 sp font
			float textSize_Labels = 15 * scale;
			mPaint_Labels = new Paint(Paint.ANTI_ALIAS_FLAG);
			mPaint_Labels.setTypeface(Typeface.create(Typeface.SERIF, Typeface.NORMAL));
			mPaint_Labels.setTextSize(textSize_Labels);
			mPaint_Labels.setShadowLayer(0f, 0f, 0f, Color.BLACK);

			mPaint_Deck = new Paint(Paint.ANTI_ALIAS_FLAG);

			/* Initialize rects to save time later */
			mScratchRec = new Rect();

			mOverallWinnings = 0;

			mCountingSys = new CountingSystem();
			mRunCount = mCountingSys.getInitialValue();


			// Assign Basic Strategy table to this game
			mBasicStratTable = bt;

			// Initialize decks and other cards-related stuff
			mDeck = new Vector<Deck>();

			initCardGfx();
			initDecks();

			// Other initialization
			mIsPlayerTurn = false;
			mCanSurrender = false;
			mResultStr = new Vector<String>();
			mCardsToDraw = new Vector<Card>();
			mPlayerHand = new Vector<BlackjackHand>();
			mDealerHand = new BlackjackHand();
			mBaseBet = 5;
			mSessionWinnings = 0;
			mCorrectAction = BLANK;
			mState = STATE_READY;
		}

		/**
		 * Initializes a remapping of cards constants to drawable IDs
		 */
		private void initCardGfx() {
			/*
			 * Maps [card value][suit] to the card's drawable ID.
			 * Suit index: 0 spades, 1 hearts, 2 diamonds, 3 clubs.
			 * Row 0 is never filled, so card value v maps directly to row v.
			 */
			mCardGfxTab = new int[14][4];
			mCardGfxTab[1][3] = R.drawable.cards_ac;
			mCardGfxTab[2][3] = R.drawable.cards_2c;
			mCardGfxTab[3][3] = R.drawable.cards_3c;
			mCardGfxTab[4][3] = R.drawable.cards_4c;
			mCardGfxTab[5][3] = R.drawable.cards_5c;
			mCardGfxTab[6][3] = R.drawable.cards_6c;
			mCardGfxTab[7][3] = R.drawable.cards_7c;
			mCardGfxTab[8][3] = R.drawable.cards_8c;
			mCardGfxTab[9][3] = R.drawable.cards_9c;
			mCardGfxTab[10][3] = R.drawable.cards_tc;
			mCardGfxTab[11][3] = R.drawable.cards_jc;
			mCardGfxTab[12][3] = R.drawable.cards_qc;
			mCardGfxTab[13][3] = R.drawable.cards_kc;

			mCardGfxTab[1][1] = R.drawable.cards_ah;
			mCardGfxTab[2][1] = R.drawable.cards_2h;
			mCardGfxTab[3][1] = R.drawable.cards_3h;
			mCardGfxTab[4][1] = R.drawable.cards_4h;
			mCardGfxTab[5][1] = R.drawable.cards_5h;
			mCardGfxTab[6][1] = R.drawable.cards_6h;
			mCardGfxTab[7][1] = R.drawable.cards_7h;
			mCardGfxTab[8][1] = R.drawable.cards_8h;
			mCardGfxTab[9][1] = R.drawable.cards_9h;
			mCardGfxTab[10][1] = R.drawable.cards_th;
			mCardGfxTab[11][1] = R.drawable.cards_jh;
			mCardGfxTab[12][1] = R.drawable.cards_qh;
			mCardGfxTab[13][1] = R.drawable.cards_kh;

			mCardGfxTab[1][2] = R.drawable.cards_ad;
			mCardGfxTab[2][2] = R.drawable.cards_2d;
			mCardGfxTab[3][2] = R.drawable.cards_3d;
			mCardGfxTab[4][2] = R.drawable.cards_4d;
			mCardGfxTab[5][2] = R.drawable.cards_5d;
			mCardGfxTab[6][2] = R.drawable.cards_6d;
			mCardGfxTab[7][2] = R.drawable.cards_7d;
			mCardGfxTab[8][2] = R.drawable.cards_8d;
			mCardGfxTab[9][2] = R.drawable.cards_9d;
			mCardGfxTab[10][2] = R.drawable.cards_td;
			mCardGfxTab[11][2] = R.drawable.cards_jd;
			mCardGfxTab[12][2] = R.drawable.cards_qd;
			mCardGfxTab[13][2] = R.drawable.cards_kd;

			mCardGfxTab[1][0] = R.drawable.cards_as;
			mCardGfxTab[2][0] = R.drawable.cards_2s;
			mCardGfxTab[3][0] = R.drawable.cards_3s;
			mCardGfxTab[4][0] = R.drawable.cards_4s;
			mCardGfxTab[5][0] = R.drawable.cards_5s;
			mCardGfxTab[6][0] = R.drawable.cards_6s;
			mCardGfxTab[7][0] = R.drawable.cards_7s;
			mCardGfxTab[8][0] = R.drawable.cards_8s;
			mCardGfxTab[9][0] = R.drawable.cards_9s;
			mCardGfxTab[10][0] = R.drawable.cards_ts;
			mCardGfxTab[11][0] = R.drawable.cards_js;
			mCardGfxTab[12][0] = R.drawable.cards_qs;
			mCardGfxTab[13][0] = R.drawable.cards_ks;
		}

		/**
		 * Set up full set of decks. First we determine the number of decks, then add
		 * enough cards. Once finished, we're ready to deal!
		 */
		private void initDecks() {
			// Determine total cards
			mTotalCards = 52 * mNumDecks;

			// We'll allocate the Vector and then store Deck objects
			mDeck.removeAllElements();
			for (int i = 0; i < mNumDecks; i++) {
				mDeck.add(new Deck());
			}

			// Initial shuffle
			shuffle();
		}

		/**
		 * Prepares all hand-specific data members for the start of a new round
		 */
		private void initHand() {
			mPlayerHand.removeAllElements();
			mDealerHand.clear();
			mCardsToDraw.removeAllElements();
			mResultStr.removeAllElements();

			mNumHands = 0;
			mHandIdx = 0;
			mCanSurrender = true;
			mFlyingCardStartTime = 0;
			mCorrectAction = BLANK;

			setSplitEnable(false);
		}

		/**
		 * Shuffles the deck
		 */
		private void shuffle() {
			// Call each deck's shuffle method
			for (int i = 0; i < mNumDecks; i++)
				mDeck.get(i).shuffle();
			// A reshuffle starts the count over, because the running count describes only the
			// cards seen since the last shuffle.
			mRunCount = mCountingSys.getInitialValue();
		}

		/**
		 * Returns the next card in "the shoe."
		 * 
		 * @return Card object instance
		 */
		private Card dealCard() {
			// The deck is chosen at random with a uniform pick among the decks, redrawn until the
			// chosen deck still has cards. This loops forever if every deck is empty, and
			// shuffleCheck() is what keeps the shoe from running out.
			Random randDeck = new Random();
			int selected = randDeck.nextInt(mNumDecks);
			while (mDeck.get(selected).cardsLeft() == 0)
				selected = randDeck.nextInt(mNumDecks);

			return mDeck.get(selected).dealCard();
		}

		/**
		 * New hand! Initialize all member variables from the previous hand and DEAL!
		 * 
		 */
		public void deal() {
			Rect dRec1, dRec2;    // Dealer's hand
			Rect pRec1, pRec2;    // Player's hand
			Card p1, p2, d1, d2;

			BlackjackHand hand = new BlackjackHand();

			/*
			 * Draw coords from screen resolution. Dealer on top and Player on bottom.
			 */
			int dx = mCanvasWidth / 4;    // Dealer is left quarter-in
			int dy = mCanvasHeight / 4 - mCardHeight / 2 + 5;

			int px = (mCanvasWidth - mCardWidth - mCardOffset) / 2;    // Player is centered
			int py = mCanvasHeight * 3 / 4 - mCardHeight / 2 - 5;

			/*
			 * Set up card rectangles. Doing it this way is clean for positions and for making
			 * sure the second cards are offset the same (with drawing the next card).
			 */
			dRec1 = new Rect(dx, dy, mCardWidth + dx, mCardHeight + dy);
			dRec2 = new Rect(dRec1);
			dRec2.offset(mCanvasWidth / 4, 0);

			pRec1 = new Rect(px, py, mCardWidth + px, mCardHeight + py);
			pRec2 = new Rect(pRec1);
			pRec2.offset(mCardOffset, 0);

			// initHand() must run before cards are dealt because it clears the hands that deal()
			// then fills.
			initHand();

			/* Deal out cards */
			p1 = dealCard();
			setCardGfx(p1, pRec1);
			hand.addCard(p1);
			mRunCount += mCountingSys.getCardCountValue(p1.getValue());

			d1 = dealCard();
			setCardGfx(d1, dRec1);
			mDealerHand.addCard(d1);
			mRunCount += mCountingSys.getCardCountValue(d1.getValue());

			p2 = dealCard();
			setCardGfx(p2, pRec2);
			hand.addCard(p2);
			mRunCount += mCountingSys.getCardCountValue(p2.getValue());

			/* Second dealer card is flipped over */
			d2 = dealCard();
			// The hole card shows its back and is not counted yet. Its face and count are applied
			// when it is revealed in dealerTurn(), in surrender(), or on a blackjack or bust.
			d2.setDrawableID(R.drawable.card_back);
			d2.setBounds(dRec2);
			d2.setDrawn(false);
			mDealerHand.addCard(d2);

			hand.setBet(mBaseBet);
			mPlayerHand.add(hand);
			mNumHands++;

			/* Enable or disable split & double down? */
			if (p1.getValue() == p2.getValue())
				setSplitEnable(true);

			// mWhichDouble 0 allows doubling on any two cards, 1 only on totals 9 to 11, and 2
			// only on 10 or 11. The same rule is repeated in split() and nextHand().
			if (mWhichDouble == 0)
				setDoubleDownEnable(true);
			else if (mWhichDouble == 1 && (hand.getBlackjackValue() >= 9
					&& hand.getBlackjackValue() <= 11))
				setDoubleDownEnable(true);
			else if (mWhichDouble == 2 && (hand.getBlackjackValue() == 10
					|| hand.getBlackjackValue() == 11))
				setDoubleDownEnable(true);
			else
				setDoubleDownEnable(false);

			mIsPlayerTurn = true;

			mState = STATE_DEALT;
			mUpdateScreen = true;
		}


		/**
		 * Player hit! Deal a new card to the current hand and put it on screen.
		 * 
		 */
		public void hit() {
			Rect newRect;
			Card tmp;

			if (DEBUG) Log.d(TAG, "State = " + mState);

			/* No more double down or split after hitting! */
			setDoubleDownEnable(false);
			setSplitEnable(false);

			hideSurrPanel();

			/*
			 * Hitting from Idle state? Player decided to "hit" so update correct
			 * action.
			 */
			if (mState == STATE_IDLE) {
				mState = STATE_HIT;
				if (mBasicStratTable.checkAction(0, mPlayerHand.get(mHandIdx),
						mDealerHand.getCard(0), mCanSurrender))
					mCorrectAction = CORRECT;
				else {
					mCorrectAction = INCORRECT;
					if (mShowCorrectAction)
						showAdvice();
				}
			}

			/*
			 * Get last card, draw new one at offset to the right.
			 */
			Card lastCard = mPlayerHand.get(mHandIdx).getCard(mPlayerHand.get(mHandIdx).getCardCount() - 1);
			newRect = new Rect(lastCard.getBounds());
			newRect.offset(mCardOffset, 0);
			tmp = dealCard();
			if (DEBUG)
				Log.d(TAG, "Hit: Dealing - " + tmp.toString() + " State = " + mState);
			setCardGfx(tmp, newRect);

			mPlayerHand.get(mHandIdx).addCard(tmp);
			mRunCount += mCountingSys.getCardCountValue(tmp.getValue());

			mCanSurrender = false;

			mUpdateScreen = true;
		}

		/**
		 * Player stands, ending his hand (move to the next hand or dealer's turn).
		 * 
		 */
		public void stand() {
			hideSurrPanel();

			// Action codes passed to checkAction follow the order 0 hit, 1 stand, 2 split, 3
			// double and 4 surrender.
			if (mBasicStratTable.checkAction(1, mPlayerHand.get(mHandIdx),
					mDealerHand.getCard(0), mCanSurrender))
				mCorrectAction = CORRECT;
			else {
				mCorrectAction = INCORRECT;
				if (mShowCorrectAction)
					showAdvice();
			}

			mCanSurrender = false;
			nextHand();
		}

		/**
		 * Double down! Doubles the bet and hits once.
		 * 
		 */
		public void doubleDown() {
			hideSurrPanel();

			/* Double the bet */
			mPlayerHand.get(mHandIdx).doubleBet();

			if (mBasicStratTable.checkAction(3, mPlayerHand.get(mHandIdx),
					mDealerHand.getCard(0), mCanSurrender))
				mCorrectAction = CORRECT;
			else {
				mCorrectAction = INCORRECT;
				if (mShowCorrectAction)
					showAdvice();
			}

			/* Set state to signify double down and then hit once */
			mState = STATE_DOUBLE;
			hit();
		}

		/**
		 * Split it! The current hand becomes two hands, each getting a new card.
		 * 
		 */
		public void split() {
			BlackjackHand new_hand1;
			BlackjackHand new_hand2;
			Card new1, new2;

			Rect boundsOldHand, boundsNewHand, boundsOldHandNewCard, boundsNewHandNewCard;

			BlackjackHand old_hand;
			Card old1, old2;

			new_hand1 = new BlackjackHand();
			new_hand2 = new BlackjackHand();

			new1 = dealCard();
			new2 = dealCard();

			hideSurrPanel();

			if (mBasicStratTable.checkAction(2, mPlayerHand.get(mHandIdx),
					mDealerHand.getCard(0), mCanSurrender))
				mCorrectAction = CORRECT;
			else {
				mCorrectAction = INCORRECT;
				if (mShowCorrectAction)
					showAdvice();
			}

			/* Spread out two active hands depending on number of hands */
			int lx = (mCanvasWidth / 4) - ((mCardWidth + mCardOffset) / 2);
			int rx = (mCanvasWidth * 5 / 8) - ((mCardWidth + mCardOffset) / 4);
			int y = mCanvasHeight * 3 / 4 - mCardHeight / 2 - 5;
			int y_top = (mCanvasHeight / 2) - (mCardHeight / 2);
			boundsOldHand = new Rect(lx, y, mCardWidth + lx, mCardHeight + y);
			boundsNewHand = new Rect(rx, y, mCardWidth + rx, mCardHeight + y);
			if (mNumHands == 2) {
				boundsOldHand = mPlayerHand.get(mHandIdx).getCard(0).getBounds();
				boundsNewHand = new Rect(lx, y_top, mCardWidth + lx, mCardHeight + y_top);
			} else if (mNumHands == 3) {
				boundsOldHand = mPlayerHand.get(mHandIdx).getCard(0).getBounds();
				boundsNewHand = new Rect(rx, y_top, mCardWidth + rx, mCardHeight + y_top);
			}

			boundsOldHandNewCard = new Rect(boundsOldHand);
			boundsNewHandNewCard = new Rect(boundsNewHand);
			boundsOldHandNewCard.offset(mCardOffset, 0);
			boundsNewHandNewCard.offset(mCardOffset, 0);

			/* Set up graphics */
			setCardGfx(new1, boundsOldHandNewCard);
			setCardGfx(new2, boundsNewHandNewCard);

			/*
			 * Move the two original cards into their new positions.
			 */
			old_hand = mPlayerHand.get(mHandIdx);
			old1 = old_hand.getCard(0);
			setCardGfx(old1, boundsOldHand);

			old2 = old_hand.getCard(1);
			setCardGfx(old2, boundsNewHand);

			/* Assign hand */
			new_hand1.addCard(old1);
			new_hand1.addCard(new1);
			new_hand1.setBet(old_hand.getBet());

			new_hand2.addCard(old2);
			new_hand2.addCard(new2);
			new_hand2.setBet(old_hand.getBet());

			mRunCount += mCountingSys.getCardCountValue(new1.getValue());
			mRunCount += mCountingSys.getCardCountValue(new2.getValue());

			// The old hand is replaced by two hands in place, with new_hand1 at mHandIdx and
			// new_hand2 after it, so the indexes of later hands shift up by one.
			mPlayerHand.remove(mHandIdx);
			mPlayerHand.add(mHandIdx, new_hand2);
			mPlayerHand.add(mHandIdx, new_hand1);
			mNumHands++;

			/*
			 * If user split Aces and the option to deal only one card is set, the
			 * hands are locked. If not, he'll be allowed to double down (if
			 * allowed after split) and, with less than 4 hands, split again if the
			 * new cards pair up.
			 */
			if (old1.getValue() != 1 || !mSplitAcesDealOne) {
				setDoubleDownEnable(false);

				if (mDas) {
					if (mWhichDouble == 0)
						setDoubleDownEnable(true);
					else if (mWhichDouble == 1 && (mPlayerHand.get(mHandIdx).getBlackjackValue() >= 9 &&
							mPlayerHand.get(mHandIdx).getBlackjackValue() <= 11))
						setDoubleDownEnable(true);
					else if (mWhichDouble == 2 && (mPlayerHand.get(mHandIdx).getBlackjackValue() == 10 ||
							mPlayerHand.get(mHandIdx).getBlackjackValue() == 11))
						setDoubleDownEnable(true);
				}

				/* Can split again? */
				if (mNumHands < 4 && mPlayerHand.get(mHandIdx).getCard(0).getValue() ==
						mPlayerHand.get(mHandIdx).getCard(1).getValue())
					setSplitEnable(true);
				else
					setSplitEnable(false);
			}

			mCanSurrender = false;

			mState = STATE_SPLIT;

			mUpdateScreen = true;
		}

		/**
		 * Surrender! Subtract half the player's bet and end the game. Only allowed under certain
		 * situations and can't be performed on split hands.
		 * 
		 */
		public void surrender() {
			if (!mCanSurrender)
				showToast(mContext.getResources().getString(R.string.warn_surrender),
						Toast.LENGTH_SHORT, Gravity.CENTER, 0, 0);
			else if (mWhichSurrender == 1 || (mWhichSurrender == 2 &&
					mDealerHand.getCard(0).getValue() != 1)) {
				// Surrender costs half the bet, so a bet of 5 loses 2.5.
				mSessionWinnings -= (mPlayerHand.get(mHandIdx).getBet() / 2.0);
				mOverallWinnings -= (mPlayerHand.get(mHandIdx).getBet() / 2.0);

				if (mBasicStratTable.checkAction(4,
						mPlayerHand.get(mHandIdx), mDealerHand.getCard(0), mCanSurrender))
					mCorrectAction = CORRECT;
				else {
					mCorrectAction = INCORRECT;
					if (mShowCorrectAction)
						showAdvice();
				}

				/*
				 * Draw second dealer card (to show it) and do run count
				 */
				setCardGfx(mDealerHand.getCard(1), mDealerHand.getCard(1).getBounds());
				mRunCount += mCountingSys.getCardCountValue(mDealerHand.getCard(1).getValue());

				showDealPanel();

				mIsPlayerTurn = false;
				mCanSurrender = false;

				mState = STATE_SURRENDER;
				mUpdateScreen = true;
			} else if (mWhichSurrender == 2)
				showToast(mContext.getResources().getString(R.string.warn_surrender_2_10),
						Toast.LENGTH_LONG, Gravity.CENTER, 0, 0);
			else if (mWhichSurrender == 0)
				showToast(mContext.getResources().getString(R.string.warn_surrender_disabled),
						Toast.LENGTH_SHORT, Gravity.CENTER, 0, 0);
		}

		/**
		 * Returns the bounding rectangle of the current hand's cards
		 */
		public Rect getCurrentHandBounds() {
			Rect bounds = new Rect();

			if (!mPlayerHand.isEmpty()) {
				for (int i = 0; i < mPlayerHand.get(mHandIdx).getCardCount(); i++)
					bounds.union(mPlayerHand.get(mHandIdx).getCard(i).getBounds());

				return bounds;
			} else
				return bounds;
		}

		/**
		 * Returns true if it's the player's turn
		 */
		public boolean isPlayersTurn() {
			return mIsPlayerTurn;
		}

		/**
		 * Plays out the dealer's hand once the player's turn is over.
		 * 
		 */
		private void dealerTurn() {
			mState = STATE_DEALER;
			mIsPlayerTurn = false;

			/* The dealer's second card is now exposed */
			setCardGfx(mDealerHand.getCard(1), mDealerHand.getCard(1).getBounds());
			mRunCount += mCountingSys.getCardCountValue(mDealerHand.getCard(1).getValue());

			/*
			 * Check rules. The dealer draws until 17. On a soft 17 the dealer
			 * draws again only if the "hit soft 17" rule is set.
			 */
			if (mDealerHand.hasSoft17()) {
				if (mHs17 == 1)    // Dealer hits a soft 17
				{
					Rect newBounds;
					Card tmp;

					do {
						/*
						 * Get last card, draw new one at offset to the right.
						 */
						tmp = dealCard();
						Card lastCard = mDealerHand.getCard(mDealerHand.getCardCount() - 1);
						newBounds = new Rect(lastCard.getBounds());
						newBounds.offset(mCardOffset, 0);

						setCardGfx(tmp, newBounds);
						mDealerHand.addCard(tmp);
						mRunCount += mCountingSys.getCardCountValue(tmp.getValue());
					} while (mDealerHand.getBlackjackValue() < 17);
				}
			} else    // No soft 17
			{
				while (mDealerHand.getBlackjackValue() < 17) {
					/*
					 * Get last card, draw new one at offset to the right.
					 */
					Card tmp = dealCard();
					Card lastCard = mDealerHand.getCard(mDealerHand.getCardCount() - 1);
					Rect newRect = new Rect(lastCard.getBounds());
					newRect.offset(mCardOffset, 0);
					setCardGfx(tmp, newRect);
					mDealerHand.addCard(tmp);
					mRunCount += mCountingSys.getCardCountValue(tmp.getValue());

					/* Reached a soft 17: hit once more if the rules say so, otherwise stand */
					if (mDealerHand.hasSoft17()) {
						if (mHs17 == 1) {
							/*
							 * Get last card, draw new one at offset to the right.
							 */
							Rect newBounds = new Rect(tmp.getBounds());
							newBounds.offset(mCardOffset, 0);
							tmp = dealCard();

							setCardGfx(tmp, newBounds);
							mDealerHand.addCard(tmp);
							mRunCount += mCountingSys.getCardCountValue(tmp.getValue());
							continue;
						}
						break;
					}
				}
			}

			// The dealt cards are shown later by STATE_DEALER. This time starts the first wait of
			// DEALER_NEW_CARD_DELAY.
			mDealerDelayStartTime = System.currentTimeMillis();
			mUpdateScreen = true;

			hideHSDSPanel();
		}

		/**
		 * Called when the round is over. Compares each player hand against the
		 * dealer's hand, records the result text and updates the winnings.
		 * 
		 */
		private void determineWinner() {
			int dealerVal = mDealerHand.getBlackjackValue();
			Resources res = mContext.getResources();
			int playerVal;

			mIsPlayerTurn = false;
			mState = STATE_RESULTS;

			for (int i = 0; i < mNumHands; i++) {
				playerVal = mPlayerHand.get(i).getBlackjackValue();

				/*
				 * A busted player hand loses regardless of the dealer's hand.
				 */
				if (playerVal > 21) {
					mResultStr.add(res.getString(R.string.bust_result));

					mSessionWinnings -= mPlayerHand.get(i).getBet();
					mOverallWinnings -= mPlayerHand.get(i).getBet();
				} else if (dealerVal > 21) {
					mResultStr.add(res.getString(R.string.win_result));

					mSessionWinnings += mPlayerHand.get(i).getBet();
					mOverallWinnings += mPlayerHand.get(i).getBet();
				} else if (dealerVal > playerVal || (dealerVal == 21 && mDealerHand.getCardCount() == 2
						&& (mNumHands > 1 || mPlayerHand.get(i).getCardCount() > 2))) {
					// A dealer blackjack also beats a 21 that is not a blackjack
					mResultStr.add(res.getString(R.string.lose_result));

					mSessionWinnings -= mPlayerHand.get(i).getBet();
					mOverallWinnings -= mPlayerHand.get(i).getBet();
				} else if (dealerVal == playerVal) {
					mResultStr.add(res.getString(R.string.push_result));
				} else {
					mResultStr.add(res.getString(R.string.win_result));

					mSessionWinnings += mPlayerHand.get(i).getBet();
					mOverallWinnings += mPlayerHand.get(i).getBet();
				}
			}

			mUpdateScreen = true;

			shuffleCheck();
			showDealPanel();
		}

		/**
		 * Checks percentage of cards left and shuffles deck(s) if necessary.
		 * 
		 */
		private void shuffleCheck() {
			// The threshold comes from the deck penetration preference. With a 70 percent default,
			// the shoe is reshuffled once fewer than 30 percent of mTotalCards remain, and this is
			// checked only after a round ends.
			Double deckPercentLeft = (double) getCardsLeft() / mTotalCards;
			if (deckPercentLeft < mReshuffleThreshold) {
				showToast(mContext.getResources().getString(R.string.shuffling),
						Toast.LENGTH_SHORT, Gravity.CENTER, 0, 0);
				shuffle();
			}
		}

		private void playerBlackjack() {
			Resources res = mContext.getResources();
			int payout = 0;
			double temp;

			mIsPlayerTurn = false;
			mState = BlackjackThread.STATE_RESULTS;
			mResultStr.add(res.getString(R.string.blackjack_result));
			temp = mPlayerHand.get(mHandIdx).getBet() * mBlackjackOdds;

			/* Make sure don't go over two decimal places! */
			payout = (int) (temp * 100);
			mSessionWinnings += (payout / 100.0);
			mOverallWinnings += (payout / 100.0);

			mUpdateScreen = true;

			showDealPanel();
		}

		/**
		 * Moves to the player's next hand, or to the dealer's turn after the last hand.
		 *
		 */
		private void nextHand() {
			// The next hand is offered a split only with fewer than four hands and a matching
			// pair. Doubling is offered only when doubling after a split is allowed.
			if (mHandIdx < mNumHands - 1) {
				/*
				 * Increment and check again for split and double down.
				 */
				mHandIdx++;
				if (!(mNumHands < 4 && mPlayerHand.get(mHandIdx).getCard(0).getValue() ==
						mPlayerHand.get(mHandIdx).getCard(1).getValue()))
					setSplitEnable(false);
				else
					setSplitEnable(true);

				setDoubleDownEnable(false);
				if (mDas) {
					if (mWhichDouble == 0)
						setDoubleDownEnable(true);
					else if (mWhichDouble == 1 && (mPlayerHand.get(mHandIdx).getBlackjackValue() >= 9 &&
							mPlayerHand.get(mHandIdx).getBlackjackValue() <= 11))
						setDoubleDownEnable(true);
					else if (mWhichDouble == 2 && (mPlayerHand.get(mHandIdx).getBlackjackValue() == 10 ||
							mPlayerHand.get(mHandIdx).getBlackjackValue() == 11))
						setDoubleDownEnable(true);
				}

				mState = STATE_STAND;
				mUpdateScreen = true;
			} else
				dealerTurn();
		}

		/**
		 * Returns cards left in our set of decks
		 */
		public int getCardsLeft() {
			int total = 0;

			for (int i = 0; i < mNumDecks; i++)
				total += mDeck.get(i).cardsLeft();

			return total;
		}

		/**
		 * Returns running count
		 */
		public int getRunCount() {
			return mRunCount;
		}

		/**
		 * Returns true count (truncated to 2 decimal places)
		 */
		public double getTrueCount() {
			// The division is by the truncated number of decks, so it is 0.0 when fewer than 0.01
			// decks remain. For example, a running count of 6 with 1.5 decks left gives 4.0.
			double tc = mRunCount / getDecksLeft();
			int tmp = (int) (tc * 100);
			return tmp / 100.0;
		}

		/**
		 * Returns number of decks left (truncated to 2 decimal places)
		 */
		public double getDecksLeft() {
			// For example, 78 cards gives 1.5, and 77 cards gives 1.48 (1.4807 truncated toward
			// zero).
			double numDecksLeft = getCardsLeft() / 52.0;
			int tmp = (int) (numDecksLeft * 100);
			return tmp / 100.0;
		}

		/**
		 * Sends a string message to the toast handler, which shows it as an Android Toast.
		 * The text and display options are passed in the Message's data Bundle.
		 * 
		 */
		private void showToast(String s, int length, int gravity, int offsetX, int offsetY) {
			Message m = mToastHandler.obtainMessage();
			Bundle b = new Bundle();
			b.putString("advice", s);
			b.putInt("length", length);
			b.putInt("gravity", gravity);
			b.putInt("offsetX", offsetX);
			b.putInt("offsetY", offsetY);
			m.setData(b);
			mToastHandler.sendMessage(m);
		}

		/**
		 * Displays advice in a Toast pop-up. The advice is based on the
		 * Basic Strategy table built from the user's rule settings.
		 * 
		 */
		public void showAdvice() {
			Resources res = mContext.getResources();
			String str;
			int action;

			if (!mIsPlayerTurn)
				str = res.getString(R.string.no_hand);
			else {
				action = mBasicStratTable.getCorrectAction(mPlayerHand.get(mHandIdx),
						mDealerHand.getCard(0));

				switch (action) {
				case BasicStratTable.HIT:
					str = res.getString(R.string.hit);
					break;
				case BasicStratTable.STAND:
					str = res.getString(R.string.stand);
					break;
				case BasicStratTable.SPLIT:
					str = res.getString(R.string.split);
					break;
				case BasicStratTable.DOUBLE_HIT:
					str = res.getString(R.string.double_h);
					break;
				case BasicStratTable.DOUBLE_STAND:
					str = res.getString(R.string.double_s);
					break;
				case BasicStratTable.SURR_HIT:
					str = res.getString(R.string.surrender_h);
					break;
				case BasicStratTable.SURR_STAND:
					str = res.getString(R.string.surrender_s);
					break;
				case BasicStratTable.SURR_SPLIT:
					str = res.getString(R.string.surrender_p);
					break;
				default:
					str = res.getString(R.string.error);
					break;
				}
			}

			showToast(str, Toast.LENGTH_SHORT, Gravity.CENTER, 0, 0);
		}

		/**
		 * Shows current running card count in an Android Toast. Doesn't set any
		 * boolean state, just displays the text then goes away.
		 * 
		 */
		public void showRunCount() {
			showToast(Integer.toString(mRunCount), Toast.LENGTH_SHORT, Gravity.CENTER, 0, 0);
		}

		/**
		 * Shows current true card count in an Android Toast. Doesn't set any
		 * boolean state, just displays the text then goes away.
		 * 
		 */
		public void showTrueCount() {
			if (mCountingSys.isBalanced())
				showToast(Double.toString(getTrueCount()), Toast.LENGTH_SHORT, Gravity.CENTER, 0, 0);
			else
				showToast(mContext.getResources().getString(R.string.no_true_count),
						Toast.LENGTH_SHORT, Gravity.CENTER, 0, 0);
		}

		/**
		 * Shows current deck count in an Android Toast. Doesn't set any
		 * boolean state, just displays the text then goes away.
		 * 
		 */
		public void showDecksLeft() {
			showToast(Double.toString(getDecksLeft()), Toast.LENGTH_SHORT, Gravity.CENTER, 0, 0);
		}

		/**
		 * Returns current base bet size
		 */
		public int getBetSize() {
			return mBaseBet;
		}

		/**
		 * Sets the base bet size and redraws the screen.
		 */
		public void setBetSize(int newBet) {
			mBaseBet = newBet;
			mUpdateScreen = true;
		}

		public void setHandlers(Handler dealPanelHandle, Handler HSDSPanelHandle, Handler doubleDown, Handler split,
				Handler surr, Handler toastHandler) {
			mDealPanelHandle = dealPanelHandle;
			mHSDSPanelHandle = HSDSPanelHandle;
			mDoubleDown = doubleDown;
			mSplit = split;
			mSurrPanelHandle = surr;
			mToastHandler = toastHandler;
		}

		private void showDealPanel() {
			hideHSDSPanel();

			Message msg = mDealPanelHandle.obtainMessage();
			Bundle b = new Bundle();
			b.putInt("viz", View.VISIBLE);
			msg.setData(b);
			mDealPanelHandle.sendMessage(msg);
		}

		private void showHSDSPanel() {
			Message msg = mDealPanelHandle.obtainMessage();
			Bundle b = new Bundle();
			b.putInt("viz", View.GONE);
			msg.setData(b);
			mDealPanelHandle.sendMessage(msg);

			Message m = mHSDSPanelHandle.obtainMessage();
			Bundle bun = new Bundle();
			bun.putInt("viz", View.VISIBLE);
			m.setData(bun);
			mHSDSPanelHandle.sendMessage(m);

			if (mWhichSurrender != 0)
				showSurrPanel();
			else
				hideSurrPanel();
		}

		private void hideHSDSPanel() {
			Message m = mHSDSPanelHandle.obtainMessage();
			Bundle bun = new Bundle();
			bun.putInt("viz", View.GONE);
			m.setData(bun);
			mHSDSPanelHandle.sendMessage(m);

			hideSurrPanel();
		}

		private void showSurrPanel() {
			Message m = mSurrPanelHandle.obtainMessage();
			Bundle bun = new Bundle();
			bun.putInt("viz", View.VISIBLE);
			m.setData(bun);
			mSurrPanelHandle.sendMessage(m);
		}

		private void hideSurrPanel() {
			Message m = mSurrPanelHandle.obtainMessage();
			Bundle bun = new Bundle();
			bun.putInt("viz", View.GONE);
			m.setData(bun);
			mSurrPanelHandle.sendMessage(m);
		}

		private void setDoubleDownEnable(boolean enabled) {
			Message msg = mDoubleDown.obtainMessage();
			Bundle b = new Bundle();
			b.putBoolean("enabled", enabled);
			msg.setData(b);
			mDoubleDown.sendMessage(msg);
		}

		private void setSplitEnable(boolean enabled) {
			Message m = mSplit.obtainMessage();
			Bundle bun = new Bundle();
			bun.putBoolean("enabled", enabled);
			m.setData(bun);
			mSplit.sendMessage(m);
		}

		/**
		 * Sets which picture for the card and the dimensions where it will be drawn.
		 */
		private void setCardGfx(Card c, Rect bounds) {
			// Rows are card values 1 to 13 and columns are suits 0 to 3, so a value of 0 or above
			// 13 would throw.
			c.setDrawableID(mCardGfxTab[c.getValue()][c.getSuit()]);
			c.setBounds(bounds);
			c.setDrawn(false);
		}

		/**
		 * Sets the counting system the view will use to keep track of cards and
		 * resets the running count.
		 * 
		 */
		public void setCountingSystem(CountingSystem c) {
			mCountingSys = c;
			mRunCount = mCountingSys.getInitialValue();
		}

		public void setOverlayRunningCount(boolean b) {
			mOverlayRC = b;
		}

		public void setOverlayTrueCount(boolean b) {
			mOverlayTC = b;
		}

		public void setOverlayBasicStratAction(boolean b) {
			mOverlayBS = b;
		}

		public void setShowCorrectAction(boolean b) {
			mShowCorrectAction = b;
		}

		public int getStatus() {
			return mState;
		}

		public double getOverall() {
			return mOverallWinnings;
		}

		public void setOverall(double d) {
			mOverallWinnings = d;
		}

		/**
		 * Reshuffles the deck(s), clears the current hand and shows the deal panel
		 */
		public void restart() {
			shuffle();
			initHand();
			showDealPanel();
		}

		/**
		 * Main thread loop. Redraws the canvas whenever an update is pending.
		 * 
		 */
		@Override
		public void run() {
			// This loop spins without sleeping while mUpdateScreen is false. Game actions set the
			// flag to ask for more frames.
			while (mRun)
				if (mUpdateScreen) {
					Canvas c = null;

					try {
						// lockCanvas can return null while the surface is not ready: nothing is
						// drawn then, and the finally block posts only a canvas that was locked.
						c = mSurfaceHolder.lockCanvas(null);
						synchronized (mSurfaceHolder) {
							if (c != null)
								doDraw(c);
						}
					} finally {
						if (c != null)
							mSurfaceHolder.unlockCanvasAndPost(c);
					}
				}
		}

		/**
		 * Does all the drawing for the game and advances the animation states.
		 * 
		 * @param c
		 *            Canvas to draw on
		 */
		private void doDraw(Canvas c) {
			Drawable d_redraw, d;

			c.drawBitmap(mBackgroundImage, 0, 0, null);
			Resources res = mContext.getResources();

			/*
			 * Display overall winnings left-justified on top
			 */
			float wagerX = mCanvasWidth / 16;
			float betY = mCanvasWidth / 16;
			float sessionY = betY + mPaint_Labels.getFontSpacing();
			float overallY = sessionY + mPaint_Labels.getFontSpacing();

			mPaint_Labels.setColor(Color.WHITE);
			c.drawText(res.getString(R.string.bet_label) + " " + mBaseBet,
					wagerX, betY, mPaint_Labels);

			c.drawText(res.getString(R.string.sess_label), wagerX, sessionY,
					mPaint_Labels);
			c.drawText(res.getString(R.string.overall_label), wagerX, overallY,
					mPaint_Labels);

			if (mSessionWinnings < 0)
				mPaint_Labels.setColor(Color.rgb(255, 0, 0));
			else if (mSessionWinnings > 0)
				mPaint_Labels.setColor(Color.rgb(0, 204, 33));

			// The extra "0" pads a value like 2.5 to show as 2.50. Values with no fraction show as
			// 2.00 only if toString() gives 2.0.
			c.drawText(" " + mSessionWinnings + "0",
					wagerX + mPaint_Labels.measureText(res.getString(R.string.sess_label))
					, sessionY, mPaint_Labels);

			if (mOverallWinnings < 0)
				mPaint_Labels.setColor(Color.rgb(255, 0, 0));
			else if (mOverallWinnings > 0)
				mPaint_Labels.setColor(Color.rgb(0, 204, 33));

			c.drawText(" " + mOverallWinnings + "0",
					wagerX + mPaint_Labels.measureText(res.getString(R.string.overall_label))
					, overallY, mPaint_Labels);

			mPaint_Labels.setColor(Color.WHITE);
			if (mOverlayRC) {
				c.drawText("RC: " + getRunCount(), mCanvasWidth / 2, betY, mPaint_Labels);
			}
			if (mOverlayTC) {
				if (mCountingSys.isBalanced())
					c.drawText("TC: " + getTrueCount(), mCanvasWidth / 2,
							sessionY, mPaint_Labels);
				else
					c.drawText("TC: " + res.getString(R.string.na),
							mCanvasWidth / 2, sessionY, mPaint_Labels);
			}

			if (mOverlayBS) {
				final Rect actionRect = new Rect(mCanvasWidth * 3 / 4,
						(int) betY, mCanvasWidth * 3 / 4 + mCanvasWidth / 8,
						(int) betY + mCanvasWidth / 8);
				mPaint_Deck.setColor(Color.argb(125, 0, 0, 0));
				mScratchRec.set(actionRect);
				c.drawRect(mScratchRec, mPaint_Deck);

				if (mCorrectAction == CORRECT) {
					mCheckMark.setBounds(actionRect);
					mCheckMark.draw(c);
				} else if (mCorrectAction == INCORRECT) {
					mRedX.setBounds(actionRect);
					mRedX.draw(c);
				}
			}

			/* Draw deck on the right */
			int deckX = mCanvasWidth * 15 / 16;
			int deckY = mCanvasHeight / 16;
			mDeckHeight = mCanvasHeight * 2 / 8;
			mScratchRec.set(deckX - 2, deckY - 2, deckX + UI_DECK_WIDTH + 2,
					mDeckHeight + deckY + 2);
			mPaint_Deck.setColor(Color.GRAY);

			c.drawRect(mScratchRec, mPaint_Deck);

			// Draws solid rectangles for deck
			mScratchRec.set(deckX, deckY, deckX + UI_DECK_WIDTH, mDeckHeight + deckY);
			mPaint_Deck.setColor(Color.BLACK);
			c.drawRect(mScratchRec, mPaint_Deck);

			// Draw deck in green
			int deckLeft, i, j;
			Double deckPercentLeft = (double) getCardsLeft() / mTotalCards;
			// The green bar shows the share of the shoe that is left. For example, 78 of 104 cards
			// (0.75) with a 200 px deck height gives 150 px.
			deckLeft = (int) (mDeckHeight * deckPercentLeft);
			mScratchRec.set(deckX, deckY, deckX + UI_DECK_WIDTH, deckY + deckLeft);
			mPaint_Deck.setColor(Color.rgb(0, 153, 0));
			c.drawRect(mScratchRec, mPaint_Deck);

			int val;

			/*
			 * Draw everything else for each state.
			 */
			switch (mState) {
			case STATE_READY:
				mState = STATE_IDLE;
				mUpdateScreen = false;
				break;

			case STATE_HIT:
			case STATE_DOUBLE:
				/* Draw free cards */
				for (j = 0; j < mNumHands; j++)
					for (i = 0; i < mPlayerHand.get(j).getCardCount(); i++) {
						Drawable d_hit;
						d_hit = res.getDrawable(mPlayerHand.get(j).getCard(i)
								.getDrawableID());
						d_hit.setBounds(mPlayerHand.get(j).getCard(i).getBounds());
						d_hit.draw(c);
					}
				for (int k = 0; k < mDealerHand.getCardCount(); k++) {
					Drawable d_hit;
					d_hit = res.getDrawable(mDealerHand.getCard(k)
							.getDrawableID());
					d_hit.setBounds(mDealerHand.getCard(k).getBounds());
					d_hit.draw(c);
				}

				/*
				 * Show flying card for the card that's about to be drawn.
				 */
				if (mFlyingCardStartTime == 0) {
					mFlyingCardStartTime = System.currentTimeMillis();
					i = mPlayerHand.get(mHandIdx).getCardCount() - 1;
					Rect bounds = mPlayerHand.get(mHandIdx).getCard(i).getBounds();
					// Rect.union(x, y) grows the card's own bounds upward by half a card height,
					// so the flying card is taller than the card it lands on. getBounds() may hand
					// back the card's live Rect, in which case this also changes the stored
					// bounds.
					bounds.union(bounds.left, bounds.top - (mCardHeight / 2));
					mFlyingCard.setBounds(bounds);
					mFlyingCard.draw(c);
				} else {
					// Show flying card if we haven't timed out
					if ((System.currentTimeMillis() - mFlyingCardStartTime) < FLYING_CARD_TIME) {
						mFlyingCard.draw(c);
						// This break leaves the state unchanged and mUpdateScreen still set, so
						// the loop keeps redrawing until FLYING_CARD_TIME (150 ms) has passed
						// since the flying card first appeared.
						break;
					} else {
						i = mPlayerHand.get(mHandIdx).getCardCount() - 1;
						Drawable d_hit = res.getDrawable(mPlayerHand.get(mHandIdx).getCard(i)
								.getDrawableID());
						d_hit.setBounds(mPlayerHand.get(mHandIdx).getCard(i).getBounds());
						d_hit.draw(c);
						mPlayerHand.get(mHandIdx).getCard(i).setDrawn(true);

						/* Reset timer */
						mFlyingCardStartTime = 0;

						/*
						 * Check if we've busted or reached 21. A bust moves on to
						 * the next hand; if this was the last hand, the dealer plays
						 * (multiple hands) or the round ends right away (single hand).
						 * A 21 or a finished double down moves on to the next hand.
						 */
						val = mPlayerHand.get(mHandIdx).getBlackjackValue();
						// On a bust, a later hand means play moves on. A last hand among several
						// still gets the dealer's turn. A single busted hand skips the dealer and
						// only turns the hole card over so it is counted.
						if (val > 21) {
							if (mHandIdx < mNumHands - 1)
								nextHand();
							else if (mNumHands > 1) {
								mUpdateScreen = false;
								dealerTurn();
							} else { // At least draw second dealer card
								// The hole card's face is set here and its count added, because
								// dealerTurn() is skipped for a single busted hand.
								setCardGfx(mDealerHand.getCard(1),
										mDealerHand.getCard(1).getBounds());
								mRunCount += mCountingSys
										.getCardCountValue(mDealerHand.getCard(1)
												.getValue());
								mUpdateScreen = false;
								determineWinner();
							}
						} else if (val == 21) {
							// mUpdateScreen is cleared before nextHand() or dealerTurn(), since
							// those set it again when they need another frame. Clearing it
							// afterwards would stop the redraw they asked for.
							mUpdateScreen = false;
							nextHand();
						} else if (mState == STATE_DOUBLE) {
							/*
							 * Double down and wasn't bust/21? Move to next
							 * hand without allowing player to hit again.
							 */
							mUpdateScreen = false;
							nextHand();
						} else {
							mState = STATE_IDLE;
							mUpdateScreen = false;
						}
					}
				}
				break;

			case STATE_DEALT:
				// If we haven't drawn player's first card yet
				if (!mPlayerHand.get(mHandIdx).getCard(0).isDrawn()) {
					/*
					 * Show flying card if we're in the state,
					 */
					if (mFlyingCardStartTime == 0) {
						mFlyingCardStartTime = System.currentTimeMillis();

						Rect bounds = mPlayerHand.get(mHandIdx).getCard(0).getBounds();
						bounds.union(bounds.left, bounds.top - (mCardHeight / 2));
						mFlyingCard.setBounds(bounds);
						mFlyingCard.draw(c);
					} else {
						if ((System.currentTimeMillis() - mFlyingCardStartTime) < FLYING_CARD_TIME)
							mFlyingCard.draw(c);
						else {
							d = res.getDrawable(mPlayerHand.get(mHandIdx).getCard(0)
									.getDrawableID());
							d.setBounds(mPlayerHand.get(mHandIdx).getCard(0).getBounds());
							d.draw(c);
							mPlayerHand.get(mHandIdx).getCard(0).setDrawn(true);

							mFlyingCardStartTime = 0;
						}
					}
				} else if (!mDealerHand.getCard(0).isDrawn()) {
					/*
					 * Show flying card if we're in the state,
					 */
					if (mFlyingCardStartTime == 0) {
						mFlyingCardStartTime = System.currentTimeMillis();
						Rect bounds = mDealerHand.getCard(0).getBounds();
						bounds.union(bounds.left, bounds.top - (mCardHeight / 2));
						mFlyingCard.setBounds(bounds);
						mFlyingCard.draw(c);
					} else {
						if ((System.currentTimeMillis() - mFlyingCardStartTime) < FLYING_CARD_TIME) {
							d = res.getDrawable(mPlayerHand.get(mHandIdx).getCard(0)
									.getDrawableID());
							d.setBounds(mPlayerHand.get(mHandIdx).getCard(0).getBounds());
							d.draw(c);

							mFlyingCard.draw(c);
						} else {
							d = res.getDrawable(mPlayerHand.get(mHandIdx).getCard(0)
									.getDrawableID());
							d.setBounds(mPlayerHand.get(mHandIdx).getCard(0).getBounds());
							d.draw(c);
							d = res.getDrawable(
									mDealerHand.getCard(0).getDrawableID());
							d.setBounds(mDealerHand.getCard(0).getBounds());
							d.draw(c);
							mDealerHand.getCard(0).setDrawn(true);

							mFlyingCardStartTime = 0;
						}
					}
				} else if (!mPlayerHand.get(mHandIdx).getCard(1).isDrawn()) {
					/*
					 * Show flying card if we're in the state,
					 */
					if (mFlyingCardStartTime == 0) {
						mFlyingCardStartTime = System.currentTimeMillis();

						Rect bounds = mPlayerHand.get(mHandIdx).getCard(1).getBounds();
						bounds.union(bounds.left, bounds.top - (mCardHeight / 2));
						mFlyingCard.setBounds(bounds);
						mFlyingCard.draw(c);
					} else {
						if ((System.currentTimeMillis() - mFlyingCardStartTime) < FLYING_CARD_TIME) {
							d = res.getDrawable(mPlayerHand.get(mHandIdx).getCard(0)
									.getDrawableID());
							d.setBounds(mPlayerHand.get(mHandIdx).getCard(0).getBounds());
							d.draw(c);
							d = res.getDrawable(
									mDealerHand.getCard(0).getDrawableID());
							d.setBounds(mDealerHand.getCard(0).getBounds());
							d.draw(c);

							mFlyingCard.draw(c);
						} else {
							d = res.getDrawable(mPlayerHand.get(mHandIdx).getCard(0)
									.getDrawableID());
							d.setBounds(mPlayerHand.get(mHandIdx).getCard(0).getBounds());
							d.draw(c);
							d = res.getDrawable(
									mDealerHand.getCard(0).getDrawableID());
							d.setBounds(mDealerHand.getCard(0).getBounds());
							d.draw(c);
							d = res.getDrawable(mPlayerHand.get(mHandIdx).getCard(1)
									.getDrawableID());
							d.setBounds(mPlayerHand.get(mHandIdx).getCard(1).getBounds());
							d.draw(c);

							mPlayerHand.get(mHandIdx).getCard(1).setDrawn(true);
							mFlyingCardStartTime = 0;
						}
					}
				} else if (!mDealerHand.getCard(1).isDrawn()) {
					/*
					 * Show flying card if we're in the state,
					 */
					if (mFlyingCardStartTime == 0) {
						mFlyingCardStartTime = System.currentTimeMillis();

						Rect bounds = mDealerHand.getCard(1).getBounds();
						bounds.union(bounds.left, bounds.top - (mCardHeight / 2));

						mFlyingCard.setBounds(bounds);
						mFlyingCard.draw(c);
					} else {
						if ((System.currentTimeMillis() - mFlyingCardStartTime) < FLYING_CARD_TIME) {
							d = res.getDrawable(mPlayerHand.get(mHandIdx).getCard(0)
									.getDrawableID());
							d.setBounds(mPlayerHand.get(mHandIdx).getCard(0).getBounds());
							d.draw(c);
							d = res.getDrawable(
									mDealerHand.getCard(0).getDrawableID());
							d.setBounds(mDealerHand.getCard(0).getBounds());
							d.draw(c);
							d = res.getDrawable(mPlayerHand.get(mHandIdx).getCard(1)
									.getDrawableID());
							d.setBounds(mPlayerHand.get(mHandIdx).getCard(1).getBounds());
							d.draw(c);

							mFlyingCard.draw(c);
						} else {
							d = res.getDrawable(mPlayerHand.get(mHandIdx).getCard(0)
									.getDrawableID());
							d.setBounds(mPlayerHand.get(mHandIdx).getCard(0).getBounds());
							d.draw(c);
							d = res.getDrawable(
									mDealerHand.getCard(0).getDrawableID());
							d.setBounds(mDealerHand.getCard(0).getBounds());
							d.draw(c);
							d = res.getDrawable(mPlayerHand.get(mHandIdx).getCard(1)
									.getDrawableID());
							d.setBounds(mPlayerHand.get(mHandIdx).getCard(1).getBounds());
							d.draw(c);
							d = res.getDrawable(
									mDealerHand.getCard(1).getDrawableID());
							d.setBounds(mDealerHand.getCard(1).getBounds());
							d.draw(c);
							mDealerHand.getCard(1).setDrawn(true);

							mFlyingCardStartTime = 0;
							// The first two dealer cards are now on screen. STATE_DEALER starts
							// drawing from index mLastDealerDrawn + 1.
							mLastDealerDrawn = 1;

							/* Check peek rules and enable only the necessary buttons */
							if (mWhichPeek == 0) // Dealer peeks for blackjack
							{
								if (mDealerHand.getBlackjackValue() == 21) {
									/* Draw second dealer card (to show it) and do run count */
									setCardGfx(mDealerHand.getCard(1), mDealerHand.getCard(1).getBounds());
									mRunCount += mCountingSys.getCardCountValue(mDealerHand.getCard(1).getValue());

									determineWinner();
								} else if (mPlayerHand.get(mHandIdx).getBlackjackValue() == 21) {
									/* Draw second dealer card (to show it) and do run count */
									setCardGfx(mDealerHand.getCard(1), mDealerHand.getCard(1).getBounds());
									mRunCount += mCountingSys.getCardCountValue(mDealerHand.getCard(1).getValue());

									playerBlackjack();
								} else {
									mUpdateScreen = false;
									mState = STATE_IDLE;
									showHSDSPanel();
								}
							} else // No peek (European)
							{
								// With no peek, only a player 21 ends the round here. A dealer 21
								// with a player hand under 21 still goes to the player's action
								// panel.
								if (mPlayerHand.get(mHandIdx).getBlackjackValue() == 21) {
									/*
									 * Both have 21: settle the hand normally.
									 */
									if (mDealerHand.getBlackjackValue() == 21) {
										/* Draw second dealer card (to show it) and do run count */
										setCardGfx(mDealerHand.getCard(1), mDealerHand.getCard(1).getBounds());
										mRunCount += mCountingSys.getCardCountValue(mDealerHand.getCard(1).getValue());

										determineWinner();
									} else // Blackjack is the best hand
									{
										/* Draw second dealer card (to show it) and do run count */
										setCardGfx(mDealerHand.getCard(1), mDealerHand.getCard(1).getBounds());
										mRunCount += mCountingSys.getCardCountValue(mDealerHand.getCard(1).getValue());

										playerBlackjack();
									}
								} else {
									mUpdateScreen = false;
									mState = STATE_IDLE;
									showHSDSPanel();
								}
							}
						}
					}
				}
				break;

			case STATE_SPLIT:
				/* Draw each dealer card */
				for (i = 0; i < mDealerHand.getCardCount(); i++) {
					Drawable d_split;
					d_split = res.getDrawable(mDealerHand.getCard(i)
							.getDrawableID());
					d_split.setBounds(mDealerHand.getCard(i).getBounds());
					d_split.draw(c);
				}

				/* Animate flying or non-flying cards */
				if (mFlyingCardStartTime == 0) {
					mFlyingCardStartTime = System.currentTimeMillis();

					/* Draw each player card */
					for (j = 0; j < mNumHands; j++)
						for (i = 0; i < mPlayerHand.get(j).getCardCount(); i++) {
							Drawable d_split;

							/*
							 * New cards (not yet drawn, not first in hand) fly in;
							 * the rest are drawn in place.
							 */
							if (!mPlayerHand.get(j).getCard(i).isDrawn() && i != 0) {
								// Draw card flying through air
								Rect bounds = mPlayerHand.get(j).getCard(i).getBounds();
								bounds.union(bounds.left, bounds.top - (mCardHeight / 2));
								mFlyingCard.setBounds(bounds);
								mFlyingCard.draw(c);
							} else {
								// Card is not flying so draw it in original position
								d_split = res.getDrawable(mPlayerHand.get(j).getCard(i)
										.getDrawableID());
								d_split.setBounds(mPlayerHand.get(j).getCard(i).getBounds());
								d_split.draw(c);
								// Set flag that we don't have to keep animating
								mPlayerHand.get(j).getCard(i).setDrawn(true);
							}
						}
				} else {
					// Show flying card if we haven't timed out
					if ((System.currentTimeMillis() - mFlyingCardStartTime) < FLYING_CARD_TIME) {
						// Draw each player card until timed out for flying
						for (j = 0; j < mNumHands; j++)
							for (i = 0; i < mPlayerHand.get(j).getCardCount(); i++) {
								Drawable d_split;

								if (mPlayerHand.get(j).getCard(i).isDrawn()) {
									// Card is not flying so draw it in original position
									d_split = res.getDrawable(mPlayerHand.get(j).getCard(i)
											.getDrawableID());
									d_split.setBounds(mPlayerHand.get(j).getCard(i).getBounds());
									d_split.draw(c);
								} else {
									// Draw card flying through air
									Rect bounds = mPlayerHand.get(j).getCard(i).getBounds();
									bounds.union(bounds.left, bounds.top - (mCardHeight / 2));
									mFlyingCard.setBounds(bounds);
									mFlyingCard.draw(c);
								}
							}
						break;
					} else {
						/* Reset timer and draw every player card in place */
						mFlyingCardStartTime = 0;

						for (j = 0; j < mNumHands; j++)
							for (i = 0; i < mPlayerHand.get(j).getCardCount(); i++) {
								Drawable d_split;
								d_split = res.getDrawable(mPlayerHand.get(j).getCard(i)
										.getDrawableID());
								d_split.setBounds(mPlayerHand.get(j).getCard(i).getBounds());
								d_split.draw(c);
								mPlayerHand.get(j).getCard(i).setDrawn(true);
							}

						/*
						 * Split aces with one card each: no further player input,
						 * go straight to the dealer's turn.
						 */
						if (mPlayerHand.get(mHandIdx).getCard(0).getValue() == 1
								&& mSplitAcesDealOne) {
							mUpdateScreen = false;
							dealerTurn();
						}
						// Otherwise wait for the player's next action.
						else {
							mUpdateScreen = false;
							mState = STATE_IDLE;
						}
					}
				}
				break;

			case STATE_DEALER:
				/* Draw all player cards and all previous dealer cards */
				for (j = 0; j < mNumHands; j++)
					for (i = 0; i < mPlayerHand.get(j).getCardCount(); i++) {
						Drawable d_dealer;
						d_dealer = res.getDrawable(mPlayerHand.get(j).getCard(i)
								.getDrawableID());
						d_dealer.setBounds(mPlayerHand.get(j).getCard(i).getBounds());
						d_dealer.draw(c);
					}
				// Dealer cards beyond mLastDealerDrawn were already dealt in dealerTurn(). They
				// are shown one at a time, so the hidden ones are not drawn yet.
				for (i = 0; i < mLastDealerDrawn + 1; i++) {
					Drawable d_dealer;
					d_dealer = res.getDrawable(mDealerHand.getCard(i)
							.getDrawableID());
					d_dealer.setBounds(mDealerHand.getCard(i).getBounds());
					d_dealer.draw(c);
				}

				/* We're finished the dealer's turn */
				if (mLastDealerDrawn == mDealerHand.getCardCount() - 1) {
					mFlyingCardStartTime = 0;
					mUpdateScreen = false;
					mState = STATE_IDLE;
					determineWinner();
				} else {
					/*
					 * After the dealer delay, fly in the next dealer card.
					 */
					if ((System.currentTimeMillis() - mDealerDelayStartTime) > DEALER_NEW_CARD_DELAY) {
						if (mFlyingCardStartTime == 0) {
							mFlyingCardStartTime = System.currentTimeMillis();
							Rect bounds = mDealerHand.getCard(mLastDealerDrawn + 1).getBounds();
							bounds.union(bounds.left, bounds.top - (mCardHeight / 2));
							mFlyingCard.setBounds(bounds);
							mFlyingCard.draw(c);
						} else {
							// Show flying card if we haven't timed out
							if ((System.currentTimeMillis() - mFlyingCardStartTime) < FLYING_CARD_TIME)
								mFlyingCard.draw(c);
							else {
								Drawable d_dealer = res.getDrawable(mDealerHand.getCard(mLastDealerDrawn + 1)
										.getDrawableID());
								d_dealer.setBounds(mDealerHand.getCard(mLastDealerDrawn + 1).getBounds());
								d_dealer.draw(c);
								mDealerHand.getCard(mLastDealerDrawn + 1).setDrawn(true);
								mLastDealerDrawn++;

								/* Reset timer */
								mFlyingCardStartTime = 0;
								mDealerDelayStartTime = System.currentTimeMillis();
							}
						}
					}
				}
				break;

			/*
			 * End of the round. All cards and results are shown and the state
			 * returns to idle.
			 * 
			 */
			case STATE_RESULTS:
				/* Draw all player cards and dealer cards */
				for (j = 0; j < mNumHands; j++)
					for (i = 0; i < mPlayerHand.get(j).getCardCount(); i++) {
						Drawable d_results;
						d_results = res.getDrawable(mPlayerHand.get(j).getCard(i)
								.getDrawableID());
						d_results.setBounds(mPlayerHand.get(j).getCard(i).getBounds());
						d_results.draw(c);
					}
				for (int k = 0; k < mDealerHand.getCardCount(); k++) {
					Drawable d_results;
					d_results = res.getDrawable(mDealerHand.getCard(k)
							.getDrawableID());
					d_results.setBounds(mDealerHand.getCard(k).getBounds());
					d_results.draw(c);
				}

				/* Draw each hand's result string above its cards */
				for (int idx = 0; idx < mNumHands; idx++) {
					// mResultStr holds one entry per hand, in hand order, only after
					// determineWinner() or playerBlackjack(). The latter adds a single entry,
					// which matches the single hand it is reached with.
					final String result = mResultStr.get(idx);
					final int textWidth = (int) mPaint_Results.measureText(result);
					final int handWidth = (mPlayerHand.get(idx).getCardCount() - 1) * mCardOffset + mCardWidth;
					final int handPosX = mPlayerHand.get(idx).getCard(0).getBounds().left;
					final int handPosY = mPlayerHand.get(idx).getCard(0).getBounds().top;
					float textX = handPosX;
					final float textY = handPosY - (mCardOffset / 2f);

					/* Center the text over the hand */
					if (textWidth < handWidth)
						textX = (handWidth - textWidth) / 2 + handPosX;
					else if (textWidth > handWidth)
						textX = handPosX - ((textWidth - handWidth) / 2);

					// Draw outline followed by the result text
					c.drawText(result, textX, textY, mPaint_Results_Outline);
					c.drawText(result, textX, textY, mPaint_Results);
				}

				mState = STATE_IDLE;
				mUpdateScreen = false;
				break;

			/*
			 * Plain redraw of all cards on the table (e.g., waiting for the user
			 * to act)
			 */
			default:
				/* Draw each card */
				for (j = 0; j < mNumHands; j++)
					for (i = 0; i < mPlayerHand.get(j).getCardCount(); i++) {
						d_redraw = res.getDrawable(mPlayerHand.get(j).getCard(i)
								.getDrawableID());
						d_redraw.setBounds(mPlayerHand.get(j).getCard(i).getBounds());
						d_redraw.draw(c);
					}
				for (int k = 0; k < mDealerHand.getCardCount(); k++) {
					d_redraw = res.getDrawable(mDealerHand.getCard(k)
							.getDrawableID());
					d_redraw.setBounds(mDealerHand.getCard(k).getBounds());
					d_redraw.draw(c);
				}

				mState = STATE_IDLE;
				mUpdateScreen = false;
				break;
			}

			/* Draw little yellow arrow over the active hand */
			if (mNumHands > 1 && mIsPlayerTurn) {
				Rect cardBounds = mPlayerHand.get(mHandIdx).getCard(0).getBounds();
				int x = cardBounds.left + 2 * mCardOffset;
				int y = cardBounds.top;
				Rect bounds = new Rect(x, y - mArrow.getIntrinsicHeight(),
						mArrow.getIntrinsicWidth() + x, y);
				mArrow.setBounds(bounds);
				mArrow.draw(c);
			}
		}

		/**
		 * Starts or stops the drawing loop
		 */
		public void setRunning(boolean b) {
			mRun = b;
		}

		/**
		 * Called when the surface size changes.
		 */
		public void setSurfaceSize(int width, int height) {
			// This takes the same lock that run() holds while drawing, so the size and the
			// background never change in the middle of a frame.
			synchronized (mSurfaceHolder) {
				mCanvasWidth = width;
				mCanvasHeight = height;

				// don't forget to resize the background image
				mBackgroundImage = Bitmap.createScaledBitmap(mBackgroundImage,
						width, height, true);

				mUpdateScreen = true;
			}
		}
	}


	private static final String TAG = "BlackjackView";

	public static int LOGLEVEL = 0;
	public static boolean DEBUG = LOGLEVEL > 0;

	/* Thread to manipulate the screen */
	private BlackjackThread thread;

	/*
	 * Things from preferences that we'd probably want to know too
	 */
	private int mNumDecks;
	private double mReshuffleThreshold;
	private boolean mSplitAcesDealOne;	// Get one card on second split ace
	private int mHs17;	// Dealer hits on soft 17?
	private int mWhichDouble;
	private int mWhichSurrender;
	private int mWhichPeek;	// When the dealer peeks
	private boolean mDas;	// Double After Split
	private Context mContext;	// Context for accessing shared preferences

	public BlackjackView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BlackjackView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		/* Add surface holder callback to intercept events */
		SurfaceHolder holder = getHolder();
		holder.addCallback(this);

		/* Get settings and create the thread that animates the view */
		mContext = context;
		// restart() builds a new thread, so calling it again after the surface exists replaces a
		// thread that surfaceCreated already started.
		restart();
	}

	/**
	 * Set counting system of thread
	 * 
	 * @see {@link com.jw.droid21.BlackjackView.BlackjackThread#setCountingSystem(CountingSystem)}
	 */
	public void setCountingSystem(CountingSystem c) {
		thread.setCountingSystem(c);
	}

	/**
	 * Returns thread.
	 * 
	 */
	public BlackjackThread getThread() {
		return thread;
	}

	/**
	 * Restart with new preference settings (like number of decks, deck penetration,
	 * etc.)
	 */
	public void restart() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);

		/* Set # of decks and percentage penetration before reshuffle */
		mNumDecks = Integer.valueOf(prefs.getString("numDecks", "1"));
		// For example, a penetration of 70 percent gives a threshold of 0.30.
		mReshuffleThreshold = (100 - prefs.getInt("deck_pen_pref", 70)) / 100.0;

		/* Set rules, used by the thread and the Basic Strategy table */
		mHs17 = Integer.valueOf(prefs.getString("dealer_s17_pref", "1"));
		mWhichDouble = Integer.valueOf(prefs.getString("double_pref", "1"));
		mDas = prefs.getBoolean("das_pref", true);
		mWhichSurrender = Integer.valueOf(prefs.getString("surrender_pref", "1"));
		mWhichPeek = Integer.valueOf(prefs.getString("peek_pref", "1"));
		mSplitAcesDealOne = prefs.getBoolean("split_aces_deal_pref", true);

		BasicStratTable bsTable = new BasicStratTable(mNumDecks, mHs17, mWhichDouble, mDas,
				mWhichSurrender, mWhichPeek);

		/* Restart thread */
		thread = new BlackjackThread(getHolder(), getContext(), bsTable);
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		thread.setSurfaceSize(width, height);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// start the game loop thread
		thread.setRunning(true);
		// Thread.start() throws if the same thread is started twice, so a surface recreated
		// without restart() would fail here.
		thread.start();
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// tell the thread to shut down and wait for it to finish
		// this is a clean shutdown
		boolean retry = true;
		thread.setRunning(false);
		// Interrupts are ignored and the join is retried, so this returns only after run() exits,
		// which happens once mRun is false.
		while (retry) {
			try {
				thread.join();
				retry = false;
			} catch (InterruptedException e) {
				// we will try it again and again...
			}
		}
	}
}
