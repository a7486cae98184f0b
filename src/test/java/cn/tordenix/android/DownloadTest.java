package cn.tordenix.android;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;

import com.melnerel.lhbox.AppHost;
import com.sun.net.httpserver.HttpServer;

import datastub.DataServer;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Random;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;

/** The SDK's downloads, as an app using AppDownloader and TordenixAdActivity's prompts see them. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
	private static byte[] apk;
	private DataServer server;
	private Activity app;
	private NotificationManager notifications;
	private File folder;

	@Before
	public void setUp() throws Exception {
		// DownloadManager is a singleton. Clearing its instance keeps one test's manager and
		// downloads from reaching the next test.
		Field instance = DownloadManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null); // a new process: no manager yet
		server = AppHost.server();
		// The external storage gets plenty of free blocks, so the space check never stops these
		// downloads.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		folder = new File(Environment.getExternalStorageDirectory(), DownloadInfo.downloadTag);
		app = Robolectric.buildActivity(Activity.class).setup().get();
		notifications = (NotificationManager) app.getSystemService(Activity.NOTIFICATION_SERVICE);
	}

	/** A small real .apk (packaged by aapt) with 1 MB of asset, so that it takes many reads. */
	static synchronized byte[] apk() throws Exception {
		// The .apk is built once per JVM and shared by all tests. Building it needs aapt on the
		// path and the framework-res.apk named below.
		if (apk == null) {
			Path dir = Files.createTempDirectory("apk");
			Files.createDirectories(dir.resolve("assets"));
			byte[] pad = new byte[1 << 20];
			// A fixed seed gives the same asset, and so the same .apk bytes, on every run. Random
			// bytes barely compress, so the file stays near 1 MB.
			new Random(1).nextBytes(pad);
			Files.write(dir.resolve("assets/pad.bin"), pad);
			Files.write(dir.resolve("AndroidManifest.xml"), ("<manifest xmlns:android=\"http://schemas.android.com/apk/"
					+ "res/android\" package=\"com.example.demo\"><application/></manifest>").getBytes());
			Process p = new ProcessBuilder("aapt", "package", "-f", "-M", dir + "/AndroidManifest.xml", "-A",
					dir + "/assets", "-I", "/usr/share/android-framework-res/framework-res.apk", "-F", dir + "/demo.apk")
					.inheritIO().start();
			// A nonzero exit from aapt fails the test here, before any download starts.
			assertEquals(0, p.waitFor());
			apk = Files.readAllBytes(dir.resolve("demo.apk"));
		}
		return apk;
	}

	private String serve(String path, byte[] body) {
		server.putFile(path, body);
		return server.url() + path;
	}

	private static void appDownload(Activity app, String url, String name) {
		AppDownloader downloader = new AppDownloader(app);
		downloader.init(0, url, name);
		downloader.startDownload(name);
	}

	private Notification notification() {
		// Exactly one notification must be showing. None or more fails.
		assertEquals(1, shadowOf(notifications).getAllNotifications().size());
		return shadowOf(notifications).getAllNotifications().get(0);
	}

	/** The installer's Intent, once the download has opened it (null after 10 s). */
	private Intent installer() {
		final Intent[] started = new Intent[1];
		// getNextStartedActivity consumes the Intent it returns, so the lambda keeps the first one
		// it sees in the one-element array.
		AppHost.waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication())
				.getNextStartedActivity()) != null, 10000);
		return started[0];
	}

	private static void workersDone() {
		// This waits until no DownloadWorker thread is alive, so the asserts after it see the
		// final record, file and notifications.
		assertTrue(AppHost.waitFor(() -> Thread.getAllStackTraces().keySet().stream()
				.noneMatch(t -> t instanceof DownloadWorker && t.isAlive()), 10000));
	}

	private void assertInstallerOpened(String name) throws Exception {
		Intent intent = installer();
		assertNotNull(intent);
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals("application/vnd.android.package-archive", intent.getType());
		assertEquals(new File(folder, name).getPath(), intent.getData().getPath());
		// The installer must point at the file in the download folder, and that file must hold
		// exactly the served .apk bytes.
		assertArrayEquals(apk(), Files.readAllBytes(new File(folder, name).toPath()));
	}

	@Test
	public void downloadsTheApkWithItsNotificationAndOpensTheInstaller() throws Exception {
		appDownload(app, serve("/apk/demo.apk", apk()), "Demo");
		Notification n = notification();
		assertEquals("Demo", n.extras.getString(Notification.EXTRA_TITLE));
		// The first notification shows 0%, before any bytes are counted.
		assertEquals("0%", n.extras.getString(Notification.EXTRA_TEXT));

		assertInstallerOpened("demo.apk");
		workersDone();
		assertTrue(shadowOf(notifications).getAllNotifications().isEmpty()); // removed when whole
		DownloadRecord record = new DownloadDao(app).find("demo.apk");
		// Status 4 means whole. The other tests use 2 for a paused download and 1 for a running
		// one.
		assertEquals(4L, record.status);
		assertEquals(apk.length, record.fileSize);
		assertEquals(apk.length, record.downloadedSize);
		// saveDirectory is stored with a trailing '/'.
		assertEquals(folder.getPath() + "/", record.saveDirectory);
	}

	@Test
	public void aStoppedDownloadGoesOnFromTheBytesItHas() throws Exception {
		int had = apk().length / 2;
		// The server's first half is not the app's: only a download that asks for the bytes from
		// `had` on, after those on disk, ends with a whole .apk.
		byte[] served = apk.clone();
		Arrays.fill(served, 0, had, (byte) 0);
		String url = serve("/apk/resume.apk", served);
		paused("resume.apk", url, had);
		appDownload(app, url, "Demo");
		assertInstallerOpened("resume.apk");
		workersDone();
	}

	/** What a download cancelled part-way leaves: its first `had` bytes and its record, paused. */
	private void paused(String name, String url, int had) throws Exception {
		folder.mkdirs();
		Files.write(new File(folder, name).toPath(), Arrays.copyOf(apk(), had));
		DownloadRecord record = new DownloadRecord();
		record.fileName = name;
		record.url = url;
		record.appName = "Demo";
		// Status 2 is paused, so a new download of this name resumes from downloadedSize.
		record.status = 2L;
		record.fileSize = apk.length;
		record.downloadedSize = had;
		record.saveDirectory = folder.getPath() + "/";
		new DownloadDao(app).insert(record);
	}

	@Test
	public void aServerThatIgnoresTheRangeIsReadOnceFromTheFilesStart() throws Exception {
		int[] asked = { 0 };
		HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		http.createContext("/", ex -> { // always 200 and the whole file
			asked[0]++;
			ex.sendResponseHeaders(200, apk.length);
			ex.getResponseBody().write(apk);
			ex.close();
		});
		http.start();
		String url = "http://127.0.0.1:" + http.getAddress().getPort() + "/whole.apk";
		paused("whole.apk", url, apk().length / 2);
		appDownload(app, url, "Demo");
		assertInstallerOpened("whole.apk");
		workersDone();
		http.stop(0);
		assertEquals(1, asked[0]); // not again after a first answer put after the bytes on disk
	}

	@Test
	public void theSdkStartingAgainGoesOnFromTheFileNotFromTheRecord() throws Exception {
		// The app ended while downloading (status 1); the record counted bytes still in the
		// writer's buffer, so the file is shorter than the record says.
		int had = apk().length / 3;
		byte[] served = apk.clone();
		Arrays.fill(served, 0, had, (byte) 0);
		folder.mkdirs();
		Files.write(new File(folder, "again.apk").toPath(), Arrays.copyOf(apk, had));
		DownloadRecord record = new DownloadRecord();
		record.fileName = "again.apk";
		record.url = serve("/apk/again.apk", served);
		record.appName = "Demo";
		record.status = 1L;
		record.fileSize = apk.length;
		// The record claims 8192 bytes more than the file holds. Resuming from the record would
		// skip them and zero-fill nothing, so the .apk would come out wrong.
		record.downloadedSize = had + 8192;
		record.saveDirectory = folder.getPath() + "/";
		new DownloadDao(app).insert(record);

		DownloadManager.getInstance().init(app); // as the banner does when its ad has loaded
		assertInstallerOpened("again.apk");
		workersDone();
	}

	@Test
	public void thePromptsCancelTheDownloadOrHideItsNotification() throws Exception {
		DownloadManager manager = DownloadManager.getInstance();
		String url = serve("/apk/cancel.apk", apk());
		// Holding the manager keeps the download from recording (and so from reading) anything
		// until the prompt has been answered.
		synchronized (manager) {
			appDownload(app, url, "Demo");
			Intent tap = shadowOf(notification().contentIntent).getSavedIntent();
			Activity prompt = Robolectric.buildActivity(TordenixAdActivity.class, tap).setup().get();
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("继续下载", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
			dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); // 取消下载
			// Running the main looper's queued messages lets the click's effects land before they
			// are checked.
			AppHost.idle(0);
			assertTrue(prompt.isFinishing());
			assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
		}
		workersDone();
		// Cancelling leaves the record paused and a partial file on disk. The file is not deleted.
		assertEquals(2L, new DownloadDao(app).find("cancel.apk").status);
		assertTrue(new File(folder, "cancel.apk").length() < apk.length);
		assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
		// No installer is opened for a cancelled download.
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		// A download whose notification hides (an ad's silent download): tapping it removes it,
		// and the download goes on without it.
		url = serve("/apk/silent.apk", apk);
		synchronized (manager) {
			manager.download(app, 0, url, true, false, true, "Silent");
			Intent tap = shadowOf(notification().contentIntent).getSavedIntent();
			Activity hide = Robolectric.buildActivity(TordenixAdActivity.class, tap).setup().get();
			assertTrue(hide.isFinishing());
			assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
		}
		assertInstallerOpened("silent.apk");
		workersDone();
		assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
	}

	@Test
	public void aPageOrAMissingFileEndsWithoutAFile() throws Exception {
		appDownload(app, serve("/apk/page.html", "<html></html>".getBytes()), "Page");
		appDownload(app, server.url() + "/apk/missing.apk", "Gone"); // the server answers 404
		workersDone();
		// Neither the page nor the 404 leaves a file. The page also leaves no record.
		assertFalse(new File(folder, "page.html").exists());
		assertFalse(new File(folder, "missing.apk").exists());
		assertNull(new DownloadDao(app).find("page.html"));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void percentAndSpaceChecks() throws Exception {
		DownloadTask task = new DownloadTask();
		assertEquals(0, task.getProgressPercent()); // size not known yet
		task.fileSize = 300;
		task.downloadedSize = 100;
		// 100 of 300 is 33.3 per cent, cut down to 33.
		assertEquals(33, task.getProgressPercent());
		task.downloadedSize = 300;
		assertEquals(100, task.getProgressPercent());

		File primary = Environment.getExternalStorageDirectory();
		ShadowStatFs.registerStats(primary, 1000, 1000, 1000); // 4096-byte blocks: 4,096,000 bytes
		String dir = primary.getPath() + "/";
		assertTrue(DownloadTask.isSpaceAvailable(dir, "a.apk", 3000000));
		// 3,000,000 plus the kept 1 MB fits in 4,096,000 bytes, while 3,100,000 plus 1 MB does
		// not.
		assertFalse(DownloadTask.isSpaceAvailable(dir, "a.apk", 3100000)); // 1 MB is kept free
		Files.write(new File(primary, "a.apk").toPath(), new byte[100000]); // a part counts as room
		// With 100,000 bytes on disk only 3,000,000 more are needed, which fits again.
		assertTrue(DownloadTask.isSpaceAvailable(dir, "a.apk", 3100000));
		// With no free blocks, the 3,000,000 bytes still missing cannot fit.
		ShadowStatFs.registerStats(primary, 1000, 0, 0);
		assertFalse(DownloadTask.isSpaceAvailable(dir, "a.apk", 3100000));
		assertTrue(DownloadTask.isSpaceAvailable(dir, "a.apk", 100000)); // already whole

		// No room on the primary storage: the download goes to another storage with room.
		File card = new File(primary.getParentFile(), "sdcard1");
		card.mkdirs();
		ShadowStatFs.registerStats(card, 10000, 10000, 10000);
		// resolveSavePath also creates the folder it returns.
		assertEquals(card.getPath() + "/" + DownloadInfo.downloadTag + "/",
				DownloadTask.resolveSavePath("b.apk", 3100000));
		assertTrue(new File(card, DownloadInfo.downloadTag).isDirectory());
	}
}
