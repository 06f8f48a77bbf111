// Stand-in for the list server that AppInfoListTask names, which can't be had here. It answers
// /rewards and /wallpapers with {"data": [...]} from the catalogue files beside it (one entry a
// line), paged by pn (from 1) and ps, and serves any other path as a file from this folder.
// Start it from the project root: java stubs/listserver/ListServer.java [port]
package listserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

public class ListServer {
	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
		HttpServer server = start(port, new File("stubs/listserver"));
		System.out.println("List server on 127.0.0.1:" + server.getAddress().getPort());
	}

	public static HttpServer start(int port, File folder) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> answer(exchange, folder));
		server.start();
		return server;
	}

	private static void answer(HttpExchange exchange, File folder) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] body;
		int status = 200;
		if (path.equals("/rewards") || path.equals("/wallpapers")) {
			String query = exchange.getRequestURI().getRawQuery();
			int page = parameter(query, "pn", 1);
			int size = parameter(query, "ps", 50);
			List<String> entries = Files.readAllLines(new File(folder, path.substring(1) + ".jsonl")
					.toPath(), StandardCharsets.UTF_8);
			int from = Math.min(entries.size(), Math.max(0, (page - 1) * size));
			int to = Math.min(entries.size(), from + size);
			body = ("{\"data\": [" + String.join(",", entries.subList(from, to)) + "]}")
					.getBytes(StandardCharsets.UTF_8);
		} else {
			File file = new File(folder, new File(path).getName());
			if (file.isFile()) {
				body = Files.readAllBytes(file.toPath());
			} else {
				status = 404;
				body = "not found".getBytes(StandardCharsets.UTF_8);
			}
		}
		exchange.sendResponseHeaders(status, body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}

	private static int parameter(String query, String name, int fallback) {
		if (query != null) {
			for (String pair : query.split("&")) {
				if (pair.startsWith(name + "=")) {
					return Integer.parseInt(pair.substring(name.length() + 1));
				}
			}
		}
		return fallback;
	}
}
