/*
 * STAND-IN for WOI, the server outside this program that the admin console reaches through the
 * system parameters URLWOI and PATH_IMAGE. JDK only; run it with
 *
 *     java stubs/woi/WoiServer.java [port] [image directory]
 *
 * (defaults 8090 and /tmp/va-images/, the values seed.sql gives URLWOI and PATH_IMAGE). It answers:
 *   POST /woi/transaction/balance-correction/notification  prints the JSON it receives and keeps it,
 *                                                          a line each, in notifications.log of the image directory
 *   GET  /woi/file?name=N                                  the file N of the image directory
 *   GET  /woi/WOIFAQ.html                                  a plain FAQ page
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;

public class WoiServer {

	private static final String FAQ = "<html><head><title>WOI FAQ</title></head><body><h1>WOI FAQ</h1>"
			+ "<h2>How do I set up cashback?</h2><p>Register the cashback account, then add a cashback setting for a transaction type.</p>"
			+ "</body></html>";

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
		Path images = Paths.get(args.length > 1 ? args[1] : "/tmp/va-images/");
		Files.createDirectories(images);
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/woi/transaction/balance-correction/notification", exchange -> {
			String json = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			System.out.println("notification: " + json);
			Files.writeString(images.resolve("notifications.log"), json.replace('\n', ' ') + "\n", StandardOpenOption.CREATE, StandardOpenOption.APPEND);
			answer(exchange, 200, "application/json", "{\"status\":\"OK\"}".getBytes(StandardCharsets.UTF_8));
		});
		server.createContext("/woi/file", exchange -> {
			String query = exchange.getRequestURI().getRawQuery();
			String name = query == null || !query.startsWith("name=") ? "" : URLDecoder.decode(query.substring(5), StandardCharsets.UTF_8);
			Path file = images.resolve(Paths.get(name).getFileName() == null ? "" : Paths.get(name).getFileName().toString());
			if (name.isEmpty() || !Files.isRegularFile(file)) {
				answer(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			} else {
				answer(exchange, 200, Files.probeContentType(file), Files.readAllBytes(file));
			}
		});
		server.createContext("/woi/WOIFAQ.html", exchange -> answer(exchange, 200, "text/html", FAQ.getBytes(StandardCharsets.UTF_8)));
		server.start();
		System.out.println("WOI stand-in on http://localhost:" + port + "/woi, images in " + images.toAbsolutePath());
	}

	private static void answer(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
