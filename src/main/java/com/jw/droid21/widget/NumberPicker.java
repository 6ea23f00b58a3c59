package com.jw.droid21.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.selvitix.advbj.R;

/**
 * A number with a button above that steps it up and one below that steps it down, inside a range.
 * The number can also be typed.
 */
public class NumberPicker extends LinearLayout {
	private EditText mText;
	private int mStart = 0;
	private int mEnd = Integer.MAX_VALUE;
	private int mCurrent;

	public NumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.number_picker, this, true);

		mText = (EditText) findViewById(R.id.timepicker_input);
		Button increment = (Button) findViewById(R.id.increment);
		Button decrement = (Button) findViewById(R.id.decrement);

		increment.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int current = getCurrent();
				// A typed number below the range jumps straight to the start. With range 1 to 10,
				// typed -5 gives max(-4, 1) = 1.
				if (current < mEnd)
					setCurrent(Math.max(current + 1, mStart));
			}
		});
		decrement.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				int current = getCurrent();
				// A typed number above the range drops straight to the end. With end 10, typed 50
				// gives min(49, 10) = 10.
				if (current > mStart)
					setCurrent(Math.min(current - 1, mEnd));
			}
		});
		// mStart is still 0 here, because setRange only runs later and never changes the shown
		// number.
		setCurrent(mStart);
	}

	/**
	 * Sets the lowest and highest numbers the buttons step to.
	 */
	public void setRange(int start, int end) {
		// The current number is not clamped here, and typed numbers outside the range are returned
		// as they are.
		mStart = start;
		mEnd = end;
	}

	public void setCurrent(int current) {
		mCurrent = current;
		mText.setText(Integer.toString(current));
	}

	/**
	 * @return the number shown, as typed; the last number set when the text is not a number
	 */
	public int getCurrent() {
		try {
			// Reading also stores the parsed number, so a later entry that is not a number falls
			// back to this one.
			mCurrent = Integer.parseInt(mText.getText().toString().trim());
		} catch (NumberFormatException e) {
			// keeps the last number
		}
		return mCurrent;
	}
}
