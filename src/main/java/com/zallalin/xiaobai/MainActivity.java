/*
 * Shows a black launch screen with a text and an agree button. Agreeing stores test = 0 in the
 * private preferences file "xiaobai", so later launches forward straight to FlashAdActivity. On
 * each creation a() first calls b(), which counts down a stored number and shows B's toast. a()
 * then reads the flag to decide whether to forward.
 */
package com.zallalin.xiaobai;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nordetra.android.wlandialer.activity.FlashAdActivity;
import com.mumayi.market.installer.api.MMYAPI;

public class MainActivity extends Activity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		MMYAPI.getApi().startService(MainActivity.this);		
		// Window features must be requested before setContentView, which runs further down.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LinearLayout lin = new LinearLayout(this);
		lin.setBackgroundColor(Color.BLACK );
		lin.setGravity(Gravity.CENTER);

		
		Button button=new Button(this); 
		button.setText("同意");
		button.setTextColor(Color.BLACK);
		button.setBackgroundColor(Color.WHITE);
		button.setOnClickListener(new View.OnClickListener() {  
			@Override
			public void onClick(View v) {		

		// Storing test = 0 makes a() skip this screen on later launches and go straight to
		// FlashAdActivity.
		SharedPreferences dd=MainActivity.this.getSharedPreferences("xiaobai", MODE_PRIVATE);
		SharedPreferences.Editor ed=dd.edit();
		ed.putInt("test", 0);
		ed.commit();
		Intent intent = new Intent(MainActivity.this,FlashAdActivity.class);
		startActivity(intent);
		MainActivity.this.finish();
	
		}
		});
	   TextView tv=new TextView(this);
       String a=new B().xiaobai();
       
       tv.setText(a);
		tv.setTextColor(Color.WHITE);
		tv.setOnClickListener(new View.OnClickListener() {  
			@Override
			public void onClick(View v) {  
			   Intent intent = new Intent();
           intent.setAction("android.intent.action.VIEW");  
           Uri content_url = Uri.parse("http://weibo.example/user");  
           intent.setData(content_url);  
           MainActivity.this.startActivity(intent); 
			}
		});
		lin.addView(tv);
		lin.addView(button);
		setContentView(lin);
		// Runs after the content is set. When the flag is 0, the activity forwards and finishes
		// right away.
		a(this);
		
	}
	/**
	 * Runs b() first, then reads test. The default of 1 keeps this screen, while 0 forwards to
	 * FlashAdActivity and finishes.
	 */
	public void a(Context ctx) {
		SharedPreferences dd=getSharedPreferences("xiaobai", MODE_PRIVATE);
			        b(ctx, dd);
		int testValue = dd.getInt("test", 1);
		switch (testValue) {
		case 1:
			
			break;
		case 0:
		Intent intent = new Intent(MainActivity.this,FlashAdActivity.class);
		startActivity(intent);
		MainActivity.this.finish();
			break;

		default:
			
			break;
		}

	}

	/**
	 * num defaults to 5 and drops by one per call until it reaches 0, and each decrement shows B's
	 * toast. Launches one through five store 4, 3, 2, 1, 0 and toast; later launches skip both.
	 */
	public void b(Context ctx, SharedPreferences dd) {
		int numValue = dd.getInt("num", 5);
		switch (numValue) {
		case 0:
			break;
		default:
			numValue-=1;
			SharedPreferences dda=getSharedPreferences("xiaobai", MODE_PRIVATE);
		      SharedPreferences.Editor eda=dda.edit();
			   eda.putInt("num", numValue);
		    eda.commit();
			B bb=new B(ctx);
			bb.startToast();	
			break;
	}
 	
	

}}
