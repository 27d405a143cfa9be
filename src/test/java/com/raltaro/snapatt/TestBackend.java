package com.raltaro.snapatt;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.raltaro.snapatt.classes.Globals;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.rules.ExternalResource;

/**
 * The tests' backend, a rule: an in-process HTTP server that answers each endpoint by its file name
 * from {@link #answers} and logs each request as "name?query". The JVM's proxy setting points the
 * app's fixed addresses at it.
 */
class TestBackend extends ExternalResource {
	final Map<String, String> answers = new ConcurrentHashMap<>();
	final List<String> requests = new CopyOnWriteArrayList<>();
	private HttpServer server;

	@Override
	protected void before() throws IOException {
		Globals.APIS_URL = "http://backend.example/api/";
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			URI uri = exchange.getRequestURI();
			String name = uri.getPath().substring(uri.getPath().lastIndexOf('/') + 1);
			requests.add(uri.getRawQuery() == null ? name : name + "?" + uri.getRawQuery());
			String answer = answers.get(name);
			byte[] body = answer == null ? new byte[0] : answer.getBytes(StandardCharsets.UTF_8);
			exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length == 0 ? -1 : body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	@Override
	protected void after() {
		server.stop(0);
	}

	/** A users answer with the accounts numbered from first on, country and gender varying. */
	static String users(int first, int count) {
		StringBuilder users = new StringBuilder();
		for (int i = first; i < first + count; i++) {
			users.append(users.length() == 0 ? "" : ",").append(String.format(
					"{\"user_id\":\"%d\",\"user_name\":\"name%d\",\"user_account\":\"account%d\","
							+ "\"user_about\":\"about%d\",\"user_country\":\"%d\",\"user_gender\":\"%d\"}",
					i, i, i, i, i % 21, i % 2));
		}
		return "{\"success\":1,\"users\":[" + users + "]}";
	}

	/** Runs the main looper until the condition holds, for ten seconds at most. */
	static void waitFor(String what, BooleanSupplier condition) {
		for (int i = 0; i < 1000; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		fail("timed out waiting for " + what);
	}
}
