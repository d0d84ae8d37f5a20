/*
 * Registrations are kept in memory only while the process runs; a POST lacking token or app_id
 * gets 400, and any other method 405.
 */
package standin;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Small replacement for the SSPush server, on localhost: it takes the registration POST
 * (app_id, package, push_type, token), keeps and prints it, and answers OK.
 * Run: java stubs/standin/PushServer.java [port] (18089 by default, as the manifest's sspush_server_url).
 */
public class PushServer {
	private final HttpServer mServer;
	private final List<Map<String, String>> mRegistrations = new ArrayList<Map<String, String>>();

	public PushServer(int port) throws IOException {
		mServer = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		mServer.createContext("/register", exchange -> {
			int code = 405;
			if ("POST".equals(exchange.getRequestMethod())) {
				Map<String, String> form = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
				code = form.containsKey("token") && form.containsKey("app_id") ? 200 : 400;
				if (code == 200) {
					synchronized (mRegistrations) {
						mRegistrations.add(form);
					}
					System.out.println("registered " + form);
				}
			}
			byte[] body = (code == 200 ? "OK" : "ERROR").getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(code, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		mServer.start();
	}

	static Map<String, String> parse(String body) {
		Map<String, String> form = new LinkedHashMap<String, String>();
		for (String pair : body.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return form;
	}

	public List<Map<String, String>> registrations() {
		synchronized (mRegistrations) {
			return new ArrayList<Map<String, String>>(mRegistrations);
		}
	}

	public void stop() {
		mServer.stop(0);
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 18089;
		new PushServer(port);
		System.out.println("PushServer listening on http://localhost:" + port + "/register");
	}
}
