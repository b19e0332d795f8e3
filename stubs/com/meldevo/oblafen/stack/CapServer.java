/*
 * Stands in for the CAP server that takes the app's debug reports (HttpStatsPoster.postDebugLog), in
 * the job tests: an HTTP server on this machine's loopback address, at the address the stack's
 * configuration gives as Cap.BaseUrl. It reads each multipart/form-data POST into its text fields
 * and files, keeps the reports in the order they came, and answers 200.
 */
package com.meldevo.oblafen.stack;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class CapServer {

	private static final Pattern BOUNDARY = Pattern.compile("boundary=\"?([^\";]+)\"?");
	private static final Pattern NAME = Pattern.compile("name=\"([^\"]*)\"");
	private static final Pattern FILENAME = Pattern.compile("filename=\"([^\"]*)\"");

	/** One POST: its path, its text fields and its files (by field name), in the order sent. */
	public static final class Report {
		public final String path;
		public final Map<String, String> fields = new LinkedHashMap<String, String>();
		public final Map<String, byte[]> files = new LinkedHashMap<String, byte[]>();
		public final Map<String, String> fileNames = new LinkedHashMap<String, String>();

		Report(String path) {
			this.path = path;
		}
	}

	private final HttpServer server;
	private final LinkedBlockingQueue<Report> reports = new LinkedBlockingQueue<Report>();

	private CapServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	public static CapServer start() throws IOException {
		return new CapServer();
	}

	/** The address to configure as Cap.BaseUrl. */
	public String baseUrl() {
		return "http://localhost:" + server.getAddress().getPort() + "/";
	}

	/** The next report received, waiting at most the given time; null if none came. */
	public Report nextReport(long timeoutMs) throws InterruptedException {
		return reports.poll(timeoutMs, TimeUnit.MILLISECONDS);
	}

	public void stop() {
		server.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		Report report = new Report(exchange.getRequestURI().toString());
		String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
		byte[] body = exchange.getRequestBody().readAllBytes();
		Matcher boundary = contentType == null ? null : BOUNDARY.matcher(contentType);
		int status = 200;
		if ("POST".equals(exchange.getRequestMethod()) && boundary != null && boundary.find()) {
			readParts(body, ("--" + boundary.group(1)).getBytes(StandardCharsets.ISO_8859_1), report);
			reports.add(report);
		} else {
			status = 400;
		}
		byte[] answer = (status == 200 ? "OK" : "multipart POST expected").getBytes(StandardCharsets.ISO_8859_1);
		exchange.sendResponseHeaders(status, answer.length);
		exchange.getResponseBody().write(answer);
		exchange.close();
	}

	/** Each part between two delimiters: headers, a blank line, then the content up to its CRLF. */
	private static void readParts(byte[] body, byte[] delimiter, Report report) {
		int start = indexOf(body, delimiter, 0);
		while (start >= 0) {
			int partStart = start + delimiter.length;
			int next = indexOf(body, delimiter, partStart);
			if (next < 0 || body.length - partStart >= 2 && body[partStart] == '-' && body[partStart + 1] == '-') {
				break;
			}
			int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), partStart);
			if (headersEnd < 0 || headersEnd > next) {
				break;
			}
			String headers = new String(body, partStart, headersEnd - partStart, StandardCharsets.ISO_8859_1);
			int contentStart = headersEnd + 4;
			int contentEnd = next;
			if (contentEnd - 2 >= contentStart && body[contentEnd - 2] == '\r' && body[contentEnd - 1] == '\n') {
				contentEnd -= 2;
			}
			byte[] content = new byte[contentEnd - contentStart];
			System.arraycopy(body, contentStart, content, 0, content.length);
			Matcher name = NAME.matcher(headers);
			Matcher fileName = FILENAME.matcher(headers);
			if (name.find()) {
				if (fileName.find()) {
					report.files.put(name.group(1), content);
					report.fileNames.put(name.group(1), fileName.group(1));
				} else {
					report.fields.put(name.group(1), new String(content, StandardCharsets.ISO_8859_1));
				}
			}
			start = next;
		}
	}

	private static int indexOf(byte[] data, byte[] pattern, int from) {
		outer: for (int i = from; i <= data.length - pattern.length; i++) {
			for (int j = 0; j < pattern.length; j++) {
				if (data[i + j] != pattern[j]) {
					continue outer;
				}
			}
			return i;
		}
		return -1;
	}
}
