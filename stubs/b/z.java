/* Stand-in: okhttp3.Response under its ProGuard name "b.z"; hands on to the real okhttp 3.12. */
package b;

import okhttp3.Response;

public class z {
	final Response response;

	z(Response response) {
		this.response = response;
	}

	/** request */
	public x a() {
		return new x(response.request());
	}

	/** code */
	public int c() {
		return response.code();
	}

	/** isSuccessful */
	public boolean d() {
		return response.isSuccessful();
	}

	/** body */
	public aa h() {
		return response.body() == null ? null : new aa(response.body());
	}

	/** newBuilder */
	public a_2 i() {
		return new a_2(response.newBuilder());
	}

	/** Response.Builder */
	public static class a_2 {
		private final Response.Builder builder;

		a_2(Response.Builder builder) {
			this.builder = builder;
		}

		/** removeHeader */
		public a_2 b(String name) {
			builder.removeHeader(name);
			return this;
		}

		/** header */
		public a_2 a(String name, String value) {
			builder.header(name, value);
			return this;
		}

		/** build */
		public z a() {
			return new z(builder.build());
		}
	}
}
