/* Stand-in: universal-image-loader's display.RoundedBitmapDisplayer under its real name in the ProGuard package. */
package com.b.a.b.c;

public class RoundedBitmapDisplayer extends com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer {
	public RoundedBitmapDisplayer(int cornerRadiusPixels) {
		super(cornerRadiusPixels);
	}
}
