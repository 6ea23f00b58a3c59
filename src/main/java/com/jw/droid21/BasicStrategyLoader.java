/*
 * A menu screen that chooses which basic-strategy drill to run. Each of its six buttons logs an
 * analytics event, stores its HANDS_* value under BasicStrategy.KEY_HANDS and launches
 * BasicStrategy with that bundle.
 */
package com.jw.droid21;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.selvitix.advbj.R;
import com.flurry.android.FlurryAgent;

public class BasicStrategyLoader extends Activity {

	/**
	 * One bundle serves every launch. Each click overwrites KEY_HANDS, so only the latest choice
	 * is sent.
	 */
	private Bundle mExtras;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.basicstrategyloader);
		
		mExtras = new Bundle();
		
		Button load_50 = (Button) findViewById(R.id.bsloader_50);
		Button load_150 = (Button) findViewById(R.id.bsloader_150);
		Button load_all = (Button) findViewById(R.id.bsloader_all);
		Button load_hard= (Button) findViewById(R.id.bsloader_hard);
		Button load_soft= (Button) findViewById(R.id.bsloader_soft);
		Button load_pair= (Button) findViewById(R.id.bsloader_pair);
		
		load_50.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				FlurryAgent.onEvent("Basic Strategy: 50");
				mExtras.putInt(BasicStrategy.KEY_HANDS, BasicStrategy.HANDS_50);
				startBasicStrategy();
			}
		});
		load_150.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				FlurryAgent.onEvent("Basic Strategy: 150");
				mExtras.putInt(BasicStrategy.KEY_HANDS, BasicStrategy.HANDS_150);
				startBasicStrategy();
			}
		});
		load_all.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				FlurryAgent.onEvent("Basic Strategy: All");
				mExtras.putInt(BasicStrategy.KEY_HANDS, BasicStrategy.HANDS_ALL);
				startBasicStrategy();
			}
		});
		load_hard.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				FlurryAgent.onEvent("Basic Strategy: Hard");
				mExtras.putInt(BasicStrategy.KEY_HANDS, BasicStrategy.HANDS_HARD);
				startBasicStrategy();
			}
		});
		load_soft.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				FlurryAgent.onEvent("Basic Strategy: Soft");
				mExtras.putInt(BasicStrategy.KEY_HANDS, BasicStrategy.HANDS_SOFT);
				startBasicStrategy();
			}
		});
		load_pair.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v){
				FlurryAgent.onEvent("Basic Strategy: Pair");
				mExtras.putInt(BasicStrategy.KEY_HANDS, BasicStrategy.HANDS_PAIRED);
				startBasicStrategy();
			}
		});
		
		super.onCreate(savedInstanceState);		
	}
	
	/**
	 * The analytics session opens in onStart and closes in onStop, spanning the activity's visible
	 * lifetime.
	 */
	@Override
	protected void onStart(){
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
		super.onStart();
	}
    
	@Override
    protected void onStop(){
    	FlurryAgent.onEndSession(this);
    	super.onStop();
    }
	
	/**
	 * putExtras copies mExtras into the intent, so BasicStrategy reads the value set by the button
	 * that called this.
	 */
	private void startBasicStrategy(){
		Intent i = new Intent(this, BasicStrategy.class);
		i.putExtras(mExtras);
		startActivity(i);
	}
}
