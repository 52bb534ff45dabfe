/*
 * Collects a feedback type, free text and a phone number, and submits them in the background.
 * onCreate builds one radio button per entry of the feedbackInfo array and restores any saved
 * draft from the "comment" preferences. The submit button validates the phone and starts
 * SubmitFeedbackTask with the URL-encoded text. The task's onPostExecute clears the draft and
 * closes the screen on success, or saves the draft and shows an error dialog on failure. Entering
 * "2015" as the phone also copies roaming.log to external storage before validation.
 */
package com.nordetra.android.wlandialer;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.nordetra.android.wlandialer.api.ApiClient;
import com.nordetra.android.wlandialer.customer.CustomerManager;
import com.nordetra.android.wlandialer.util.Logger;
import com.nordetra.android.wlandialer.util.UserSession;
import com.nordetra.android.wlandialer.view.MyAlertDialog;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.URLEncoder;

import org.json.JSONObject;

public class FeedbackActivity extends Activity implements
		CompoundButton.OnCheckedChangeListener {

	private RadioGroup typeGroup;

	private Button submitButton;

	private EditText detailEdit;

	private EditText phoneEdit;

	private SharedPreferences prefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);
		typeGroup = (RadioGroup) findViewById(R.id.feed_back_type);
		String[] array = getResources().getStringArray(R.array.feedbackInfo);
		for (int i = 0; i < array.length; i++) {
			String info = array[i];
			RadioButton btn = new RadioButton(this);
			btn.setText(info);
			// Each button's id is its array index, so the checked id sent later as the type is
			// that index as a string; the third entry, for example, is sent as "2".
			btn.setId(i);
			btn.setTextColor(Color.BLACK);
			btn.setOnCheckedChangeListener(this);
			// The first entry is checked by default, so a type is always selected before submit.
			if (i == 0) {
				btn.setChecked(true);
			}
			typeGroup.addView(btn);
		}
		submitButton = (Button) findViewById(R.id.btnSubmit);
		detailEdit = (EditText) findViewById(R.id.edtFeedDetail);
		detailEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				// Fires only when the length is exactly 120, so the toast appears as the text
				// reaches that length, not on every later edit.
				if (s.length() == 120) {
					Toast.makeText(getApplicationContext(), "已达最大字数限制", Toast.LENGTH_LONG)
							.show();
				}

			}
		});
		phoneEdit = (EditText) findViewById(R.id.edtFeedphone);
		submitButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// 输入 2015 时把 roaming.log 导出到外部存储
				if ("2015".equals(phoneEdit.getText().toString())) {
					String roamingLogOldPath = "/data/data/com.nordetra.android.wlandialer/"
							+ "files/roaming.log";
					String roamingLogNewPath = Environment
							.getExternalStorageDirectory() + "/wifi/roaming.log";
					// copyFile returns false both when the source is missing and on any I/O error;
					// the toast duration 1 equals LENGTH_LONG.
					boolean isok = copyFile(roamingLogOldPath,
							roamingLogNewPath);
					if (isok) {
						Toast.makeText(FeedbackActivity.this,
								"roaming.log已导入我们的日志wifi目录下", 1).show();
					} else {
						Toast.makeText(FeedbackActivity.this, "roaming.log导入出错",
								1).show();
					}
				}
				// Runs after the log export as well, so "2015" still goes through phone
				// validation.
				if (!CustomerManager.isValidPhone(phoneEdit.getText().toString())) {

					Toast.makeText(FeedbackActivity.this,
							R.string.present_edithint_notphone, 1).show();
				} else {
					MobclickAgent.onEvent(FeedbackActivity.this, "feedback_submit_click");

					// The one-argument encode uses the platform default charset; the encoded text
					// reaches doInBackground as params[0].
					new SubmitFeedbackTask().execute(URLEncoder
							.encode(detailEdit.getText().toString()));
				}
			}

		});

		prefs = getSharedPreferences("comment", MODE_PRIVATE);

		// Restores a draft left by a failed submit and puts the cursor at its end.
		String commentDetail = prefs.getString("comment_detail", "");
		if (!TextUtils.isEmpty(commentDetail)) {
			detailEdit.setText(commentDetail);
			detailEdit.setSelection(commentDetail.length());
		}

		findViewById(R.id.btnback).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();

			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("FeedbackScreen");
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("FeedbackScreen");
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

		int checkedid = buttonView.getId();

	}

	/**
	 * 复制单个文件
	 * 
	 * @param oldPath
	 *            String 原文件路径
	 * @param newPath
	 *            String 复制后路径
	 * @return boolean
	 */
	private static boolean copyFile(String oldPath, String newPath) {
		// Returns true only after both streams are closed. A missing source returns false without
		// touching the target, and any exception, including a missing parent directory for the
		// target, also returns false.
		try {
			int byteread = 0;
			File oldfile = new File(oldPath);
			File newfile = new File(newPath);
			if (oldfile.exists()) { // 文件存在时
				if (newfile.exists()) {
					// Deleted first so that the copy starts from an empty file.
					newfile.delete();
				}
				FileInputStream inStream = new FileInputStream(oldPath); // 读入原文件
				FileOutputStream fs = null;
				try {
					fs = new FileOutputStream(newPath);
					byte[] buffer = new byte[1024];
					// read returns -1 at end of file, which ends the loop; each pass writes only
					// the bytes actually read.
					while ((byteread = inStream.read(buffer)) > 0) {
						fs.write(buffer, 0, byteread);
					}
				} finally {
					// The nested finally closes the output stream even if closing the input
					// throws.
					try {
						inStream.close();
					} finally {
						if (fs != null) {
							fs.close();
						}
					}
				}
				return true;
			}
		} catch (Exception e) {
		}
		return false;
	}

	final class SubmitFeedbackTask extends AsyncTask<String, Void, JSONObject> {

		ProgressDialog progressDlg;

		@Override
		protected JSONObject doInBackground(String... params) {

			// Stays empty when no user is logged in, so feedback is still submitted without a
			// login name.
			String loginName = "";

			if (UserSession.isLoggedIn()) {
				loginName = UserSession.getUser().loginName;
			}

			return ApiClient.getInstance().submitFeedback(
					FeedbackActivity.this, loginName,
					String.valueOf(typeGroup.getCheckedRadioButtonId()),
					phoneEdit.getText().toString(), params[0]);
		}

		@Override
		protected void onPreExecute() {
			// Indeterminate and cancelable: the user can back out of the dialog, but the task
			// keeps running.
			progressDlg = ProgressDialog.show(FeedbackActivity.this, null,
					"正在提交，请稍候...", true, true);
		}

		@Override
		protected void onPostExecute(JSONObject result) {
			// Returns before dismissing the dialog when the activity is already finishing.
			if (isFinishing()) {
				return;
			}
			progressDlg.dismiss();
			boolean success = false;
			String errorDesc = "";
			try {
				// 180 is the success code here; a null result throws, is logged, and leaves
				// success false with an empty description.
				success = result.optInt("result") == 180;
				errorDesc = result.optString("description");
				if (success) {
					Toast.makeText(FeedbackActivity.this, errorDesc,
							Toast.LENGTH_LONG).show();
				}
			} catch (Exception e) {

				Logger.error("feedback", e.getMessage(), e);
			}
			SharedPreferences.Editor edit = prefs.edit();

			if (success) {
				edit.remove("comment_detail");
				finish();
			} else {
				// Falls back to the comment_fail string when the server gave no description, as
				// after a null result.
				if (TextUtils.isEmpty(errorDesc)) {
					errorDesc = getString(R.string.comment_fail);
				}
				// Saves the current text as the draft so that the next visit restores it.
				edit.putString("comment_detail", detailEdit.getText()
						.toString());
				new MyAlertDialog.Builder(FeedbackActivity.this).setTitle(R.string.user_comment)
						.setMessage(errorDesc).setPositiveButton(android.R.string.ok, null).show();
			}
			// One commit applies either the draft removal or the draft save.
			edit.commit();
		}

	}
}
