/* Stand-in: okhttp3.MediaType under its ProGuard name "b.t"; hands on to the real okhttp 3.12. */
package b;

import okhttp3.MediaType;

public class t {
	final MediaType mediaType;

	t(MediaType mediaType) {
		this.mediaType = mediaType;
	}

	/** parse */
	public static t a(String value) {
		MediaType mediaType = MediaType.parse(value);
		return mediaType == null ? null : new t(mediaType);
	}
}
