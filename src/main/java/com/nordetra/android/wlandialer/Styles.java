package com.nordetra.android.wlandialer;

/**
 * Attribute sets of the older views, read by index.
 */
public final class Styles {

	public static final class Attrs {
		/** NordetraTextView: 0 shape. */
		public static final int[] styleable = R.styleable.NordetraTextView;
	}
}
