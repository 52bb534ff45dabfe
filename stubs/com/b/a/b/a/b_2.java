/* Stand-in: universal-image-loader's assist.FailReason under its ProGuard name "com.b.a.b.a.b_2" (the callers read none of it). */
package com.b.a.b.a;

public class b_2 {
}
