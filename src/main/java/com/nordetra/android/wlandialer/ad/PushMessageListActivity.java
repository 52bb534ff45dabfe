/*
 * Empty activity: onCreate calls only the superclass and sets no content view.
 */
package com.nordetra.android.wlandialer.ad;

import android.app.Activity;
import android.os.Bundle;

public class PushMessageListActivity extends Activity  {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
