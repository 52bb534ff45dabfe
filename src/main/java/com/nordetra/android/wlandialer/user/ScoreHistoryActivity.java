/*
 * Shows the session user's score and a list of score records loaded by LoadHistoryTask for the
 * account, with a refresh button that reruns the same task. Without a session user it shows a long
 * toast and finishes before any layout is set.
 */
package com.nordetra.android.wlandialer.user;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nordetra.android.wlandialer.R;
import com.nordetra.android.wlandialer.model.UserInfo;

public class ScoreHistoryActivity extends Activity implements View.OnClickListener {
	private UserInfo userInfo;
	TextView messageView;
	ListView historyList;
	View progressView;
	View refreshButton;
	View loadingView;
	private TextView scoreLabel;

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnback:
			finish();
			break;
		case R.id.refresh:
			new LoadHistoryTask(this).execute(new String[] { this.userInfo.account });
		}
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.userInfo = UserSession.getUser();
		if (userInfo == null) {
			Toast.makeText(this, "请先登录", Toast.LENGTH_LONG).show();
			finish();
		} else {
			// The layout is inflated only after a user is found, so a finishing instance never
			// builds its views.
			setContentView(R.layout.score_history);
			findViewById(R.id.btnback).setOnClickListener(this);
			this.scoreLabel = ((TextView) findViewById(R.id.left));
			this.historyList = ((ListView) findViewById(R.id.history));
			// The empty view takes the list's place whenever its adapter has no rows.
			this.historyList.setEmptyView(findViewById(R.id.empty));
			this.progressView = findViewById(R.id.progress);
			this.refreshButton = findViewById(R.id.refresh);
			this.refreshButton.setOnClickListener(this);
			this.messageView = ((TextView) findViewById(R.id.message));
			this.loadingView = findViewById(R.id.loading);
			this.scoreLabel.setText(this.userInfo.score + "");

			// The score label is filled from the cached user before the history request starts.
			new LoadHistoryTask(this).execute(new String[] { this.userInfo.account });
		}
	}

	/**
	 * Only id 0 yields a spinner dialog with the loading text, and any other id returns null.
	 */
	protected Dialog onCreateDialog(int id) {
		ProgressDialog progress = null;
		switch (id) {
		case 0:
			progress = new ProgressDialog(this);
			progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progress.setMessage(getString(R.string.loading));
		}

		return progress;
	}
}
