/*
 * Lets the user edit a prefilled message and post it by one of two routes. onCreate reads the
 * intent's "type" and "bundle" extras and its data URI, which carries the OAuth verifier.
 * sendWithOAuth trades the verifier and the bundle's request token for an access token via
 * OAuthClient before posting. sendToSinaWeibo hands the verifier to the XLWeibo singleton and
 * posts a status update. Each routine refuses empty text with a toast; otherwise it finishes the
 * activity after a success or failure toast.
 */
package com.nordetra.android.wlandialer;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.nordetra.android.wlandialer.oauth.OAuthClient;
import com.nordetra.android.wlandialer.xinlangweibo.WeiboParameters;
import com.nordetra.android.wlandialer.xinlangweibo.XLWeibo;

import java.util.Map;

public class WriteMessage extends Activity {
	EditText messageInput;
	private Button sendButton;
	Uri callbackUri;
	int requestType;
	Bundle extraBundle;

	// Exchanges the OAuth verifier for an access token and posts the message.
	static void sendWithOAuth(WriteMessage message) {
		String tokenSecret = null;
		String text = message.messageInput.getText().toString();
		// Empty text only shows a toast and leaves the activity open for editing.
		if (TextUtils.isEmpty(text)) {
			Toast.makeText(message, "内容不能为空！", Toast.LENGTH_SHORT).show();
		} else {
			OAuthClient client = new OAuthClient();
			String token;
			// Both the callback URI and the bundle holding the request token and secret are
			// needed; without them the token stays null and the failure toast follows.
			if (message.callbackUri != null && message.extraBundle != null) {
				String verifier = message.callbackUri
						.getQueryParameter("oauth_verifier");
				Map tokens = client.requestAccessToken(
						message.extraBundle.getString("oauth_token"),
						message.extraBundle.getString("oauth_token_secret"),
						verifier);
				token = (String) tokens.get("oauth_token");
				tokenSecret = (String) tokens.get("oauth_token_secret");
			} else {
				token = null;
			}
			if (token != null && tokenSecret != null) {
				// An exception from posting is swallowed and ends in the same failure toast and
				// finish as a missing token.
				try {
					client.postMessage(token, tokenSecret, "json", text,
							"127.0.0.1", "", "");
					Toast.makeText(message, "发送成功！", Toast.LENGTH_SHORT).show();
					message.finish();
					return;
				} catch (Exception e) {
				}
			}
			Toast.makeText(message, "发送失败！", Toast.LENGTH_SHORT).show();
			message.finish();
		}
	}

	// Posts the message as a status update on Sina Weibo.
	static void sendToSinaWeibo(WriteMessage message) {
		String text = message.messageInput.getText().toString();
		if (TextUtils.isEmpty(text)) {
			Toast.makeText(message, "内容不能为空！", Toast.LENGTH_SHORT).show();
		} else {
			XLWeibo weibo = XLWeibo.getInstance();
			// Without a callback URI no new token is generated, and the post uses whatever
			// getAccessToken returns. An exception while generating is ignored and the post is
			// still tried.
			if (message.callbackUri != null) {
				weibo.addOauthverifier(message.callbackUri
						.getQueryParameter("oauth_verifier"));
				try {
					weibo.generateAccessToken(message, null);
				} catch (Exception e) {
				}
			}
			try {
				String appKey = XLWeibo.APP_KEY;
				String lon = null;
				String lat = null;
				WeiboParameters parameters = new WeiboParameters();
				parameters.add("source", appKey);
				parameters.add("status", text);
				if (!TextUtils.isEmpty(lon)) {
					parameters.add("lon", lon);
				}
				if (!TextUtils.isEmpty(lat)) {
					parameters.add("lat", lat);
				}
				// The URL is SERVER with "statuses/update.json" appended directly, and any
				// response other than "" counts as success.
				if (!"".equals(weibo.request(message, new StringBuilder(
						String.valueOf(XLWeibo.SERVER)).append(
						"statuses/update.json").toString(), parameters, "POST",
						weibo.getAccessToken()))) {
					Toast.makeText(message, "发送成功！", Toast.LENGTH_SHORT).show();
					message.finish();
					return;
				}
			} catch (Exception e) {
			}
			Toast.makeText(message, "发送失败！", Toast.LENGTH_SHORT).show();
			message.finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.writemessage);
		messageInput = (EditText) findViewById(R.id.inputmessage);
		sendButton = (Button) findViewById(R.id.sendmessage);
		messageInput.setText(R.string.smsbody);
		// Set to -1 when the intent carries no "type" extra.
		requestType = getIntent().getIntExtra("type", -1);
		extraBundle = getIntent().getBundleExtra("bundle");
		callbackUri = getIntent().getData();
		sendButton.setOnClickListener(new SendClickListener(this));
		
	}
	
}
