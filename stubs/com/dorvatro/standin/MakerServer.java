// Stand-in for the maker's servers (licence keys, newsletter, feedback, config files, the example
// video feed), which cannot be had. One small HTTP server on this machine; the app reaches it
// through the JVM's http.proxyHost/http.proxyPort, so a proxied request carries the absolute
// address and is dispatched on host + path. HTTPS: a second port answers CONNECT HOST:443 (the
// JVM's https.proxyHost/https.proxyPort), ends TLS with the stand-in's key (standin.p12 beside
// this class, made by the build with keytool for the hosts the code names over https; the app's
// JVM trusts it through javax.net.ssl.trustStore) and relays the request inside to the http side.
// - keyserver.example/KluczeMobile/index.php: always refuses ("nokey", incorrect or inactive key).
// - newsletter.example/emails/index.php?k=ADDRESS: appends the address to
//   FOLDER/newsletter.example/emails.txt, answers "OK".
// - feedback.example/feedbackApp/index.php?feedback=TEXT: stores the text in
//   FOLDER/feedback.example/feedback/N.txt, answers "OK".
// - any other GET: serves the file FOLDER/HOST/PATH (query ignored), else 404.
// Start: java -cp CLASSES com.dorvatro.standin.MakerServer [PORT] [FOLDER]; the https side takes a free port.
package com.dorvatro.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

public final class MakerServer implements HttpHandler {

	private static final char[] KEY_PASSWORD = "standin".toCharArray();

	private final HttpServer server;
	private final File folder;
	private final ServerSocket tunnels;
	private final SSLContext tls;

	private MakerServer(HttpServer server, File folder, ServerSocket tunnels, SSLContext tls) {
		this.server = server;
		this.folder = folder;
		this.tunnels = tunnels;
		this.tls = tls;
	}

	/** Starts the server on 127.0.0.1; port 0 takes a free port. The https side takes a free port. */
	public static MakerServer start(int port, File folder) throws IOException {
		SSLContext tls;
		try (InputStream key = MakerServer.class.getResourceAsStream("standin.p12")) {
			KeyStore keyStore = KeyStore.getInstance("PKCS12");
			keyStore.load(key, KEY_PASSWORD);
			KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
			keys.init(keyStore, KEY_PASSWORD);
			tls = SSLContext.getInstance("TLS");
			tls.init(keys.getKeyManagers(), null, null);
		} catch (GeneralSecurityException e) {
			throw new IOException("cannot load the stand-in's key", e);
		}
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		ServerSocket tunnels = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		final MakerServer makerServer = new MakerServer(server, folder.getAbsoluteFile(), tunnels, tls);
		server.createContext("/", makerServer);
		server.start();
		daemon("MakerServer https", new Runnable() {
			public void run() {
				makerServer.acceptTunnels();
			}
		});
		return makerServer;
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public int getHttpsPort() {
		return tunnels.getLocalPort();
	}

	public void stop() {
		server.stop(0);
		close(tunnels);
	}

	private void acceptTunnels() {
		while (!tunnels.isClosed()) {
			try {
				final Socket client = tunnels.accept();
				daemon("MakerServer tunnel", new Runnable() {
					public void run() {
						tunnel(client);
					}
				});
			} catch (IOException e) {
				// closed by stop()
			}
		}
	}

	/** Answers CONNECT, ends TLS and relays the plain request inside to the http side. */
	private void tunnel(Socket client) {
		Socket http = null;
		try {
			InputStream in = client.getInputStream();
			StringBuilder head = new StringBuilder();
			while (head.indexOf("\r\n\r\n") < 0) {
				int b = in.read();
				if (b < 0) {
					return;
				}
				head.append((char) b);
			}
			OutputStream out = client.getOutputStream();
			if (!head.toString().startsWith("CONNECT ")) {
				out.write("HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
				return;
			}
			out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
			out.flush();
			final SSLSocket secure = (SSLSocket) tls.getSocketFactory().createSocket(client, null, client.getPort(), true);
			secure.setUseClientMode(false);
			http = new Socket(InetAddress.getLoopbackAddress(), getPort());
			final Socket plain = http;
			daemon("MakerServer tunnel requests", new Runnable() {
				public void run() {
					relay(secure, plain);
				}
			});
			relay(plain, secure);
		} catch (IOException e) {
			// the client went away or the handshake failed
		} finally {
			close(http);
			close(client);
		}
	}

	private static void daemon(String name, Runnable work) {
		Thread thread = new Thread(work, name);
		thread.setDaemon(true);
		thread.start();
	}

	/** Copies what one side sends to the other until it ends, then closes both. */
	private static void relay(Socket from, Socket to) {
		try {
			InputStream in = from.getInputStream();
			OutputStream out = to.getOutputStream();
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
				out.flush();
			}
		} catch (IOException e) {
			// one side closed
		} finally {
			close(from);
			close(to);
		}
	}

	private static void close(Closeable closeable) {
		try {
			if (closeable != null) {
				closeable.close();
			}
		} catch (IOException e) {
			// already closed
		}
	}

	@Override
	public void handle(HttpExchange exchange) throws IOException {
		try {
			URI uri = exchange.getRequestURI();
			String host = uri.getHost() != null ? uri.getHost() : exchange.getRequestHeaders().getFirst("Host");
			host = host == null ? "" : host.replaceFirst(":\\d+$", "").toLowerCase();
			String path = uri.getPath() == null ? "/" : uri.getPath();
			Map<String, String> query = parseQuery(uri.getRawQuery());
			String route = host + path;
			if (route.equals("keyserver.example/KluczeMobile/index.php")) {
				answer(exchange, 200, "nokey");
			} else if (route.equals("newsletter.example/emails/index.php")) {
				String address = query.get("k");
				if (address == null || address.trim().length() == 0) {
					answer(exchange, 400, "ERROR");
				} else {
					append(new File(folder, "newsletter.example/emails.txt"), address.trim() + "\n");
					answer(exchange, 200, "OK");
				}
			} else if (route.equals("feedback.example/feedbackApp/index.php")) {
				String feedback = query.get("feedback");
				if (feedback == null || feedback.length() == 0) {
					answer(exchange, 400, "ERROR");
				} else {
					storeFeedback(feedback);
					answer(exchange, 200, "OK");
				}
			} else {
				serveFile(exchange, host, path);
			}
		} finally {
			exchange.close();
		}
	}

	private void serveFile(HttpExchange exchange, String host, String path) throws IOException {
		File root = new File(folder, host).getCanonicalFile();
		File file = new File(root, path).getCanonicalFile();
		if (host.length() == 0 || !file.getPath().startsWith(root.getPath() + File.separator) || !file.isFile()
				|| !"GET".equals(exchange.getRequestMethod())) {
			answer(exchange, 404, "Not found");
			return;
		}
		byte[] body = Files.readAllBytes(file.toPath());
		exchange.sendResponseHeaders(200, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private synchronized void storeFeedback(String feedback) throws IOException {
		File dir = new File(folder, "feedback.example/feedback");
		dir.mkdirs();
		int n = 1;
		while (new File(dir, n + ".txt").exists()) {
			n++;
		}
		append(new File(dir, n + ".txt"), feedback);
	}

	private static synchronized void append(File file, String text) throws IOException {
		file.getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(file, true);
		try {
			out.write(text.getBytes(StandardCharsets.UTF_8));
		} finally {
			out.close();
		}
	}

	private static void answer(HttpExchange exchange, int status, String text) throws IOException {
		byte[] body = text.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	private static Map<String, String> parseQuery(String rawQuery) {
		Map<String, String> query = new HashMap<String, String>();
		if (rawQuery != null) {
			for (String pair : rawQuery.split("&")) {
				int eq = pair.indexOf('=');
				String name = eq < 0 ? pair : pair.substring(0, eq);
				String value = eq < 0 ? "" : pair.substring(eq + 1);
				query.put(decode(name), decode(value));
			}
		}
		return query;
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return s;
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		File folder = new File(args.length > 1 ? args[1] : "standin");
		MakerServer server = start(port, folder);
		System.out.println("Maker's servers stand-in on 127.0.0.1:" + server.getPort() + ", folder "
				+ folder.getAbsolutePath() + ", https on " + server.getHttpsPort() + "; run the app with"
				+ " -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=" + server.getPort() + " -Dhttps.proxyHost=127.0.0.1"
				+ " -Dhttps.proxyPort=" + server.getHttpsPort() + " and the key as its trust store");
	}
}
