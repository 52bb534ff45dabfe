package com.nordetra.android.wlandialer.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.nordetra.android.wlandialer.Phone;
import com.nordetra.android.wlandialer.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BuyHistoryActivityTest {

	/** The purchase history opens by its intent, lists its orders row by row, and Back closes it. */
	@Test
	public void listsTheOrdersAndGoesBack() {
		Phone phone = new Phone();
		phone.start(new Intent(phone.app, BuyHistoryActivity.class));

		ListView list = phone.top().findViewById(R.id.histories);
		assertEquals(10, list.getAdapter().getCount());
		assertEquals("[WiFI12321432530, ￥10, 2013/11/11 08:12:22, 交易成功]", Phone.texts(list.getChildAt(0)).toString());
		assertEquals("WiFI12321432531", Phone.texts(list.getChildAt(1)).get(0));

		phone.shown("Back").performClick();
		assertTrue(phone.top().isFinishing());
	}
}
