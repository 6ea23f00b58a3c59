package com.jw.droid21.timers;

import android.os.SystemClock;

/**
 * Timer that counts up in millis with millisecond precision from start to end and returns
 * its value in seconds with 2 decimals precision
 *
 */
public class CountUpTimer {
	
	private long mStartTime;
	private long mEndTime;
	private boolean mTimerStarted;
	
	/**
	 * Initializes class and sets default values
	 */
	public CountUpTimer() {
		mStartTime = 0;
		// -1 marks "not ended"; with start at 0 the difference is negative and getElapsedTime
		// returns 0.
		mEndTime = -1;
		mTimerStarted = false;
	}
	
	/**
	 * Sets current time as start time and signal that the timer has started.
	 * <p>This method starts the timer instantly. Note that the precision of 
	 * the timer might compromised by calls to any GC activity (shouldn't be much)
	 */
	public void start() { 
		// elapsedRealtime is monotonic and counts deep sleep, so a wall-clock change cannot skew
		// the result.
		mStartTime = SystemClock.elapsedRealtime();
		mTimerStarted = true;
	}
	
	/**
	 * Sets current time as finish time and signal that timer has ended
	 * Only if the timer has started
	 */
	public void end() {
		// end() without a running timer does nothing, keeping the last end time.
		if (mTimerStarted) {
			mEndTime =  SystemClock.elapsedRealtime();
			mTimerStarted = false;
		}
	}
	
	/**
	 * Resets the timer to its initial state
	 */
	public void reset() {
		mStartTime = 0;
		mEndTime = -1;
		mTimerStarted = false;
	}
	
	/**
	 * Checks if the timer is started
	 * @return
	 * 	True if the timer has started, false otherwise
	 */
	public boolean getTimerStarted() {
		return mTimerStarted;
	}
	
	/**
	 * Gets the elapsed time of counting that the timer has
	 * been running (end - start)
	 * @return
	 * 	The elapsed time in seconds, or 0 if it is not positive
	 */
	public double getElapsedTime() {
		double endTime = mEndTime - mStartTime;
		if (endTime <= 0 ) return 0.0;
		// round the time with 2 decimals precision
		endTime =  (int)(((endTime / 1000.0) * 100))  / 100.0;
		return endTime;
	}
}
