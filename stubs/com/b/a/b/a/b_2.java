/* Stand-in: universal-image-loader's assist.FailReason under its ProGuard name "com.b.a.b.a.b_2". */
package com.b.a.b.a;

import com.nostra13.universalimageloader.core.assist.FailReason;

public class b_2 {
	final FailReason reason;

	public b_2(FailReason reason) {
		this.reason = reason;
	}

	@Override
	public String toString() {
		return String.valueOf(reason.getType());
	}
}
