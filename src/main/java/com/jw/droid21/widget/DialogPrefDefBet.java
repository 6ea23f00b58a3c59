/*
 * Lets the user pick a default bet in a dialog and keeps it under the "default_bet" key of the
 * default shared preferences, reading 5 when nothing is stored. Each constructor loads the stored
 * bet into mBet and shows it as the summary. onPrepareDialogBuilder seeds the dialog's picker from
 * mBet, and onClick on the positive button writes the picked value back and refreshes the summary.
 */
package com.jw.droid21.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.preference.DialogPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.selvitix.advbj.R;

public class DialogPrefDefBet extends DialogPreference {
	private Context mContext;
	private int mBet;
	
	public DialogPrefDefBet (Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		mBet = PreferenceManager.getDefaultSharedPreferences(mContext).getInt("default_bet", 5);
		setSummary(Integer.toString(mBet));
    }
    public DialogPrefDefBet(
	            Context context, AttributeSet attrs,
	            int defStyle) {
		super(context, attrs, defStyle);
		mContext = context;
		mBet = PreferenceManager.getDefaultSharedPreferences(mContext).getInt("default_bet", 5);
		setSummary(Integer.toString(mBet));
	}
    @Override
    protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {
		LayoutInflater inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View myView = inflater.inflate(R.layout.pref_dialog_default_bet, null);
		// No reference to this picker is kept, so onClick looks it up again through getDialog().
		NumberPicker np = (NumberPicker) myView.findViewById(R.id.defbet_text);
		np.setCurrent(mBet);
		builder.setView(myView);
	}
    @Override
	 public void onClick(DialogInterface dialog, int which) {
		 // Other buttons and dismissal leave both the stored bet and mBet unchanged.
		 if(which==DialogInterface.BUTTON_POSITIVE){
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
				NumberPicker np = (NumberPicker) getDialog().findViewById(R.id.defbet_text);
	    		int currentSelected = np.getCurrent();
	    		SharedPreferences.Editor ed;
					ed = prefs.edit();
	    		// Only picks from 1 to 1000 are stored as chosen; 0, a negative number or 1500 all
	    		// store 1000.
	    		if (currentSelected > 0 && currentSelected <= 1000) {
	    			ed.putInt("default_bet", currentSelected);
	    		} else {
    				ed.putInt("default_bet", 1000);
    			}
	    		mBet = currentSelected;
	    		setSummary(Integer.toString(mBet));
	    		// commit writes synchronously, so the new bet is on disk before the click handler
	    		// returns.
	    		ed.commit();
			}
	 }
    public int getBet() {
    	return mBet;
    }
}
