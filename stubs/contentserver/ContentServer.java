/*
 * Each request is matched by splitting its path on slashes, so /viewList/{category}/{lang} has
 * four parts and a thumbnail path three; the method is not checked. The JSON file and the image
 * are read once, at start, relative to the working directory.
 */
package contentserver;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Stands in for the app's content server, which can't be had here. It serves the videos of
 * videos.json beside it on localhost: POST or GET /viewList/{category}/{lang} gives all of them,
 * /view/{category}/{lang} one at random (404 when there is none), and each thumbnail URL gives
 * thumb.png. Run from the project's root: main takes the port, 8080 by default.
 */
public class ContentServer {
	static final String DIR = "stubs/contentserver/";

	static class Video {
		String category, lang, vodId, title;
	}

	public static HttpServer start(final int port) throws IOException {
		final Video[] videos = new Gson().fromJson(new String(Files.readAllBytes(Paths.get(DIR + "videos.json")), StandardCharsets.UTF_8), Video[].class);
		final byte[] thumb = Files.readAllBytes(Paths.get(DIR + "thumb.png"));
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				String[] path = exchange.getRequestURI().getPath().split("/");
				List<Map<String, String>> found = new ArrayList<>();
				for (Video video : videos) {
					if (path.length == 4 && video.category.equals(path[2]) && video.lang.equals(path[3])) {
						Map<String, String> vo = new LinkedHashMap<>();
						vo.put("vodId", video.vodId);
						vo.put("title", video.title);
						vo.put("thumbnail", "http://localhost:" + port + "/thumb/" + video.vodId + ".png");
						found.add(vo);
					}
				}
				if (path.length == 3 && path[1].equals("thumb")) {
					send(exchange, 200, "image/png", thumb);
				} else if (path.length == 4 && path[1].equals("viewList")) {
					send(exchange, 200, "application/json", new Gson().toJson(found).getBytes(StandardCharsets.UTF_8));
				} else if (path.length == 4 && path[1].equals("view") && !found.isEmpty()) {
					Object one = found.get(new Random().nextInt(found.size()));
					send(exchange, 200, "application/json", new Gson().toJson(one).getBytes(StandardCharsets.UTF_8));
				} else {
					send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
				}
			}
		});
		server.start();
		return server;
	}

	static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
		exchange.getResponseHeaders().set("Content-Type", type);
		exchange.sendResponseHeaders(status, body.length);
		OutputStream out = exchange.getResponseBody();
		out.write(body);
		out.close();
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		start(port);
		System.out.println("content server on http://localhost:" + port);
	}
}
