/* Stand-in: okhttp3.RequestBody under its ProGuard name "b.y"; hands on to the real okhttp 3.12. */
package b;

import okhttp3.RequestBody;

public class y {
	final RequestBody body;

	y(RequestBody body) {
		this.body = body;
	}

	/** create */
	public static y a(t contentType, String content) {
		return new y(RequestBody.create(contentType == null ? null : contentType.mediaType, content));
	}
}
