/*
 * Stand-in network: everything outside the phone, as one small HTTP server on a loopback port. The app reaches it
 * with no change to its URLs: start() sets the JVM's proxy properties to this server, which serves the absolute
 * URLs it receives (plain HTTP) and terminates CONNECT tunnels with its own certificate (HTTPS). Each area of the
 * outside world (hotspot portal, the app's server, the shop...) is a handler class in this package, registered in
 * register() below; it keeps its own state in memory and computes every answer from the request.
 */
package standin;

import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

public final class StandInNetwork {
	/** Answers the requests of one route; null hands the request on to the next route that matches. */
	public interface Handler {
		Reply handle(Call call) throws Exception;
	}

	private static final class Route {
		final String prefix;
		final Handler handler;

		Route(String prefix, Handler handler) {
			this.prefix = prefix;
			this.handler = handler;
		}
	}

	private static final List<Route> routes = new CopyOnWriteArrayList<>();
	private static final List<String> log = Collections.synchronizedList(new ArrayList<String>());
	private static ServerSocket server;
	private static SSLContext tls;

	private StandInNetwork() {
	}

	/** Every area of the outside world, registered once. */
	private static void register() {
		StatsService.register();
		FindServer.register();
		HotspotPortal.register();
		HotspotServer.register();
		AdServer.register();
		HotspotDirectory.register();
		BeanExchange.register();
		TimeCardShop.register();
		UserServer.register();
	}

	/**
	 * Serves requests whose URL starts with urlPrefix ("http://203.0.113.10/wlanapi/" or "https://host/"): the
	 * longest matching prefix is asked first.
	 */
	public static void route(String urlPrefix, Handler handler) {
		routes.add(new Route(urlPrefix, handler));
		routes.sort((a, b) -> b.prefix.length() - a.prefix.length());
	}

	/** Starts the server once and points the JVM's proxy settings at it; returns its port. */
	public static synchronized int start() throws IOException {
		if (server == null) {
			register();
			server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
			Thread acceptor = new Thread(StandInNetwork::accept, "standin-network");
			acceptor.setDaemon(true);
			acceptor.start();
		}
		String port = String.valueOf(server.getLocalPort());
		for (String scheme : new String[] { "http", "https" }) {
			System.setProperty(scheme + ".proxyHost", "127.0.0.1");
			System.setProperty(scheme + ".proxyPort", port);
		}
		System.setProperty("http.nonProxyHosts", "");
		trustOwnCertificate();
		return server.getLocalPort();
	}

	/** HTTPS: the JVM's trust store becomes the stand-in's own certificate, so the app's https hosts are trusted. */
	private static void trustOwnCertificate() throws IOException {
		File trust = File.createTempFile("standin-trust", ".p12");
		trust.deleteOnExit();
		try (InputStream in = StandInNetwork.class.getResourceAsStream("/standin/tls.p12")) {
			Files.copy(in, trust.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		System.setProperty("javax.net.ssl.trustStore", trust.getPath());
		System.setProperty("javax.net.ssl.trustStorePassword", "standin");
		System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
	}

	/** The requests served so far, as "METHOD url -> status". */
	public static List<String> log() {
		synchronized (log) {
			return new ArrayList<>(log);
		}
	}

	private static void accept() {
		while (true) {
			try {
				final Socket socket = server.accept();
				Thread worker = new Thread(() -> serve(socket), "standin-connection");
				worker.setDaemon(true);
				worker.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	private static void serve(Socket socket) {
		try (Socket s = socket) {
			InputStream in = new BufferedInputStream(s.getInputStream());
			Call call = Call.read(in, null);
			if (call == null) {
				return;
			}
			if ("CONNECT".equals(call.method)) {
				s.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
				s.getOutputStream().flush();
				String authority = call.target;
				String host = authority.contains(":") ? authority.substring(0, authority.indexOf(':')) : authority;
				SSLSocket secure = (SSLSocket) tls().getSocketFactory().createSocket(s, host, s.getPort(), true);
				secure.setUseClientMode(false);
				try (SSLSocket t = secure) {
					Call inner = Call.read(new BufferedInputStream(t.getInputStream()),
							"https://" + authority.replaceFirst(":443$", ""));
					if (inner != null) {
						answer(inner, t.getOutputStream());
					}
				}
			} else {
				answer(call, s.getOutputStream());
			}
		} catch (Exception e) {
			log.add("error " + e);
		}
	}

	private static void answer(Call call, OutputStream out) throws IOException {
		Reply reply = null;
		String url = call.url.toString();
		for (Route route : routes) {
			if (url.startsWith(route.prefix)) {
				try {
					reply = route.handler.handle(call);
				} catch (Exception e) {
					reply = Reply.status(500, String.valueOf(e));
				}
				if (reply != null) {
					break;
				}
			}
		}
		if (reply == null) {
			reply = Reply.status(404, "No stand-in serves " + url);
		}
		log.add(call.method + " " + url + " -> " + reply.status);
		reply.write(out);
	}

	private static synchronized SSLContext tls() throws Exception {
		if (tls == null) {
			KeyStore store = KeyStore.getInstance("PKCS12");
			char[] password = "standin".toCharArray();
			try (InputStream in = StandInNetwork.class.getResourceAsStream("/standin/tls.p12")) {
				store.load(in, password);
			}
			KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			keys.init(store, password);
			tls = SSLContext.getInstance("TLS");
			tls.init(keys.getKeyManagers(), null, null);
		}
		return tls;
	}

	/** One request as the server received it. */
	public static final class Call {
		public final String method;
		/** The absolute URL asked for. */
		public final URI url;
		/** Header names in any case. */
		public final Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		public final byte[] body;
		final String target;

		private Call(String method, String target, URI url, byte[] body) {
			this.method = method;
			this.target = target;
			this.url = url;
			this.body = body;
		}

		/** The body as UTF-8 text. */
		public String text() {
			return new String(body, StandardCharsets.UTF_8);
		}

		/** A parameter of the query string or of a form-encoded body, decoded; null when absent. */
		public String param(String name) {
			String value = Forms.parse(url.getRawQuery()).get(name);
			if (value == null && headers.getOrDefault("Content-Type", "").toLowerCase(Locale.ROOT)
					.startsWith("application/x-www-form-urlencoded")) {
				value = Forms.parse(text()).get(name);
			}
			return value;
		}

		static Call read(InputStream in, String origin) throws IOException {
			String line = readLine(in);
			if (line == null || line.isEmpty()) {
				return null;
			}
			String[] parts = line.split(" ");
			Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
			for (String h = readLine(in); h != null && !h.isEmpty(); h = readLine(in)) {
				int colon = h.indexOf(':');
				if (colon > 0) {
					headers.put(h.substring(0, colon).trim(), h.substring(colon + 1).trim());
				}
			}
			byte[] body = readBody(in, headers);
			String target = parts[1];
			URI url = null;
			if (!"CONNECT".equals(parts[0])) {
				url = URI.create(target.startsWith("/") ? (origin != null ? origin : "http://" + headers.get("Host")) + target : target);
			}
			Call call = new Call(parts[0], target, url, body);
			call.headers.putAll(headers);
			return call;
		}

		private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			if ("chunked".equalsIgnoreCase(headers.get("Transfer-Encoding"))) {
				for (int size = Integer.parseInt(readLine(in).trim().split(";")[0], 16); size > 0;
						size = Integer.parseInt(readLine(in).trim().split(";")[0], 16)) {
					body.write(in.readNBytes(size));
					readLine(in);
				}
				readLine(in);
			} else if (headers.containsKey("Content-Length")) {
				body.write(in.readNBytes(Integer.parseInt(headers.get("Content-Length").trim())));
			}
			return body.toByteArray();
		}

		private static String readLine(InputStream in) throws IOException {
			ByteArrayOutputStream line = new ByteArrayOutputStream();
			for (int c = in.read(); c != -1; c = in.read()) {
				if (c == '\n') {
					return line.toString(StandardCharsets.ISO_8859_1).replaceAll("\r$", "");
				}
				line.write(c);
			}
			return line.size() == 0 ? null : line.toString(StandardCharsets.ISO_8859_1);
		}
	}

	/** One answer. */
	public static final class Reply {
		public final int status;
		public final Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		public final byte[] body;

		private Reply(int status, String contentType, byte[] body) {
			this.status = status;
			this.body = body;
			headers.put("Content-Type", contentType);
		}

		public static Reply text(String text) {
			return new Reply(200, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
		}

		public static Reply html(String html) {
			return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
		}

		public static Reply json(String json) {
			return new Reply(200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
		}

		public static Reply bytes(String contentType, byte[] body) {
			return new Reply(200, contentType, body);
		}

		public static Reply status(int status, String text) {
			return new Reply(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
		}

		/** A 32 x 32 PNG of one colour. */
		public static Reply png(int rgb) throws IOException {
			BufferedImage image = new BufferedImage(32, 32, BufferedImage.TYPE_INT_RGB);
			for (int x = 0; x < 32; x++) {
				for (int y = 0; y < 32; y++) {
					image.setRGB(x, y, rgb);
				}
			}
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(image, "png", png);
			return bytes("image/png", png.toByteArray());
		}

		void write(OutputStream out) throws IOException {
			StringBuilder head = new StringBuilder("HTTP/1.1 " + status + " " + (status < 400 ? "OK" : "Error") + "\r\n");
			headers.put("Content-Length", String.valueOf(body.length));
			headers.put("Connection", "close");
			for (Map.Entry<String, String> h : headers.entrySet()) {
				head.append(h.getKey()).append(": ").append(h.getValue()).append("\r\n");
			}
			out.write(head.append("\r\n").toString().getBytes(StandardCharsets.UTF_8));
			out.write(body);
			out.flush();
		}
	}
}
