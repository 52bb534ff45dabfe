/* Stand-in: universal-image-loader's core.DisplayImageOptions under its real name in the ProGuard package, with the
   Builder's ProGuard method names; hands on to UIL 1.9.5. */
package com.b.a.b;

import com.nostra13.universalimageloader.core.display.BitmapDisplayer;

public class DisplayImageOptions {
	final c_2 options;

	DisplayImageOptions(c_2 options) {
		this.options = options;
	}

	public static class Builder {
		private final c_2.a_2 builder = new c_2.a_2();

		public Builder a(int imageRes) {
			builder.a(imageRes);
			return this;
		}

		public Builder b(int imageRes) {
			builder.b(imageRes);
			return this;
		}

		public Builder c(int imageRes) {
			builder.c(imageRes);
			return this;
		}

		public Builder a(boolean reset) {
			builder.a(reset);
			return this;
		}

		public Builder b(boolean cache) {
			builder.b(cache);
			return this;
		}

		public Builder c(boolean cache) {
			builder.c(cache);
			return this;
		}

		public Builder a(BitmapDisplayer displayer) {
			builder.a(displayer);
			return this;
		}

		public DisplayImageOptions a() {
			return new DisplayImageOptions(builder.a());
		}
	}
}
