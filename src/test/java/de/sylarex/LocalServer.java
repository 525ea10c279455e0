/*
 * An HTTP server bound to a free loopback port answers the paths a test registers and records each
 * request as it arrives. Every registered context goes through handle, which first stores the
 * request body and the exchange in the shared lists and then runs the test's handler. serve sends
 * fixed replies, hold keeps a request open between two latches, and url builds addresses from the
 * bound port. close stops the server and interrupts the handler threads.
 */
package de.sylarex;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/** Test helper: an HTTP server on 127.0.0.1 that records the requests it gets. */
public final class LocalServer implements AutoCloseable {
	public final HttpServer server;
	/**
	 * Copy-on-write lists because handler threads add to them while the test thread reads; tests
	 * index them in the order the requests arrived.
	 */
	public final List<HttpExchange> requests = new CopyOnWriteArrayList<HttpExchange>();
	public final List<byte[]> bodies = new CopyOnWriteArrayList<byte[]>();
	/**
	 * A cached pool gives each exchange its own thread, so a request blocked in hold does not keep
	 * others from being answered.
	 */
	private final ExecutorService executor = Executors.newCachedThreadPool();

	public LocalServer() throws IOException {
		// Port 0 lets the system choose a free port, which url reads back; a backlog of 0 leaves
		// the system default.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.setExecutor(executor);
		server.start();
	}

	/** Answers path with status, the given headers (name, value, ...) and body. */
	public LocalServer serve(String path, final int status, final byte[] body, final String... headers) {
		return handle(path, new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				// Headers come as name, value pairs: ("Location", u) adds one header, while a name
				// left alone at the end has no value and is skipped by the i + 1 bound.
				for (int i = 0; i + 1 < headers.length; i += 2)
					exchange.getResponseHeaders().add(headers[i], headers[i + 1]);
				// HttpServer takes a length of -1 as no body at all, which a HEAD reply and a null
				// body need.
				boolean noBody = body == null || "HEAD".equals(exchange.getRequestMethod());
				// An empty body gives length 0, which HttpServer sends as chunked; writing nothing
				// and closing the stream then ends it.
				exchange.sendResponseHeaders(status, noBody ? -1 : body.length);
				if (!noBody) {
					OutputStream out = exchange.getResponseBody();
					out.write(body);
					out.close();
				}
				exchange.close();
			}
		});
	}

	public LocalServer serve(String path, int status, String body, String... headers) {
		// The string is turned into bytes with the platform's default charset.
		return serve(path, status, body.getBytes(), headers);
	}

	public LocalServer handle(String path, final HttpHandler handler) {
		server.createContext(path, new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				// The request body is read before the handler runs, so it is kept even when the
				// handler ignores it and stays in bodies after the exchange closes.
				bodies.add(exchange.getRequestBody().readAllBytes());
				requests.add(exchange);
				handler.handle(exchange);
			}
		});
		return this;
	}

	/** Counts arrived down on each request and answers 200 only once release is counted down. */
	public LocalServer hold(String path, final CountDownLatch arrived, final CountDownLatch release) {
		return handle(path, new HttpHandler() {
			@Override
			public void handle(HttpExchange exchange) throws IOException {
				arrived.countDown();
				try {
					// The wait ends after 10 seconds even if release never reaches zero, and an
					// interrupt, as close gives, also falls through to the reply.
					release.await(10, TimeUnit.SECONDS);
				} catch (InterruptedException e) {
				}
				exchange.sendResponseHeaders(200, -1);
				exchange.close();
			}
		});
	}

	/** The address of a server that was closed, so connections to it are refused. */
	public static String refusedUrl() throws IOException {
		LocalServer closed = new LocalServer();
		// Closing releases the port, so the address built below points at a port this server no
		// longer listens on.
		closed.close();
		return closed.url("/gone");
	}

	public String url(String path) {
		return "http://127.0.0.1:" + server.getAddress().getPort() + path;
	}

	@Override
	public void close() {
		// stop(0) waits for no exchange to finish; shutdownNow then interrupts threads still
		// waiting in hold.
		server.stop(0);
		executor.shutdownNow();
	}
}
