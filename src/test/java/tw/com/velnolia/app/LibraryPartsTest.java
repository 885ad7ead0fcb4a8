/*
 * Exercises the shared library pieces directly, with a loopback HTTP server started before each
 * test and stopped after it. The server stores the method, query, body and Authorization header of
 * the last request in volatile fields. The tests read those fields after a synchronous call, or
 * once AppHost.waitUntil sees an async handler finish. Routes change only the status or the body:
 * /xml answers XML, /fail answers 500, and /auth demands Basic credentials. Other tests drive
 * TimeKiller through the main looper, write files into the app cache and fake free storage with
 * ShadowStatFs.
 */
package tw.com.velnolia.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;

import com.loopj.android.http.RequestParams;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowStatFs;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;

import tw.com.velnolia.app.ccfapp.core.FileControl;
import tw.com.velnolia.app.ccfapp.data.UploadFile;
import tw.com.velnolia.app.ccfapp.host.AppHost;
import tw.com.velnolia.app.ccfapp.utils.ProgressUtils;
import tw.com.velnolia.app.ccfapp.utils.StorageUtility;
import tw.com.velnolia.app.httpclient.HttpClientAgent;
import tw.com.velnolia.app.httpclient.json.JsonResponseHandler;
import tw.com.velnolia.app.httpclient.json.ProgressResponseHandler;
import tw.com.velnolia.app.tools.TimeKiller;
import tw.com.velnolia.app.utils.FileUtility;
import tw.com.velnolia.app.utils.JSONUtility;
import tw.com.velnolia.app.utils.NetworkStateKeeper;

/**
 * The reusable parts, as a caller uses them.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LibraryPartsTest {
	private HttpServer http;
	private String base;
	/**
	 * Written on the server's own thread and read on the test thread, hence volatile.
	 */
	private volatile String lastMethod, lastQuery, lastBody, lastAuthorization;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the system pick a free port, which base reads back once the server has
		// started.
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		http.createContext("/", exchange -> {
			lastMethod = exchange.getRequestMethod();
			lastQuery = exchange.getRequestURI().getRawQuery();
			// ISO-8859-1 maps each byte to one char, so a multipart body decodes without loss and
			// contains() checks on it work.
			lastBody = new String(readAll(exchange.getRequestBody()), StandardCharsets.ISO_8859_1);
			String path = exchange.getRequestURI().getPath();
			String auth = exchange.getRequestHeaders().getFirst("Authorization");
			byte[] answer = "{\"ok\":1}".getBytes(StandardCharsets.UTF_8);
			int status = 200;
			if (path.equals("/xml")) {
				answer = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><root>hi</root>".getBytes(StandardCharsets.UTF_8);
			} else if (path.equals("/fail")) {
				status = 500;
			} else if (path.equals("/auth") && auth == null) {
				exchange.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"test\"");
				status = 401;
			} else if (path.equals("/auth")) {
				lastAuthorization = auth;
			}
			// Every route, the 500 and 401 included, sends the body it chose with its exact
			// length; a path not listed gets {"ok":1}.
			exchange.sendResponseHeaders(status, answer.length);
			exchange.getResponseBody().write(answer);
			exchange.close();
		});
		http.start();
		base = "http://127.0.0.1:" + http.getAddress().getPort();
	}

	@After
	public void stopServer() {
		http.stop(0);
	}

	private static byte[] readAll(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		// Stops on -1 at end of stream, and also on a zero-length read.
		for (int n; (n = in.read(buffer)) > 0;) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}

	/**
	 * Each request carries a=1, which is what the query and body assertions expect.
	 */
	private static RequestParams params() {
		RequestParams params = new RequestParams();
		params.add("a", "1");
		return params;
	}

	@Test
	public void timeKillerCallsBackAfterTheSecondsAlsoWhenCountdownsOverlap() throws Exception {
		List<Throwable> crashes = new CopyOnWriteArrayList<Throwable>();
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
		try {
			CountDownLatch done = new CountDownLatch(2);
			long start = System.currentTimeMillis();
			TimeKiller.kill(1, () -> done.countDown());
			TimeKiller.kill(2, () -> done.countDown());
			// the phone's clock moves on with the real one
			while (done.getCount() > 0 && System.currentTimeMillis() - start < 5000) {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
				Thread.sleep(10);
			}
			assertEquals(0, done.getCount());
			// The longer countdown was 2 seconds, so both finishing takes at least 2000 ms of real
			// time.
			assertTrue(System.currentTimeMillis() - start >= 2000);
			// the worker ends after the last countdown
			Thread.sleep(300);
			assertEquals(new ArrayList<Throwable>(), crashes);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}

	@Test
	public void timeKillerOnTheMainLooperLeavesItFreeMeanwhile() {
		boolean[] called = { false };
		TimeKiller.kill(RuntimeEnvironment.getApplication(), 2, () -> called[0] = true);
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(called[0]);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(called[0]);
	}

	@Test
	public void httpClientAgentGetsAndPostsSyncAndAsync() throws Exception {
		HttpClientAgent agent = new HttpClientAgent(base);
		JsonResponseHandler sync = new JsonResponseHandler();
		sync.setUseSynchronousMode(true);
		agent.doGet("/json", params(), sync);
		assertEquals("GET", lastMethod);
		assertEquals("a=1", lastQuery);
		assertEquals(200, sync.getStatusCode());
		assertEquals(1, sync.getResponse().getInt("ok"));

		JsonResponseHandler async = new JsonResponseHandler();
		agent.doPost("/json", params(), async);
		AppHost.waitUntil(() -> async.getStatusCode() == 200);
		assertEquals("POST", lastMethod);
		assertEquals("a=1", lastBody);
		assertEquals(1, async.getResponse().getInt("ok"));
	}

	@Test
	public void uploadsAFileAStreamOrBytesWithProgress() throws Exception {
		HttpClientAgent agent = new HttpClientAgent(base);
		File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "x.txt");
		Files.write(file.toPath(), "file-content".getBytes(StandardCharsets.UTF_8));
		// Each row holds the upload type, the source, the name given or null, and the text the
		// multipart body must contain.
		Object[][] sources = { { HttpClientAgent.UPLOAD_SAMPLE_FILE, file, "x.txt", "file-content" },
				{ HttpClientAgent.UPLOAD_SAMPLE_INPUTSTREAM, new ByteArrayInputStream("stream".getBytes()), "s.txt", "stream" },
				{ HttpClientAgent.UPLOAD_SAMPLE_BYTEARRAY, "bytes".getBytes(), null, "bytes" } };
		for (Object[] source : sources) {
			UploadFile progress = new UploadFile();
			ProgressResponseHandler handler = new ProgressResponseHandler(progress);
			handler.setUseSynchronousMode(true);
			// The File and the nameless bytes are passed alone, the stream together with its name.
			// With no name, the filename falls back to upload_file, as the next check expects.
			Object[] given = source[2] == null || source[1] instanceof File ? new Object[] { source[1] } : new Object[] { source[1], source[2] };
			assertTrue(agent.upload("/json", params(), handler, (Integer) source[0], "f", given));
			assertTrue(lastBody.contains("filename=\"" + (source[2] != null ? source[2] : "upload_file") + "\""));
			assertTrue(lastBody.contains((String) source[3]));
			// In synchronous mode the progress holder is done, at 100, by the time upload returns.
			assertTrue(progress.isDone());
			assertEquals(100, progress.getProgress());
		}
		// With type 9, upload returns false even for a readable file.
		assertFalse(agent.upload("/json", params(), new ProgressResponseHandler(new UploadFile()), 9, "f", file));
	}

	@Test
	public void progressHandlersMarkFailureAndParseXml() throws Exception {
		HttpClientAgent agent = new HttpClientAgent(base);
		UploadFile failed = new UploadFile();
		ProgressResponseHandler json = new ProgressResponseHandler(failed);
		json.setUseSynchronousMode(true);
		agent.doPost("/fail", params(), json);
		assertEquals(UploadFile.PROGRESS_FAIL, failed.getProgress());
		assertEquals(500, json.getStatusCode());

		UploadFile progress = new UploadFile();
		tw.com.velnolia.app.httpclient.xml.ProgressResponseHandler xml = new tw.com.velnolia.app.httpclient.xml.ProgressResponseHandler(progress);
		xml.setUseSynchronousMode(true);
		agent.doGet("/xml", null, xml);
		assertEquals("hi", xml.getResponse().getDocumentElement().getTextContent());
		assertTrue(progress.isDone());
	}

	@Test
	public void loginSendsBasicAuth() {
		new HttpClientAgent(base, "/auth", "user", "pw");
		assertEquals("Basic dXNlcjpwdw==", lastAuthorization);
	}

	@Test
	public void fileUtilitySavesBmpCopiesAndMakesFolders() throws Exception {
		File dir = RuntimeEnvironment.getApplication().getCacheDir();
		Bitmap bitmap = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.rgb(10, 20, 30));
		File bmp = new File(dir, "p.bmp");
		assertTrue(FileUtility.save(bitmap, bmp.getPath()));
		byte[] bytes = Files.readAllBytes(bmp.toPath());
		// 54 bytes of headers, then 2 rows of 3 pixels padded from 9 to 12 bytes
		assertEquals(78, bytes.length);
		Bitmap back = BitmapFactory.decodeFile(bmp.getPath());
		assertEquals(3, back.getWidth());
		assertEquals(2, back.getHeight());
		assertEquals(Color.rgb(10, 20, 30), back.getPixel(2, 1));

		File copy = new File(dir, "copy.bmp");
		assertTrue(FileUtility.copy(bmp, copy.getPath()));
		assertArrayEquals(bytes, Files.readAllBytes(copy.toPath()));

		// createDataFolder makes nested folders and returns null when the name is an existing
		// file. checkFolder trims the name and joins it with a slash, so " pics " under /sdcard
		// gives /sdcard/pics.
		assertTrue(new File(FileUtility.createDataFolder(dir, "a/b")).isDirectory());
		assertNull(FileUtility.createDataFolder(dir, "p.bmp"));
		assertEquals("/sdcard/pics", FileUtility.checkFolder("/sdcard", " pics "));
	}

	@Test
	public void fileControlKeepsFewerDaysOfPicturesAsSpaceRunsOut() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		File root = new File(StorageUtility.getCurrentCaptureRoot(app)).getParentFile();
		File tenDays = picture(root, 10);
		File threeDays = picture(root, 3);
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 25600, 25600); // 100 MiB free
		assertTrue(new FileControl(app).checkFileSizeEnough());
		assertFalse(tenDays.exists());
		assertTrue(threeDays.exists());

		ShadowStatFs.registerStats(Environment.getDataDirectory(), 100000, 2560, 2560); // 10 MiB free
		assertFalse(new FileControl(app).checkFileSizeEnough());
		assertFalse(threeDays.exists());
	}

	private static File picture(File root, int daysAgo) throws Exception {
		// The day offset is multiplied as a long at 86,400,000 ms per day, so 10 days is
		// 864,000,000 ms before now.
		File dir = new File(root, new SimpleDateFormat("yyyyMMdd").format(new Date(System.currentTimeMillis() - daysAgo * 86400000L)));
		dir.mkdirs();
		File file = new File(dir, "c.jpg");
		// An empty file is enough, since only whether it still exists is checked.
		new FileOutputStream(file).close();
		return file;
	}

	@Test
	public void networkStateKeeperGoesOfflineWhenTheBroadcastSaysSo() {
		NetworkStateKeeper keeper = new NetworkStateKeeper();
		// A connectivity broadcast with EXTRA_NO_CONNECTIVITY set to true turns the keeper
		// offline.
		keeper.onReceive(RuntimeEnvironment.getApplication(),
				new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
		assertFalse(keeper.isOnline());
	}

	@Test
	public void jsonUtilityDefaultsAndPercentage() throws Exception {
		JSONObject json = new JSONObject("{\"n\":\"abc\",\"s\":\"x\"}");
		assertEquals("", JSONUtility.getJSONString(json, "missing"));
		assertEquals("x", JSONUtility.getJSONString(json, "s"));
		assertEquals(0, JSONUtility.getJSONInt(json, "n"));
		assertEquals("12.5%", ProgressUtils.formatInPercentage(25, 200));
	}
}
