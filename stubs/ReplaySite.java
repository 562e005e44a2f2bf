/*
 * Stand-in for the replay site's web pages, which can't be reached from here. Run it from the
 * project's root as `java stubs/ReplaySite.java`; it serves on localhost at the port of "server"
 * in settings.properties:
 *   download_replay.php?download=<replay_id>&uid=<uid>  the file stubs/site/replays/<replay_id>.w3g
 *   notifier.php?action=request&email=<email>            registers the e-mail with a new random key,
 *                                                         prints the key here in place of the mail
 *   notifier.php?action=save&email=..&password=..&keywords=..  keeps the keywords for the right key
 *   any other path                                        the file of that path under stubs/site
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class ReplaySite {

	private static final Path SITE = Path.of("stubs", "site").toAbsolutePath().normalize();
	private static final Map<String, String> keys = new ConcurrentHashMap<String, String>();
	private static final Map<String, String> keywords = new ConcurrentHashMap<String, String>();

	public static void main(String[] args) throws IOException {
		Properties settings = new Properties();
		try (FileInputStream in = new FileInputStream("src/main/resources/settings.properties")) {
			settings.load(in);
		}
		int port = URI.create(settings.getProperty("server")).getPort();
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", ReplaySite::serveFile);
		server.createContext("/download_replay.php", exchange ->
				sendFile(exchange, SITE.resolve("replays").resolve(query(exchange).get("download") + ".w3g")));
		server.createContext("/notifier.php", ReplaySite::notifier);
		server.start();
		System.out.println("replay site on http://localhost:" + port + "/");
	}

	private static void serveFile(HttpExchange exchange) throws IOException {
		sendFile(exchange, SITE.resolve(exchange.getRequestURI().getPath().substring(1)));
	}

	private static void notifier(HttpExchange exchange) throws IOException {
		Map<String, String> query = query(exchange);
		String email = query.get("email");
		String answer;
		if ("request".equals(query.get("action"))) {
			String key = UUID.randomUUID().toString().substring(0, 8);
			answer = keys.putIfAbsent(email, key) == null ? "0" : "1";
			if (answer.equals("0")) {
				System.out.println("key for " + email + ": " + key);
			}
		} else if (query.get("password") != null && query.get("password").equals(keys.get(email))) {
			keywords.put(email, query.getOrDefault("keywords", ""));
			System.out.println("keywords of " + email + ": " + keywords.get(email));
			answer = "0";
		} else {
			answer = "1";
		}
		send(exchange, 200, answer.getBytes(StandardCharsets.US_ASCII));
	}

	private static void sendFile(HttpExchange exchange, Path file) throws IOException {
		file = file.normalize();
		if (!file.startsWith(SITE) || !Files.isRegularFile(file)) {
			send(exchange, 404, new byte[0]);
		} else {
			send(exchange, 200, Files.readAllBytes(file));
		}
	}

	private static void send(HttpExchange exchange, int status, byte[] body) throws IOException {
		exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static Map<String, String> query(HttpExchange exchange) {
		Map<String, String> query = new HashMap<String, String>();
		String raw = exchange.getRequestURI().getRawQuery();
		if (raw != null) {
			for (String pair : raw.split("&")) {
				String[] parts = pair.split("=", 2);
				query.put(URLDecoder.decode(parts[0], StandardCharsets.UTF_8),
						parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "");
			}
		}
		return query;
	}
}
