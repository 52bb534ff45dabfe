/* Stand-in: okhttp3.Interceptor under its ProGuard name "b.s". */
package b;

import java.io.IOException;

public interface s {
	/** intercept */
	z a(a_2 chain) throws IOException;

	/** Interceptor.Chain */
	interface a_2 {
		/** request */
		x a();

		/** proceed */
		z a(x request) throws IOException;
	}
}
