/* Stand-in: the okhttp Callback of the (Request, Exception) / (Response) shape under its ProGuard name "b.f". */
package b;

import java.io.IOException;

public interface f {
	/** onFailure */
	void a(x request, Exception e);

	/** onResponse */
	void a(z response) throws IOException;
}
