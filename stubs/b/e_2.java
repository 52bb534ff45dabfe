/* Stand-in: okhttp3.Call under its ProGuard name "b.e_2"; hands on to the real okhttp 3.12. */
package b;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class e_2 {
	private final Call call;

	e_2(Call call) {
		this.call = call;
	}

	/** execute */
	public z a() throws IOException {
		return new z(call.execute());
	}

	/** enqueue, with the callback of the old two-method shape */
	public void a(final f callback) {
		call.enqueue(new Callback() {
			@Override
			public void onFailure(Call c, IOException e) {
				callback.a(new x(c.request()), e);
			}

			@Override
			public void onResponse(Call c, Response response) throws IOException {
				callback.a(new z(response));
			}
		});
	}
}
