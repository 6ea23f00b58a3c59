/*
 * Builds the settings screen from the preferences XML resource and shows each list and slider
 * preference's current value as its summary, with change listeners that keep those summaries up to
 * date. Two reset entries open confirmation dialogs through showDialog. The Yes button in each
 * dialog overwrites the matching stats file in the app's files directory with zeroed content.
 * Other entries open the store page or an email chooser, and turning off the basic-strategy
 * checkbox also clears a dependent playground checkbox. An analytics session is opened in onStart
 * and closed in onStop.
 */
package com.jw.droid21;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.Preference.OnPreferenceChangeListener;
import android.preference.Preference.OnPreferenceClickListener;
import android.preference.PreferenceActivity;

import com.selvitix.advbj.R;
import com.flurry.android.FlurryAgent;
import com.jw.droid21.widget.SeekBarPreference;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;

public class Preferences extends PreferenceActivity {
	/**
	 * Backing store of the preference screen, fetched in onCreate after the XML is inflated; here
	 * it is read only to seed the deck-penetration summary.
	 */
	private SharedPreferences mSharedPrefs;
	
	private static final String TAG = "Preferences";
	public static int LOGLEVEL = 0;	
	/**
	 * Computed once when the class loads, so changing LOGLEVEL later at runtime does not change
	 * DEBUG.
	 */
	public static boolean DEBUG = (LOGLEVEL > 0);
	
	/**
	 * Dialogs ids
	 */
    private static final int RESET_COUNT_TIMES = 0;
    private static final int RESET_OVERALLWINNINGS = 1;
	
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any findPreference call below, otherwise those lookups return null and
        // the following setSummary calls throw.
        addPreferencesFromResource(R.xml.preferences);
        
        // set summary items for list prefs and add change listeners to 
        // update summary when changed
        mSharedPrefs = getPreferenceManager().getSharedPreferences();

        // set summary for counting sys pref and add listener for updating 
        final ListPreference count_sys_pref = (ListPreference) findPreference("count_sys_pref");
        // getEntry gives the label that matches the stored value, so the summary shows the saved
        // choice as soon as the screen opens.
        count_sys_pref.setSummary(count_sys_pref.getEntry());
        count_sys_pref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
    		@Override
    		public boolean onPreferenceChange(Preference preference, Object newValue) {
    			ListPreference pref = (ListPreference) preference;	    			
    			// The new value is parsed as an int and used as an index into the entries array,
    			// so stored values must be the indices 0, 1, 2 and so on of that array; e.g. a new
    			// value "2" shows the third entry. A non-numeric value throws
    			// NumberFormatException, and an index past the end throws
    			// ArrayIndexOutOfBoundsException.
    			String summary = getResources().getStringArray(R.array.counting_sys_entries_prefs)
    						[Integer.valueOf(newValue.toString())];
    			pref.setSummary(summary);
    			// Returning true lets the framework save the new value; returning false would
    			// reject the change.
    			return true;
    		}    		
    	});
        // number of decks summary
        final ListPreference numDecks_pref = (ListPreference) findPreference("numDecks");
        numDecks_pref.setSummary(numDecks_pref.getEntry());
        numDecks_pref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
    		@Override
    		public boolean onPreferenceChange(Preference preference, Object newValue) {
    			ListPreference pref = (ListPreference) preference;	    			
    			// Unlike the other lists, the raw new value itself becomes the summary instead of
    			// being looked up in an entries array.
    			String summary = (String) newValue;
    			pref.setSummary(summary);
    			return true;
    		}    		
    	});
        // deck penetration summary
        final SeekBarPreference pen_pref = (SeekBarPreference) findPreference("deck_pen_pref");
        String pen_pref_summary = getResources().getString(R.string.summary_deck_penetration) + " " + 
        			mSharedPrefs.getInt("deck_pen_pref", 70) + "%";
        pen_pref.setSummary(pen_pref_summary);
        pen_pref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
    		@Override
    		public boolean onPreferenceChange(Preference preference, Object newValue) {
    			SeekBarPreference pen_pref = (SeekBarPreference) preference;	    			
    			String pen_pref_summary = getResources().getString(R.string.summary_deck_penetration) + " " + 
    						((Integer) newValue) + "%";
    			pen_pref.setSummary(pen_pref_summary);
    			return true;
    		}    		
    	});
        
        // set summary for dealer s17 pref and add listener for updating 
        final ListPreference dealer_s17_pref = (ListPreference) findPreference("dealer_s17_pref");
        dealer_s17_pref.setSummary(dealer_s17_pref.getEntry());
        dealer_s17_pref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
    		@Override
    		public boolean onPreferenceChange(Preference preference, Object newValue) {
    			ListPreference pref = (ListPreference) preference;	    			
    			// Same index lookup as the counting-system list, here against the dealer soft-17
    			// entries array.
    			String summary = getResources().getStringArray(R.array.dealer_s17_entries_prefs)
						[Integer.valueOf(newValue.toString())];
    			pref.setSummary(summary);
    			return true;
    		}    		
    	});
        
        // set summary for double pref and add listener for updating 
        final ListPreference double_pref = (ListPreference) findPreference("double_pref");
        double_pref.setSummary(double_pref.getEntry());
        double_pref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
    		@Override
    		public boolean onPreferenceChange(Preference preference, Object newValue) {
    			ListPreference pref = (ListPreference) preference;	    			
    			// Same index lookup as the counting-system list, against the double entries array.
    			String summary = getResources().getStringArray(R.array.double_pref_entries_prefs)
						[Integer.valueOf(newValue.toString())];
    			pref.setSummary(summary);
    			return true;
    		}    		
    	});
        
        // set summary for surrender pref and add listener for updating 
        final ListPreference surrender_pref = (ListPreference) findPreference("surrender_pref");
        surrender_pref.setSummary(surrender_pref.getEntry());
        surrender_pref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
    		@Override
    		public boolean onPreferenceChange(Preference preference, Object newValue) {
    			ListPreference pref = (ListPreference) preference;	    			
    			// Same index lookup as the counting-system list, against the surrender entries
    			// array.
    			String summary = getResources().getStringArray(R.array.surrender_pref_entries_prefs)
						[Integer.valueOf(newValue.toString())];
    			pref.setSummary(summary);
    			return true;
    		}    		
    	});
        
        // set summary for peek pref and add listener for updating 
        final ListPreference peek_pref = (ListPreference) findPreference("peek_pref");
        peek_pref.setSummary(peek_pref.getEntry());
        peek_pref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
    		@Override
    		public boolean onPreferenceChange(Preference preference, Object newValue) {
    			ListPreference pref = (ListPreference) preference;	    			
    			// Same index lookup as the counting-system list, against the peek entries array.
    			String summary = getResources().getStringArray(R.array.peek_pref_entries_prefs)
						[Integer.valueOf(newValue.toString())];
    			pref.setSummary(summary);
    			return true;
    		}    		
    	});
        
        // set summary for help level pref and add listener for updating 
        final ListPreference help_level_pref = (ListPreference) findPreference("help_level_pref");
        help_level_pref.setSummary(help_level_pref.getEntry());
        help_level_pref.setOnPreferenceChangeListener(new OnPreferenceChangeListener() {
    		@Override
    		public boolean onPreferenceChange(Preference preference, Object newValue) {
    			ListPreference pref = (ListPreference) preference;	    			
    			// Same index lookup as the counting-system list, against the help level entries
    			// array.
    			String summary = getResources().getStringArray(R.array.help_level_entries_prefs)
						[Integer.valueOf(newValue.toString())];
    			pref.setSummary(summary);
    			return true;
    		}    		
    	});
        
        /************************************************************************************************
    	 * set preference click listeners to show warning dialog 
    	 ***********************************************************************************************/
        Preference reset_countTimes = findPreference("resetCountTimes");
        reset_countTimes.setOnPreferenceClickListener(new OnPreferenceClickListener() {
    		public boolean onPreferenceClick(Preference preference) {
    			// showDialog builds the dialog through onCreateDialog only on first use and reuses
    			// the cached one after that.
    			showDialog(RESET_COUNT_TIMES);
    			return true;
    		}
        });
        Preference reset_OverallWinnings = findPreference("resetOverall");
        reset_OverallWinnings.setOnPreferenceClickListener(new OnPreferenceClickListener() {
    		public boolean onPreferenceClick(Preference preference) {
    			showDialog(RESET_OVERALLWINNINGS);
    			return true;
    		}
        });
        CheckBoxPreference basic_strat_indicator = (CheckBoxPreference) findPreference("basic_strat_pref");
        basic_strat_indicator.setOnPreferenceClickListener(new OnPreferenceClickListener() {
    		public boolean onPreferenceClick(Preference preference) {
    			CheckBoxPreference pref = (CheckBoxPreference) preference;
    			// The checkbox toggles itself before the click listener runs, so isChecked is
    			// already the new state here and false means the user just turned it off.
    			if (!pref.isChecked()) {
    				// if you disable the basic strat indicator you must also disable the
    				// correct action alert in the playground preferences
					CheckBoxPreference show_correct_act = (CheckBoxPreference) 
						findPreference("pg_show_correct_action_pref");
					// Only clears the dependent box; turning the indicator back on leaves it
					// unchecked.
					show_correct_act.setChecked(false);
    			}
    			return true;
    		}
        });
        
        /***********************************************************************************************
         * set listener to take user to the app page in market 
         ***********************************************************************************************/
        String versionName = "1.5.x";
		// If the package lookup fails, the summary keeps the fixed fallback text assigned just
		// above.
		try {
			PackageManager pm = getPackageManager();
			// Flag 0 requests only the basic package info, which is enough to read versionName.
			PackageInfo pI = pm.getPackageInfo(getPackageName(), 0);
			versionName = pI.versionName;
		} catch (NameNotFoundException e) {
		}
        Preference check_update_pref = findPreference("check_version");
        check_update_pref.setSummary(getResources().getString(
        		R.string.summary_check_version) + " " + versionName);
        check_update_pref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// ACTION_VIEW hands the market_url string to the system, which picks the app that
				// handles it; startActivity throws ActivityNotFoundException if no app does.
				Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse(
						getResources().getString(R.string.market_url)));
		        startActivity(market);
		        return true;
			}        	
        });
        
        /************************************************************************************************
    	 * set preference click listener to send email 
    	 ***********************************************************************************************/
        Preference send_email_pref = findPreference("send_email");
        send_email_pref.setOnPreferenceClickListener(new OnPreferenceClickListener() {
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// get the version	
		        String versionName = "1.5.x";
				// The version is looked up again at click time, with the same fallback, rather
				// than reusing the value read in onCreate.
				try {
					PackageManager pm = getPackageManager();
					PackageInfo pI = pm.getPackageInfo(getPackageName(), 0);
					versionName = pI.versionName;
				} catch (NameNotFoundException e) {
				}
				
				// send the email
				Intent email = new Intent(Intent.ACTION_SEND);
				email.setType("plain/text");
				// EXTRA_EMAIL must be a String array, even for a single address.
				email.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]
				     { getResources().getString(R.string.email) });
				email.putExtra(android.content.Intent.EXTRA_SUBJECT, 
						getResources().getString(R.string.app_name) + " " + versionName);
				// createChooser makes the system list the apps able to send, titled with the
				// send_with string.
				startActivity(Intent.createChooser(email, getResources()
						.getString(R.string.send_with)));
				return true;
			}        	
        });
    }
    
	/*
	 * Creates the confirmation dialogs for resetting the count times and the overall winnings.
	 * @see android.app.Activity#onCreateDialog(int)
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
	    // The framework calls this only the first time showDialog is used with a given id and
	    // caches the result per id, so the builder work runs once per id.
	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
	    AlertDialog alert;
	    switch (id) {
	    	case RESET_COUNT_TIMES:
	    		// setCancelable(false) stops the back key from closing the dialog, so only Yes or
	    		// No end it.
	    		builder.setMessage(getResources().getString(R.string.reset_verify))
		    	       .setCancelable(false)
		    	       .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
		    	           public void onClick(DialogInterface dialog, int id) {
		    	               // The reset runs on the UI thread before dismiss, so the dialog
		    	               // stays up until the file has been rewritten.
		    	               resetCountTimes();
		    	               dialog.dismiss();
		    	           }
		    	       })
		    	       .setNegativeButton("No", new DialogInterface.OnClickListener() {
		    	           public void onClick(DialogInterface dialog, int id) {
		    	                // cancel closes the dialog without touching the file.
		    	                dialog.cancel();
		    	           }
		    	       });
	    	    alert = builder.create();
	    		break;
    		
	    	case RESET_OVERALLWINNINGS:
	    		builder.setMessage(getResources().getString(R.string.reset_verify))
		    	       .setCancelable(false)
		    	       .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
		    	           public void onClick(DialogInterface dialog, int id) {
		    	               // Same order as the count-times dialog: rewrite the winnings file
		    	               // first, then dismiss.
		    	               resetOverallWinnings();
		    	               dialog.dismiss();
		    	           }
		    	       })
		    	       .setNegativeButton("No", new DialogInterface.OnClickListener() {
		    	           public void onClick(DialogInterface dialog, int id) {
		    	                dialog.cancel();
		    	           }
		    	       });
	    	    alert = builder.create();
	    		break;
		default:
			// For an unknown id nothing is built; showDialog then returns false and shows nothing.
			alert = null;
			break;
	    }
	    return alert;
	}
	
	/*
	 * Starts a new session with Flurry
	 * @see android.app.Activity#onStart()
	 */
	@Override
	protected void onStart(){
		// Opened before super.onStart and closed in onStop, so each visible period of the screen
		// gets one matching start and end.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		
		// super
		super.onStart();
	}
	
	
	/*
	 * Stops the Flurry session
	 * @see android.app.Activity#onStop()
	 */
	@Override
	protected void onStop(){
		// Ends the session opened in onStart.
		FlurryAgent.onEndSession(this);
		
		// super
		super.onStop();
	}
	
	/**
	 * Resets the count times file to defaults
	 */
	private void resetCountTimes() {
		// The files directory and the resource string are joined with plain string concatenation,
		// so the resource value has to supply any path separator.
		File countTimes = new File(
				getFilesDir() + getResources().getString(R.string.file_countingtimes));
        FileOutputStream fOut;
		try {
			// append set to false truncates the file, so all stored times are replaced rather than
			// added to.
			fOut = new FileOutputStream(countTimes, false);
			OutputStreamWriter osw = new OutputStreamWriter(fOut);
	    	BufferedWriter writer = new BufferedWriter(osw);

	    	// Writes MAX_RECENT_TIMES zero entries, each followed by "; "; e.g. if the constant
	    	// were 3, the file would read "0.00; 0.00; 0.00; ".
	    	for (int i = 0; i < Counting.MAX_RECENT_TIMES; i++) {
	    		writer.write("0.00; ");
			}
	    	
	    	writer.flush();
	    	// Closing the buffered writer also closes the wrapped stream writer and file stream.
	    	writer.close();

		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		}
	}
	
	/**
	 * Truncates the overall winnings file and writes the single value "0.0", building the path the
	 * same way as resetCountTimes.
	 */
	private void resetOverallWinnings() {
		File winningsFile = new File(getFilesDir() +
				getResources().getString(R.string.file_overallwinnings));
        FileOutputStream fOut;
		try {
			fOut = new FileOutputStream(winningsFile, false);
			OutputStreamWriter osw = new OutputStreamWriter(fOut);
	    	BufferedWriter writer = new BufferedWriter(osw);
	    	
	    	// write the new winnings
	    	writer.write("0.0");

	    	// flush pushes the buffered text to the file before close.
	    	writer.flush();
	    	writer.close();

		} catch (FileNotFoundException e) {
		} catch (IOException e) {
		}
	}
}
