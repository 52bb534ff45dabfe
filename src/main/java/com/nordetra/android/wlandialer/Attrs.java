package com.nordetra.android.wlandialer;

/**
 * Attribute sets of the older views, read by index.
 */
public final class Attrs {
	/** RoundAngleImageView: 0 corner width, 1 corner height. */
	public static final int[] roundAngleImageView = R.styleable.roundAngleImageView;
}
