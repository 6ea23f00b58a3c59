package com.jw.droid21;

import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jw.droid21.Deck.BlackjackHand;
import com.jw.droid21.Deck.Card;

import org.robolectric.RuntimeEnvironment;

/**
 * What the tests share.
 */
final class Screens {

	private Screens() {
	}

	/* Runs what the UI thread has been handed */
	static void idle() {
		// Runs the tasks queued on the main looper that are due now.
		shadowOf(Looper.getMainLooper()).idle();
	}

	static SharedPreferences.Editor prefs() {
		return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit();
	}

	/* The drawable resource of the image at index in the group */
	static int image(ViewGroup group, int index) {
		// The resource id Robolectric recorded for the drawable; a child that is not an ImageView
		// throws ClassCastException.
		return shadowOf(((ImageView) group.getChildAt(index)).getDrawable()).getCreatedFromResId();
	}

	static BlackjackHand hand(int... values) {
		BlackjackHand h = new BlackjackHand();
		// Cards are added in the order given.
		for (int v : values)
			h.addCard(new Card(v, 0));
		return h;
	}
}
