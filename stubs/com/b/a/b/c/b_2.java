/* Stand-in: universal-image-loader's display.RoundedBitmapDisplayer under its ProGuard name "com.b.a.b.c.b_2". */
package com.b.a.b.c;

import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class b_2 extends RoundedBitmapDisplayer {
	public b_2(int cornerRadiusPixels) {
		super(cornerRadiusPixels);
	}
}
