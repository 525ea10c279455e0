/*
 * Stand-in for the crash-report server that LogUtil posts to (a host no machine here has).
 * A small receiver on 127.0.0.1: each POST on /service/crashreport is saved to a file in dir,
 * its query parameters (platform, app, version, mac) and the file's name are printed, and it is
 * answered with 200.
 *
 * Run: java stubs/CrashReportServer.java [port] [dir]   (defaults: 12345, crashreports)
 * Point LogUtil at it: LogUtil.setReportUrl("http://127.0.0.1:12345/service/crashreport");
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public class CrashReportServer {

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 12345;
		final File dir = new File(args.length > 1 ? args[1] : "crashreports");
		dir.mkdirs();

		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/service/crashreport", exchange -> receive(exchange, dir));
		server.start();
		System.out.println("Crash reports on http://127.0.0.1:" + port + "/service/crashreport into " + dir);
	}

	private static void receive(HttpExchange exchange, File dir) throws IOException {
		int status = 405;
		if ("POST".equals(exchange.getRequestMethod())) {
			File report = File.createTempFile("crashreport-", ".html", dir);
			try (InputStream in = exchange.getRequestBody()) {
				Files.write(report.toPath(), in.readAllBytes());
			}
			String query = exchange.getRequestURI().getRawQuery();
			if (query != null) {
				for (String pair : query.split("&")) {
					System.out.println("  " + URLDecoder.decode(pair, StandardCharsets.UTF_8));
				}
			}
			System.out.println("Saved " + report.getName());
			status = 200;
		}
		exchange.sendResponseHeaders(status, -1);
		exchange.close();
	}
}
