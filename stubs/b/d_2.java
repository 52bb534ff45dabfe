/* Stand-in: okhttp3.CacheControl under its ProGuard name "b.d_2"; hands on to the real okhttp 3.12. */
package b;

import okhttp3.CacheControl;

public class d_2 {
	/** FORCE_NETWORK */
	public static final d_2 a = new d_2(CacheControl.FORCE_NETWORK);
	/** FORCE_CACHE */
	public static final d_2 b_4 = new d_2(CacheControl.FORCE_CACHE);

	final CacheControl cacheControl;

	private d_2(CacheControl cacheControl) {
		this.cacheControl = cacheControl;
	}
}
