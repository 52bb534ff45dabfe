/*
 * An activity with no behavior beyond the platform Activity defaults.
 */
package com.nordetra.android.wlandialer;

import android.app.Activity;

public class ShareActivity extends Activity {
}
