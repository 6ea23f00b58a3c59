/*
 * Lets the user pick regular or time-attack counting and launches Counting with the choice in the
 * Intent's extras. Regular starts at once; time attack first shows a dialog whose NumberPicker is
 * limited to 10 to 120 seconds and preselected from the "default_target_time" preference that
 * Counting saves. The mode constants and keys here are the ones Counting reads from its extras.
 */
package com.jw.droid21;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;

import com.selvitix.advbj.R;
import com.jw.droid21.widget.NumberPicker;

/**
 * Provides user with interface to choose counting game mode.
 */
public class CountingLoader extends Activity {
	public static final int MODE_REG = 0;
	public static final int MODE_TIME_ATK = 1;
	public static final String KEY_MODE = "mode";
	public static final String KEY_TIME_TARGET = "time_target";
	private static final int DIALOG_TARGET_TIME = 0;
	private static final int TARGET_TIME_MIN = 10;
	private static final int TARGET_TIME_MAX = 120;
	private static final int TARGET_TIME_DEFAULT = 60;
	private int mTargetTime;
	/**
	 * Reused for every launch; the regular button overwrites only the mode and leaves any earlier
	 * time target, which Counting ignores in regular mode.
	 */
	private Bundle mBundle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.counting_loader);
		
		mBundle = new Bundle();
		
		Button btn_regular = (Button) findViewById(R.id.btn_counting_reg);
		btn_regular.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mBundle.putInt(KEY_MODE, MODE_REG);
				startCounting();
			}
		});
		
		Button btn_time_attack = (Button) findViewById(R.id.btn_counting_time_attack);
		btn_time_attack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showDialog(DIALOG_TARGET_TIME);
			}
		});
	}
	
	@Override
	protected Dialog onCreateDialog(int id) {
		// For unknown ids this dialog is replaced by the superclass result.
		Dialog dialog = new Dialog(this);
		switch(id) {
			case DIALOG_TARGET_TIME:
				dialog.setContentView(R.layout.dialog_counting_target_time);
				dialog.setTitle(R.string.dialog_title_target_time);
				final NumberPicker picker = (NumberPicker) dialog.findViewById(R.id.dialog_target_time_text);
				// Read only when the dialog is first built, since the Activity caches it; later
				// openings keep the picker's last value.
				int lastTargetTime = PreferenceManager.getDefaultSharedPreferences(this).
								     getInt("default_target_time", TARGET_TIME_DEFAULT);
				picker.setRange(TARGET_TIME_MIN, TARGET_TIME_MAX);
				picker.setCurrent(lastTargetTime);
				Button ok = (Button) dialog.findViewById(R.id.dialog_target_time_ok);
				ok.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						int targetTime = picker.getCurrent();
						
						// An out-of-range value is reset to 60 before being read back below.
						if (targetTime < TARGET_TIME_MIN || targetTime > TARGET_TIME_MAX) {
							picker.setCurrent(TARGET_TIME_DEFAULT);
						}
						
						mBundle.putInt(KEY_MODE, MODE_TIME_ATK);
						mTargetTime = picker.getCurrent();
						mBundle.putInt(KEY_TIME_TARGET, mTargetTime);
						dismissDialog(DIALOG_TARGET_TIME);
						startCounting();
					}
				});
				
				Button cancel = (Button) dialog.findViewById(R.id.dialog_target_time_cancel);
				cancel.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						dismissDialog(DIALOG_TARGET_TIME);
					}
				});
				break;
			default:
				dialog = super.onCreateDialog(id);
		}
		return dialog;
	}
	
	private void startCounting() {
		Intent i = new Intent(CountingLoader.this, Counting.class);
		// Passes the mode, and the target time for time attack, to Counting.
		i.putExtras(mBundle);
		startActivity(i);
	}

}
