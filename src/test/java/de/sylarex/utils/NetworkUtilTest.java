/*
 * Runs each NetworkUtil request type against a local HTTP server. doRequest runs the exchange on
 * the calling thread and reports to a listener. doAsyncRequest runs it in the background and
 * delivers on the main looper, which Recorder records. The tests cover body parsing for each type,
 * failures that reach onError (refused connections report -1), form bodies, cancelling a queued
 * request, downloads with progress, header helpers and the online check. Each test owns its server
 * through try-with-resources.
 */
package de.sylarex.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;

import de.sylarex.LocalServer;
import de.sylarex.Wait;
import de.sylarex.utils.NetworkUtil.Request;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.HttpURLConnection;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGetHC4;
import org.apache.http.entity.StringEntity;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NetworkUtilTest {

	/**
	 * Application context, used as the download target directory's owner and for the connectivity
	 * check.
	 */
	private final Context context = RuntimeEnvironment.getApplication();

	/** Records what a request hands its listener, and on which thread. */
	static class Recorder<T> implements Request.ResponseListener<T> {
		volatile boolean done;
		volatile int status;
		volatile T result;
		volatile String error;
		volatile boolean onMainThread;
		final List<Integer> progress = new CopyOnWriteArrayList<Integer>();

		public void onResponse(int statusCode, T response) {
			status = statusCode;
			result = response;
			finish();
		}

		/**
		 * Keeps the status and message and leaves result untouched, so result stays null on a
		 * fresh recorder.
		 */
		public void onError(int statusCode, String errorMsg, Request<T> request) {
			status = statusCode;
			error = errorMsg;
			finish();
		}

		public void onProgress(Integer value) {
			progress.add(value);
		}

		private void finish() {
			// Records which thread delivered the callback, so async tests can assert delivery on
			// the main looper.
			onMainThread = Looper.myLooper() == Looper.getMainLooper();
			done = true;
		}
	}

	@Test
	public void stringRequestBySyncAndAsyncCall() throws Exception {
		try (LocalServer server = new LocalServer().serve("/text", 200, "hello").serve("/missing", 404, "no such page")) {
			Recorder<String> sync = new Recorder<String>();
			new NetworkUtil.StringRequest(server.url("/text"), sync).doRequest();
			assertEquals(200, sync.status);
			assertEquals("hello", sync.result);
			assertEquals("text/html", server.requests.get(0).getRequestHeaders().getFirst("Accept"));

			Recorder<String> async = new Recorder<String>();
			new NetworkUtil.StringRequest(server.url("/missing"), async).doAsyncRequest();
			Wait.until(() -> async.done);
			assertEquals(404, async.status);
			assertEquals("no such page", async.result);
			assertTrue(async.onMainThread);
		}
	}

	/**
	 * Target type for GsonRequest; its fields match the keys of the /object body.
	 */
	public static class Point {
		int x;
		String name;
	}

	@Test
	public void eachRequestTypeParsesItsBody() throws Exception {
		try (LocalServer server = new LocalServer().serve("/array", 200, "[1,2]").serve("/object", 200, "{\"x\":3,\"name\":\"p\"}")
				.serve("/image", 200, new byte[] { 1, 2, 3 })) {
			Recorder<JSONArray> array = new Recorder<JSONArray>();
			new NetworkUtil.JSONArrayRequest(server.url("/array"), array).doRequest();
			assertEquals(2, array.result.getInt(1));

			Recorder<JSONObject> object = new Recorder<JSONObject>();
			ApacheHttpUtil.UrlParams params = new ApacheHttpUtil.UrlParams();
			params.addParam("q", "a b");
			new NetworkUtil.JsonObjectRequest(server.url("/object"), params, object).doRequest();
			assertEquals(3, object.result.getInt("x"));
			// requests.get(1) is the second exchange, the object request; the space in the
			// parameter is sent as %20, not '+'.
			assertEquals("q=a%20b", server.requests.get(1).getRequestURI().getRawQuery());
			assertEquals("application/json", server.requests.get(1).getRequestHeaders().getFirst("Accept"));

			Recorder<JSONTokener> tokener = new Recorder<JSONTokener>();
			new NetworkUtil.JSONTokenerRequest(server.url("/array"), tokener).doRequest();
			assertEquals(1, ((JSONArray) tokener.result.nextValue()).getInt(0));

			Recorder<Point> gson = new Recorder<Point>();
			// Builds the Gson request from a prepared HttpGetHC4 instead of a URL string.
			new NetworkUtil.GsonRequest<Point>(new HttpGetHC4(server.url("/object")), Point.class, gson).doAsyncRequest();
			Wait.until(() -> gson.done);
			assertEquals("p", gson.result.name);
			assertEquals(3, gson.result.x);

			Recorder<Bitmap> bitmap = new Recorder<Bitmap>();
			new NetworkUtil.BitmapRequest(server.url("/image"), 10, 10, Bitmap.Config.ARGB_8888, bitmap).doRequest();
			assertNotNull(bitmap.result);
			// Index 4 is the fifth exchange of this test, the first bitmap request.
			assertEquals("application/octet-stream", server.requests.get(4).getRequestHeaders().getFirst("Accept"));
			// a large image is decoded reduced to fit the limits, in the config asked for
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			ImageIO.write(new BufferedImage(400, 200, BufferedImage.TYPE_INT_RGB), "png", png);
			server.serve("/large", 200, png.toByteArray());
			// A 400x200 PNG with limits of 120x120 is expected to come back as 100x50: each side
			// is a quarter of the original, which keeps the 2:1 ratio within the limits.
			new NetworkUtil.BitmapRequest(server.url("/large"), 120, 120, Bitmap.Config.RGB_565, bitmap).doRequest();
			assertEquals(100, bitmap.result.getWidth());
			assertEquals(50, bitmap.result.getHeight());
			assertEquals(Bitmap.Config.RGB_565, bitmap.result.getConfig());
		}
	}

	@Test
	public void unparsableBodiesAndRefusedConnectionsReachOnError() throws Exception {
		try (LocalServer server = new LocalServer().serve("/object", 200, "{\"x\":1}").serve("/empty", 200, "")) {
			Recorder<JSONArray> array = new Recorder<JSONArray>();
			// A JSON object body sent to the array request fails to parse; status 200 is still
			// reported, together with a parse error text.
			new NetworkUtil.JSONArrayRequest(server.url("/object"), array).doRequest();
			assertEquals(200, array.status);
			assertTrue(array.error.startsWith("AndLib parseResponse Error:"));

			Recorder<JSONObject> object = new Recorder<JSONObject>();
			// An empty body for the object request is delivered asynchronously as an error, with
			// status 200 and no result.
			new NetworkUtil.JsonObjectRequest(server.url("/empty"), object).doAsyncRequest();
			Wait.until(() -> object.done);
			assertEquals(200, object.status);
			assertNull(object.result);
			assertTrue(object.error.endsWith(" JSON:"));

			Recorder<Point> gson = new Recorder<Point>();
			// For GsonRequest an empty body is not an error: the listener gets a null result and
			// error stays null.
			new NetworkUtil.GsonRequest<Point>(server.url("/empty"), Point.class, gson).doRequest();
			assertEquals(200, gson.status);
			assertNull(gson.error);
			assertNull(gson.result);

			Recorder<String> refused = new Recorder<String>();
			// A connection that cannot be made reports status -1 with a message.
			new NetworkUtil.StringRequest(LocalServer.refusedUrl(), refused).doRequest();
			assertEquals(-1, refused.status);
			assertNotNull(refused.error);
		}
	}

	@Test
	public void bodyMethodsSendTheFormContentType() throws Exception {
		try (LocalServer server = new LocalServer().serve("/form", 201, "created")) {
			// Sends each body-carrying method through the same anonymous Request subclass.
			// parseResponse reads the body as text, and deliverResponse forwards to the recorder
			// whatever the error message is.
			for (Request.Methods method : new Request.Methods[] { Request.Methods.POST, Request.Methods.PUT, Request.Methods.PATCH }) {
				final Recorder<String> recorder = new Recorder<String>();
				new Request<String>(server.url("/form"), method, new StringEntity("a=1")) {
					protected String parseResponse(HttpResponse response) throws Exception {
						return EntityUtils.toString(response.getEntity());
					}
					protected void deliverResponse(int statusCode, String result, String errorMessage) {
						recorder.onResponse(statusCode, result);
					}
				}.doRequest();
				assertEquals(201, recorder.status);
				// The last recorded exchange belongs to this loop pass, because doRequest finishes
				// before returning.
				HttpExchange exchange = server.requests.get(server.requests.size() - 1);
				assertEquals(method.name(), exchange.getRequestMethod());
				// The Content-Type must equal whatever getFormBodyContentType returns, and the
				// entity must arrive unchanged.
				assertEquals(Request.getFormBodyContentType(), exchange.getRequestHeaders().getFirst("Content-Type"));
				assertEquals("a=1", new String(server.bodies.get(server.bodies.size() - 1)));
			}
		}
	}

	@Test
	public void aCancelledPendingRequestNeverRunsAndReachesOnError() throws Exception {
		// release keeps the /slow response open, and arrived signals that the server has received
		// that request.
		final CountDownLatch release = new CountDownLatch(1);
		final CountDownLatch arrived = new CountDownLatch(1);
		try (LocalServer server = new LocalServer().serve("/text", 200, "hello")) {
			server.hold("/slow", arrived, release);
			// the first request holds the tasks' serial executor, so the second one waits
			Recorder<String> slow = new Recorder<String>();
			new NetworkUtil.StringRequest(server.url("/slow"), slow).doAsyncRequest();
			// Waits until /slow is actually being served, so the serial executor is busy before
			// the second request is queued.
			assertTrue(arrived.await(10, TimeUnit.SECONDS));
			Recorder<String> recorder = new Recorder<String>();
			NetworkUtil.StringRequest request = new NetworkUtil.StringRequest(server.url("/text"), recorder);
			request.doAsyncRequest();
			// Cancelling while the request is still queued keeps it from reaching the server, yet
			// the listener still gets onError on the main thread with -1 and no result.
			request.cancel();
			assertTrue(request.isCancelled());
			Wait.until(() -> recorder.done);
			assertEquals(-1, recorder.status);
			assertNull(recorder.result);
			assertTrue(recorder.onMainThread);

			release.countDown();
			Wait.until(() -> slow.done);
			// Only /slow was ever received, which shows the cancelled request never ran.
			assertEquals(1, server.requests.size());
		} finally {
			// Releases the held response in every case, so a failed assertion cannot leave the
			// server's handler blocked while it closes.
			release.countDown();
		}
	}

	@Test
	public void downloadRequestSavesTheBodyWithProgress() throws Exception {
		// 100 KiB of random bytes, large enough for progress to be reported in several steps; the
		// fixed seed makes every run the same.
		byte[] body = new byte[100 * 1024];
		new Random(2).nextBytes(body);
		try (LocalServer server = new LocalServer().serve("/file", 200, body)) {
			Recorder<File> sync = new Recorder<File>();
			// Given a context, the request saves the file in that context's cache directory.
			new NetworkUtil.DownloadRequest(server.url("/file"), context, sync).doRequest();
			assertEquals(200, sync.status);
			assertEquals(context.getCacheDir(), sync.result.getParentFile());
			assertArrayEquals(body, Files.readAllBytes(sync.result.toPath()));
			// Progress starts at 0 and ends at 100, with at least two values in between.
			assertEquals(0, (int) sync.progress.get(0));
			assertEquals(100, (int) sync.progress.get(sync.progress.size() - 1));
			assertTrue(sync.progress.size() > 3);

			Recorder<File> async = new Recorder<File>();
			// Without a context, the file name uses ApacheHttpUtil's temporary prefix and suffix,
			// and the test deletes the file itself.
			new NetworkUtil.DownloadRequest(new HttpGetHC4(server.url("/file")), async).doAsyncRequest();
			Wait.until(() -> async.done);
			assertTrue(async.result.getName().startsWith(ApacheHttpUtil.TEMP_DOWNLOAD_FILENAME_PREFIX));
			assertTrue(async.result.getName().endsWith(ApacheHttpUtil.TEMP_DOWNLOAD_FILENAME_SUFFIX));
			assertArrayEquals(body, Files.readAllBytes(async.result.toPath()));
			assertEquals(100, (int) async.progress.get(async.progress.size() - 1));
			async.result.delete();
		}
	}

	@Test
	public void failedDownloadsReachOnErrorAndLeaveNoFile() throws Exception {
		// Empties the cache directory so the final count shows that the failed downloads left
		// nothing behind.
		FileStreamUtil.clearDir(context.getCacheDir());
		try (LocalServer server = new LocalServer().serve("/missing", 404, "not here")) {
			Recorder<File> missing = new Recorder<File>();
			new NetworkUtil.DownloadRequest(server.url("/missing"), context, missing).doAsyncRequest();
			Wait.until(() -> missing.done);
			assertEquals(404, missing.status);
			assertNull(missing.result);

			Recorder<File> refused = new Recorder<File>();
			new NetworkUtil.DownloadRequest(LocalServer.refusedUrl(), context, refused).doRequest();
			assertEquals(-1, refused.status);
			// Neither the 404 download nor the refused one leaves a file in the cache directory.
			assertEquals(0, context.getCacheDir().listFiles().length);
		}
	}

	@Test
	public void headerHelpersReadRedirectsAndLastModified() throws Exception {
		try (LocalServer server = new LocalServer()) {
			// After the body, serve takes header name and value pairs.
			server.serve("/moved", 302, "", "Location", server.url("/target"))
					.serve("/target", 200, "here", "Location", "/elsewhere", "Last-Modified", "Tue, 15 Nov 1994 08:12:31 GMT");
			// The helper does not follow the redirect, so it reads the 302 response's own Location
			// header.
			assertEquals(server.url("/target"), NetworkUtil.getHttpHeaderValue(server.url("/moved"), "Location"));
			assertNull(NetworkUtil.getHttpHeaderValue(server.url("/target"), "Location"));
			assertNull(NetworkUtil.getHttpHeaderValue(LocalServer.refusedUrl(), "Location"));
			// 784887151000 is that Last-Modified date in epoch milliseconds; a missing header or a
			// failed connection yields 0.
			assertEquals(784887151000L, NetworkUtil.getHttpHeaderLastModified(server.url("/target")));
			assertEquals(0L, NetworkUtil.getHttpHeaderLastModified(server.url("/moved")));
			assertEquals(0L, NetworkUtil.getHttpHeaderLastModified(LocalServer.refusedUrl()));
			// only the helper's own connection stops at redirects
			assertTrue(HttpURLConnection.getFollowRedirects());
			// A 301 response without a Location header gives null.
			assertNull(NetworkUtil.getHttpHeaderValue(server.serve("/bare", 301, "").url("/bare"), "Location"));
		}
	}

	@Test
	public void isOnlineFollowsTheActiveNetwork() {
		// With the default shadow network the device counts as online; a disconnected active
		// network, or none at all, makes it offline.
		assertTrue(NetworkUtil.isOnline(context));
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(null, ConnectivityManager.TYPE_WIFI, 0, true,
				android.net.NetworkInfo.State.DISCONNECTED));
		assertFalse(NetworkUtil.isOnline(context));
		shadowOf(cm).setActiveNetworkInfo(null);
		assertFalse(NetworkUtil.isOnline(context));
	}
}
