/* Stand-in: okhttp3.Request under its ProGuard name "b.x"; hands on to the real okhttp 3.12. */
package b;

import okhttp3.Request;

public class x {
	final Request request;

	x(Request request) {
		this.request = request;
	}

	/** headers */
	public q c() {
		return new q(request.headers());
	}

	/** tag */
	public Object e() {
		return request.tag();
	}

	@Override
	public String toString() {
		return request.toString();
	}

	/** Request.Builder */
	public static class a_2 {
		private final Request.Builder builder = new Request.Builder();

		/** url */
		public a_2 a(String url) {
			builder.url(url);
			return this;
		}

		/** cacheControl */
		public a_2 a(d_2 cacheControl) {
			builder.cacheControl(cacheControl.cacheControl);
			return this;
		}

		/** headers */
		public a_2 a(q headers) {
			builder.headers(headers.headers);
			return this;
		}

		/** method */
		public a_2 a(String method, y body) {
			builder.method(method, body == null ? null : body.body);
			return this;
		}

		/** tag */
		public a_2 a(Object tag) {
			builder.tag(tag);
			return this;
		}

		/** addHeader */
		public a_2 b(String name, String value) {
			builder.addHeader(name, value);
			return this;
		}

		/** post */
		public a_2 a(y body) {
			builder.post(body.body);
			return this;
		}

		/** build */
		public x a() {
			return new x(builder.build());
		}
	}
}
