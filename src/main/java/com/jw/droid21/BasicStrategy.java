/*
 * Runs a basic-strategy drill screen. It reads the hand selection from the launching intent and
 * passes it to the BasicStrategyView. Buttons and optional touch gestures drive that view's game
 * thread, and they act only while the thread is idle on the player's turn. The thread answers
 * through seven Handlers registered on each start; these toggle panels and buttons, show advice
 * toasts and open a detailed-advice dialog. When dealHand reports no more hands, the layout is
 * swapped for a score report whose restart button finishes the activity.
 */
package com.jw.droid21;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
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
import com.jw.droid21.BasicStrategyView.BasicStrategyThread;

public class BasicStrategy extends Activity {
	
private static final String TAG = "Basic Strategy";
	
	/**
	 * DEBUG is fixed from LOGLEVEL once, when the class is initialised, so assigning LOGLEVEL
	 * later leaves DEBUG unchanged.
	 */
	public static int LOGLEVEL = 0;
	public static boolean DEBUG = (LOGLEVEL > 0) ? true : false;
	
	/**
	 * Intent extra read in onCreate. The HANDS_* values below are its possible contents and are
	 * passed unchanged to BasicStrategyView.setHands; a Bundle without this key reads as 0, which
	 * equals HANDS_ALL.
	 */
	public static final String KEY_HANDS = "HANDS";
	public static final int HANDS_ALL    = 0;
	public static final int HANDS_HARD   = 1;
	public static final int HANDS_SOFT   = 2;
	public static final int HANDS_PAIRED = 3;
	public static final int HANDS_50     = 50;
	public static final int HANDS_150    = 150;
	
	
	private BasicStrategyView mBSView;
	/**
	 * Thread belonging to mBSView. It is fetched again after mBSView.restart() because the view
	 * may then hold a different thread, and every button, gesture and dialog talks to whichever
	 * thread is stored here.
	 */
	private BasicStrategyView.BasicStrategyThread mBSThread;
	
	/**
	 * These three panels are shown and hidden by messages from the thread, plus a reset to
	 * deal-only controls in onRestart.
	 */
	private LinearLayout mDealPanel;
	private LinearLayout mHSDSPanel;
	private LinearLayout mSurrPanel;
	
	private Button mDeal;
	private Button mHit;
	private Button mStand;
	private Button mDouble;
	private Button mSplit;
	private Button mSurr;
	
	private LinearLayout mAd;
	
	private Context mContext;
	
	private static final int DIALOG_PROGRESS = 0;
    private static final int DIALOG_DETAILED_ADVICE = 1;
	
    
    /**
     * Holds the latest advice toast so any action can cancel it; the advice handler replaces it
     * each time the thread sends advice.
     */
    private Toast mToast;
    
    // Variables for gesture detection
	private float mDownX;
	private float mDownY;
	/**
	 * Thresholds in physical pixels, scaled by screen density in onCreate. At density 1.5 a tap
	 * must move under 45 px on both axes, and a stand swipe needs at least 120 px horizontally.
	 */
	private float mGestureThreshold;
	private float mGestureStandThreshold;
	/**
	 * Loaded from the "gestures" preference on every start and false by default; while false,
	 * onTouchEvent ignores all touches.
	 */
	private boolean mEnableGestures;
	
	private static final float GESTURE_THRESHOLD_PX = 30.0f;
	private static final float GESTURE_STAND_THRESHOLD_PX = 80.0f;
	
	/**
	 * Drawable ids for the detailed-advice row. The thread's last handler sets them just before
	 * showing the dialog, and generateAdviceRow reads them.
	 */
	private int[] mAdviceRowImgIds;
	
	
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.basicstrategy);
        
        mBSView = (BasicStrategyView) findViewById(R.id.basic_strategy_view);
        mBSThread = mBSView.getThread();
        mDealPanel = (LinearLayout) findViewById(R.id.bs_deal_panel);
        mHSDSPanel = (LinearLayout) findViewById(R.id.bs_hsds_panel);
        mSurrPanel = (LinearLayout) findViewById(R.id.bs_surr_panel);
        
        mDeal = (Button) findViewById(R.id.bs_deal);
        mHit = (Button) findViewById(R.id.bs_hit);
    	mStand = (Button) findViewById(R.id.bs_stand);
    	mDouble = (Button) findViewById(R.id.bs_doubleDown);
    	mSplit = (Button) findViewById(R.id.bs_split);
    	mSurr = (Button) findViewById(R.id.bs_surr_btn);

    	setupButtons();
    	
    	mContext = this;
    	
    	// If the intent carries no extras, getExtras returns null and the next line throws.
    	Bundle extras = getIntent().getExtras();
    	int numHands = extras.getInt(KEY_HANDS);
    	mBSView.setHands(numHands);
    	
        mAd = (LinearLayout) findViewById(R.id.bs_ad);
        
	    // The ad layout goes into the bs_ad panel; onTouchEvent later uses that panel's height to
	    // shift the hand bounds.
	    AdWhirlLayout adWhirlLayout = new AdWhirlLayout(this, "YOUR_ADWHIRL_SDK_KEY");
	    AdWhirlTargeting.setGender(AdWhirlTargeting.Gender.MALE);
	    AdWhirlTargeting.setTestMode(false);
	    
	    RelativeLayout.LayoutParams adWhirlLayoutParams = new RelativeLayout.LayoutParams(
	        RelativeLayout.LayoutParams.FILL_PARENT,
	        RelativeLayout.LayoutParams.WRAP_CONTENT);
	  	        
	    mAd.addView(adWhirlLayout, adWhirlLayoutParams);
	  	mAd.invalidate();
	  	
	  	float scale = getResources().getDisplayMetrics().density;
	  	mGestureThreshold = GESTURE_THRESHOLD_PX * scale;
	  	mGestureStandThreshold = GESTURE_STAND_THRESHOLD_PX * scale;
	  	
	  	// A blank toast gives the cancel() calls in the listeners and in showReport an object
	  	// before any advice has been shown.
	  	mToast = new Toast(this);

    	
    }
    
    @Override
    protected void onRestart(){
    	super.onRestart();
    	// onRestart runs before onStart, so the thread fetched here gets its handlers and help
    	// level in the onStart that follows. The panels are reset to show only the deal controls.
    	mBSView.restart();
    	mBSThread = mBSView.getThread();
		mSurrPanel.setVisibility(View.INVISIBLE);
    	mHSDSPanel.setVisibility(View.INVISIBLE);
    	mDealPanel.setVisibility(View.VISIBLE);
    }
    
    protected void onStart(){
    	// Handlers and preferences are applied again on every start. This wires up a restarted
    	// thread and picks up changes made on the Preferences screen.
    	setHandlersForThread();
    	getAndSetPrefs();
    	FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
    	super.onStart();
    }
    
    protected void onStop(){
    	FlurryAgent.onEndSession(this);
    	super.onStop();
    }
    
    @Override
	public boolean onCreateOptionsMenu(Menu menu){
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.bs_menu, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		boolean handled = true;
		switch(item.getItemId()){
		case R.id.menu_bs_progress:
			showDialog(DIALOG_PROGRESS);
			break;
		case R.id.menu_bs_options:
			Intent i = new Intent(BasicStrategy.this, Preferences.class);
			startActivity(i);
			break;
		default:
			handled = super.onOptionsItemSelected(item);
			break;
		}
		return handled;
	}
	
	@Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch(id) {
        case DIALOG_PROGRESS: // show the progress table
        	// The progress dialog is built on the view's context.
        	Context context = mBSView.getContext();
            dialog = new Dialog(context);
        
            dialog.setContentView(R.layout.dialog_bs_progress);
            dialog.setTitle(getResources().getString(R.string.progress_title));
            break;
        case DIALOG_DETAILED_ADVICE:	// show a more detailed advice
        	// mContext is this activity; the advice images are added later, in onPrepareDialog.
        	dialog = new Dialog(mContext);
            dialog.setContentView(R.layout.dialog_detailedadvice);
            dialog.setTitle(R.string.title_detailed_advice);
            break;
        default:
            dialog = super.onCreateDialog(id);
            break;
        }
        
        return dialog;
    }
    
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
    	switch(id) {
        // The OK button and the back key remove the dialog instead of dismissing it, so
        // onCreateDialog and onPrepareDialog run fresh next time and the table is regenerated.
        case DIALOG_PROGRESS: // prepare and display the progress table
        	Button ok = (Button) dialog.findViewById( R.id.button_bs_progress_table_ok);
			ok.setOnClickListener( new View.OnClickListener() {
				public void onClick(View v) {
					BasicStrategy.this.removeDialog(DIALOG_PROGRESS);
				}
			});
			dialog.setOnCancelListener( new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface d) {
					BasicStrategy.this.removeDialog(DIALOG_PROGRESS);
				}
			});
        	TableLayout table = (TableLayout) dialog.findViewById(R.id.bs_progress_table);
        	// The thread writes its current tallies into the table. Because the dialog is removed
        	// on close, this fills a freshly inflated table each time.
        	mBSThread.generateProgressTable(table);
            break;
        case DIALOG_DETAILED_ADVICE:	// prepare the more detailed advice 
        	TableLayout adviceTable = (TableLayout) dialog.findViewById(R.id.table_detailed_advice);
        	// Relies on mAdviceRowImgIds having been set by the advice handler before it called
        	// showDialog.
        	generateAdviceRow(adviceTable);
        	
        	Button advice_ok = (Button) dialog.findViewById( R.id.button_detailed_advice_ok);
			advice_ok.setOnClickListener( new View.OnClickListener() {
				public void onClick(View v) {
					BasicStrategy.this.removeDialog(DIALOG_DETAILED_ADVICE);
				}
			});
			dialog.setOnCancelListener( new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface d) {
					BasicStrategy.this.removeDialog(DIALOG_DETAILED_ADVICE);
				}
			});
						
            break;
        default:
            super.onPrepareDialog(id, dialog);
        	break;
        }
    }
    
		
	@Override
	public boolean onTouchEvent(MotionEvent event){
		if(mEnableGestures){
			// Gestures are recorded only while the thread is in STATE_IDLE and it is the player's
			// turn; a down event outside that state leaves the previous mDownX/mDownY in place for
			// the next up event.
			if( (mBSThread.getStatus() == BasicStrategyThread.STATE_IDLE) && mBSThread.isPlayersTurn() && event.getAction() == MotionEvent.ACTION_DOWN){
				mDownX = event.getX();
				mDownY = event.getY();
			}else if( (mBSThread.getStatus() == BasicStrategyThread.STATE_IDLE) && mBSThread.isPlayersTurn() && event.getAction() == MotionEvent.ACTION_UP){
				float upX = event.getX();
				float upY = event.getY();
				
				// a tap on the current hand hits
				if( (Math.abs(mDownX - upX) < mGestureThreshold) && (Math.abs(mDownY - upY) < mGestureThreshold) ){
					Rect bounds = mBSThread.getCurrentHandBounds();
					// The hand bounds are moved down by the ad panel's height. The touch Y is
					// reduced by the status-bar height taken from the window's visible frame. Both
					// are then compared in one frame by the containment test.
					bounds.offset(0, mAd.getHeight());
					Rect rect = new Rect();
		        	Window window = getWindow();
		        	
		        	window.getDecorView().getWindowVisibleDisplayFrame(rect);
		        	
		        	int statusBarHeight = rect.top;
		        	upY = upY - statusBarHeight;
		        	if(bounds.contains((int) upX, (int) upY)){						
						mBSThread.hit();
						return true;
					}
				}
				// a horizontal swipe stands
				else if( (Math.abs(mDownX - upX) >= mGestureStandThreshold) && (Math.abs(mDownY - upY) < mGestureThreshold) ){
					mBSThread.stand();
					return true;
				}
			}
		}
		
		return false;
	}
	
	
	/**
	 * Replaces the whole content view with the report layout, so the game view and its buttons are
	 * no longer shown.
	 */
	private void showReport() {
		mToast.cancel();
		int correctHardCases,
		    correctSoftCases,
		    correctPairCases,
		    correctTotal,
		    totalCases,
		    totalHardCases,
		    totalSoftCases,
		    totalPairCases
		    ;
		
		double totalCases_pct, hardCases_pct, softCases_pct, pairCases_pct; // percentages for each
		
		setContentView(R.layout.basicstrategy_report);
		
		TableLayout t = (TableLayout) findViewById(R.id.bs_report_table);
		
		//show the progress table to the user
		
		mBSThread.generateProgressTable(t);
		
		correctHardCases = mBSThread.getCorrectHardCases();
		correctSoftCases = mBSThread.getCorrectSoftCases();
		correctPairCases = mBSThread.getCorrectPairCases();
		
		correctTotal = correctHardCases + correctSoftCases + correctPairCases;
		
		totalCases = mBSThread.getTotalCases();
		totalHardCases = mBSThread.getTotalHardCases();
		totalSoftCases = mBSThread.getTotalSoftCases();
		totalPairCases = mBSThread.getTotalPairCases();
		
		// Percentages keep one decimal by truncation. For example, 37 correct of 50 gives
		// 1000*37/50 = 740, shown as 74.0; 2 of 3 gives 666, shown as 66.6 rather than 66.7.
		int temp = (1000 * correctTotal)/totalCases;
		totalCases_pct = (double) temp / 10;
		
		temp = (1000 * correctHardCases)/totalHardCases;
		hardCases_pct = (double) temp / 10;
		
		temp = (1000 * correctSoftCases)/totalSoftCases;
		softCases_pct = (double) temp / 10;
		
		temp = (1000 * correctPairCases)/totalPairCases;
		pairCases_pct = (double) temp / 10;
		
		TextView score = (TextView) findViewById(R.id.bs_stats_score);
		TextView score_pct = (TextView) findViewById(R.id.bs_stats_score_pct);
		TextView hard = (TextView) findViewById(R.id.bs_stats_hard);
		TextView hard_pct = (TextView) findViewById(R.id.bs_stats_hard_pct);
		TextView soft = (TextView) findViewById(R.id.bs_stats_soft);
		TextView soft_pct = (TextView) findViewById(R.id.bs_stats_soft_pct);
		TextView pair = (TextView) findViewById(R.id.bs_stats_pair);
		TextView pair_pct = (TextView) findViewById(R.id.bs_stats_pair_pct);	
		TextView longest_streak = (TextView) findViewById(R.id.bs_stats_longest_streak);
		
		// Each label keeps its layout text and appends the tally, for example ": 37/50".
		score.setText(score.getText() + ": " + correctTotal + "/" + totalCases);
		hard.setText(hard.getText() + ": " + correctHardCases + "/" + totalHardCases);
		soft.setText(soft.getText() + ": " + correctSoftCases + "/" + totalSoftCases);
		pair.setText(pair.getText() + ": " + correctPairCases + "/" + totalPairCases);
		
		score_pct.setText(totalCases_pct + "%");
		hard_pct.setText(hardCases_pct + "%");
		soft_pct.setText(softCases_pct + "%");
		pair_pct.setText(pairCases_pct + "%");
		longest_streak.setText(longest_streak.getText() + " " + mBSThread.getLongestStreak() + "    " + mContext.getResources().getString(R.string.bs_win_pct) + " " + mBSView.getWinPct());
		
		Button restart = (Button) findViewById(R.id.bs_report_restart);
		
		// Listener for the restart button to close the score report
		restart.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				BasicStrategy.this.finish();
			}
		});
		
		FlurryAgent.onEvent("Basic Strategy: Show Report");
		
	}
	
	/**
	 * Adds the top image as its own child of the table, then one TableRow holding an image for
	 * each id in mAdviceRowImgIds, in array order.
	 */
	private void generateAdviceRow(TableLayout adviceRow){
		ImageView img = new ImageView(this);
		TableRow tr = new TableRow(this);
		img.setImageResource(R.drawable.help_bs_top);
		adviceRow.addView(img);
		
		for(int i = 0; i < mAdviceRowImgIds.length; i++){
			ImageView img1 = new ImageView(this);
			img1.setImageResource(mAdviceRowImgIds[i]);
			tr.addView(img1);
		}
		adviceRow.addView(tr);
	}
	
	/**
	 * The handlers are positional. setHandlers receives them in this order: deal panel,
	 * mHSDSPanel, double button, split button, surrender panel, advice toast, detailed advice.
	 * Each is created on the UI thread during onStart, so handleMessage runs there and can touch
	 * the views even when the game thread sends the message.
	 */
	private void setHandlersForThread(){
		mBSThread.setHandlers(
		new Handler(){
        	@Override
        	public void handleMessage(Message m){
        		// "viz" must hold a View visibility constant, since it is passed straight to
        		// setVisibility.
        		mDealPanel.setVisibility(m.getData().getInt("viz"));
        	}
		},
		new Handler(){
        	@Override
        	public void handleMessage(Message m){
        		mHSDSPanel.setVisibility(m.getData().getInt("viz"));
        	}
		},
		new Handler(){
        	@Override
        	public void handleMessage(Message m){
        		if(m.getData().getBoolean("enabled") == true){
        			mDouble.setEnabled(true);
        		}else{
        			mDouble.setEnabled(false);
        		}
        	}
		},
		new Handler(){
        	@Override
        	public void handleMessage(Message m){
        		if(m.getData().getBoolean("enabled") == true){
        			mSplit.setEnabled(true);
        		}else{
        			mSplit.setEnabled(false);
        		}
        	}
		},
		new Handler(){
        	@Override
        	public void handleMessage(Message m){
        		mSurrPanel.setVisibility(m.getData().getInt("viz"));
        	}
		},
        
        new Handler(){
        	@Override
        	public void handleMessage(Message m){
        		// The bundle supplies the advice text, a toast duration, and gravity with offsets
        		// for placement. The new toast replaces mToast so the next button press cancels
        		// it.
        		Bundle bundle = m.getData();
        		int gravity = bundle.getInt("gravity");
        		int offsetX = bundle.getInt("offsetX");
        		int offsetY = bundle.getInt("offsetY");
        		int length = bundle.getInt("length");
        		mToast = Toast.makeText(mContext, bundle.getString("advice"), length);
        		mToast.setGravity(gravity, offsetX, offsetY);
        		mToast.show();
        	}
        },
    	
        new Handler(){
        	@Override
        	public void handleMessage(Message m){
        		Bundle bundle = m.getData();
        		mAdviceRowImgIds = bundle.getIntArray("advice");
        		showDialog(DIALOG_DETAILED_ADVICE);
        		
        	}
        });
	}
	
	private void setupButtons(){
    	// Split starts disabled until the thread's split handler enables it.
    	mSplit.setEnabled(false);
    	
    	mDeal.setOnClickListener(new View.OnClickListener(){
    		public void onClick(View v){
    			mToast.cancel();
    			
    			// Deal acts only while the thread is idle. When dealHand returns false, showReport
    			// takes over the screen.
    			if(mBSThread.getStatus() == BasicStrategyThread.STATE_IDLE){
    				if(!mBSView.dealHand())
    					showReport();
    			}
    		}
    	});
    	
    	mHit.setOnClickListener(new View.OnClickListener(){
    		public void onClick(View v){
    			mToast.cancel();
    			if((mBSThread.getStatus() == BasicStrategyThread.STATE_IDLE) && mBSThread.isPlayersTurn()){
     				// Hit is unclickable for the duration of hit() and is restored afterwards.
     				mHit.setClickable(false);
       				mBSThread.hit();
       				mHit.setClickable(true);
    			}
    		}
    	});
    	
    	mStand.setOnClickListener(new View.OnClickListener(){
    		public void onClick(View v){
    			mToast.cancel();
    			if((mBSThread.getStatus() == BasicStrategyThread.STATE_IDLE) && mBSThread.isPlayersTurn()){
    				mBSThread.stand();
    			}
    		}
    	});
    	
    	mDouble.setOnClickListener(new View.OnClickListener(){
    		public void onClick(View v){
    			mToast.cancel();
    			if((mBSThread.getStatus() == BasicStrategyThread.STATE_IDLE) && mBSThread.isPlayersTurn()){
    				mBSThread.doubleDown();
    			}
    		}
    	});
    	
    	mSplit.setOnClickListener(new View.OnClickListener(){
    		public void onClick(View v){
    			mToast.cancel();
    			if((mBSThread.getStatus() == BasicStrategyThread.STATE_IDLE) && mBSThread.isPlayersTurn()){
    				mBSThread.split();
    			}
    		}
    	});
    	mSurr.setOnClickListener(new View.OnClickListener(){
    		public void onClick(View v){
    			// Surrender uses the same idle, player's-turn guard as the other actions.
    			if((mBSThread.getStatus() == BasicStrategyThread.STATE_IDLE) && mBSThread.isPlayersTurn()){
    				mBSThread.surrender();
    			}
    		}
    	});
    }
	
	private void getAndSetPrefs(){
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		
		// First check if it's the first time showing this activity.  If it is, show a toast and set the 'bs_first_time flag to false.
		boolean first = prefs.getBoolean("bs_first_time", true);
		if(first){
			Toast t = Toast.makeText(this, getResources().getString(R.string.first_time_msg), Toast.LENGTH_LONG);
			t.show();
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("bs_first_time", false);
			editor.commit();
		}
		
		mEnableGestures = prefs.getBoolean("gestures", false);
		
		String temp = prefs.getString("help_level_pref", "1");
		// The help level is stored as a string, and "1" is used when it was never set. A value
		// that is not an integer makes Integer.valueOf throw NumberFormatException.
		int help_lvl = Integer.valueOf(temp);
		mBSThread.setHelpLevel(help_lvl);
	}

}
