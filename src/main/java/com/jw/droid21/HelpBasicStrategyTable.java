package com.jw.droid21;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.selvitix.advbj.R;

/**
 * The basic strategy table that shows the table and a little description
 * about it. 
 *
 */
public class HelpBasicStrategyTable extends Activity {

	private Resources mRes;

	/**
	 * Order must match the rows built in generateTable: hard 5-21, then soft A2-A10, then pairs 22
	 * to AA. Its length must be at least NUM_ROWS.
	 */
	static final int[] ROW_HEADER_IDS = {
		R.drawable.help_bs_5, R.drawable.help_bs_6, R.drawable.help_bs_7,
		R.drawable.help_bs_8, R.drawable.help_bs_9, R.drawable.help_bs_10,
		R.drawable.help_bs_11, R.drawable.help_bs_12, R.drawable.help_bs_13,
		R.drawable.help_bs_14, R.drawable.help_bs_15, R.drawable.help_bs_16,
		R.drawable.help_bs_17, R.drawable.help_bs_18, R.drawable.help_bs_19,
		R.drawable.help_bs_20, R.drawable.help_bs_21,
		R.drawable.help_bs_a2, R.drawable.help_bs_a3, R.drawable.help_bs_a4,
		R.drawable.help_bs_a5, R.drawable.help_bs_a6, R.drawable.help_bs_a7,
		R.drawable.help_bs_a8, R.drawable.help_bs_a9, R.drawable.help_bs_a10,
		R.drawable.help_bs_22, R.drawable.help_bs_33, R.drawable.help_bs_44,
		R.drawable.help_bs_55, R.drawable.help_bs_66, R.drawable.help_bs_77,
		R.drawable.help_bs_88, R.drawable.help_bs_99, R.drawable.help_bs_1010,
		R.drawable.help_bs_aa
	};
	/**
	 * Must equal the combined row count of the hard, soft and pair tables. Missing rows fall
	 * through to the placeholder image.
	 */
	private static final int NUM_ROWS    = 36; // 17 hard + 9 soft + 10 pairs
	/**
	 * Each table row needs at least 10 entries, or the inner loop throws
	 * ArrayIndexOutOfBoundsException.
	 */
	private static final int NUM_COLS    = 10; //dealer upcards 2-10 and ace

	//Player rules for the table
	private int mNumDecks;
	/**
	 * Read as 0 for stand on soft 17 and 1 for hit. Other values add nothing to the description.
	 */
	private int mHs17;
	/**
	 * 0 allows doubling on any two cards, 1 only on 9-11, and 2 only on 10-11.
	 */
	private int mWhichDouble;
	private boolean mDas;
	/**
	 * 0 means no surrender, 1 any surrender, and 2 surrender against 2-10.
	 */
	private int mWhichSurrender;
	/**
	 * 0 means the dealer peeks and 1 means no peek.
	 */
	private int mWhichPeek;
	
	
	//Resulting playing strategies
	private int[][] mHardTable;
	private int[][] mSoftTable;
	private int[][] mPairTable;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//Creates the table
		
		setContentView(R.layout.help_basicstrategy);
		
		/* GETS CURRENT RESOURCE ACCESS */
		mRes = getResources();
		
		/* OK BUTTON */
		Button ok = (Button)findViewById(R.id.button_help_basic_strat_ok);
		// The only way out of this screen besides the back key.
		ok.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finish();
			}
		});
		
		
		// The preferences must be loaded before the description and the grid are built, because
		// both read the fields it fills.
		TableLayout bsTable = (TableLayout)findViewById(R.id.help_bs_table);
		
		//Gets the options and generates the basic strat table
		generateBSTableAndGetPrefs();
		
		//Adds in description of table options (i.e. 2 decks / s17 / etc.)
		setTableDesc();
		
		// Needs mHardTable, mSoftTable and mPairTable to be set already, or it throws a
		// NullPointerException.
		generateTable(bsTable);
		
	}

	/**
	 * Function that sets the description text view
	 */
	private void setTableDesc() {
		TextView tableDesc = (TextView)findViewById(R.id.help_bs_table_desc);
		//Sets up a description of the table.
		String desc = new String();
		
		// Every part ends with "/" except the peek text, which comes last.
		desc += mNumDecks + " " + mRes.getString(R.string.desc_decks) + "/";
		
		//Dealer soft 17 rule
		switch(mHs17) {
		case 0:
			desc += mRes.getString(R.string.desc_s17) + "/";
			break;
		case 1:
			desc += mRes.getString(R.string.desc_h17) + "/";
			break;
		}

		//Set the correct text for doubling options
		switch(mWhichDouble) {
		case 0:
			desc += mRes.getString(R.string.desc_double_any) + "/";
			break;
		case 1:
			desc += mRes.getString(R.string.desc_double_9_10_11) + "/"; 
			break;
		case 2:
			desc += mRes.getString(R.string.desc_double_10_11) + "/"; 
			break;
		}
		
		//Sets up the das constraints
		if(mDas)
			desc += mRes.getString(R.string.desc_das) + "/"; 
		else if(!mDas)
			desc += mRes.getString(R.string.desc_no_das) + "/";
		
		//Sets up surrender constraints
		switch(mWhichSurrender) {
		case 0:
			desc += mRes.getString(R.string.desc_surr_no) + "/";
			break;
		case 1:
			desc += mRes.getString(R.string.desc_surr_any) + "/";
			break;
		case 2:
			desc += mRes.getString(R.string.desc_surr_2_10) + "/";
			break;
		}
		
		//Sets up peek constraints
		switch(mWhichPeek) {
		case 0:
			desc += mRes.getString(R.string.desc_peek);
			break;
		case 1:
			desc += mRes.getString(R.string.desc_peek_no);
			break;
		}

		//Sets the description text
		tableDesc.setText(desc);
	
	}
	

	/**
	 * Generates the basic strategy table given the layout
	 * @param table The table to add the contents to.
	 */
	private void generateTable(TableLayout table) {
		
		/* RESOURCE LOADING */
		for (int i = 0; i < NUM_ROWS; i++) {
			// One row per hand: a header image followed by one cell per dealer upcard.
			TableRow row = new TableRow(this);
			
			//Sets the first imageView to the static id's found above
			ImageView head = new ImageView(this);
			head.setAdjustViewBounds(false);
			// Throws if ROW_HEADER_IDS is shorter than NUM_ROWS.
			head.setImageResource(ROW_HEADER_IDS[i]);
			
			row.addView(head);
			
			for (int j = 0; j < NUM_COLS; j++) {
				ImageView img = new ImageView(this);
				img.setAdjustViewBounds(false);
	
				// Rows map onto the three tables in order. With 17 hard and 9 soft rows, row 20
				// reads soft row 3 and row 30 reads pair row 4.
				int correct_action;
				
				//Retrieves the right action
				if(i < mHardTable.length)
					correct_action = mHardTable[i][j];
				else if(i >= mHardTable.length && i < (mHardTable.length + mSoftTable.length))
					correct_action = mSoftTable[i - mHardTable.length][j];
				else if(i >= (mHardTable.length + mSoftTable.length) && 
						i < (mHardTable.length + mSoftTable.length + mPairTable.length))
					correct_action = mPairTable[i - (mHardTable.length + mSoftTable.length)][j];
				else
					correct_action = 8; //error
				
				// Action codes come from BasicStratTable. Code 4 and the error value 8 both fall
				// to the default image.
				switch(correct_action) {
				case BasicStratTable.HIT:
					img.setImageResource(R.drawable.help_bs_hit);
					break;
				case BasicStratTable.STAND:
					img.setImageResource(R.drawable.help_bs_stand);
					break;
				case BasicStratTable.DOUBLE_HIT:
					img.setImageResource(R.drawable.help_bs_double);
					break;
				case BasicStratTable.DOUBLE_STAND:
					img.setImageResource(R.drawable.help_bs_double_stand);
					break;
				case BasicStratTable.SPLIT:
					img.setImageResource(R.drawable.help_bs_split);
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
					// Placeholder image for unknown or out-of-range actions, so a bad code does
					// not stop the table from being built.
					img.setImageResource(R.drawable.help_bs_top);
					break;
				}
				
				row.addView(img);
				
			}
			table.addView(row);
		}
		
		//Adds in the legend
		ImageView legend = new ImageView(this);
		legend.setImageResource(R.drawable.help_bs_legend);
		// Added after the loop, so the legend always sits below the last row.
		table.addView(legend);
	}


	/**
	 * Generates the basic strategy for fetching
	 */
	private void generateBSTableAndGetPrefs() {
		//Retrieves the preferences
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		
		// Gets number of decks
    	mNumDecks = Integer.valueOf(prefs.getString("numDecks", "1"));
		//Sets if the dealer hits or stands on soft 17s
    	mHs17 = Integer.valueOf(prefs.getString("dealer_s17_pref", "1"));
    	//Sets the doubling rules 
    	mWhichDouble = Integer.valueOf(prefs.getString("double_pref", "1"));
    	//Double after split
    	mDas = prefs.getBoolean("das_pref", true);
    	//Surrender rules
    	mWhichSurrender = Integer.valueOf(prefs.getString("surrender_pref", "1"));
    	//Peek rules for if you check for dealers blackjack
    	mWhichPeek = Integer.valueOf(prefs.getString("peek_pref", "1"));
    	
		
		//Builds the basic strategy tables for the chosen rules
		BasicStratTable table = new BasicStratTable(mNumDecks, mHs17, mWhichDouble, mDas, mWhichSurrender, mWhichPeek);
		// The three getters set the row split that generateTable uses.
		mHardTable = table.getHardTable();
		mSoftTable = table.getSoftTable();
		mPairTable = table.getPairTable();
		
	}
	
}
