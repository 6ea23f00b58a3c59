package com.jw.droid21;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;

import com.admob.android.ads.AdManager;
import com.selvitix.advbj.R;
import com.flurry.android.FlurryAgent;

/**
 * Main activity - the main menu that is presented to the user when starting
 * the application. It contains access to a button that puts the application
 * into the basic strategy portion of the menu, where there are buttons allowing
 * the user to access the actual basic strategy of the game, or the card counting
 * tutorial.
 *
 */
public class MainMenu extends Activity {
	/**
	 * Menu state values. The number 2 is unused, and the states are compared only with one
	 * another.
	 */
	private static final int MAIN  = 0;
	private static final int START = 1;
	private static final int HELP = 3;
	
	private Button mButton_Start;
	private Button mButton_Basic_Strat;
	private Button mButton_Counting;
	private Button mButton_Practice;
	private Button mButton_Options;
	private Button mButton_Help;

	private Button mHelp_quick;
	private Button mHelp_bs;
	private Button mHelp_count_sys;
	private Button mHelp_tutorial;
	
	/**
	 * Decides what the back key does. MAIN leaves the activity, while START and HELP return to
	 * MAIN.
	 */
	private int mMenuState;
	private Context mContext;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        
        // Kept so the animation helpers can load resources from inside click callbacks.
        mContext = this;
        
		//Sets up for testing
		AdManager.setTestDevices(new String[] {
		        "emulator"   //test on emulator
				});
		
		//Initially the menu is in the basic state, when you hit back
		// you finish this activity otherwise, you go to start menu
		mMenuState = MAIN;

        //Initializes the global instance variable
        setupButtons();
		
		//Initialization
		PreferenceManager.setDefaultValues(this, R.xml.preferences, false);

    }
    
	@Override
	protected void onStart() {
		// start up the session
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		// The analytics session opens here and closes in onStop, so each visible period is one
		// session.
		super.onStart();
	}

	/**
	 * Gets key presses to handle back
	 */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// Returning true marks the back key as handled, so the system does not act on it again.
    	boolean dispatch = true;
    	switch (keyCode) {
    		case KeyEvent.KEYCODE_BACK:
    			// Shows the main buttons and hides the START buttons. This must mirror the
    			// start-button click handler.
    			if(mMenuState == MainMenu.START) { 
    				//Returns from start state to main state
    				//and don't dispatch 
    				mMenuState = MainMenu.MAIN;
    				dispatch = true;
    				mButton_Start.setVisibility(View.VISIBLE);
    				mButton_Options.setVisibility(View.VISIBLE);
    				mButton_Help.setVisibility(View.VISIBLE);
    				mButton_Basic_Strat.setVisibility(View.GONE);
    				mButton_Counting.setVisibility(View.GONE);
    				mButton_Practice.setVisibility(View.GONE);
    				runMainMenuAnims();
    				
    			} else if(mMenuState == MainMenu.HELP) {
    				//Returns from help state to main menu
    				mMenuState = MainMenu.MAIN;
    				dispatch = true;
    				mButton_Start.setVisibility(View.VISIBLE);
    				mButton_Options.setVisibility(View.VISIBLE);
    				mButton_Help.setVisibility(View.VISIBLE);
    				mHelp_quick.setVisibility(View.GONE);
    				mHelp_bs.setVisibility(View.GONE);
    				mHelp_count_sys.setVisibility(View.GONE);
    				mHelp_tutorial.setVisibility(View.GONE);
    				runMainMenuAnims();
    			} else {

    				//Finishes main menu activity otherwise
    				dispatch = true;
    				// Back from MAIN closes the menu itself.
    				this.finish();
    			
    			}
    			break;
    		default:
    			// Every other key keeps its default handling.
    			dispatch = super.onKeyDown(keyCode, event);
    	}
    	return dispatch;
    }
    
	@Override
	protected void onStop() {
		// end the session
		FlurryAgent.onEndSession(this);
		// Pairs with onStartSession in onStart.
		super.onStop();
	}

	
	private void startCounting() {
    	Intent i = new Intent(this, CountingLoader.class);
        startActivity(i);
	}
	
	private void startOptions() {
		//Sets up switching to the preferences activity
    	Intent i = new Intent(this, Preferences.class);
        startActivity(i);
	}
	
	private void startBasicStrategy() {
		//Sets up switching to the basic strategy activity
    	Intent i = new Intent(this, BasicStrategyLoader.class);
        startActivity(i);
	}
	
	private void startPractice() {
		Intent i = new Intent(this, PracticeGame.class);
		//just start default options for practice
		startActivity(i);
	}
	
	private void startQuickStart() {
		Intent i = new Intent(this, HelpQuickStart.class);
		startActivity(i);
	}
	

	private void startBasicStratTable() {
		Intent i = new Intent(this, HelpBasicStrategyTable.class);
		startActivity(i);
	}
	
	private void startHelpCounting() {
		Intent i = new Intent(this, HelpCounting.class);
		startActivity(i);
	}

	private void startHelpTutorial() {
		// Opens the tutorial URL string in an external viewer, such as a browser.
		Intent tut = new Intent(Intent.ACTION_VIEW, 
				Uri.parse(getResources().
						getString(R.string.tutorial_url)));
		startActivity(tut);
	}
	
	

    private void runSlideRightAnimation(View view) {
		// slide it in from the right
		Animation anim = AnimationUtils.loadAnimation(mContext,
				R.anim.slide_right);
		view.startAnimation(anim);
	}

	private void runSlideLeftAnimation(View view) {
		// slide it in from the left
		Animation anim = AnimationUtils.loadAnimation(mContext,
				R.anim.slide_left);
		view.startAnimation(anim);
	}
	
	/**
	 * Must run after setContentView, because every lookup depends on the main layout.
	 */
	private void setupButtons() {
         /* MAIN MENU */
        //Grabs the reference to the "Start" button
        mButton_Start = (Button)findViewById(R.id.start);
        //Grabs the reference to the "Options" button
        mButton_Options = (Button)findViewById(R.id.options);
        //Grabs the reference to the "Help" button
        mButton_Help = (Button)findViewById(R.id.help);
        
        /* START MENU */
        //Gets reference to the elements on start menu
        mButton_Basic_Strat = (Button)findViewById(R.id.basic_strat);
        mButton_Counting    = (Button)findViewById(R.id.counting);
        mButton_Practice    = (Button)findViewById(R.id.practice);
        
        /* HELP MENU */ 
        mHelp_quick = (Button)findViewById(R.id.help_quickstart);
        mHelp_bs    = (Button)findViewById(R.id.help_basic_strategy);
        mHelp_count_sys = (Button)findViewById(R.id.help_counting_sys);
        mHelp_tutorial = (Button)findViewById(R.id.help_online_tutorial);
        
        
        //Callback for start button
        mButton_Start.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				//Transition to start menu
				mMenuState = MainMenu.START;
				mButton_Start.setVisibility(View.GONE);
				mButton_Options.setVisibility(View.GONE);
				mButton_Help.setVisibility(View.GONE);
				mButton_Basic_Strat.setVisibility(View.VISIBLE);
				mButton_Counting.setVisibility(View.VISIBLE);
				mButton_Practice.setVisibility(View.VISIBLE);
				runStartMenuAnims();
			}
		});
        
        //Sets up a callback for the options button
        mButton_Options.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				//Runs the options activity
				startOptions();
			}
		});
        
        // Swaps main for HELP. Back reverses this in onKeyDown.
        mButton_Help.setOnClickListener(new Button.OnClickListener() {

			public void onClick(View v) {
				//Swithes to the help menu
				mMenuState = MainMenu.HELP;
				mButton_Start.setVisibility(View.GONE);
				mButton_Options.setVisibility(View.GONE);
				mButton_Help.setVisibility(View.GONE);
				mHelp_quick.setVisibility(View.VISIBLE);
				mHelp_bs.setVisibility(View.VISIBLE);
				mHelp_count_sys.setVisibility(View.VISIBLE);
				mHelp_tutorial.setVisibility(View.VISIBLE);
				runHelpMenuAnims();
			}
        	
        });

        //Sets up the callback for the basic strategy button
        mButton_Basic_Strat.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				//Runs the basic strategy table for review
				startBasicStrategy();
			}
		});
        
        //Sets up the callback for the counting button
        mButton_Counting.setOnClickListener(new View.OnClickListener() {
			
			// The event is logged before the activity starts, so each press is counted even if the
			// launch fails.
			public void onClick(View v) {
				// count the event
		    	FlurryAgent.onEvent("Counting");
				
				//Starts the counting activity
				startCounting();
				
			}
		});
        
        //Sets up the callback for starting the practice game
        mButton_Practice.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				// count the event
		    	FlurryAgent.onEvent("Practice Game");
				
				//Start the practice game
				startPractice();					
			}
        	
        });
        
        mHelp_quick.setOnClickListener(new Button.OnClickListener() {

			public void onClick(View v) {
				// count the event
		    	FlurryAgent.onEvent("Help: Quick Start");
				
				//Start the quick start activity
				startQuickStart();
				
			}
        	
        });
        
        mHelp_bs.setOnClickListener(new Button.OnClickListener() {

			public void onClick(View v) {
				// count the event
		    	FlurryAgent.onEvent("Help: Basic Strategy");
				
				//Starts the basic strategy table activity
				startBasicStratTable();

			}
        	
        });
        
        mHelp_count_sys.setOnClickListener(new Button.OnClickListener() {

			public void onClick(View v) {
				// count the event
		    	FlurryAgent.onEvent("Help: Counting");
				
				//Start the help for counting systems
				startHelpCounting();
			}
        	
        });
        
        mHelp_tutorial.setOnClickListener(new Button.OnClickListener(){

			public void onClick(View v) {
				// count the event
		    	FlurryAgent.onEvent("Help: Online Tutorial");
				
				startHelpTutorial();
				
			}
        	
        });
	}
    
	/**
	 * Left and right slides alternate so neighbouring buttons come in from opposite sides.
	 */
	private void runStartMenuAnims() {
		runSlideRightAnimation(mButton_Basic_Strat);
		runSlideLeftAnimation(mButton_Counting);
		runSlideRightAnimation(mButton_Practice);
	}
	
	private void runMainMenuAnims() {
		runSlideRightAnimation(mButton_Start);
		runSlideLeftAnimation(mButton_Options);
		runSlideRightAnimation(mButton_Help);
	}
	
	/**
	 * Same alternating slides as the other menus, applied to four buttons.
	 */
	private void runHelpMenuAnims() {
		runSlideRightAnimation(mHelp_quick);
		runSlideLeftAnimation(mHelp_bs);
		runSlideRightAnimation(mHelp_count_sys);
		runSlideLeftAnimation(mHelp_tutorial);
	}
}
