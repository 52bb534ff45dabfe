/* Stand-in: okhttp3.ConnectionPool under its ProGuard name "b.j"; hands on to the real okhttp 3.12. */
package b;

import java.util.concurrent.TimeUnit;

import okhttp3.ConnectionPool;

public class j {
	final ConnectionPool pool;

	public j(int maxIdleConnections, long keepAliveDuration, TimeUnit unit) {
		pool = new ConnectionPool(maxIdleConnections, keepAliveDuration, unit);
	}
}
