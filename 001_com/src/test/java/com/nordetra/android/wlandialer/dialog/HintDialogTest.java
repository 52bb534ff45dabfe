package com.nordetra.android.wlandialer.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.nordetra.android.wlandialer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HintDialogTest {
	@Test
	public void showsHintFromLayoutAndOkDismisses() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		HintDialog dialog = new HintDialog(activity, "Connect to ChinaNet first");
		dialog.show();

		TextView hint = dialog.findViewById(R.id.hint_text);
		assertEquals("Connect to ChinaNet first", hint.getText().toString());
		assertTrue(dialog.isShowing());
		dialog.findViewById(R.id.ok_action_layout).performClick();
		assertFalse(dialog.isShowing());
	}
}
