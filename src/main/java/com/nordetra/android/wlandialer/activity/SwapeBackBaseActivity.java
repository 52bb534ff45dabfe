package com.nordetra.android.wlandialer.activity;

/**
 * The older name of BaseSwipeBackActivity, kept for the screens that extend it.
 */
public class SwapeBackBaseActivity extends BaseSwipeBackActivity {
}
