// Stand-in for the maker's servers (licence keys, newsletter, feedback, config files, the example
// video feed), which cannot be had. One small HTTP server on this machine; the app reaches it
// through the JVM's http.proxyHost/http.proxyPort, so a proxied request carries the absolute
// address and is dispatched on host + path. HTTPS addresses stay unreachable.
// - keyserver.example/KluczeMobile/index.php: always refuses ("nokey", incorrect or inactive key).
// - newsletter.example/emails/index.php?k=ADDRESS: appends the address to
//   FOLDER/newsletter.example/emails.txt, answers "OK".
// - feedback.example/feedbackApp/index.php?feedback=TEXT: stores the text in
//   FOLDER/feedback.example/feedback/N.txt, answers "OK".
// - any other GET: serves the file FOLDER/HOST/PATH (query ignored), else 404.
// Start: java -cp CLASSES com.dorvatro.standin.MakerServer [PORT] [FOLDER]
package com.dorvatro.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public final class MakerServer implements HttpHandler {

	private final HttpServer server;
	private final File folder;

	private MakerServer(HttpServer server, File folder) {
		this.server = server;
		this.folder = folder;
	}

	/** Starts the server on 127.0.0.1; port 0 takes a free port. */
	public static MakerServer start(int port, File folder) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		MakerServer makerServer = new MakerServer(server, folder.getAbsoluteFile());
		server.createContext("/", makerServer);
		server.start();
		return makerServer;
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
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
				+ folder.getAbsolutePath() + "; run the app with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort="
				+ server.getPort());
	}
}
