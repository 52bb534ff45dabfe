/*
 * Account hub that switches between a logged-in view (score, user name, optional level with
 * growth) and a login prompt. It routes taps to login, score exchange, score history, score rules,
 * sign-in, refresh and logout, and most actions send a logged-out user to LoginActivity instead.
 * The views are redrawn from UserSession on every onResume. RefreshUserTask is started with the
 * account in onCreate, from the refresh button and in onNewIntent, each time only when logged in.
 * Sign-in is throttled through signState and signTimer, which onDestroy cancels.
 */
package com.nordetra.android.wlandialer.user;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nordetra.android.wlandialer.R;
import com.nordetra.android.wlandialer.model.UserInfo;

import java.util.Timer;

public class UserCenterActivity extends Activity implements View.OnClickListener {
	private TextView userNameView;
	private TextView scoreView;
	private View userDetailView;
	private TextView noLoginView;
	private ImageView userIconView;
	/**
	 * Runs the delayed ResetSignStateTask after each sign-in attempt, and one timer serves the
	 * whole life of the activity.
	 */
	private Timer signTimer = new Timer();
	/**
	 * Starts as CAN_SIGN. A tap does nothing while the state is SIGNING and only shows a toast
	 * while it is SIGN_WAIT.
	 */
	SignState signState = SignState.CAN_SIGN;
	private TextView levelView;
	TextView signInDesView;

	/**
	 * Reads the login state on every call instead of storing it, so it can run after logout or on
	 * resume to bring the views in line. When logged out it hides the details, logout and refresh,
	 * shows login and the plain icon, and returns early.
	 */
	final void refreshUserViews() {
		 if (!UserSession.isLoggedIn())
				{
				    this.userDetailView.setVisibility(View.GONE);
				    this.noLoginView.setVisibility(View.VISIBLE);
				    findViewById(R.id.logout).setVisibility(View.GONE);
				    findViewById(R.id.btn_refresh).setVisibility(View.GONE);
				    findViewById(R.id.login).setVisibility(View.VISIBLE);
				    this.userIconView.setImageResource(R.drawable.rentou);
				    return;
				}
				UserInfo userInfo = UserSession.getUser();
				this.userDetailView.setVisibility(View.VISIBLE);
			    findViewById(R.id.btn_refresh).setVisibility(View.VISIBLE);
				this.noLoginView.setVisibility(View.GONE);
				this.scoreView.setText("时长豆：" + userInfo.score);
				this.userNameView.setText("用户名：" + userInfo.userName);
				// The level line appears only for a non-empty level, and it then also shows
				// growth.
				if (!TextUtils.isEmpty(userInfo.level))
				{
				    this.levelView.setText("等级：" + userInfo.level + "   (成长值：" + userInfo.growth + ")");
				    this.levelView.setVisibility(View.VISIBLE);
				}
				else
				{
				    this.levelView.setVisibility(View.GONE);
				}
				this.userIconView.setImageResource(R.drawable.rentou_login);
				findViewById(R.id.logout).setVisibility(View.VISIBLE);
				findViewById(R.id.login).setVisibility(View.GONE);
	}

	public void onClick(View v) {
		switch (v.getId())
		{
		case R.id.login:
			 startActivity(new Intent(this, LoginActivity.class));
			 break;
		case R.id.btnback:
			finish();
			break;
		case R.id.btn_refresh:
			// Does nothing when logged out.
			if (UserSession.isLoggedIn())
			{
			    new RefreshUserTask(this).execute(new String[] { UserSession.getUser().account });
			}
			break;
		case R.id.no_login:
			if (!UserSession.isLoggedIn()) startActivity(new Intent(this, LoginActivity.class));
			break;
		case R.id.score_exchange:
			if (!UserSession.isLoggedIn()) startActivity(new Intent(this, LoginActivity.class)); else {
			startActivity(new Intent(this, ScoreExchangeActivity.class));
			} 
			break;
		case R.id.sign_in:
			if (!UserSession.isLoggedIn()) startActivity(new Intent(this, LoginActivity.class)); else{
			
			// When the state is neither SIGNING nor SIGN_WAIT, a reset is scheduled 60000 ms (one
			// minute) ahead and the sign-in request is sent for the account.
			if (this.signState != SignState.SIGNING) { if (this.signState == SignState.SIGN_WAIT) Toast.makeText(this, R.string.main_sign_freq, Toast.LENGTH_LONG).show();
			else
			{
			    this.signTimer.schedule(new ResetSignStateTask(this), 60000L);
			    new SignInTask(this).execute(new String[] { UserSession.getUser().account });
			}
			}
			}
			 
			break;
		case R.id.score_history:
			if (!UserSession.isLoggedIn()) startActivity(new Intent(this, LoginActivity.class)); else {
			startActivity(new Intent(this, ScoreHistoryActivity.class));
			}break;
		case R.id.score_rule:
			startActivity(new Intent(this, ScoreHelpActivity.class));
			break;
		case R.id.logout:
			if (!UserSession.isLoggedIn()) startActivity(new Intent(this, LoginActivity.class));
			else
			{ UserSession.logout(getApplicationContext());
			refreshUserViews();}
			break;
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.user_center);
		this.userNameView = ((TextView)findViewById(R.id.user_name));
		this.scoreView = ((TextView)findViewById(R.id.score));
		this.userDetailView = findViewById(R.id.user_detail);
		this.noLoginView = ((TextView)findViewById(R.id.no_login));
		this.userIconView = ((ImageView)findViewById(R.id.user_icon));
		this.signInDesView = ((TextView)findViewById(R.id.sign_in_des));
		Paint p = this.noLoginView.getPaint();
		p.setAntiAlias(true);
		// ORs bit 8 into the no-login label's paint flags and keeps the flags already set.
		p.setFlags(p.getFlags() | 8);
		this.noLoginView.setOnClickListener(this);
		findViewById(R.id.btnback).setOnClickListener(this);
		findViewById(R.id.score_exchange).setOnClickListener(this);
		findViewById(R.id.logout).setOnClickListener(this);
		findViewById(R.id.btn_refresh).setOnClickListener(this);
		findViewById(R.id.login).setOnClickListener(this);
		findViewById(R.id.score_rule).setOnClickListener(this);
		findViewById(R.id.score_history).setOnClickListener(this);
		findViewById(R.id.sign_in).setOnClickListener(this);
		this.levelView = ((TextView)findViewById(R.id.level));
		
		// Only a logged-in user triggers the server refresh. The views themselves are drawn in
		// onResume, which follows onCreate.
		if (UserSession.isLoggedIn())
		{
		    new RefreshUserTask(this).execute(new String[] { UserSession.getUser().account });
		}
	}

	protected Dialog onCreateDialog(int id) {
		ProgressDialog progress = null;
		switch (id)
		{
		case 1:
			progress = new ProgressDialog(this);
			progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progress.setMessage(getString(R.string.loading));
			break;
		}
		return progress;
	}

	/**
	 * A new intent delivered to a running instance refreshes the user data again when logged in.
	 */
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (UserSession.isLoggedIn())
		{
		    new RefreshUserTask(this).execute(new String[] { UserSession.getUser().account });
		}
	}

	protected void onResume() {
		super.onResume();
		refreshUserViews();
	}

	protected void onDestroy() {
		// Cancelling drops any pending reset task, so none runs after the activity is gone.
		this.signTimer.cancel();
		super.onDestroy();
	}

}
