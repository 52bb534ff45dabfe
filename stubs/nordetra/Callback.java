/*
 * Stand-in: the Callback of the okhttp3 copy that the app's vendor renamed to "nordetra" (the rest of that copy is
 * okhttp3 itself, imported under its own name). It answers with the request and the response alone; as an
 * okhttp3.Callback it can be handed to Call.enqueue as it is.
 */
package nordetra;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;

public interface Callback extends okhttp3.Callback {
	void onNetFailure(Request request, Exception e);

	void onNetResponse(Response response) throws IOException;

	@Override
	default void onFailure(Call call, IOException e) {
		onNetFailure(call.request(), e);
	}

	@Override
	default void onResponse(Call call, Response response) throws IOException {
		onNetResponse(response);
	}
}
