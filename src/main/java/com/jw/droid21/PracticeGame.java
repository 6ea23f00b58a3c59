/*
 * Runs the blackjack practice screen: it wires the deal and play buttons, tap and swipe gestures,
 * and the change-bet and basic strategy dialogs to a BlackjackThread taken from the BlackjackView.
 * The thread reports back through six Handlers set in onStart, which show or hide the button
 * panels, enable double and split, and show advice toasts. The lifetime winnings total is read
 * from a one-line file in onStart and written back in onPause. The game rules read from
 * preferences in onStart feed both the thread settings and the strategy table the dialog draws.
 */
package com.jw.droid21;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.adwhirl.AdWhirlLayout;
import com.adwhirl.AdWhirlTargeting;
import com.selvitix.advbj.R;
import com.flurry.android.FlurryAgent;
import com.jw.droid21.BlackjackView.BlackjackThread;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class PracticeGame extends Activity {
	
	/* Static Variables */
	private static final float GESTURE_THRESHOLD_PX = 30.0f;
	/**
	 * Both gesture thresholds are in density-independent units and are multiplied by the display
	 * density in onCreate. Movement under the smaller one counts as a tap, and a horizontal swipe
	 * of at least the larger one counts as stand.
	 */
	private static final float GESTURE_STAND_THRESHOLD_PX = 80.0f;
	
	private static final String TAG = "Practice Game";
	/**
	 * DEBUG is computed once, when the class loads, so assigning LOGLEVEL later does not change
	 * DEBUG.
	 */
	public static int LOGLEVEL = 0;
	public static boolean DEBUG = LOGLEVEL > 0;
	
	/**
	 * These two ids are passed to showDialog and dismissDialog and are matched in onCreateDialog
	 * and onPrepareDialog.
	 */
	private static final int DIALOG_CHANGEBET_ID = 0;
	private static final int DIALOG_BASICSTRAT_ID = 1;
	/**
	 * Upper limit for a bet, used both by the chip buttons (which clamp to it) and by the OK
	 * button (which rejects anything above it).
	 */
	private static final int MAXBET = 1000;
	/**
	 * Rows and dealer columns of the strategy table. NUM_ROWS equals the length of ROW_HEADER_IDS,
	 * which lists 17 hard totals, then 9 soft hands, then 10 pairs. generateTable walks the rows
	 * in that same order.
	 */
	private static final int NUM_ROWS = 36;
	private static final int NUM_COLS = 10;
	/**
	 * Row header images indexed by row number r in generateTable, so their order must match the
	 * hard, then soft, then pair row order.
	 */
	private static final int[] ROW_HEADER_IDS = { // rows 36
		R.drawable.help_bs_5,
		R.drawable.help_bs_6,
		R.drawable.help_bs_7,
		R.drawable.help_bs_8,
		R.drawable.help_bs_9,
		R.drawable.help_bs_10,
		R.drawable.help_bs_11,
		R.drawable.help_bs_12,
		R.drawable.help_bs_13,
		R.drawable.help_bs_14,
		R.drawable.help_bs_15,
		R.drawable.help_bs_16,
		R.drawable.help_bs_17,
		R.drawable.help_bs_18,
		R.drawable.help_bs_19,
		R.drawable.help_bs_20,
		R.drawable.help_bs_21,
		R.drawable.help_bs_a2,
		R.drawable.help_bs_a3,
		R.drawable.help_bs_a4,
		R.drawable.help_bs_a5,
		R.drawable.help_bs_a6,
		R.drawable.help_bs_a7,
		R.drawable.help_bs_a8,
		R.drawable.help_bs_a9,
		R.drawable.help_bs_a10,
		R.drawable.help_bs_22,
		R.drawable.help_bs_33,
		R.drawable.help_bs_44,
		R.drawable.help_bs_55,
		R.drawable.help_bs_66,
		R.drawable.help_bs_77,
		R.drawable.help_bs_88,
		R.drawable.help_bs_99,
		R.drawable.help_bs_1010,
		R.drawable.help_bs_aa
	};
	
	/* XML Views */
	private LinearLayout mDealPanel;
	/**
	 * Panel holding the hit, stand, double and split buttons. Its visibility is driven by the
	 * thread's second handler.
	 */
	private LinearLayout mHSDSPanel;
	private LinearLayout mSurrPanel;
	private LinearLayout mAd;
	private Button mDeal;
	private Button mChangeBet;
	private Button mHit;
	private Button mStand;
	private Button mDouble;
	private Button mSplit;
	private Button mSurr;
	
	/* Overall Winnings File */
	private File mWinningsFile;
	
	/* Other forming objects */
	private Toast mToast;
	
	/* Views */
	private BlackjackView mBlackjackView;
	/**
	 * Re-read in onRestart after the view restarts, so every call in this class reaches whichever
	 * thread getThread last returned.
	 */
	private BlackjackThread mBlackjackThread;
	
	/* Preferences */
	private int mNumDecks;
	/**
	 * Rule codes parsed from string preferences in getAndSetPrefs. setTableDesc maps each code to
	 * a text fragment, and BasicStratTable receives all of them.
	 */
	private int mWhichSurrender;
	private int mWhichPeek;
	private int mWhichDouble;
	private int mHs17;
	private boolean mDas;
	private boolean mEnableGestures;
	
	/* Basic Strategy Tables allocation slots */
	private int[][] mHardTable;
	/**
	 * The three strategy tables are refilled every time the strategy dialog is prepared, and they
	 * must be set before generateTable reads them.
	 */
	private int[][] mSoftTable;
	private int[][] mPairTable;
	
	/**
	 * Activity context kept for the advice handler, which builds its toast from inside an
	 * anonymous Handler.
	 */
	private Context mContext;
	
	/**
	 * Position of the last accepted ACTION_DOWN. onTouchEvent compares it with the ACTION_UP
	 * position to tell a tap from a swipe.
	 */
	private float mDownX;
	private float mDownY;
	
	/**
	 * Pixel thresholds after density scaling. For example, at density 1.5 they are 45 px and 120
	 * px.
	 */
	private float mGestureThreshold;
	private float mGestureStandThreshold;

	/**
	 * Inflates the layout, looks up the views and the game thread, attaches button listeners,
	 * scales the gesture thresholds and adds the ad view. The handlers and preferences are left to
	 * onStart.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.practicegame);
		
		// Get handle to file where overall winnings is kept
		mWinningsFile = new File(this.getFilesDir() +
					this.getResources().getString(R.string.file_overallwinnings));
		// The thread is owned by the custom view, so it is fetched from the view rather than
		// created here.
		mBlackjackView = (BlackjackView) findViewById(R.id.practice);
		mBlackjackThread = mBlackjackView.getThread();
		
		mDealPanel	= (LinearLayout) findViewById(R.id.deal_panel);
		mHSDSPanel	= (LinearLayout) findViewById(R.id.hsds_panel);  
		mSurrPanel	= (LinearLayout) findViewById(R.id.surr_panel);
		              
		mDeal = (Button) findViewById(R.id.deal);
		mChangeBet = (Button) findViewById(R.id.change_bet);
		mHit = (Button) findViewById(R.id.hit);
		mStand = (Button) findViewById(R.id.stand);
		mDouble = (Button) findViewById(R.id.doubleDown);
		mSplit = (Button) findViewById(R.id.split);
		mSurr = (Button) findViewById(R.id.surr_btn);

		// Must run after all button fields are assigned, because the listeners it sets refer to
		// those fields.
		setupButtons();
		
		// Converts the threshold constants to pixels. For example, 30 at density 2.0 gives 60 px.
		final float scale = getResources().getDisplayMetrics().density;
		mGestureThreshold = GESTURE_THRESHOLD_PX * scale;
		mGestureStandThreshold = GESTURE_STAND_THRESHOLD_PX * scale;
		
		// Placeholder toast. The advice handler replaces mToast with a new one each time it shows
		// advice.
		mToast = new Toast(this);
		mContext = this;
		
		mAd = (LinearLayout) findViewById(R.id.pg_ad);
		// The ad layout is added to the pg_ad container. That container's height is later used in
		// onTouchEvent to shift the hand bounds.
		AdWhirlLayout adWhirlLayout = new AdWhirlLayout(this, "YOUR_ADWHIRL_SDK_KEY");
		AdWhirlTargeting.setGender(AdWhirlTargeting.Gender.MALE);
		AdWhirlTargeting.setTestMode(false);
		RelativeLayout.LayoutParams adWhirlLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        mAd.addView(adWhirlLayout, adWhirlLayoutParams);
        mAd.invalidate();
	}
	
	/**
	 * Runs on first launch and after each onRestart, so the handlers are attached to the current
	 * thread and the preferences are re-read every time the screen becomes visible again,
	 * including after returning from the Preferences screen.
	 */
	@Override
	protected void onStart() {
		
		// Must come before anything that could make the thread send UI messages. The handlers are
		// created here on the main thread, so their handleMessage calls run on the main thread.
		setHandlersForThread();
		
		// initialize the overall winnings to 0 if the file does not exist
		if (!mWinningsFile.exists()) {
			// Seeds a missing winnings file with "0.0", so the read below always finds a file
			// holding a number. Errors here are ignored.
			try {
				FileOutputStream fOut = new FileOutputStream(mWinningsFile, false);
				OutputStreamWriter osw = new OutputStreamWriter(fOut);
				BufferedWriter writer = new BufferedWriter(osw);
				writer.write("0.0");
				writer.flush();
				writer.close();
			} catch (FileNotFoundException e) {
			} catch (IOException e) {
			}
		}
		
		// try to read the overall winnings from the file
		try {
			// Only the first line of the file is read. For example, a file holding "12.5" sets the
			// overall total to 12.5.
			BufferedReader buf = new BufferedReader(new FileReader(mWinningsFile));
			String temp = buf.readLine();
			buf.close();
			// An empty file gives a null line, which is treated as zero winnings.
			if (temp == null) temp = "0.0";
			mBlackjackThread.setOverall(Double.valueOf(temp));
		} catch (IOException e) {
		}
		
		// Also resets the bet size to the saved default bet on every start.
		getAndSetPrefs();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		FlurryAgent.onEndSession(this);
		super.onStop();
	}
	
	/**
	 * The view's restart may hand out a different thread, so the reference is refreshed. The
	 * panels are reset to the between-hands layout, with only the deal panel visible. onStart
	 * follows and re-attaches the handlers to this thread.
	 */
	@Override
	protected void onRestart() {
		super.onRestart();
		mBlackjackView.restart();
		mBlackjackThread = mBlackjackView.getThread();
		mSurrPanel.setVisibility(View.INVISIBLE);
		mHSDSPanel.setVisibility(View.INVISIBLE);
		mDealPanel.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Saves the thread's overall winnings in the same format onStart reads, overwriting the file.
	 * For example, a total of -37.5 is stored as "-37.5".
	 */
	@Override
	protected void onPause() {
		
		try {
			FileOutputStream fOut = new FileOutputStream(mWinningsFile, false);
			OutputStreamWriter osw = new OutputStreamWriter(fOut);
			BufferedWriter writer = new BufferedWriter(osw);
			writer.write(Double.toString(mBlackjackThread.getOverall()));
			writer.flush();
			writer.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		super.onPause();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.practice_menu, menu);
	    return true;
	}
	
	/**
	 * Advice, running count, true count and decks-left requests are passed to the thread to
	 * display. The table and options items open the strategy dialog and the Preferences screen.
	 */
	@Override 
	public boolean onOptionsItemSelected(MenuItem item) {
		
		// Handle item selection
		switch (item.getItemId()) {
		
			case R.id.pg_advice:
				mBlackjackThread.showAdvice();
				return true;
				
			case R.id.pg_rc:
				mBlackjackThread.showRunCount();
				return true;
				
			case R.id.pg_tc:
				mBlackjackThread.showTrueCount();
				return true;
				
			case R.id.pg_numdecks:
				mBlackjackThread.showDecksLeft();
				return true;
				
			case R.id.pg_strategy_table:
				showDialog(DIALOG_BASICSTRAT_ID);
				return true;
				
			case R.id.pg_options:
				Intent i = new Intent(this, Preferences.class);
				startActivity(i);
				return true;
				
			default:
				return super.onOptionsItemSelected(item);
		}

	}
	
	/**
	 * Android calls this once per id for managed dialogs and reuses the dialog after that.
	 * Per-show content is therefore filled in onPrepareDialog, and only the layout and chip images
	 * are set here. Unknown ids return null.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
	    // Dialogs are built with the view's context.
	    Context context = mBlackjackView.getContext();
	    
	    // Both dialogs take the view's context as their context.
	    switch(id) {
	    case DIALOG_CHANGEBET_ID:
	    	dialog = new Dialog(context);
	    	dialog.setContentView(R.layout.dialog_changebet);
	    	dialog.setTitle(getResources().getString(R.string.new_bet_size));
	    	setChangeBetButtons(dialog);
	    	break;
	    case DIALOG_BASICSTRAT_ID:
	    	dialog = new Dialog(context);
	    	dialog.setContentView(R.layout.dialog_bs_table);
	    	dialog.setTitle(getResources().getString(R.string.title_basic_strategy_table));
	    	break;
	    default:
	    	dialog = null;
	    }
	    return dialog;
	}
	
	/**
	 * Runs before every show of a managed dialog, so the bet text is reset to the thread's current
	 * bet and the strategy table is rebuilt from the current rule preferences each time.
	 */
	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		switch(id) {
	    case DIALOG_CHANGEBET_ID:
	    	final TextView betText = (TextView) dialog.findViewById(R.id.changebet_bet_text);
	    	// Starts the chip total from the current bet, so chips add to it rather than starting
	    	// from zero.
	    	betText.setText(String.valueOf(mBlackjackThread.getBetSize()));
	    	
	    	Button ok = (Button) dialog.findViewById(R.id.changebet_ok);
	    	ok.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// The text is only ever set by this class to digit strings, so parseInt reads
					// the running chip total.
					int bet = Integer.parseInt((String) betText.getText());
					// Bets from 1 to MAXBET are accepted. A total of 0, for example after Clear,
					// keeps the dialog open and shows a warning toast instead.
					if (bet > 0 && bet <= MAXBET) {
						mBlackjackThread.setBetSize(bet);
						dismissDialog(DIALOG_CHANGEBET_ID);
					} else {
						Toast t = Toast.makeText(v.getContext(),
								v.getContext().getResources().getString(R.string.warn_bet_size),
								Toast.LENGTH_SHORT);
						t.show();
					}
				}
	    	});    	
	    	Button cancel = (Button) dialog.findViewById(R.id.changebet_cancel);
	    	cancel.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					dismissDialog(DIALOG_CHANGEBET_ID);
				}
	    	});
	    	
	    	break;
	    case DIALOG_BASICSTRAT_ID:
	    	// The table depends on every rule preference, so it is built fresh from the values
	    	// read in getAndSetPrefs.
	    	BasicStratTable table = new BasicStratTable(mNumDecks, mHs17, mWhichDouble, mDas, mWhichSurrender, mWhichPeek);
	    	mHardTable = table.getHardTable();
	    	mSoftTable = table.getSoftTable();
	    	mPairTable = table.getPairTable();
	    	
    		TextView tableDesc = (TextView) dialog.findViewById(R.id.dialog_bs_table_desc);
    		TableLayout bsTable = (TableLayout) dialog.findViewById(R.id.dialog_bs_table);
    		// Clears the rows from the previous show. Without this, each opening would append
    		// another full set of rows.
    		bsTable.removeAllViews();
    		setTableDesc(tableDesc);
    		generateTable(bsTable);
    		
    		Button bs_ok = (Button) dialog.findViewById(R.id.button_dialog_basic_strat_ok);
    		bs_ok.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					dismissDialog(DIALOG_BASICSTRAT_ID);
				}
    		});
    		
	    	break;
	    }
	}
	
	/**
	 * Called once from onCreateDialog. It scales the four chip images and makes each chip add its
	 * value to the bet text, capped at MAXBET, while Clear sets the bet text to 0.
	 */
	private void setChangeBetButtons(Dialog d) {

    	final float scale = getResources().getDisplayMetrics().density;
		// Chips are drawn at 48 units scaled by density. For example, density 1.5 gives a 72 by 72
		// pixel bitmap.
		int imgWidth = (int) (48 * scale);
    	
    	BitmapDrawable chipImage = (BitmapDrawable) getResources().getDrawable(R.drawable.pokerchip_1);
    	Bitmap chipScaled = chipImage.getBitmap();
    	chipScaled = Bitmap.createScaledBitmap(chipScaled, imgWidth, imgWidth, true);
    	ImageButton chip_1 = (ImageButton) d.findViewById(R.id.chip_1);
    	chip_1.setImageBitmap(chipScaled);
    	
		chipImage = (BitmapDrawable) getResources().getDrawable(R.drawable.pokerchip_5);
		chipScaled = Bitmap.createScaledBitmap(chipImage.getBitmap(), imgWidth, imgWidth, true);
		ImageButton chip_5 = (ImageButton) d.findViewById(R.id.chip_5);
		chip_5.setImageBitmap(chipScaled);

		chipImage = (BitmapDrawable) getResources().getDrawable(R.drawable.pokerchip_25);
		chipScaled = Bitmap.createScaledBitmap(chipImage.getBitmap(), imgWidth, imgWidth, true);
		ImageButton chip_25 = (ImageButton) d.findViewById(R.id.chip_25);
		chip_25.setImageBitmap(chipScaled);

		chipImage = (BitmapDrawable) getResources().getDrawable(R.drawable.pokerchip_100);
		chipScaled = Bitmap.createScaledBitmap(chipImage.getBitmap(), imgWidth, imgWidth, true);
		ImageButton chip_100 = (ImageButton) d.findViewById(R.id.chip_100);
		chip_100.setImageBitmap(chipScaled);
	 		
	 	// Shared by all chip listeners and the Clear button. This is the same view onPrepareDialog
	 	// fills and the OK button reads.
	 	final TextView betTextView = (TextView) d.findViewById(R.id.changebet_bet_text);
	 	
	 	Button clearBet = (Button) d.findViewById(R.id.changebet_clearbet);
	 	clearBet.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				betTextView.setText("0");
			}
	 	});
	 	
	 	// each chip adds its value to the bet shown in betTextView
	 	chip_1.setOnClickListener(new OnClickListener() {
	 		public void onClick(View v) {
	 			int currentBet = Integer.parseInt((String) betTextView.getText());
	 			// Clamps rather than rejects. For example, 999 plus 1 gives 1000, and 1000 plus 1
	 			// stays 1000. The same applies to the larger chips, where 990 plus 25 gives 1000.
	 			if (currentBet + 1 > MAXBET) { // - cannot exceed maximum bet size
	 				currentBet = MAXBET;
	 			} else {
	 				currentBet += 1;
	 			}
	 			betTextView.setText(String.valueOf(currentBet));
	 		}
	 	});
	 	
	 	chip_5.setOnClickListener(new OnClickListener() {
	 		public void onClick(View v) {
	 			int currentBet = Integer.parseInt((String) betTextView.getText());
	 			if (currentBet + 5 > MAXBET) { // - cannot exceed maximum bet size
	 				currentBet = MAXBET;
	 			} else {
	 				currentBet += 5;
	 			}
	 			betTextView.setText(String.valueOf(currentBet));
	 		}
	 	});
	 	
	 	chip_25.setOnClickListener(new OnClickListener() {
	 		public void onClick(View v) {
	 			int currentBet = Integer.parseInt((String) betTextView.getText());
	 			if (currentBet + 25 > MAXBET) { // - cannot exceed maximum bet size
	 				currentBet = MAXBET;
	 			} else {
	 				currentBet += 25;
	 			}
	 			betTextView.setText(String.valueOf(currentBet));
	 		}
	 	});
	 	
	 	chip_100.setOnClickListener(new OnClickListener() {
	 		public void onClick(View v) {
	 			int currentBet = Integer.parseInt((String) betTextView.getText());
	 			if (currentBet + 100 > MAXBET) { // - cannot exceed maximum bet size
	 				currentBet = MAXBET;
	 			} else {
	 				currentBet += 100;
	 			}
	 			betTextView.setText(String.valueOf(currentBet));
	 		}
	 	});
	}
	
	/**
	 * Turns touches into game actions when gestures are enabled. A short tap on the current hand
	 * hits, and a mostly horizontal swipe stands. Returns true only when an action was taken, and
	 * false otherwise, including when gestures are off.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
		if (mEnableGestures) {

			// Gestures only count while the thread is in STATE_IDLE and it is the player's turn. A
			// down event outside that state leaves mDownX/mDownY holding older values.
			if (mBlackjackThread.getStatus() == BlackjackThread.STATE_IDLE &&
					mBlackjackThread.isPlayersTurn() &&
					event.getAction() == MotionEvent.ACTION_DOWN) {

				mDownX = event.getX();
				mDownY = event.getY();

			} else if (mBlackjackThread.getStatus() == BlackjackThread.STATE_IDLE &&
					mBlackjackThread.isPlayersTurn() &&
					event.getAction() == MotionEvent.ACTION_UP) {
				
				// Release point in view coordinates. The tap branch below shifts it into the same
				// frame as the hand bounds.
				float upX = event.getX();
				float upY = event.getY();

				// if the movement is within the gesture threshold, treat it as a tap
				if (Math.abs(mDownX - upX) < mGestureThreshold &&
						Math.abs(mDownY - upY) < mGestureThreshold) {
					
					// only hit if the release point is in the current hand bounds
					Rect bounds = mBlackjackThread.getCurrentHandBounds();
					// adjust bounds coordinates due to ad view
					bounds.offset(0, mAd.getHeight());
					
					// adjust y coordinate due to status bar view (if exists)
					Rect rect = new Rect();
					// The top of the visible display frame is the status bar height, or 0 when
					// there is none, and it is subtracted from the release y.
					Window window = getWindow();
					window.getDecorView().getWindowVisibleDisplayFrame(rect);
					int statusBarHeight = rect.top;
					upY -= statusBarHeight;
					
					// A tap outside the current hand does nothing. For example, a tap 200 px to
					// the right of the hand bounds falls through to return false.
					if (bounds.contains((int)upX, (int)upY)) {
						mBlackjackThread.hit();
						return true;
					}

				} else if (Math.abs(mDownX - upX) >= mGestureStandThreshold &&
						Math.abs(mDownY - upY) < mGestureThreshold) {
					// Reached when the horizontal travel is at least the stand threshold and the
					// vertical travel stays under the tap threshold. Horizontal travel between the
					// two thresholds triggers nothing.
					mBlackjackThread.stand();
					return true;
				}
			}
		}
		
		// Touches that were not consumed above, including every ACTION_DOWN, return false.
		return false;
	}
	
	/**
	 * Passes six handlers to the thread, in order: deal panel visibility, play panel visibility,
	 * double enabled, split enabled, surrender panel visibility, and advice toast. The order must
	 * match what setHandlers expects.
	 */
	private void setHandlersForThread() {
		
		mBlackjackThread.setHandlers(
			new Handler() {
				public void handleMessage(Message m) {
					// "viz" carries a View visibility constant. A message without that key reads
					// as 0, which is View.VISIBLE.
					mDealPanel.setVisibility(m.getData().getInt("viz"));
				}
			},
			new Handler() {
				public void handleMessage(Message m) {
					mHSDSPanel.setVisibility(m.getData().getInt("viz"));
				}
			},
			new Handler() {
				public void handleMessage(Message m) {
					// The "enabled" flag sets the double button's state. A message without the
					// flag disables it.
					if (m.getData().getBoolean("enabled"))
						mDouble.setEnabled(true);
					else
						mDouble.setEnabled(false);
				}
			},
			new Handler() {
				public void handleMessage(Message m) {
					if (m.getData().getBoolean("enabled"))
						mSplit.setEnabled(true);
					else
						mSplit.setEnabled(false);
				}
			},
			new Handler() {
				public void handleMessage(Message m) {
					mSurrPanel.setVisibility(m.getData().getInt("viz"));
				}
			},
			new Handler() {
				public void handleMessage(Message m) {
					// The advice message carries the toast text, duration, gravity and x/y
					// offsets, so the thread controls where the advice appears.
					Bundle bundle = m.getData();
					int gravity = bundle.getInt("gravity");
					int offsetX = bundle.getInt("offsetX");
					int offsetY = bundle.getInt("offsetY");
					int length = bundle.getInt("length");
					
					// Replaces mToast with a new toast for each advice message.
					mToast = Toast.makeText(mContext, bundle.getString("advice"), length);
					mToast.setGravity(gravity, offsetX, offsetY);
					mToast.show();
				}
			}
		);
	}
		
	/**
	 * Every action button checks the thread state on each click, so clicks that arrive while the
	 * thread is not idle, or for hit, stand, double, split and surrender when it is not the
	 * player's turn, are ignored.
	 */
	private void setupButtons() {
		
		// set button handlers
		mSplit.setEnabled(false);
		
		mDeal.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Deal only acts when the thread is in STATE_IDLE. The action buttons below also
				// require that it is the player's turn.
				if (mBlackjackThread.getStatus() == BlackjackThread.STATE_IDLE) {
					mBlackjackThread.deal();
				}
			}   
		});
		
		mHit.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (mBlackjackThread.isPlayersTurn() && mBlackjackThread.getStatus() == BlackjackThread.STATE_IDLE) {
					// The hit button is made unclickable for the length of the hit call and
					// restored after it.
					mHit.setClickable(false);
					mBlackjackThread.hit();
					mHit.setClickable(true);
				}
			}
		});
		
		mStand.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (mBlackjackThread.isPlayersTurn() && mBlackjackThread.getStatus() == BlackjackThread.STATE_IDLE) {
					mBlackjackThread.stand();
				}
			}
		});
		
		mDouble.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (mBlackjackThread.isPlayersTurn() && mBlackjackThread.getStatus() == BlackjackThread.STATE_IDLE) {
					mBlackjackThread.doubleDown();
				}
			}   
		});
		
		mSplit.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (mBlackjackThread.isPlayersTurn() && mBlackjackThread.getStatus() == BlackjackThread.STATE_IDLE) {
					mBlackjackThread.split();
				}
			}
		});
		
		mSurr.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (mBlackjackThread.isPlayersTurn() && mBlackjackThread.getStatus() == BlackjackThread.STATE_IDLE) {
					mBlackjackThread.surrender();
				}
			}   
		});
		
		mChangeBet.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				showDialog(DIALOG_CHANGEBET_ID);
			}   
		});
		
	}
	
	/**
	 * Reads every game preference, shows a one-time welcome toast, stores the rule codes in fields
	 * for the strategy dialog, and pushes bet size, counting system and overlay options into the
	 * thread.
	 */
	private void getAndSetPrefs() {
		
		// get all preferences for game
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		// Configured below from the chosen count system index and the deck count, then handed to
		// the thread.
		CountingSystem c = new CountingSystem();

		// display a first time help toast if necessary
		boolean first = prefs.getBoolean("pg_first_time", true);
		// The flag is written as false right away, so the welcome toast appears only on the first
		// start.
		if (first) {
			Toast t = Toast.makeText(this,
					getResources().getString(R.string.first_time_msg), Toast.LENGTH_LONG);
			t.show();
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("pg_first_time", false);
			editor.commit();
		}
		
		// rule preferences are stored as strings
		mNumDecks	= Integer.valueOf(prefs.getString("numDecks", "1"));
		// List preferences are stored as strings and parsed here. A stored value that is not a
		// number would make Integer.valueOf throw.
		mHs17		= Integer.valueOf(prefs.getString("dealer_s17_pref", "1"));
		mWhichDouble= Integer.valueOf(prefs.getString("double_pref", "1"));
		mDas		= prefs.getBoolean("das_pref", true);
		mWhichSurrender = Integer.valueOf(prefs.getString("surrender_pref", "1"));
		mWhichPeek	= Integer.valueOf(prefs.getString("peek_pref", "1"));
		String countSys = prefs.getString("count_sys_pref", "0");
		
		// The deck count is passed along with the system index. For example, "0" with 6 decks
		// gives c.set(0, 6).
		c.set(Integer.valueOf(countSys), mNumDecks);
		
		// Unlike the rule preferences, the default bet is stored as an int, with 5 as the default.
		int minBet		 = prefs.getInt("default_bet", 5);
		boolean showRC 	 = prefs.getBoolean("run_count_pref", false);
		boolean showTC	 = prefs.getBoolean("true_count_pref", false);
		boolean showBSAction = prefs.getBoolean("basic_strat_pref", false);
		boolean showCorrectAction = prefs.getBoolean("pg_show_correct_action_pref", false);
		
		// Read on each start, so toggling gestures in Preferences takes effect on return.
		mEnableGestures  = prefs.getBoolean("gestures", false);
		
		// set the preferences in the thread
		mBlackjackThread.setBetSize(minBet);
		mBlackjackThread.setCountingSystem(c);
		mBlackjackThread.setOverlayRunningCount(showRC);
		mBlackjackThread.setOverlayTrueCount(showTC);
		mBlackjackThread.setOverlayBasicStratAction(showBSAction);
		mBlackjackThread.setShowCorrectAction(showCorrectAction);

	}
	
	/**
	 * Builds a slash-separated summary of the rules behind the strategy table. For example, 6
	 * decks with codes 1, 1, true, 0, 0 gives "6 decks/H17 text/9-10-11 text/DAS text/no-surrender
	 * text/peek text". Codes outside the listed cases add nothing for that rule.
	 */
	private void setTableDesc(TextView tableDesc) {
		String desc = new String();
		
		// num decks
		desc += mNumDecks + " " + getResources().getString(R.string.desc_decks) + "/";
		// hs17
		switch (mHs17) {
		case 0:
			desc += getResources().getString(R.string.desc_s17) + "/";
			break;
		case 1:
			desc += getResources().getString(R.string.desc_h17) + "/";
			break;
		}
		// double
		switch (mWhichDouble) {
		case 0:
			desc += getResources().getString(R.string.desc_double_any) + "/";
			break;
		case 1:
			desc += getResources().getString(R.string.desc_double_9_10_11) + "/";
			break;
		case 2:
			desc += getResources().getString(R.string.desc_double_10_11) + "/";
			break;
		}
		// das
		if (mDas) {
			// The peek fragment, added last, has no trailing slash, so every earlier fragment ends
			// with one.
			desc += getResources().getString(R.string.desc_das) + "/";
		} else if (!mDas) {
			desc += getResources().getString(R.string.desc_no_das) + "/";
		}
		// surrender
		switch (mWhichSurrender) {
		case 0:
			desc += getResources().getString(R.string.desc_surr_no) + "/";
			break;
		case 1:
			desc += getResources().getString(R.string.desc_surr_any) + "/";
			break;
		case 2:
			desc += getResources().getString(R.string.desc_surr_2_10) + "/";
			break;
		}
		// peek
		switch (mWhichPeek) {
		// Peek code 0 selects desc_peek and 1 selects desc_peek_no. These codes are the reverse of
		// the surrender and double codes, where 0 means "no" or "any".
		case 0:
			desc += getResources().getString(R.string.desc_peek);
			break;
		case 1:
			desc += getResources().getString(R.string.desc_peek_no);
			break;
		}

		// Set on each dialog preparation, so it always reflects the current preferences.
		tableDesc.setText(desc);
	}
	
	/**
	 * Fills the TableLayout with NUM_ROWS rows of 11 images each: a header image, then one action
	 * image for each of the 10 dealer columns. A legend image is added after the last row.
	 */
	private void generateTable(TableLayout table) {
		
		int correct_action;
		
		// Row r selects the hard, soft or pair table by cumulative length. For example, with hard,
		// soft and pair tables of 17, 9 and 10 rows, r = 20 reads soft row 3 and r = 30 reads pair
		// row 4.
		for (int r = 0; r < NUM_ROWS; r++) {
			
			// Row and cell views are created with the activity as context and are added to the
			// table at the end of each pass.
			TableRow row = new TableRow(this);
			
    		// fill each row: header column first, then one cell per dealer card
    		for (int c = 0; c <= NUM_COLS; c++) {
    			// The column loop uses <= so it runs NUM_COLS + 1 times: column 0 is the header
    			// and columns 1 to NUM_COLS read table column c - 1.
    			ImageView img = new ImageView(this);
    			img.setAdjustViewBounds(false);
    			
    			if (c == 0) { // row header
    				img.setImageResource(ROW_HEADER_IDS[r]);
    			} else {
        			if (r < mHardTable.length) { // hard hand
        				// Each table row must have at least NUM_COLS entries, or this read goes
        				// out of range.
        				correct_action = mHardTable[r][c - 1];
        			} else if (r >= mHardTable.length && r < (mHardTable.length + mSoftTable.length)) { // soft hand
        				correct_action = mSoftTable[r - mHardTable.length][c - 1];
        			} else if (r >= (mHardTable.length + mSoftTable.length) && r < (mHardTable.length + mSoftTable.length + mPairTable.length)) { // pair
        				correct_action = mPairTable[r - (mHardTable.length + mSoftTable.length)][c - 1];
        			} else { // beyond the tables
        				// Rows past all three tables use the fixed action value 8 in the switch
        				// below.
        				correct_action = 8;
        			}
        			// Maps each BasicStratTable action constant to its icon. Double and surrender
        			// each have separate icons for their fallback action.
        			switch (correct_action) {
        			case BasicStratTable.HIT:
        		    	img.setImageResource(R.drawable.help_bs_hit);
        		    	break;
        			case BasicStratTable.STAND:
        		    	img.setImageResource(R.drawable.help_bs_stand);
        		    	break;
        			case BasicStratTable.SPLIT:
        		    	img.setImageResource(R.drawable.help_bs_split);
        		    	break;
        			case BasicStratTable.DOUBLE_HIT:
        		    	img.setImageResource(R.drawable.help_bs_double);
        		    	break;
        			case BasicStratTable.DOUBLE_STAND:
        		    	img.setImageResource(R.drawable.help_bs_double_stand);
        		    	break;
        			case BasicStratTable.SURR_HIT:
        		    	img.setImageResource(R.drawable.help_bs_surr_hit);
        		    	break;
        			case BasicStratTable.SURR_STAND:
        		    	img.setImageResource(R.drawable.help_bs_surr_stand);
        		    	break;
        			case BasicStratTable.SURR_SPLIT:
        				img.setImageResource(R.drawable.help_bs_surr_split);
        				break;
        			default:
        				// Any action value that is not listed above shows the help_bs_top image.
        				img.setImageResource(R.drawable.help_bs_top);
        				break;
        			}
    			}
    			// add view to the row
    			row.addView(img);
    		}
    		// add row to table
    		table.addView(row);
    	}
		// add legend to table
		ImageView legend = new ImageView(this);
		// The legend is added straight to the TableLayout as its last child, after all NUM_ROWS
		// rows.
		legend.setImageResource(R.drawable.help_bs_legend);
		table.addView(legend);
	}
}
