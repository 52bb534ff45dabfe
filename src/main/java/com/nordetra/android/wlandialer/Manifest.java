/*
 * Exposes the app's custom permission name as a compile-time string constant.
 */
package com.nordetra.android.wlandialer;

public final class Manifest {
  public static final class permission {
    public static final String wlandialer = "getui.permission.GetuiService.com.nordetra.android.wlandialer";
  }
}
