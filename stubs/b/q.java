/* Stand-in: okhttp3.Headers under its ProGuard name "b.q"; hands on to the real okhttp 3.12. */
package b;

import java.util.List;
import java.util.Map;

import okhttp3.Headers;

public class q {
	final Headers headers;

	q(Headers headers) {
		this.headers = headers;
	}

	/** get */
	public String a(String name) {
		return headers.get(name);
	}

	/** toMultimap */
	public Map<String, List<String>> c() {
		return headers.toMultimap();
	}

	/** Headers.Builder */
	public static class a_2 {
		private final Headers.Builder builder = new Headers.Builder();

		/** add */
		public a_2 a(String name, String value) {
			builder.add(name, value);
			return this;
		}

		/** build */
		public q a() {
			return new q(builder.build());
		}
	}
}
