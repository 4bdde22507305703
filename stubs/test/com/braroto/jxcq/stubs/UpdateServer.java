/*
 * Stand-in for the update-control server: an HTTP server on 127.0.0.1 that answers
 * /XControl/servlet/UpdateCheck and serves the pack, both from the folder it is given. The folder
 * holds answer.json (app_v and res_v) and the pack res.apk; the answer gains the pack's url, size
 * and MD5, computed from the file. A missing answer or pack is a 404. start() points the JVM's
 * http.proxyHost and http.proxyPort at it, so the app's fixed control URL reaches it.
 */
package com.braroto.jxcq.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;

public class UpdateServer {

	public static final String ANSWER = "answer.json";
	public static final String PACK = "res.apk";

	/** The query of the last check request. */
	public static volatile String lastCheck;

	public static HttpServer start(final File folder) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/XControl/servlet/UpdateCheck", exchange -> {
			lastCheck = exchange.getRequestURI().getQuery();
			File answer = new File(folder, ANSWER);
			File pack = new File(folder, PACK);
			if (!answer.isFile()) {
				send(exchange, 404, new byte[0]);
				return;
			}
			try {
				JSONObject json = new JSONObject(new String(Files.readAllBytes(answer.toPath()), StandardCharsets.UTF_8));
				json.put("url", "http://" + exchange.getRequestHeaders().getFirst("Host") + "/XControl/" + PACK);
				if (pack.isFile()) {
					json.put("size", pack.length());
					byte[] md5 = MessageDigest.getInstance("MD5").digest(Files.readAllBytes(pack.toPath()));
					json.put("md5", String.format("%032x", new BigInteger(1, md5)));
				}
				send(exchange, 200, json.toString().getBytes(StandardCharsets.UTF_8));
			} catch (Exception e) {
				send(exchange, 500, e.toString().getBytes(StandardCharsets.UTF_8));
			}
		});
		server.createContext("/XControl/" + PACK, exchange -> {
			File pack = new File(folder, PACK);
			send(exchange, pack.isFile() ? 200 : 404, pack.isFile() ? Files.readAllBytes(pack.toPath()) : new byte[0]);
		});
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		return server;
	}

	private static void send(HttpExchange exchange, int code, byte[] body) throws IOException {
		exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(body);
		}
	}
}
