/*
 * Robolectric tests for the tailen_multipart upload service. They cover its lifecycle, starting
 * from a broadcast, uploads to a local UploadServer, the HEIC multipart request, cancelling and
 * failure. The test class acts as the event target. Because Common.callSub looks up "_" plus the
 * lower-cased sub name, the static _up_progress and _up_complete methods receive the "Up" events,
 * and every event lands in the shared events list in arrival order. Completion and progress are
 * delivered on the main looper, so waits keep idling that looper until the expected event shows
 * up.
 */
package pritania.heic.to.jpg.png.free.converter;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import anywheresoftware.b4a.objects.IntentWrapper;

import java.io.*;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import org.junit.*;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.*;

import uploadserver.UploadServer;

@RunWith(RobolectricTestRunner.class)
public class TailenMultipartTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	/**
	 * Static so the reflective static calls can reach it. It is cleared before each test, so
	 * indexes such as events.get(0) count from that test's start.
	 */
	static final List<Object> events = new ArrayList<>();

	/**
	 * Records progress as "count/total", for example "40000/40000" when a 40000-byte file has been
	 * fully read.
	 */
	public static void _up_progress(long count, long total) {
		events.add(count + "/" + total);
	}

	public static void _up_complete(httpjob_tailen_multipart_data job) {
		events.add(job);
	}

	// in place of service_start and service_destroy
	public static void started(IntentWrapper startingIntent) {
		events.add(startingIntent.getObject());
	}

	public static void destroyed() {
		events.add("destroyed");
	}

	@Before
	public void reset() {
		// processBA and events are static and outlive each test, so both are reset here first.
		tailen_multipart.processBA = null;
		events.clear();
	}

	private ServiceController<tailen_multipart> create(Intent intent) throws Exception {
		// create() runs onCreate, which sets processBA. The start and destroy subs are swapped
		// only after that, so the swap affects later start and destroy calls only.
		ServiceController<tailen_multipart> service = Robolectric.buildService(tailen_multipart.class, intent).create();
		tailen_multipart.processBA.htSubs.put("service_start", getClass().getMethod("started", IntentWrapper.class));
		tailen_multipart.processBA.htSubs.put("service_destroy", getClass().getMethod("destroyed"));
		return service;
	}

	private tailen_multipart._tailen_multipart_data data(String url, File file) {
		tailen_multipart._tailen_multipart_data data = new tailen_multipart._tailen_multipart_data();
		data.Initialize();
		data.url = url;
		data.folder = file.getParent();
		data.filename = file.getName();
		data.Target = getClass();
		data.EventName = "Up";
		return data;
	}

	/**
	 * setLength gives a zero-filled file of exactly size bytes, and the name is written over its
	 * start so each file's content differs. For example, "40000.jpg" is 9 name bytes followed by
	 * 39991 zeros.
	 */
	private File file(String name, int size) throws Exception {
		File f = folder.newFile(name);
		try (RandomAccessFile raf = new RandomAccessFile(f, "rw")) {
			raf.setLength(size);
			raf.write(name.getBytes());
		}
		return f;
	}

	/**
	 * Polls up to 1000 times at 10 ms, about 10 seconds, and idles the main looper each time so
	 * posted callbacks run. On timeout it returns silently, so the following assertion is what
	 * fails.
	 */
	private static void await(BooleanSupplier done) throws Exception {
		for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static httpjob_tailen_multipart_data completed() throws Exception {
		// Waits until the latest event is a finished job, not just any event.
		await(() -> !events.isEmpty() && events.get(events.size() - 1) instanceof httpjob_tailen_multipart_data);
		return (httpjob_tailen_multipart_data) events.get(events.size() - 1);
	}

	@Test
	public void createStartAndDestroy() throws Exception {
		Intent start = new Intent("start");
		ServiceController<tailen_multipart> service = create(start);
		assertSame(service.get(), tailen_multipart.mostCurrent);
		assertTrue(tailen_multipart._jobs.IsInitialized());
		assertFalse(tailen_multipart._timer1.getEnabled());
		// Start then destroy must give exactly the start intent followed by "destroyed", with
		// mostCurrent cleared afterwards.
		service.startCommand(0, 1).destroy();
		assertEquals(List.of(start, "destroyed"), events);
		assertNull(tailen_multipart.mostCurrent);
	}

	@Test
	public void receiverStartsTheServiceWithTheBroadcast() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// An explicit broadcast to the receiver class. Idling delivers it, and the receiver's
		// started-service intent is then fed into create.
		app.sendBroadcast(new Intent("a.broadcast").setClass(app, tailen_multipart.tailen_multipart_BR.class));
		shadowOf(Looper.getMainLooper()).idle();
		create(shadowOf(app).getNextStartedService()).startCommand(0, 1);
		assertEquals("a.broadcast", ((Intent) events.get(0)).getAction());
	}

	@Test
	public void startUploadSendsEachFileAndReportsIt() throws Exception {
		create(null);
		UploadServer server = new UploadServer();
		for (int size : new int[] {40000, 70000}) {
			events.clear();
			File f = file(size + ".jpg", size);
			tailen_multipart._startupload(data(server.url("/up"), f));
			// A second start for the same URL right away must not replace the first. The server's
			// last body still has to equal the first file, and only one job completes.
			tailen_multipart._startupload(data(server.url("/up"), file(size + ".dup", 9)));
			// The timer and the partial wake lock are held while an upload is pending, and both
			// must be released once it completes.
			assertTrue(tailen_multipart._timer1.getEnabled() && ShadowPowerManager.getLatestWakeLock().isHeld());
			assertTrue(completed()._success);
			assertArrayEquals(Files.readAllBytes(f.toPath()), server.body);
			// The first recorded event is a progress report whose count has reached the full size.
			assertEquals(size + "/" + size, events.get(0));
			assertFalse(tailen_multipart._timer1.getEnabled() || ShadowPowerManager.getLatestWakeLock().isHeld());
		}
		server.stop();
	}

	@Test
	public void heicUploadIsMultipartWithTheSiteHeaders() throws Exception {
		create(null);
		UploadServer server = new UploadServer();
		File f = file("photo.heic", 3000);
		tailen_multipart._starttailen_multipart_fileheic(data(server.url("/up"), f));
		httpjob_tailen_multipart_data job = completed();
		server.stop();
		// 600000 ms is ten minutes, set on the request before the deferred send.
		assertEquals(600000, job._getrequest().connection.getReadTimeout());
		String headers = "";
		// Header values are joined with spaces in a fixed order so a single regex can check them
		// all.
		for (String name : List.of("Accept", "Origin", "Referer", "Content-Type", "User-Agent"))
			headers += server.headers.getFirst(name) + " ";
		assertTrue(headers.matches("\\*/\\* https://heic.online https://heic.online/ multipart/form-data; boundary=.* Mozilla/5.0 .*"));
		// ISO-8859-1 maps every byte to one char, so the binary file content can be compared
		// inside the body string.
		assertTrue(new String(server.body, "ISO-8859-1").contains("form-data; name=\"fd-file\"; filename=\"photo.heic\"\r\n"
				+ "Content-Type: application/octet-stream\r\n\r\n" + new String(Files.readAllBytes(f.toPath()), "ISO-8859-1") + "\r\n--"));
	}

	@Test
	public void cancelIgnoresUnknownUrlsClearsPendingJobsAndStopsRunningUploads() throws Exception {
		create(null);
		// A URL with no job only logs a message and changes nothing.
		tailen_multipart._cancelupload("http://127.0.0.1/unknown");
		assertTrue(ShadowLog.getLogs().stream().anyMatch(l -> l.msg.equals("Ignoring cancel request.")));
		ServerSocket peer = new ServerSocket(0);
		CountDownLatch cancelled = new CountDownLatch(1);
		// The peer accepts only after the latch opens. Until then the connection sits in the
		// backlog and the socket buffers fill, so the upload blocks part-way through.
		new Thread(() -> { // reads nothing until the upload is cancelled
			try {
				cancelled.await();
				peer.accept().getInputStream().readAllBytes();
			} catch (Exception ignored) {
			}
		}).start();
		// 64 << 20 is 67108864 bytes, far more than the socket buffers hold, so the write is sure
		// to stall.
		File big = file("big.heic", 64 << 20);
		String url = "http://127.0.0.1:" + peer.getLocalPort() + "/up";
		tailen_multipart._tailen_multipart_data data = data(url, big);
		tailen_multipart._startupload(data);
		// Cancelling a job that is not yet running empties its url field instead of stopping a
		// transfer.
		tailen_multipart._cancelupload(url);
		assertEquals("", data.url);
		// The tick is called directly rather than waiting for the timer's interval.
		tailen_multipart._timer1_tick();
		httpjob_tailen_multipart_data job = (httpjob_tailen_multipart_data) tailen_multipart._jobs.Get(url);
		// Waits until the upload thread has begun reading the file through _cin.
		await(job._cin::IsInitialized);
		// Advancing the main looper's clock by one second lets at least one progress report be
		// posted while the upload is stalled.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The reported total must equal the whole file length, 67108864.
		assertTrue(((String) events.get(0)).endsWith("/" + big.length()));
		// Cancelling a running upload closes its file stream, so the blocked read fails with
		// "Stream Closed".
		tailen_multipart._cancelupload(url);
		// Opening the latch lets the peer drain and close, so the job can finish.
		cancelled.countDown();
		assertSame(job, completed());
		assertFalse(job._success);
		assertTrue(job._errormessage.contains("Stream Closed"));
	}

	@Test
	public void failedUploadCompletesWithTheErrorAndNoProgress() throws Exception {
		create(null);
		// Binding and then closing the socket yields a port with nothing listening, so the
		// connection is refused.
		ServerSocket closed = new ServerSocket(0);
		closed.close();
		tailen_multipart._startupload(data("http://127.0.0.1:" + closed.getLocalPort() + "/up", file("a.jpg", 100)));
		httpjob_tailen_multipart_data job = completed();
		assertFalse(job._success);
		assertTrue(job._errormessage.contains("Connection refused"));
		// A failed connection must produce only the completion event and no progress report.
		assertEquals(1, events.size());
	}
}
