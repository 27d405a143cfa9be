/*
 * Around each test, before points Globals.APIS_URL at a fixed host and starts a plain HTTP server
 * and an HTTPS server on free loopback ports, both using one handler. It then sets the JVM proxy
 * properties so http reaches the first server and https reaches the second through a CONNECT
 * tunnel; after stops all three. Tests fill answers and read requests on their own thread while
 * the handlers run on server threads, which is why both collections are concurrent. users builds
 * list answers, and waitFor drives the main looper until a condition holds.
 */
package com.raltaro.snapatt;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.raltaro.snapatt.classes.Globals;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.security.KeyStore;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.junit.rules.ExternalResource;

/**
 * The tests' backend, a rule: an in-process HTTP server that answers each endpoint by its file name
 * from {@link #answers} and logs each request as "name?query", "https:name?query" when it came
 * over https. The JVM's proxy settings point the app's fixed addresses at it.
 */
class TestBackend extends ExternalResource {
	/**
	 * Keyed by the last path segment, such as insert_users.php; a missing key gives a 404 with no
	 * body.
	 */
	final Map<String, String> answers = new ConcurrentHashMap<>();
	/**
	 * Appended in arrival order, with the query kept raw and undecoded, so a space sent by
	 * URLEncoder appears as '+'.
	 */
	final List<String> requests = new CopyOnWriteArrayList<>();
	private HttpServer server;
	private HttpsServer secureServer;
	private ServerSocket tunnels;

	@Override
	protected void before() throws Exception {
		Globals.APIS_URL = "http://backend.example/api/";
		HttpHandler handler = exchange -> {
			URI uri = exchange.getRequestURI();
			String name = uri.getPath().substring(uri.getPath().lastIndexOf('/') + 1);
			String logged = uri.getRawQuery() == null ? name : name + "?" + uri.getRawQuery();
			requests.add(exchange instanceof HttpsExchange ? "https:" + logged : logged);
			String answer = answers.get(name);
			byte[] body = answer == null ? new byte[0] : answer.getBytes(StandardCharsets.UTF_8);
			// A length of -1 tells the server there is no body; any other length is declared
			// before writing.
			exchange.sendResponseHeaders(answer == null ? 404 : 200, body.length == 0 ? -1 : body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		};
		// Port 0 takes any free port, and the proxy properties then carry the real one.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", handler);
		server.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));

		// https: the key made by the build for backend.example, trusted by the app's connections
		KeyStore keys = KeyStore.getInstance("PKCS12");
		// One store supplies both the server's key and, through the trust manager below, the
		// certificate that clients accept.
		keys.load(TestBackend.class.getResourceAsStream("/backend.p12"), "backend".toCharArray());
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keys, "backend".toCharArray());
		TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trustManagers.init(keys);
		SSLContext tls = SSLContext.getInstance("TLS");
		tls.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
		HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
		secureServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		secureServer.setHttpsConfigurator(new HttpsConfigurator(tls));
		secureServer.createContext("/", handler);
		secureServer.start();
		// the proxy's CONNECT tunnels lead to the https server
		tunnels = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		// accept throws once after closes the socket, which ends this thread.
		new Thread(() -> {
			try {
				while (true) {
					tunnel(tunnels.accept());
				}
			} catch (IOException closed) {
			}
		}).start();
		System.setProperty("https.proxyHost", "127.0.0.1");
		System.setProperty("https.proxyPort", String.valueOf(tunnels.getLocalPort()));
	}

	private void tunnel(Socket client) throws IOException {
		// the client says nothing more until it is answered, so the reader takes the head alone
		BufferedReader head = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.US_ASCII));
		// Reads up to the blank line that ends the CONNECT head; the requested host is ignored
		// because every tunnel leads to the one https server.
		while (!head.readLine().isEmpty()) {
		}
		client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
		// Bytes are then copied both ways on two threads, so TLS runs directly between the client
		// and the https server.
		Socket secure = new Socket(InetAddress.getLoopbackAddress(), secureServer.getAddress().getPort());
		pipe(client, secure);
		pipe(secure, client);
	}

	private static void pipe(Socket from, Socket to) {
		new Thread(() -> {
			try {
				from.getInputStream().transferTo(to.getOutputStream());
				// Shutting the output half passes end of stream on once the sending side stops.
				to.shutdownOutput();
			} catch (IOException closed) {
			}
		}).start();
	}

	@Override
	protected void after() {
		server.stop(0);
		secureServer.stop(0);
		try {
			tunnels.close();
		} catch (IOException e) {
			throw new AssertionError(e);
		}
	}

	/** A users answer with the accounts numbered from first on, country and gender varying. */
	static String users(int first, int count) {
		// For users(100, 3) the ids run 100 to 102, country is the id mod 21 and gender the id mod
		// 2, so name101 has country 17 and gender 1, all as quoted strings.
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
		// Each round runs all due main-thread work before testing, so work posted from background
		// threads is handled; the sleep gives those threads time to progress.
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
