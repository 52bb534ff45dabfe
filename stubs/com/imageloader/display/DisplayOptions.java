/* Stand-in: universal-image-loader's core.DisplayImageOptions under the renamed "com.imageloader.display.DisplayOptions"; hands on to UIL 1.9.5. */
package com.imageloader.display;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class DisplayOptions {
	final DisplayImageOptions options;

	DisplayOptions(DisplayImageOptions options) {
		this.options = options;
	}

	public static class Builder {
		private final DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();

		public Builder showImageOnLoading(int imageRes) {
			builder.showImageOnLoading(imageRes);
			return this;
		}

		public Builder showImageForEmptyUri(int imageRes) {
			builder.showImageForEmptyUri(imageRes);
			return this;
		}

		public Builder showImageOnFail(int imageRes) {
			builder.showImageOnFail(imageRes);
			return this;
		}

		public Builder cacheInMemory(boolean cache) {
			builder.cacheInMemory(cache);
			return this;
		}

		public Builder cacheOnDisk(boolean cache) {
			builder.cacheOnDisk(cache);
			return this;
		}

		public Builder considerExifParams(boolean consider) {
			builder.considerExifParams(consider);
			return this;
		}

		public DisplayOptions build() {
			return new DisplayOptions(builder.build());
		}
	}
}
