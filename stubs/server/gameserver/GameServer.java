package gameserver;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.LinkedBlockingQueue;

import com.sun.net.httpserver.HttpServer;

/**
 * Stand-in for the game server, which is not part of this project. It keeps the registered
 * usernames with their GCM registration ids, answers an invite with the friend's id (empty when
 * unknown), answers every other request with "ok" and prints each request it gets. It sends no
 * pushes. Start it with: java stubs/server/gameserver/GameServer.java [port]
 */
public class GameServer {
	/** username to registration id */
	public final Map<String, String> users = new ConcurrentHashMap<>();
	/** each request as printed: "path {name=value, ...}" */
	public final BlockingQueue<String> requests = new LinkedBlockingQueue<>();
	public final HttpServer http;

	public GameServer(int port) throws IOException {
		http = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		http.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath().substring(1);
			Map<String, String> form = new LinkedHashMap<>();
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			for (String pair : body.split("&")) {
				String[] kv = pair.split("=", 2);
				if (kv.length == 2)
					form.put(kv[0], URLDecoder.decode(kv[1], StandardCharsets.UTF_8));
			}
			String line = path + " " + form;
			System.out.println(line);
			requests.add(line);
			String answer = "ok";
			if (path.equals("register"))
				users.put(form.get("username"), form.get("gcm_id"));
			else if (path.equals("invite"))
				answer = users.getOrDefault(form.get("friend"), "");
			byte[] out = answer.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(200, out.length);
			try (OutputStream os = exchange.getResponseBody()) {
				os.write(out);
			}
		});
		http.start();
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		new GameServer(port);
		System.out.println("game server stand-in on http://localhost:" + port + "/");
	}
}
