/* Stand-in: okhttp3.Cache under its ProGuard name "b.c_2"; hands on to the real okhttp 3.12. */
package b;

import java.io.File;

import okhttp3.Cache;

public class c_2 {
	final Cache cache;

	public c_2(File directory, long maxSize) {
		cache = new Cache(directory, maxSize);
	}
}
