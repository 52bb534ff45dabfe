package com.nordetra.android.wlandialer;

import android.view.View;

/**
 * The send button of {@link WriteMessage}: a screen opened with type 1 (an OAuth request token in its "bundle")
 * posts through the OAuth client, any other through the Sina Weibo client.
 */
final class SendClickListener implements View.OnClickListener {
	private final WriteMessage message;

	SendClickListener(WriteMessage message) {
		this.message = message;
	}

	@Override
	public void onClick(View v) {
		if (message.requestType == 1) {
			WriteMessage.sendWithOAuth(message);
		} else {
			WriteMessage.sendToSinaWeibo(message);
		}
	}
}
