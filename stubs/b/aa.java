/* Stand-in: okhttp3.ResponseBody (never named by the callers; "b.aa" here); hands on to the real okhttp 3.12. */
package b;

import java.io.IOException;

import okhttp3.ResponseBody;
import okio.BufferedSource;

public class aa {
	private final ResponseBody body;

	aa(ResponseBody body) {
		this.body = body;
	}

	/** source */
	public BufferedSource c() {
		return body.source();
	}

	/** string */
	public String e() throws IOException {
		return body.string();
	}

	public void close() {
		body.close();
	}
}
