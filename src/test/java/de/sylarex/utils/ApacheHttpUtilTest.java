/*
 * Tests ApacheHttpUtil against LocalServer and a local HTTPS server: plain calls, settings, TLS
 * trust, URI and request builders, cookies, and the task and thread variants with their callbacks.
 * ApacheHttpUtil keeps one shared client, and a built client keeps the settings it was built with,
 * so tests change settings and then close the client to have them applied. resetClient restores
 * the defaults and closes the client after every test, so each one starts from a fresh client.
 * Recorder logs callbacks with the thread they ran on, and Wait.until runs the main looper until a
 * task has ended.
 */
package de.sylarex.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import de.sylarex.LocalServer;
import de.sylarex.Wait;

import java.io.File;
import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.util.EntityUtils;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;

@RunWith(RobolectricTestRunner.class)
public class ApacheHttpUtilTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@After
	public void resetClient() {
		ApacheHttpUtil.resetHttpSettingsToDefault();
		// The user agent goes back to the value the first test expects in its request headers.
		ApacheHttpUtil.SETTING_USER_AGENT_STRING = "Android_Apache";
		ApacheHttpUtil.closeThreadSafeClient();
	}

	/** Records the callbacks in order, with "@main" for those on the main thread. */
	static Recorder download() {
		Recorder recorder = new Recorder();
		recorder.readBody = false;
		return recorder;
	}

	/**
	 * Lists are copy-on-write and the fields volatile because callbacks come from worker threads
	 * and the main thread while the test thread reads; ended is set only by error and success, so
	 * it marks a finished call.
	 */
	static class Recorder implements ApacheHttpUtil.CallbackFileDownload {
		final List<String> events = new CopyOnWriteArrayList<String>();
		final List<String> bodies = new CopyOnWriteArrayList<String>();
		final List<Integer> progress = new CopyOnWriteArrayList<Integer>();
		volatile File file;
		volatile boolean ended;
		/** A download reads the body itself. */
		boolean readBody = true;

		private void add(String event) {
			// The suffix comes from comparing loopers, so the expected lists show which callbacks
			// were posted to the main thread.
			events.add(event + (Looper.myLooper() == Looper.getMainLooper() ? "@main" : ""));
		}

		public void prepare() { add("prepare"); }

		public void response(int statusCode, HttpResponse response) {
			try {
				// The body is read inside the callback; a null entity is recorded as "" and a read
				// failure as the exception's text, so the test sees it in bodies instead of losing
				// it on another thread.
				if (readBody)
					bodies.add(response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity()));
			} catch (Exception e) {
				bodies.add(e.toString());
			}
			add("response " + statusCode);
		}

		public void error(int statusCode, String errorMessage) {
			add("error " + statusCode);
			ended = true;
		}

		public void success() {
			add("success");
			ended = true;
		}

		public void progress(int percentageFinished) { progress.add(percentageFinished); }

		public void returnFile(File savedFile) {
			file = savedFile;
			add("file");
		}
	}

	private static void runAndWait(Thread thread) throws InterruptedException {
		thread.start();
		// join waits at most 20 s; a thread still running then shows up as failed assertions on
		// its recorder.
		thread.join(20000);
	}

	@Test
	public void getJsonOnThePooledClientWithDefaultSettings() throws Exception {
		try (LocalServer server = new LocalServer()) {
			// /moved answers 302 with a Location pointing at /json; serve returns the server, so
			// contexts can be chained.
			server.serve("/moved", 302, "", "Location", server.url("/json")).serve("/json", 200, "{\"a\":1}");
			CloseableHttpResponse response = ApacheHttpUtil.getJSON(server.url("/json"));
			assertEquals("{\"a\":1}", EntityUtils.toString(response.getEntity()));
			HttpExchange request = server.requests.get(0);
			assertEquals("application/json", request.getRequestHeaders().getFirst("Accept"));
			assertEquals("Android_Apache", request.getRequestHeaders().getFirst("User-Agent"));
			// gzip is offered by default.
			assertTrue(request.getRequestHeaders().getFirst("Accept-Encoding").contains("gzip"));

			// redirects are not followed by default
			assertEquals(302, ApacheHttpUtil.getJSON(server.url("/moved")).getStatusLine().getStatusCode());
			// A refused connection makes getJSON return null rather than throw.
			assertNull(ApacheHttpUtil.getJSON(LocalServer.refusedUrl()));
		}
	}

	@Test
	public void settingsApplyWhenTheClientIsBuiltAgain() throws Exception {
		final byte[] gzipped;
		java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
		try (GZIPOutputStream gzip = new GZIPOutputStream(bytes)) {
			gzip.write("packed".getBytes());
		}
		// The bytes of "packed", compressed so that the client has to decode them.
		gzipped = bytes.toByteArray();
		try (LocalServer server = new LocalServer()) {
			// /moved leads to /private, which answers 401 with a Basic challenge until a request
			// carries Authorization.
			server.serve("/moved", 301, "", "Location", server.url("/private"))
					.serve("/gzip", 200, gzipped, "Content-Encoding", "gzip")
					.handle("/private", exchange -> {
						boolean authorized = exchange.getRequestHeaders().containsKey("Authorization");
						if (!authorized)
							exchange.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"test\"");
						exchange.sendResponseHeaders(authorized ? 200 : 401, -1);
						exchange.close();
					});
			// The client undoes the gzip Content-Encoding, so the entity reads as the plain text.
			assertEquals("packed", EntityUtils.toString(ApacheHttpUtil.getJSON(server.url("/gzip")).getEntity()));

			ApacheHttpUtil.SETTING_USER_AGENT_STRING = "Agent/2";
			ApacheHttpUtil.SETTING_ALLOW_REDIRECT = true;
			ApacheHttpUtil.SETTINGS_USE_BASIC_AUTHENTICATION = true;
			ApacheHttpUtil.SETTING_AUTHENTICATION_USERNAME = "user";
			ApacheHttpUtil.SETTING_AUTHENTICATION_PASSWORD = "pass";
			ApacheHttpUtil.SETTINGS_ALLOW_GZIP_ENCODING = false;
			// the client already built keeps its settings
			assertEquals(301, ApacheHttpUtil.getJSON(server.url("/moved")).getStatusLine().getStatusCode());
			// Closing the client makes the next call build a new one from the changed settings,
			// which follows /moved to /private and answers the challenge, ending in 200.
			ApacheHttpUtil.closeThreadSafeClient();
			assertEquals(200, ApacheHttpUtil.getJSON(server.url("/moved")).getStatusLine().getStatusCode());
			HttpExchange last = server.requests.get(server.requests.size() - 1);
			// The last request is the retry after the 401, carrying user:pass in Basic form and
			// the new user agent.
			assertEquals("Basic " + Base64.getEncoder().encodeToString("user:pass".getBytes()), last.getRequestHeaders().getFirst("Authorization"));
			assertEquals("Agent/2", last.getRequestHeaders().getFirst("User-Agent"));
			// With gzip off no Accept-Encoding header is sent.
			assertNull(last.getRequestHeaders().getFirst("Accept-Encoding"));

			ApacheHttpUtil.resetHttpSettingsToDefault();
			ApacheHttpUtil.closeThreadSafeClient();
			// A reset plus a rebuild brings back the default of not following redirects.
			assertEquals(301, ApacheHttpUtil.getJSON(server.url("/moved")).getStatusLine().getStatusCode());
		}
	}

	@Test
	@ConscryptMode(ConscryptMode.Mode.OFF)
	public void selfSignedHostsNeedTrustAnySsl() throws Exception {
		File keystore = new File(Files.createTempDirectory("tls").toFile(), "local.p12");
		Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keyalg", "RSA",
				"-alias", "local", "-dname", "CN=127.0.0.1", "-validity", "2", "-storetype", "PKCS12",
				"-keystore", keystore.getPath(), "-storepass", "secret", "-keypass", "secret").start();
		// Waits up to 60 s for keytool to finish.
		assertTrue(keytool.waitFor(60, TimeUnit.SECONDS));
		KeyStore store = KeyStore.getInstance("PKCS12");
		store.load(new FileInputStream(keystore), "secret".toCharArray());
		KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		keys.init(store, "secret".toCharArray());
		SSLContext tls = SSLContext.getInstance("TLS");
		// The server only needs its key; no trust managers are given.
		tls.init(keys.getKeyManagers(), null, null);
		HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(tls));
		server.createContext("/", exchange -> {
			exchange.sendResponseHeaders(204, -1);
			exchange.close();
		});
		server.start();
		// Saved so the finally block can put the system default back whatever fails.
		SSLContext systemDefault = SSLContext.getDefault();
		try {
			String url = "https://127.0.0.1:" + server.getAddress().getPort() + "/";
			// The self-signed certificate is not trusted, so the call fails and getJSON returns
			// null.
			assertNull(ApacheHttpUtil.getJSON(url));
			// A host that the system trusts needs no setting.
			TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			// A trust manager built from the same store trusts the server's own certificate.
			trust.init(store);
			SSLContext trusting = SSLContext.getInstance("TLS");
			trusting.init(null, trust.getTrustManagers(), null);
			SSLContext.setDefault(trusting);
			// Rebuilt so the client picks up the new default context.
			ApacheHttpUtil.closeThreadSafeClient();
			assertEquals(204, ApacheHttpUtil.getJSON(url).getStatusLine().getStatusCode());
			SSLContext.setDefault(systemDefault);
			// With the system default back, only SETTING_TRUST_ANY_SSL_HOST and another rebuild
			// make the same call succeed.
			ApacheHttpUtil.SETTING_TRUST_ANY_SSL_HOST = true;
			ApacheHttpUtil.closeThreadSafeClient();
			assertEquals(204, ApacheHttpUtil.getJSON(url).getStatusLine().getStatusCode());
		} finally {
			SSLContext.setDefault(systemDefault);
			server.stop(0);
		}
	}

	@Test
	public void urisParamsAndRequestBuilders() throws Exception {
		ApacheHttpUtil.UrlParams params = new ApacheHttpUtil.UrlParams();
		params.addParam("a", "b c");
		params.addParam("d", "\u00e4");
		// Params are appended after the existing query; the space becomes %20 and ä becomes its
		// two UTF-8 bytes %C3%A4.
		assertEquals("http://h/p?x=1&a=b%20c&d=%C3%A4", ApacheHttpUtil.createURI("http://h/p?x=1", params).toString());
		assertEquals("http://h/p", ApacheHttpUtil.createURI("http://h/p", null).toString());
		// A space in the path makes the string an invalid URI, so createURI returns null.
		assertNull(ApacheHttpUtil.createURI("http://h/a b"));
		// Form encoding uses + for a space; a null charset gives the UTF-8 bytes seen here.
		assertEquals("a=b+c&d=%C3%A4", params.getUrlEncodedParamsString(null));
		// In ISO-8859-1 ä is the single byte %E4.
		assertEquals("a=b+c&d=%E4", EntityUtils.toString(params.getUrlEncodedFormEntity("ISO-8859-1")));

		HttpGet get = ApacheHttpUtil.creatGetRequestWithUrlParams("http://h/p", params);
		// The base has no query, so the raw query holds the params alone.
		assertEquals("a=b%20c&d=%C3%A4", get.getURI().getRawQuery());
		HttpPost post = ApacheHttpUtil.creatPostRequest("http://h/p");
		assertEquals("POST", post.getMethod());
		assertNull(post.getEntity());
		// The POST builder with params puts them in the URI query, not in a body.
		assertEquals("a=b%20c&d=%C3%A4", ApacheHttpUtil.creatPostRequestWithUrlParams("http://h/p", params).getURI().getRawQuery());
	}

	@Test
	public void cookiesAreKeptUntilCleared() throws Exception {
		// The reply to /login sets the cookie with Path=/.
		try (LocalServer server = new LocalServer().serve("/login", 200, "ok", "Set-Cookie", "sid=42; Path=/")) {
			assertFalse(ApacheHttpUtil.existsCookie("sid"));
			// The response is closed so the shared client's connection is freed; the cookie stays
			// with the client for later checks.
			ApacheHttpUtil.getJSON(server.url("/login")).close();
			assertTrue(ApacheHttpUtil.existsCookie("sid"));
			assertFalse(ApacheHttpUtil.existsCookie("other"));
			ApacheHttpUtil.clearCookies();
			assertFalse(ApacheHttpUtil.existsCookie("sid"));
		}
	}

	@Test
	public void tasksCallBackInOrderAndThreadsOnTheirOwnThread() throws Exception {
		try (LocalServer server = new LocalServer().serve("/text", 200, "hello").serve("/json", 200, "[1]")) {
			Recorder task = new Recorder();
			// A task calls prepare and success on the main thread and response off it; Wait.until
			// keeps the looper running until success is posted.
			ApacheHttpUtil.getTextTask(ApacheHttpUtil.createURI(server.url("/text")), task).execute();
			Wait.until(() -> task.ended);
			assertEquals(Arrays.asList("prepare@main", "response 200", "success@main"), task.events);
			assertEquals(Arrays.asList("hello"), task.bodies);
			// The text variants ask for text/html.
			assertEquals("text/html", server.requests.get(0).getRequestHeaders().getFirst("Accept"));

			Recorder json = new Recorder();
			ApacheHttpUtil.getJsonTask(ApacheHttpUtil.createURI(server.url("/json")), json).execute();
			Wait.until(() -> json.ended);
			assertEquals(Arrays.asList("[1]"), json.bodies);

			Recorder thread = new Recorder();
			// The thread variants run every callback on the thread itself, none on the main
			// thread.
			runAndWait(ApacheHttpUtil.getJsonThread(ApacheHttpUtil.createURI(server.url("/json")), thread));
			assertEquals(Arrays.asList("prepare", "response 200", "success"), thread.events);
			// Index 2 is the third request, the one sent by getJsonThread.
			assertEquals("application/json", server.requests.get(2).getRequestHeaders().getFirst("Accept"));
			Recorder text = new Recorder();
			runAndWait(ApacheHttpUtil.getTextThread(ApacheHttpUtil.createURI(server.url("/text")), text));
			assertEquals(Arrays.asList("hello"), text.bodies);

			Recorder refused = new Recorder();
			ApacheHttpUtil.getTextTask(ApacheHttpUtil.createURI(LocalServer.refusedUrl()), refused).execute();
			Wait.until(() -> refused.ended);
			// With no connection there is no response callback, only an error with SC_UNKNOWN,
			// posted to the main thread for a task.
			assertEquals(Arrays.asList("prepare@main", "error " + ApacheHttpUtil.SC_UNKNOWN + "@main"), refused.events);
			Recorder refusedThread = new Recorder();
			runAndWait(ApacheHttpUtil.getTextThread(ApacheHttpUtil.createURI(LocalServer.refusedUrl()), refusedThread));
			assertEquals(Arrays.asList("prepare", "error " + ApacheHttpUtil.SC_UNKNOWN), refusedThread.events);
		}
	}

	@Test
	public void postsSendTheirBodies() throws Exception {
		try (LocalServer server = new LocalServer().serve("/post", 201, "made")) {
			final java.net.URI uri = ApacheHttpUtil.createURI(server.url("/post"));
			List<Recorder> recorders = new ArrayList<Recorder>();
			List<AsyncTask<Void, Void, Void>> tasks = new ArrayList<AsyncTask<Void, Void, Void>>();
			for (int i = 0; i < 4; i++) recorders.add(new Recorder());
			// Four task variants: a POST without body, a text POST, a JSON POST and a PUT through
			// getHttpTask.
			tasks.add(ApacheHttpUtil.postTask(uri, recorders.get(0)));
			tasks.add(ApacheHttpUtil.postTextTask(uri, "<p>hi \u20ac</p>", recorders.get(1)));
			tasks.add(ApacheHttpUtil.postJsonTask(uri, "{\"a\":\"\u20ac\"}", recorders.get(2)));
			HttpPut put = new HttpPut(uri);
			tasks.add(ApacheHttpUtil.getHttpTask(put, recorders.get(3)));
			// Each task runs to its end before the next starts, so the server records the requests
			// in the order of expected below.
			for (int i = 0; i < tasks.size(); i++) {
				tasks.get(i).execute();
				final Recorder recorder = recorders.get(i);
				Wait.until(() -> recorder.ended);
				assertEquals("made", recorder.bodies.get(0));
			}
			// The thread variants follow in the same order, each joined before the next starts.
			runAndWait(ApacheHttpUtil.postThread(uri, new Recorder()));
			runAndWait(ApacheHttpUtil.postTextThread(uri, "text \u20ac", new Recorder()));
			runAndWait(ApacheHttpUtil.postJsonThread(uri, "[2]", new Recorder()));
			runAndWait(ApacheHttpUtil.getHttpThread(new HttpPut(uri), new Recorder()));

			// Per request: method, Content-Type and the body decoded as UTF-8, so the euro sign
			// checks the encoding; requests with no Content-Type read null.
			String[][] expected = { { "POST", null, "" }, { "POST", "text/html", "<p>hi \u20ac</p>" }, { "POST", "application/json", "{\"a\":\"\u20ac\"}" },
					{ "PUT", null, "" }, { "POST", null, "" }, { "POST", "text/html", "text \u20ac" }, { "POST", "application/json", "[2]" }, { "PUT", null, "" } };
			for (int i = 0; i < expected.length; i++) {
				HttpExchange exchange = server.requests.get(i);
				assertArrayEquals(expected[i], new String[] { exchange.getRequestMethod(),
						exchange.getRequestHeaders().getFirst("Content-Type"), new String(server.bodies.get(i), "UTF-8") });
			}
		}
	}

	@Test
	public void requestTaskRunsSeveralRequestsAndCancelsWhilePending() throws Exception {
		final CountDownLatch release = new CountDownLatch(1);
		final CountDownLatch arrived = new CountDownLatch(1);
		try (LocalServer server = new LocalServer().serve("/a", 200, "A").serve("/b", 200, "B")) {
			server.hold("/slow", arrived, release);
			Recorder several = new Recorder();
			// One task runs both requests: a single prepare and success around one response per
			// request, in order.
			ApacheHttpUtil.request(several).execute(new HttpUriRequest[] { new HttpGet(server.url("/a")), new HttpGet(server.url("/b")) });
			Wait.until(() -> several.ended);
			assertEquals(Arrays.asList("prepare@main", "response 200", "response 200", "success@main"), several.events);
			assertEquals(Arrays.asList("A", "B"), several.bodies);

			// the first task holds the serial executor, so the second is still pending when cancelled
			Recorder slow = new Recorder();
			ApacheHttpUtil.getTextTask(ApacheHttpUtil.createURI(server.url("/slow")), slow).execute();
			// Waits until the slow request has reached the server, so its task is surely occupying
			// the executor.
			assertTrue(arrived.await(10, TimeUnit.SECONDS));
			Recorder cancelled = new Recorder();
			AsyncTask<HttpUriRequest, Void, Void> task = ApacheHttpUtil.request(cancelled).execute(new HttpGet(server.url("/a")));
			// Cancelled before it started, the task still calls prepare and then error with
			// SC_USER_CANCELED on the main thread, and its request is never sent.
			task.cancel(true);
			Wait.until(() -> cancelled.ended);
			assertEquals(Arrays.asList("prepare@main", "error " + ApacheHttpUtil.SC_USER_CANCELED + "@main"), cancelled.events);
			release.countDown();
			Wait.until(() -> slow.ended);
			// Three requests: /a, /b and /slow; the cancelled /a never arrived.
			assertEquals(3, server.requests.size());
		} finally {
			// Releases the held request even when an assertion failed, so the handler thread does
			// not wait out its 10 s.
			release.countDown();
		}
	}

	@Test
	public void downloadsSaveTempFilesWithProgress() throws Exception {
		byte[] body = new byte[64 * 1024];
		// A fixed seed gives the same 64 KiB every run.
		new Random(3).nextBytes(body);
		try (LocalServer server = new LocalServer().serve("/file", 200, body)) {
			Recorder task = download();
			// With a Context the file goes to its files directory, and the recorder leaves the
			// body to the download.
			ApacheHttpUtil.getFileTask(server.url("/file"), context, task).execute();
			Wait.until(() -> task.ended);
			assertEquals(Arrays.asList("prepare@main", "response 200", "file", "success@main"), task.events);
			assertEquals(context.getFilesDir(), task.file.getParentFile());
			assertTrue(task.file.getName().startsWith(ApacheHttpUtil.TEMP_DOWNLOAD_FILENAME_PREFIX));
			assertArrayEquals(body, Files.readAllBytes(task.file.toPath()));
			// Progress starts at 0 and ends at 100.
			assertEquals(0, (int) task.progress.get(0));
			assertEquals(100, (int) task.progress.get(task.progress.size() - 1));
			// Downloads ask for application/octet-stream.
			assertEquals("application/octet-stream", server.requests.get(0).getRequestHeaders().getFirst("Accept"));

			Recorder thread = download();
			File dir = context.getCacheDir();
			// With a directory the thread saves there, and every callback runs on the thread.
			runAndWait(ApacheHttpUtil.createDownloadThread(new HttpGet(server.url("/file")), dir, thread));
			assertEquals(Arrays.asList("prepare", "response 200", "file", "success"), thread.events);
			assertEquals(dir, thread.file.getParentFile());
			assertArrayEquals(body, Files.readAllBytes(thread.file.toPath()));
			assertEquals(100, (int) thread.progress.get(thread.progress.size() - 1));

			Recorder refused = download();
			runAndWait(ApacheHttpUtil.createDownloadThread(new HttpGet(LocalServer.refusedUrl()), dir, refused));
			// A refused connection gives no response and no file, only an error with SC_UNKNOWN.
			assertEquals(Arrays.asList("prepare", "error " + ApacheHttpUtil.SC_UNKNOWN), refused.events);
			Recorder refusedTask = download();
			ApacheHttpUtil.getFileTask(LocalServer.refusedUrl(), dir, refusedTask).execute();
			Wait.until(() -> refusedTask.ended);
			assertEquals(Arrays.asList("prepare@main", "error " + ApacheHttpUtil.SC_UNKNOWN + "@main"), refusedTask.events);

			// a status other than 200 saves no file and ends in an error with that status
			server.serve("/missing", 404, "no");
			Recorder missing = download();
			runAndWait(ApacheHttpUtil.createDownloadThread(new HttpGet(server.url("/missing")), dir, missing));
			assertEquals(Arrays.asList("prepare", "response 404", "error 404"), missing.events);
			Recorder missingTask = download();
			ApacheHttpUtil.getFileTask(server.url("/missing"), dir, missingTask).execute();
			Wait.until(() -> missingTask.ended);
			assertEquals(Arrays.asList("prepare@main", "response 404", "error 404@main"), missingTask.events);
		}
	}

	/** Serves half of a file, then the rest once released. */
	private static LocalServer halfServer(final CountDownLatch half, final CountDownLatch release) throws Exception {
		final byte[] body = new byte[256 * 1024];
		LocalServer server = new LocalServer();
		server.handle("/file", exchange -> {
			// The header announces the full 256 KiB before only half of it is written.
			exchange.sendResponseHeaders(200, body.length);
			OutputStream out = exchange.getResponseBody();
			out.write(body, 0, body.length / 2);
			// Flushing sends the first half now, so the client can read it while the rest is held
			// back.
			out.flush();
			half.countDown();
			try {
				release.await(10, TimeUnit.SECONDS);
				out.write(body, body.length / 2, body.length / 2);
				out.close();
			} catch (Exception e) {
			}
			exchange.close();
		});
		return server;
	}

	@Test
	public void cancelledDownloadsDeleteTheirTempFile() throws Exception {
		File dir = Files.createTempDirectory("downloads").toFile();
		// Counted down once per download, the task and the thread.
		CountDownLatch half = new CountDownLatch(2);
		CountDownLatch release = new CountDownLatch(1);
		try (LocalServer server = halfServer(half, release)) {
			Recorder task = download();
			AsyncTask<Void, Integer, Void> download = ApacheHttpUtil.createDownloadTask(new HttpGet(server.url("/file")), dir, task);
			download.execute();
			Recorder thread = download();
			Thread downloadThread = ApacheHttpUtil.createDownloadThread(new HttpGet(server.url("/file")), dir, thread);
			downloadThread.start();
			assertTrue(half.await(10, TimeUnit.SECONDS));
			// Both temp files must exist before anything is cancelled.
			Wait.until(() -> dir.list().length == 2);

			// Both downloads are cancelled before the second half is released, so neither can
			// finish first.
			download.cancel(true);
			downloadThread.interrupt();
			release.countDown();
			Wait.until(() -> task.ended && thread.ended);
			// The thread is joined so its cleanup has run before the directory is listed.
			downloadThread.join(10000);
			assertEquals("error " + ApacheHttpUtil.SC_USER_CANCELED + "@main", task.events.get(task.events.size() - 1));
			assertEquals("error " + ApacheHttpUtil.SC_USER_CANCELED, thread.events.get(thread.events.size() - 1));
			// returnFile was never called, and the empty directory shows both temp files were
			// deleted.
			assertNull(task.file);
			assertNull(thread.file);
			assertEquals(0, dir.list().length);
		} finally {
			// Releases the server handler even when an assertion failed.
			release.countDown();
		}
	}
}
