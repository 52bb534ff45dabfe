/* Stand-in: UMeng analytics of another build under its ProGuard name "com.d.a.b" (a(Context,String) event, a/b(String) page start/end); records nothing. */
package com.d.a;

import android.content.Context;

public class b_2 {
	public static void a(Context context, String eventId) {
	}

	public static void a(String page) {
	}

	public static void b(String page) {
	}
}
