/*
 * Shows the static quick start help layout, and closes the screen when its OK button is pressed.
 * This returns to the previous activity on the back stack.
 */
package com.jw.droid21;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.selvitix.advbj.R;

public class HelpQuickStart extends Activity {


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//Sets the text
		setContentView(R.layout.help_quickstart);
		
		/* OK BUTTON */
		Button ok = (Button)findViewById(R.id.button_quickstart_ok);
		ok.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				finish();
			}
		});
	}

	
}
