/*
 * Shows a feedback form with one radio button per entry of R.array.feedbackInfo, a phone field
 * filled from the caller's username extra, and a detail field restored from the saved draft in the
 * comment preferences. Submit and back clicks go to FeedbackSubmitListener and
 * FeedbackBackListener, which both receive this activity.
 */
package com.nordetra.android.wlandialer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Feedback extends Activity implements
		CompoundButton.OnCheckedChangeListener {

	EditText detailEdit;

	EditText phoneEdit;

	SharedPreferences prefs;

	RadioGroup typeGroup;
	private Button submitButton;

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		int id = buttonView.getId();

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback);

		typeGroup = (RadioGroup) this.findViewById(R.id.feed_back_type);
		String[] feedbackinfos = getResources().getStringArray(
				R.array.feedbackInfo);
		for (int i = 0; i < feedbackinfos.length; i++) {
			String feedbackinfo = feedbackinfos[i];
			RadioButton rb = new RadioButton(this);
			rb.setText(feedbackinfo);
			// Button ids are the array indexes 0..n-1, so a checked id maps straight back to its
			// feedbackInfo entry; the first button is checked by default.
			rb.setId(i);
			rb.setTextColor(Color.BLACK);
			rb.setOnCheckedChangeListener(this);

			if (i == 0) {
				rb.setChecked(true);
			}

			typeGroup.addView(rb);

		}

		Intent callInfoIntent = getIntent();
		String user = callInfoIntent.getStringExtra("username");
		submitButton = (Button) this.findViewById(R.id.btnSubmit);

		detailEdit = (EditText) this.findViewById(R.id.edtFeedDetail);
		phoneEdit = (EditText) this.findViewById(R.id.edtFeedphone);

		if (!TextUtils.isEmpty(user)) {
			// The upper-cased username is tried against three patterns in order: a W followed
			// later by at least four digits, then CH followed later by at least four digits, then
			// four or more leading digits. The first match's digit run goes into the phone field,
			// e.g. wx12345 gives 12345. If none match, the username goes in unchanged, in its
			// original case.
			Pattern p = Pattern.compile("W.*?(\\d{4,}+)");
			Pattern p1 = Pattern.compile("CH.*?(\\d{4,}+)");
			Pattern p2 = Pattern.compile("^(\\d{4,}+)");
			Matcher m = p.matcher(user.toUpperCase());
			Matcher m1 = p1.matcher(user.toUpperCase());

			Matcher m2 = p2.matcher(user.toUpperCase());
			if (m.find()) {
				user = m.group(1);
				phoneEdit.setText(user);
			} else if (m1.find()) {
				user = m1.group(1);
				phoneEdit.setText(user);
			} else if (m2.find()) {
				user = m2.group(1);
				phoneEdit.setText(user);
			} else {
				phoneEdit.setText(user);
			}

		}

		submitButton.setOnClickListener(new FeedbackSubmitListener(this));
		// loading comment info
		prefs = this.getSharedPreferences("comment", Context.MODE_PRIVATE);
		String detailstr = prefs.getString("comment_detail", "");
		if (!TextUtils.isEmpty(detailstr)) {
			detailEdit.setText(detailstr);
			// Puts the cursor after the restored draft text.
			detailEdit.setSelection(detailstr.length());
		}

		findViewById(R.id.btnback).setOnClickListener(
				new FeedbackBackListener(this));

	}

}
