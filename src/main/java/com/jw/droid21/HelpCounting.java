/*
 * Shows a help screen that loads an HTML table of card counting systems from the app's assets
 * folder into a web view and shrinks its text one step. The OK button closes the screen.
 */
package com.jw.droid21;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;

import com.selvitix.advbj.R;

public class HelpCounting extends Activity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.help_counting);
		
		WebView w = (WebView)findViewById(R.id.webview_count_table);
		//Loads the html counting pages
		w.loadUrl("file:///android_asset/card_counting_systems_table.html");
		
		WebSettings ws = w.getSettings();
		ws.setTextSize(WebSettings.TextSize.SMALLER);
		
		Button ok = (Button)findViewById(R.id.button_help_counting_ok);
		// finish() ends only this activity, so the user returns to the screen below it on the back
		// stack, which is normally the main menu.
		ok.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
}
