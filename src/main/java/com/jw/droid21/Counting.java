/*
 * Runs a card-counting drill: the deck is shuffled, 0 to 4 cards are held back, and cards are
 * shown one at a time as the full-screen background while a running count is kept with the chosen
 * counting system. In regular mode each tap deals a card and a CountUpTimer measures the round; in
 * time-attack mode a TargetTimer deals a card on each of its ticks over the target time. When
 * dealing ends, the count-check dialog takes up to three guesses, and finishCounting then shows
 * the result screen. Regular-mode times that pass the check are kept in a file of seven entries,
 * read by readRecentTimes and written by writeRecentTimes. reset puts all round state back to
 * ready for another round.
 */
package com.jw.droid21;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.adwhirl.AdWhirlLayout;
import com.adwhirl.AdWhirlTargeting;
import com.selvitix.advbj.R;
import com.flurry.android.FlurryAgent;
import com.jw.droid21.Deck.Card;
import com.jw.droid21.Deck.Deck;
import com.jw.droid21.timers.CountUpTimer;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.NumberFormat;
import java.util.Random;
import java.util.StringTokenizer;

/**
 * This activity provides a user interface for card counters to practice counting.
 */
public class Counting extends Activity {
	/**
	 * DEBUG is computed once when the class loads, so changing LOGLEVEL afterwards does not change
	 * DEBUG.
	 */
	public static int LOGLEVEL = 0;
	public static boolean DEBUG = LOGLEVEL > 0;
	private static final String TAG = "Counting";
	
	/**
	 * Id passed to showDialog; the Activity builds this dialog once through onCreateDialog and
	 * reuses that instance for later rounds.
	 */
	private static final int DIALOG_COUNT_CHECK = 0;
	public static final int MAX_RECENT_TIMES = 7;
	
	/**
	 * Only the time-attack branch of onTouchEvent reads mState; regular mode decides on mDone and
	 * the cards left instead.
	 */
	private static final int STATE_READY = 0;
	private static final int STATE_DEALING = 1;
	private static final int STATE_RESULTS = 2;
	
	private CountingSystem mCountingSys;
	private View mSpacer;
	private Button mRestartBtn;
	/**
	 * Set by the count-check dialog and read by both result screens.
	 */
	private boolean mSuccessful;
	private TargetTimer mTargetTimer;
	/**
	 * True once a round is over: set by TargetTimer.onFinish in time attack (before the guess) and
	 * by both result screens.
	 */
	private boolean mDone;
	private TextView mResultTime;
	private int[][] cardTable;
	private TextView mRecentTimesHeader;
	private TextView mRecentTimesTxtView;
	/**
	 * Newest time first; its length is the number of tokens read from the file.
	 */
	private double[] mRecentTimes;
	/**
	 * Cards left undealt this round; a regular round ends when the deck's cardsLeft falls to this
	 * number.
	 */
	private int mNumCardsRemoved = 0;
	private CountUpTimer mTimer;
	private LinearLayout mFrame;
	private int mGameMode;
	/**
	 * Wrong guesses so far in the current check, from 0 to 2.
	 */
	private int mNumAttempts;
	/**
	 * Target time in seconds; only set in time-attack mode, in onStart.
	 */
	private int mTargetTime;
	private Toast mToast;
	private File mCountTimes;
	private Card mCard;
	private int mRunCount;
	private Deck mDeck;
	private int mState;
	private LinearLayout mAd;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Turn off the title bar
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.counting);
        
        mRestartBtn = (Button) findViewById(R.id.count_restart);
        mRestartBtn.setOnClickListener(new View.OnClickListener() {
        	@Override
        	public void onClick(View v) {
        		reset();
        	}
        });
        
        initCardTable();
        // The path is a plain string join of the files directory and the resource string, so the
        // resource must start with a separator for the file to sit inside that directory.
        mCountTimes = new File(this.getFilesDir() + this.getResources().getString(R.string.file_countingtimes));
        mFrame = (LinearLayout) findViewById(R.id.counting_layout);
        mFrame.setBackgroundResource(R.drawable.tap_to_begin);
        mResultTime = (TextView) findViewById(R.id.ResultTime);
        mSpacer = findViewById(R.id.spacer);
        mRecentTimesHeader = (TextView) findViewById(R.id.prev_time_header_view);
        mRecentTimesTxtView = (TextView) findViewById(R.id.RecentTimes);
        // The mode comes from the extras that CountingLoader puts on the Intent.
        mGameMode = this.getIntent().getExtras().getInt(CountingLoader.KEY_MODE);
        mDeck = new Deck();
		mDeck.shuffle();
		mDone = false;
		mTimer = new CountUpTimer();
        // Gives onPause a toast to cancel until removeRandomCards replaces it in onStart.
        mToast = new Toast(this);
        mAd = (LinearLayout) findViewById(R.id.counting_ad);
        AdWhirlLayout adWhirlLayout = new AdWhirlLayout(this, "YOUR_ADWHIRL_KEY");
        AdWhirlTargeting.setGender(AdWhirlTargeting.Gender.MALE);
        AdWhirlTargeting.setTestMode(false);
        RelativeLayout.LayoutParams adWhirlLayoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        mAd.addView(adWhirlLayout, adWhirlLayoutParams);
        mAd.invalidate();
	}
	
	@Override
	protected void onStart() {
		mAd.setVisibility(View.VISIBLE);
		mAd.invalidate();
		// Builds a new counting system from the saved preference before the initial count is read
		// from it.
		getAndSetPrefs();
		mRunCount = mCountingSys.getInitialValue();
		mNumAttempts = 0;
		// Reading the target time here rather than in onCreate lets a reset from onRestart-less
		// paths reuse it; the interval divides by (52 - removed), so with 0 to 4 removed the
		// divisor stays between 48 and 52.
		mSuccessful = false;
		// Must run before initTimeAttack, whose per-card interval depends on mNumCardsRemoved.
		removeRandomCards();
		
		if (mGameMode == CountingLoader.MODE_TIME_ATK) {
			mTargetTime = this.getIntent().getExtras().getInt(CountingLoader.KEY_TIME_TARGET);
			initTimeAttack(mTargetTime);
		} else {
			// Regular mode needs mRecentTimes loaded before showRegularResults reads it.
			readRecentTimes();
		}
		
        mState = STATE_READY;
        FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		super.onStart();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.counting_menu, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Toast toast;
		
		switch (item.getItemId()) {
		case R.id.hint:
			// In time attack the hint is fixed text; in regular mode it reveals the running count.
			if (mGameMode == CountingLoader.MODE_TIME_ATK) {
				String hint = this.getResources().getString(R.string.count_time_atk_hint);
				toast = Toast.makeText(this, hint, Toast.LENGTH_SHORT);
				toast.show();
			} else {
				toast = Toast.makeText(this, "Count = " + mRunCount, Toast.LENGTH_SHORT);
				toast.show();
			}
			
			return true;
		case R.id.count_sys:
			toast = Toast.makeText(this, mCountingSys.toString(), Toast.LENGTH_SHORT);
			toast.show();
			
			return true;
		case R.id.restart:
			reset();
			return true;
		case R.id.counting_options:
			Intent i = new Intent(this, Preferences.class);
			startActivity(i);
			return true;
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Each press deals one card. When cardsLeft equals mNumCardsRemoved the held-back cards
		// stay undealt and the press stops the timer and asks for the count; with 3 removed, 49
		// presses deal and the 50th opens the check.
		if (mGameMode == CountingLoader.MODE_REG) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				if ((mDeck.cardsLeft() == mNumCardsRemoved) && !mDone) {
					mTimer.end();
					showDialog(DIALOG_COUNT_CHECK);
				} else if (!mDone) {
					mAd.setVisibility(View.INVISIBLE);
					mAd.invalidate();
					mToast.cancel();
					mState = STATE_DEALING;
					dealCard();
					// Started only on the first deal, so the time runs from the first card to the
					// press that ends dealing.
					if (!mTimer.getTimerStarted()) {
						mTimer.start();
					}
				}
			}
		} else if (mGameMode == CountingLoader.MODE_TIME_ATK) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				// The first press starts the TargetTimer, which deals from then on; after it
				// finishes, a press reopens the check.
				if (mState == STATE_READY) {
					mAd.setVisibility(View.INVISIBLE);
					mAd.invalidate();
					mToast.cancel();
					mState = STATE_DEALING;
					mTargetTimer.start();
					
				} else if (mDone && mState == STATE_DEALING) {
					showDialog(DIALOG_COUNT_CHECK);
				}
			}
		}
		
		return super.onTouchEvent(event);
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		// Coming back after this activity was stopped, for example from the options screen, closes
		// it instead of resuming a half-dealt round.
		finish();
	}
	
	@Override
	protected void onPause() {
		mToast.cancel();
		// Stops timing while hidden; in time attack, cancelling keeps ticks from dealing cards
		// off-screen.
		if (mGameMode == CountingLoader.MODE_REG) {
			mTimer.reset();
		} else if (mGameMode == CountingLoader.MODE_TIME_ATK) {
			mTargetTimer.cancel();
		}
		
		super.onPause();
	}
	
	@Override
	protected void onStop() {
		FlurryAgent.onEndSession(this);
		super.onStop();
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		
		switch (id) {
		case DIALOG_COUNT_CHECK:
			// Built only once, so each listener resets the title and text before dismissing to
			// leave the next round starting at the first attempt.
			dialog = new Dialog(this);
			dialog.setContentView(R.layout.dialog_checkcount);
			dialog.setTitle(this.getResources().getString(R.string.attempt1));
			Button submit =
				(Button) dialog.findViewById(R.id.button_count_check_submit);
			Button giveUp =
				(Button) dialog.findViewById(R.id.button_count_check_dismiss);
			final EditText submitted_val =
				(EditText) dialog.findViewById(R.id.count_check);
			final Dialog d = dialog;
			
			submit.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String tmp = submitted_val.getText().toString();
					// A lone minus sign also leaves -99, so both count as wrong unless the running
					// count is exactly -99.
					int guess = -99; // Negative magic number if string is
										// empty
					if (!tmp.equals("") && !tmp.equals("-"))
						guess = Integer.valueOf(tmp);
					
					if (guess == mRunCount) {
						mSuccessful = true;
						mNumAttempts = 0;
						d.setTitle(Counting.this.getResources().getString(R.string.attempt1));
						submitted_val.setText("");
						dismissDialog(DIALOG_COUNT_CHECK);
						finishCounting();
					} else {
						// First wrong guess moves the title to attempt2, the second to attempt3,
						// and the third ends the round as failed.
						switch (mNumAttempts) {
						case 0:
							mNumAttempts++;
							d.setTitle(Counting.this.getResources().getString(R.string.attempt2));
							submitted_val.setText("");
							break;
						case 1:
							mNumAttempts++;
							d.setTitle(Counting.this.getResources().getString(R.string.attempt3));
							submitted_val.setText("");
							break;
						default:
							d.setTitle(Counting.this.getResources().getString(R.string.attempt1));
							submitted_val.setText("");
							mSuccessful = false;
							mNumAttempts = 0;
							dismissDialog(DIALOG_COUNT_CHECK);
							finishCounting();
						}
					}
				}
			});
			
			// Ends the round as failed without checking any guess.
			giveUp.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mSuccessful = false;
					mNumAttempts = 0;
					d.setTitle(Counting.this.getResources().getString(R.string.attempt1));
					submitted_val.setText("");
					dismissDialog(DIALOG_COUNT_CHECK);
					finishCounting();	
				}
			});
			
			break;
		default:
			dialog = super.onCreateDialog(id);
		}
		
		return dialog;
	}
	
	/**
	 * Indexed as [value][suit] with values 1 to 13 and suit columns 0 to 3; row 0 stays 0, so
	 * displayCard needs a value of at least 1.
	 */
	private void initCardTable() {
		cardTable = new int[14][4];
		                                       
		cardTable[1][0] = R.drawable.full_as;     
		cardTable[2][0] = R.drawable.full_2s;     
		cardTable[3][0] = R.drawable.full_3s;     
		cardTable[4][0] = R.drawable.full_4s;     
		cardTable[5][0] = R.drawable.full_5s;     
		cardTable[6][0] = R.drawable.full_6s;     
		cardTable[7][0] = R.drawable.full_7s;     
		cardTable[8][0] = R.drawable.full_8s;     
		cardTable[9][0] = R.drawable.full_9s;     
		cardTable[10][0] = R.drawable.full_ts;    
		cardTable[11][0] = R.drawable.full_js;    
		cardTable[12][0] = R.drawable.full_qs;    
		cardTable[13][0] = R.drawable.full_ks;    
		                                      
		cardTable[1][1] = R.drawable.full_ah;     
		cardTable[2][1] = R.drawable.full_2h;     
		cardTable[3][1] = R.drawable.full_3h;     
		cardTable[4][1] = R.drawable.full_4h;     
		cardTable[5][1] = R.drawable.full_5h;     
		cardTable[6][1] = R.drawable.full_6h;     
		cardTable[7][1] = R.drawable.full_7h;     
		cardTable[8][1] = R.drawable.full_8h;     
		cardTable[9][1] = R.drawable.full_9h;     
		cardTable[10][1] = R.drawable.full_th;    
		cardTable[11][1] = R.drawable.full_jh;    
		cardTable[12][1] = R.drawable.full_qh;    
		cardTable[13][1] = R.drawable.full_kh;    
		                                      
		cardTable[1][2] = R.drawable.full_ad;     
		cardTable[2][2] = R.drawable.full_2d;     
		cardTable[3][2] = R.drawable.full_3d;     
		cardTable[4][2] = R.drawable.full_4d;     
		cardTable[5][2] = R.drawable.full_5d;     
		cardTable[6][2] = R.drawable.full_6d;     
		cardTable[7][2] = R.drawable.full_7d;     
		cardTable[8][2] = R.drawable.full_8d;     
		cardTable[9][2] = R.drawable.full_9d;     
		cardTable[10][2] = R.drawable.full_td;    
		cardTable[11][2] = R.drawable.full_jd;    
		cardTable[12][2] = R.drawable.full_qd;    
		cardTable[13][2] = R.drawable.full_kd;    
		                                      
		cardTable[1][3] = R.drawable.full_ac;     
		cardTable[2][3] = R.drawable.full_2c;     
		cardTable[3][3] = R.drawable.full_3c;     
		cardTable[4][3] = R.drawable.full_4c;     
		cardTable[5][3] = R.drawable.full_5c;     
		cardTable[6][3] = R.drawable.full_6c;     
		cardTable[7][3] = R.drawable.full_7c;     
		cardTable[8][3] = R.drawable.full_8c;     
		cardTable[9][3] = R.drawable.full_9c;     
		cardTable[10][3] = R.drawable.full_tc;    
		cardTable[11][3] = R.drawable.full_jc;    
		cardTable[12][3] = R.drawable.full_qc;    
		cardTable[13][3] = R.drawable.full_kc;
	}
	
	private void initTimeAttack(int targetTime) {
		// Multiplied in int before widening; the loader's 10 to 120 seconds give 10000 to 120000
		// ms, well within range.
		long timeInMs = targetTime * 1000;
		// The timer ticks at 0, one interval, two, ... while time is left, so the target time over
		// the cards to deal, rounded up, gives one tick per card; for 60 s with 2 removed, 60000 /
		// 50 is 1200 ms per card.
		long interval = (timeInMs + 51 - mNumCardsRemoved) / (52 - mNumCardsRemoved);
		
		// A new timer each call, since reset cancels the previous one.
		mTargetTimer = new TargetTimer(timeInMs, interval);

		// Saving the target lets CountingLoader preselect it the next time its dialog is built.
		setDefaultTargetTimePref(targetTime);
	}
	
	/**
	 * Shared by taps in regular mode and by timer ticks in time attack; the running count grows by
	 * the count value of each dealt card.
	 */
	private void dealCard() {
		mCard = mDeck.dealCard();
		mRunCount += mCountingSys.getCardCountValue(mCard.getValue());
		displayCard(mCard.getValue(), mCard.getSuit());
	}
	
	private void finishCounting() {
		if (mGameMode == CountingLoader.MODE_TIME_ATK) {
			showTimeAtkResults();
		} else {
			showRegularResults();
		}
		
		mRestartBtn.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Success only swaps the background; failure also shows the correct running count.
	 */
	private void showTimeAtkResults() {
		mAd.setVisibility(View.VISIBLE);
		mAd.invalidate();
		mState = STATE_RESULTS;
		mDone = true;
		
		if (mSuccessful) {
			mFrame.setBackgroundResource(R.drawable.background_counting_time_atk_success);
		} else {
			mResultTime.setText("The Correct Count = " + mRunCount);
			mResultTime.setVisibility(View.VISIBLE);
			mSpacer.setVisibility(View.VISIBLE);
			mFrame.setBackgroundResource(R.drawable.background_counting_time_atk_failed);
		}
	}
	
	private void showRegularResults() {
		mAd.setVisibility(View.VISIBLE);
		mAd.invalidate();
		mState = STATE_RESULTS;
		NumberFormat nf = NumberFormat.getInstance();
		nf.setMinimumFractionDigits(2);
		nf.setMaximumFractionDigits(2);
		mDone = true;
		mFrame.setBackgroundResource(R.drawable.background_counting_times);
		
		// Built from the times before this round's time is inserted, and only the first
		// MAX_RECENT_TIMES entries are listed.
		String recentTimes = new String("1: " + nf.format(mRecentTimes[0]));
		
		for (int i = 1; i < mRecentTimes.length; i++) {
			if (i < MAX_RECENT_TIMES) {
				recentTimes = recentTimes.concat("\n" + (i + 1) + ": " + nf.format(mRecentTimes[i]));
			}
		}
		
		mRecentTimesHeader.setVisibility(View.VISIBLE);
		mRecentTimesTxtView.setText(recentTimes);
		mRecentTimesTxtView.setVisibility(View.VISIBLE);
		
		if (mSuccessful) {
			mResultTime.setText("New Time: " + mTimer.getElapsedTime());
			// Shifts every entry one slot later, dropping the last; [5.10, 6.20, …] becomes [new,
			// 5.10, 6.20, …] and the file is rewritten.
			System.arraycopy(mRecentTimes, 0, mRecentTimes, 1, mRecentTimes.length - 1);
			mRecentTimes[0] = mTimer.getElapsedTime();
			writeRecentTimes();
		} else {
			// Failed rounds show the count and record no time.
			mResultTime.setText("The Correct Count = " + mRunCount);
		}
		
		mResultTime.setVisibility(View.VISIBLE);
		mSpacer.setVisibility(View.VISIBLE);
	}
	
	private void getAndSetPrefs() {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		mCountingSys = new CountingSystem();
		// The preference is stored as a string with default "0"; a non-numeric value makes
		// Integer.valueOf throw NumberFormatException.
		String countSys = prefs.getString("count_sys_pref", "0");
			mCountingSys.set(Integer.valueOf(countSys), 1);
	}
	
	private void setDefaultTargetTimePref(int time) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("default_target_time", time);
		editor.commit();
	}
	
	/**
	 * In time attack the timer is cancelled here and rebuilt below with the same target and the
	 * new number of removed cards.
	 */
	private void reset() {		
		// The recent times are reloaded only after a finished regular round, since
		// showRegularResults may have rewritten them. The timer is reset even mid-round, so an
		// abandoned deal's time is not carried into the next round.
		if (mGameMode == CountingLoader.MODE_REG) {
			if (mDone)
				readRecentTimes();
			mTimer.reset();
		} else if (mGameMode == CountingLoader.MODE_TIME_ATK) {
			mTargetTimer.cancel();
		}
		
		mResultTime.setVisibility(View.INVISIBLE);
		mSpacer.setVisibility(View.INVISIBLE);
		mRecentTimesHeader.setVisibility(View.INVISIBLE);
		mRecentTimesTxtView.setVisibility(View.INVISIBLE);
		mAd.setVisibility(View.VISIBLE);
		mAd.invalidate();
		mRestartBtn.setVisibility(View.INVISIBLE);
		
		mDeck.shuffle();
		// Runs before initTimeAttack so the new interval uses this round's removed count.
		removeRandomCards();
		mRunCount = mCountingSys.getInitialValue();
		mFrame.setBackgroundResource(R.drawable.tap_to_begin);
		
		if (mGameMode == CountingLoader.MODE_TIME_ATK) {
			initTimeAttack(mTargetTime);
		}
		
		mDone = false;
		mNumAttempts = 0;
		mSuccessful = false;
		mState = STATE_READY;
	}
	
	private void displayCard(int value, int suit) {
		int card = cardTable[value][suit];
		mFrame.setBackgroundResource(card);
	}
	
		
	/**
	 * Picks at random how many cards (0 to 4) stay undealt and shows the notice
	 */
	private void removeRandomCards() {
		// Random.nextInt(5) yields 0 to 4 inclusive.
		mNumCardsRemoved = new Random().nextInt(5);
		// Replacing mToast lets the first deal's cancel call hide this notice.
		mToast = Toast.makeText(this, this.getResources().getString(R.string.count_notice), Toast.LENGTH_LONG);
		mToast.show();
	}
	
	/**
	 * Reads the previous 7 recorded times from a file
	 * formatted like this: "1.01; 2.02; 3.03; 4.04; 5.05; 6.06; 7.07; "
	 * also: "x.yz; " is a token separated by semicolon and white space
	 */
	private void readRecentTimes() {
		int i;

		// If mCountTimes doesn't exist, create it Ex: "0.00; 0.00; 0.00; 0.00; 0.00; 0.00; 0.00; "
		if (!mCountTimes.exists()) {
			try {
		    	// Overwrites rather than appends, writing seven zero entries.
		    	FileOutputStream fOut = new FileOutputStream(mCountTimes, false);
		    	OutputStreamWriter osw = new OutputStreamWriter(fOut);
		    	BufferedWriter writer = new BufferedWriter(osw);
		    	
		    	for (i = 0; i < MAX_RECENT_TIMES; i++) {
		    		writer.write("0.00; ");
		    	}
		    	
		    	writer.flush();
		    	writer.close();
		    }
		    catch (FileNotFoundException e) {
		    }
		    catch (IOException e) {
		    }
		}
		
		// Fallback when reading fails: this one entry plus six added in the catch give seven.
		String fileContents = "0.00; ";
		try {
			BufferedReader buf = new BufferedReader(new FileReader(mCountTimes));
		    // Only the first line is read; every entry is written on one line.
		    fileContents = buf.readLine();
		    buf.close();
		}
		catch (FileNotFoundException e) {
			for (i = 0; i < MAX_RECENT_TIMES - 1; i++) {
				fileContents += "0.00; ";				
			}
		}
		catch (IOException e) {
		    for (i = 0; i < MAX_RECENT_TIMES - 1; i++) {
				fileContents += "0.00; ";				
			}
		}
		
		// Both ';' and ' ' are delimiters, so "1.01; 2.02; " gives tokens "1.01" and "2.02"; a
		// file with fewer entries gives a shorter array.
		StringTokenizer tokens = new StringTokenizer(fileContents, "; ");
		mRecentTimes = new double[tokens.countTokens()];
		
		for (i = 0; i < mRecentTimes.length; i++) {
			// A token that is not a number makes Double.valueOf throw NumberFormatException.
			mRecentTimes[i] = Double.valueOf(tokens.nextToken());
		}
	}
	
	private void writeRecentTimes() {
		try {
	    	FileOutputStream fOut = new FileOutputStream(mCountTimes, false);
	    	OutputStreamWriter osw = new OutputStreamWriter(fOut);
	    	BufferedWriter writer = new BufferedWriter(osw);
	    	
	    	// Always writes exactly seven entries: short arrays are padded with zeros and entries
	    	// past seven are dropped.
	    	for (int i = 0; i < MAX_RECENT_TIMES; i++) {
	    		
	    		if (i >= mRecentTimes.length) {
	    			writer.write("0.00; ");
	    		} else {
	    			writer.write(Double.toString(mRecentTimes[i]) + "; ");
	    		}
	    	}
	    	
	    	writer.flush();
	    	writer.close();
	    }
	    catch (FileNotFoundException e) {
	    }
	    catch (IOException e) {
	    }
	}
	
	/**
	 * Count-down timer for time attack: deals a card on each tick and on finish ends dealing and
	 * opens the count check.
	 */
	private class TargetTimer extends CountDownTimer {
		
		public TargetTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}
		
		@Override
		public void onFinish() {
			// Set before the dialog opens, so a press during DEALING state can reopen the check.
			mDone = true;
			showDialog(DIALOG_COUNT_CHECK);
		}
		
		// Deals one card on each tick
		@Override
		public void onTick(long millisUntilFinished) {
			dealCard();
		}
		
	}
}
