/*
 * Stand-in for the app's message server (http://notes.example, not to be had): a small HTTP server
 * on this machine (127.0.0.1, a free port) that answers every GET with the one line a run gives it,
 * "prefix|time|flag|message", chosen by the request's Accept-Language where the run gives a line per
 * language. The app keeps its URL: starting the stand-in points the JVM's standard HTTP proxy
 * (http.proxyHost, http.proxyPort) at it, and URLConnection sends the app's requests there.
 */
package notes;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NoteServer implements Closeable {
	/** The key of the line given to a request whose language has none of its own. */
	public static final String ANY = "";

	private final ServerSocket server;
	private final Map<String, String> lines;
	/** The Accept-Language of each request, in order ("" when it had none). */
	public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

	/** Serves this line to every request. */
	public static NoteServer start(String line) throws IOException {
		Map<String, String> lines = new HashMap<String, String>();
		lines.put(ANY, line);
		return start(lines);
	}

	/** Serves lines by Accept-Language ("fr", "de"...), the ANY one to the others. */
	public static NoteServer start(Map<String, String> lines) throws IOException {
		return new NoteServer(lines);
	}

	/**
	 * Starts the stand-in from the run's system properties, if it gives any: -Dnotes=LINE for every
	 * request, -Dnotes.fr=LINE for requests in French. Returns null when there are none.
	 */
	public static NoteServer fromProperties() throws IOException {
		Map<String, String> lines = new HashMap<String, String>();
		for (String key : System.getProperties().stringPropertyNames()) {
			if (key.equals("notes")) {
				lines.put(ANY, System.getProperty(key));
			} else if (key.startsWith("notes.")) {
				lines.put(key.substring(6), System.getProperty(key));
			}
		}
		return lines.isEmpty() ? null : start(lines);
	}

	private NoteServer(Map<String, String> lines) throws IOException {
		this.lines = new HashMap<String, String>(lines);
		server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
		Thread thread = new Thread(this::serve, "notes");
		thread.setDaemon(true);
		thread.start();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getLocalPort()));
		System.out.println("[notes] serving " + this.lines + " on 127.0.0.1:" + server.getLocalPort());
	}

	private void serve() {
		while (!server.isClosed()) {
			try (Socket client = server.accept()) {
				answer(client);
			} catch (IOException e) {
				// closed, or a client that went away
			}
		}
	}

	/** Reads one request's head and answers it with the line for its Accept-Language. */
	private void answer(Socket client) throws IOException {
		BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream(), StandardCharsets.ISO_8859_1));
		String request = in.readLine();
		String language = null;
		for (String header = in.readLine(); header != null && !header.isEmpty(); header = in.readLine()) {
			if (header.regionMatches(true, 0, "Accept-Language:", 0, 16)) {
				language = header.substring(16).trim();
			}
		}
		if (request == null || !request.startsWith("GET ")) {
			return;
		}
		requests.add(language == null ? "" : language);
		String line = language != null ? lines.get(language) : null;
		if (line == null) {
			line = lines.get(ANY);
		}
		byte[] body = line == null ? new byte[0] : (line + "\n").getBytes(StandardCharsets.UTF_8);
		OutputStream out = client.getOutputStream();
		out.write(((line == null ? "HTTP/1.1 404 Not Found" : "HTTP/1.1 200 OK")
				+ "\r\nContent-Type: text/plain; charset=utf-8\r\nContent-Length: " + body.length
				+ "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
		out.write(body);
		out.flush();
	}

	/** Stops the server and takes the proxy settings away again. */
	@Override
	public void close() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		try {
			server.close();
		} catch (IOException e) {
			// already closed
		}
	}
}
