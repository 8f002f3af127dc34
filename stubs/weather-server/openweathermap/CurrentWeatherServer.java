package openweathermap;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

/**
 * A small working replacement for OpenWeatherMap's current-weather API, which can't be reached
 * here. It is not part of the app: the tests and the HomeScreen launcher start it on 127.0.0.1 and
 * point the JVM's https.proxyHost/https.proxyPort (and http.*) at its proxy port, so the app's
 * unchanged URL arrives here. The proxy tunnels CONNECT to the HTTPS server, which shows a
 * self-signed certificate for api.openweathermap.org (the key store that the build makes); any
 * other request gets 403. It records each request line that reaches the proxy. It answers
 * GET /data/2.5/weather?q=CITY&amp;units=metric|imperial&amp;APPID=KEY from a data file of city
 * observations (cities.csv beside this file, in °C and m/s), converting units itself. An
 * unknown city gets 404, a request without APPID 401.
 */
public class CurrentWeatherServer {

	private final Map<String, String[]> cities = new HashMap<String, String[]>();
	private final HttpsServer server;
	private final ServerSocket proxy;
	private final SSLContext tls;
	public final List<String> proxied = Collections.synchronizedList(new ArrayList<String>());

	public CurrentWeatherServer(Path dataFile, Path keyStore) throws Exception {
		// Lines starting with # are comments; the last of them names the columns
		for (String line : Files.readAllLines(dataFile, StandardCharsets.UTF_8)) {
			String[] city = line.split(",");
			if (!line.isBlank() && !line.startsWith("#"))
				cities.put(city[0].toLowerCase(Locale.ROOT), city);
		}
		char[] password = "weather".toCharArray(); // as the build's keytool call sets it
		KeyStore keys = KeyStore.getInstance(keyStore.toFile(), password);
		KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keyManagers.init(keys, password);
		TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
		trustManagers.init(keys);
		tls = SSLContext.getInstance("TLS");
		tls.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
		server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(tls));
		server.createContext("/data/2.5/weather", this::answer);
		server.start();
		proxy = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		startDaemon(this::acceptClients);
	}

	/** The TLS context that trusts this server's certificate, for the device's HTTPS clients. */
	public SSLContext getClientContext() {
		return tls;
	}

	public int getProxyPort() {
		return proxy.getLocalPort();
	}

	public void stop() {
		closeQuietly(proxy);
		server.stop(0);
	}

	private void acceptClients() {
		try {
			while (true) {
				Socket client = proxy.accept();
				startDaemon(() -> tunnel(client));
			}
		} catch (IOException closed) {
		}
	}

	private void tunnel(Socket client) {
		try {
			String request = readLine(client.getInputStream());
			proxied.add(request);
			while (!readLine(client.getInputStream()).isEmpty()) {
			}
			if (!request.startsWith("CONNECT ")) {
				client.getOutputStream().write("HTTP/1.1 403 Forbidden\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
				client.close();
				return;
			}
			Socket upstream = new Socket(InetAddress.getLoopbackAddress(), server.getAddress().getPort());
			client.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
			startDaemon(() -> pipe(upstream, client));
			pipe(client, upstream);
		} catch (IOException e) {
			closeQuietly(client);
		}
	}

	private static void startDaemon(Runnable work) {
		Thread thread = new Thread(work);
		thread.setDaemon(true);
		thread.start();
	}

	/** Copies until either side ends, then closes both. */
	private static void pipe(Socket from, Socket to) {
		try {
			from.getInputStream().transferTo(to.getOutputStream());
		} catch (IOException ended) {
		}
		closeQuietly(from);
		closeQuietly(to);
	}

	private static void closeQuietly(Closeable closeable) {
		try {
			closeable.close();
		} catch (IOException ignored) {
		}
	}

	/** One CRLF-ended line, read byte by byte so that nothing after it is taken. */
	private static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream line = new ByteArrayOutputStream();
		for (int b; (b = in.read()) != '\n'; ) {
			if (b < 0)
				throw new IOException("connection ended");
			if (b != '\r')
				line.write(b);
		}
		return line.toString(StandardCharsets.US_ASCII);
	}

	private void answer(HttpExchange exchange) throws IOException {
		Map<String, String> query = new HashMap<String, String>();
		String rawQuery = exchange.getRequestURI().getRawQuery();
		for (String pair : rawQuery == null ? new String[0] : rawQuery.split("&")) {
			String[] keyValue = pair.split("=", 2);
			query.put(keyValue[0], URLDecoder.decode(keyValue.length > 1 ? keyValue[1] : "", StandardCharsets.UTF_8));
		}
		String[] city = cities.get(query.getOrDefault("q", "").toLowerCase(Locale.ROOT));

		if (!query.containsKey("APPID"))
			send(exchange, 401, "{\"cod\":401,\"message\":\"Invalid API key\"}");
		else if (city == null)
			send(exchange, 404, "{\"cod\":\"404\",\"message\":\"city not found\"}");
		else
			send(exchange, 200, observation(city, "imperial".equals(query.get("units"))));
	}

	private static String observation(String[] c, boolean imperial) {
		LocalDate today = LocalDate.now(ZoneOffset.UTC);
		double rain = Double.parseDouble(c[14]);
		return String.format(Locale.ROOT, "{\"name\":\"%s\",\"dt\":%d,"
						+ "\"weather\":[{\"id\":%s,\"main\":\"%s\",\"description\":\"%s\"}],"
						+ "\"main\":{\"temp\":%.2f,\"temp_min\":%.2f,\"temp_max\":%.2f,\"humidity\":%s,\"pressure\":%s},"
						+ "\"wind\":{\"speed\":%.2f,\"deg\":%s,\"gust\":%.2f},\"clouds\":{\"all\":%s},%s"
						+ "\"sys\":{\"country\":\"%s\",\"sunrise\":%d,\"sunset\":%d}}",
				c[0], System.currentTimeMillis() / 1000,
				c[2], c[3], c[4],
				temperature(c[5], imperial), temperature(c[6], imperial), temperature(c[7], imperial), c[8], c[9],
				speed(c[10], imperial), c[11], speed(c[12], imperial), c[13],
				rain > 0 ? String.format(Locale.ROOT, "\"rain\":{\"1h\":%.1f},", rain) : "",
				c[1], today.atTime(LocalTime.parse(c[15])).toEpochSecond(ZoneOffset.UTC),
				today.atTime(LocalTime.parse(c[16])).toEpochSecond(ZoneOffset.UTC));
	}

	private static double temperature(String celsius, boolean imperial) {
		double value = Double.parseDouble(celsius);
		return imperial ? value * 9 / 5 + 32 : value;
	}

	private static double speed(String metresPerSecond, boolean imperial) {
		double value = Double.parseDouble(metresPerSecond);
		return imperial ? value / 0.44704 : value;
	}

	private static void send(HttpExchange exchange, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}
}
