/*
 * Presents an integer preference as a dialog with a message, a live value label and a SeekBar,
 * where bar position p stands for the value p*SEEKBAR_INCREMENT+MIN_VALUE. The constructor reads
 * the message, suffix, default and maximum from android XML attributes. onCreateDialogView builds
 * the views and loads the persisted value, and onBindDialogView syncs the bar and label to mValue.
 * The positive button converts the final position back to a value, persists it when persistence is
 * on and notifies the change listener, while onProgressChanged keeps the label in step during
 * dragging.
 */
package com.jw.droid21.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.preference.DialogPreference;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selvitix.advbj.R;

public class SeekBarPreference extends DialogPreference implements SeekBar.OnSeekBarChangeListener 
{
	private static final String androidns="http://schemas.android.com/apk/res/android";
	
	private SeekBar mSeekBar;
	private TextView mDescriptionText,mValueText;
	private Context mContext;
	
	private String mDialogMessage, mSuffix;
	private int mDefault, mMax, mValue = 0;
	
	public SeekBarPreference(Context context, AttributeSet attrs) 
	{ 
		super(context,attrs); 
		mContext = context;
		
		mDialogMessage = attrs.getAttributeValue(androidns,"dialogMessage");
		if (mDialogMessage != null && mDialogMessage.startsWith("@")) {
			// A resource reference arrives as "@" followed by the numeric id, which is parsed and
			// resolved to its string; a non-numeric remainder makes Integer.valueOf throw
			// NumberFormatException.
			mDialogMessage = mContext.getResources().getString(Integer.valueOf(mDialogMessage.substring(1)));
		}
		mSuffix = attrs.getAttributeValue(androidns,"text");
		mDefault = attrs.getAttributeIntValue(androidns,"defaultValue", 0);
		// mMax counts bar positions, not values: with max 100 it is (100-25)/5 = 15, so positions
		// 0..15 show 25..100, and integer division makes max 102 give 15 as well.
		mMax = (attrs.getAttributeIntValue(androidns, "max", 100) - MIN_VALUE) / SEEKBAR_INCREMENT;
	}

	@Override 
	protected View onCreateDialogView() 
	{ 
		float dispScale = mContext.getResources().getDisplayMetrics().density;
		// Converts 5 dp of padding to pixels; at density 2.0 this is 10 px.
		int pixPad = (int)(5*dispScale);
		
		LinearLayout.LayoutParams params;
		LinearLayout layout = new LinearLayout(mContext);
		layout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.FILL_PARENT));
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setPadding(pixPad,pixPad,pixPad,pixPad);
		
		mDescriptionText=new TextView(mContext);
		if (mDialogMessage != null)
			mDescriptionText.setText(mDialogMessage);
		mDescriptionText.setGravity(Gravity.CENTER_HORIZONTAL);
		mDescriptionText.setTextSize(15.0f);
		
		mValueText = new TextView(mContext);
		mValueText.setGravity(Gravity.CENTER_HORIZONTAL);
		mValueText.setTextSize(25.0f);
		mValueText.setTextColor(Color.WHITE);
		
		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		layout.addView(mDescriptionText, params);
		layout.addView(mValueText, params);
		
		mSeekBar = new SeekBar(mContext);
		mSeekBar.setOnSeekBarChangeListener(this);
		// When persistence is off, mValue keeps whatever onSetInitialValue assigned.
		if (shouldPersist()) {
			mValue = getPersistedInt(mDefault);
		}
		mSeekBar.setMax(mMax);
		// Inverse of the position mapping: 60 gives (60-25)/5 = 7, and an off-step value such as
		// 62 also lands on 7.
		mSeekBar.setProgress((mValue - MIN_VALUE) / SEEKBAR_INCREMENT);
		layout.addView(mSeekBar, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
		
		return layout;
	} 
	
	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) 
	{
		builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				int newValue = mSeekBar.getProgress();
				// Position 7 becomes 7*5+25 = 60.
				newValue = newValue * SEEKBAR_INCREMENT + MIN_VALUE;
				if (shouldPersist()) {
					persistInt(newValue);
				}
				callChangeListener(newValue);
			}
			
		});
		super.onPrepareDialogBuilder(builder);
	}

	@Override
	protected void onBindDialogView(View v) 
	{
		mSeekBar.setMax(mMax);
		mSeekBar.setProgress((mValue - MIN_VALUE) / SEEKBAR_INCREMENT);
		
		// The label shows mValue with the android:text suffix appended when one was given.
		mValueText.setText(mSuffix==null ? String.valueOf(mValue) : String.valueOf(mValue).concat(mSuffix));
		super.onBindDialogView(v);
	}

	@Override 
	protected void onSetInitialValue(boolean restore, Object defaultValue) 
	{ 
		// Restoring reads the persisted value, falling back to the XML default; otherwise
		// defaultValue must be an Integer or the cast throws.
		if (restore) 
			mValue = shouldPersist() ? getPersistedInt(mDefault) : mDefault; 
		else 
			mValue = (Integer) defaultValue; 
		super.onSetInitialValue(restore, defaultValue); 
	}
	
	public void onProgressChanged(SeekBar seek, int newValue, boolean fromTouch) 
	{
		// Uses the same mapping as the OK button, so the label always shows the value that would
		// be saved.
		String valText = String.valueOf(newValue * SEEKBAR_INCREMENT + MIN_VALUE);
		mValueText.setText(mSuffix == null ? valText : valText.concat(mSuffix));
		if (DEBUG)Log.d(TAG,"onProgressChanged:valText = " + valText);
	}

	public void onStartTrackingTouch(SeekBar seek) {}
	public void onStopTrackingTouch(SeekBar seek) {}
	
	public void setMax(int max)
	{
		// max is taken as a position count like the one the constructor derives, so 15 allows
		// values up to 100.
		mMax = max;
		// The bar exists once the dialog has been built; onBindDialogView applies mMax then
		if (mSeekBar != null)
			mSeekBar.setMax(mMax);
	}
	
	public int getMax()
	{
		return mMax;
	}
	
	// Value shown for SeekBar position 0.
	private static final int MIN_VALUE = 25;
	
	/** 
	 * Step between shown values; the SeekBar position is scaled by this value
	 * and offset by MIN_VALUE.
	 */
	private static final int SEEKBAR_INCREMENT = 5;
	
	private static final String TAG = "SeekBarPreference";
	
	/**
	 * Set LOGLEVEL to your desired detail amount and DEBUG becomes true when
	 * greater than zero.
	 */
	public static int LOGLEVEL = 0;
	/**
	 * DEBUG is fixed once when the class initialises, so changing LOGLEVEL afterwards does not
	 * change it.
	 */
	@SuppressWarnings("unused")
	public static boolean DEBUG = (LOGLEVEL > 0) ? true : false;
	
}
