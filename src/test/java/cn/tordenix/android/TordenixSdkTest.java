/*
 * Robolectric tests of the ad SDK as a host app sees it. They cover banner rotation and click
 * timing, in-screen ad loading, the ad page and the wall with its script bridge, parsing of server
 * replies, the server-time token, and GIF frame decoding. Static helpers build activities,
 * rotators and answer strings. The SDK reads the host's shadowed clock, so idling the main looper
 * moves both timers and elapsed time. Some helpers assign SDK fields directly, such as AdConfig's
 * statics, rotator state and download singletons.
 */
package cn.tordenix.android;

import static cn.tordenix.android.example.ExampleRun.offline;
import static cn.tordenix.android.example.ExampleRun.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import cn.tordenix.android.example.ExampleActivity;

import datastub.DataServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "cn.tordenix.android") // the SDK's clock is the host's
public class TordenixSdkTest {
	/** Banner header: fill-rate, click and show addresses, -, flags 4..8, download address, wall, seed, server time. */
	static final String HEADER = "http://localhost:1/fill|http://localhost:1/click|http://localhost:1/show|-|1|0|1|1|1"
			+ "|http://localhost:1/down|http://localhost:1/wall|ab0123456789abcdef|";

	/** An image ad: report after 15 s, post after 40 (capped to 15), show 30 s, wall strip on. */
	static String ad(String tid, int priority, int display) {
		// Builds one whole banner record with fifteen '|'-separated fields; tid appears in the id,
		// the title, the image and the click address.
		return tid + "|T" + tid + "|" + priority + "|1|" + display + "|http://localhost:1/" + tid
				+ ".png|http://ads.example/" + tid + "|15|40|30|0|1_2|0|-|1";
	}

	/**
	 * Each call creates a fresh ExampleActivity that is already created, started and resumed.
	 */
	static ExampleActivity example() {
		return Robolectric.buildActivity(ExampleActivity.class).setup().get();
	}

	/**
	 * Opens the ad activity with a single string extra, such as "WebUrl" with a JSON page or
	 * "Wall" with an address.
	 */
	static TordenixAdActivity open(String extra, String value) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), TordenixAdActivity.class);
		return Robolectric.buildActivity(TordenixAdActivity.class, intent.putExtra(extra, value)).setup().get();
	}

	static AdRotator rotator(String answer, int... states) {
		// Takes the rotator of a new banner view, empties its ad list and parses the answer.
		// states[i] then overrides the state of the i-th parsed ad, so there must be no more
		// states than ads.
		AdRotator r = new TordenixAdView(example(), "c").adRotator;
		r.ads = new ArrayList();
		r.parseConfig(answer);
		for (int i = 0; i < states.length; i++)
			((AdDownloader) r.ads.get(i)).state = states[i];
		return r;
	}

	/** The host's clock, which the SDK reads, in seconds. */
	static long now() {
		// The SDK compares times in seconds, so the tests do the same.
		return ShadowSystem.currentTimeMillis() / 1000;
	}

	static void idle(long ms) {
		// Runs every main-looper task that falls due within ms milliseconds and moves the shadowed
		// clock forward by that much.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	@Test
	public void bannerRequestEndsInLoadErrorAndWithoutNetworkInNetworkError() {
		ExampleActivity online = example();
		assertTrue(settle(() -> online.heard.contains("banner: onLoadAdError 请求广告失败！")));
		// With the network off, both ad kinds report only a network error: exactly the two
		// messages below.
		offline();
		ExampleActivity offline = example();
		assertTrue(settle(() -> offline.heard.size() == 2));
		assertTrue(offline.heard.containsAll(Arrays.asList("banner: onNetWorkError", "inscreen: onNetWorkError")));
	}

	@Test
	public void inScreenLoadEndsInLoadErrorAndDismissesTheOverlay() {
		ExampleActivity app = example();
		ViewGroup content = app.findViewById(android.R.id.content);
		// The in-screen overlay is the last child added to the content view.
		View overlay = content.getChildAt(content.getChildCount() - 1);
		assertTrue(overlay instanceof InScreenAdLayout);
		String error = "inscreen: onLoadAdError 加载广告失败！";
		assertTrue(settle(() -> app.heard.contains(error)));
		assertEquals(View.GONE, overlay.getVisibility());
		assertFalse(app.inScreen.IsInScreenAdRuning() || app.inScreen.IsInScreenAdLoad());
		// A reload shows the overlay again until the third message, the same load error, arrives
		// and hides it.
		app.inScreen.LoadInScreenAd(false);
		assertTrue(app.inScreen.IsInScreenAdRuning());
		assertEquals(View.VISIBLE, overlay.getVisibility());
		assertTrue(settle(() -> app.heard.size() == 3));
		assertEquals(error, app.heard.get(2));
		assertFalse(app.inScreen.IsInScreenAdRuning());
		idle(11000); // the load timeout went with the overlay
		assertEquals(3, app.heard.size());
	}

	@Test
	public void adPageOpensInTheBrowserAndItsButtonsAct() throws Exception {
		String json = "{\"Code\":\"c\",\"IsPost\":0,\"Url\":\"http://ads.example/p\",\"AdTID\":\"7\","
				+ "\"ClickPI\":\"1_1\",\"ClickTime\":2,\"PostTime\":0,\"Type\":1}";
		TordenixAdActivity page = open("WebUrl", json);
		ShadowWebView web = shadowOf(page.contentView.browser.webView);
		assertEquals("http://ads.example/p", web.getLastLoadedUrl());
		web.pushEntryToHistory("http://ads.example/p");
		web.pushEntryToHistory("http://ads.example/q"); // a link followed
		// Ids 1, 2 and 3 are back, forward and reload; each one must call the WebView exactly
		// once.
		for (int id = 1; id <= 3; id++)
			page.findViewById(id).performClick();
		assertEquals(Arrays.asList(1, 1, 1), Arrays.asList(web.getGoBackInvocations(), web.getGoForwardInvocations(), web.getReloadInvocations()));
		// Id 4 opens the ad address in an outside browser through ACTION_VIEW.
		page.findViewById(4).performClick();
		Intent site = shadowOf(page).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, site.getAction());
		assertEquals("http://ads.example/p", site.getDataString());
		TordenixAdActivity.sBackPressed = false;
		// Id 5 closes the page and sets the static back flag.
		page.findViewById(5).performClick();
		assertTrue(page.isFinishing() && TordenixAdActivity.sBackPressed);

		TordenixAdActivity back = open("WebUrl", json);
		back.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(back.isFinishing());
		// A reply cut off in its JSON makes the activity finish at once.
		assertTrue(open("WebUrl", "{\"Code\":\"c\",\"IsPost\":").isFinishing());
	}

	/** An app that ships none of the SDK's images: an ad click opens the system browser. */
	public static class Bare extends Activity {
		@Override
		public AssetManager getAssets() {
			// An empty AssetManager means none of the SDK's images can be found.
			return new AssetManager();
		}
	}

	/** What the page opened for extra=value loads first: the ad page's or the wall's. */
	static String loaded(String extra, String value) {
		TordenixAdActivity a = open(extra, value);
		return shadowOf(a.contentView != null ? a.contentView.browser.webView
				: ((BoutiqueLayout) ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0)).webView).getLastLoadedUrl();
	}

	@Test
	public void httpsAddressesOpenAsGivenAndSchemeLessOnesGetHttp() {
		String json = "{\"Code\":\"c\",\"IsPost\":0,\"Url\":\"https://ads.example/p\",\"AdTID\":\"7\","
				+ "\"ClickPI\":\"1_1\",\"ClickTime\":2,\"PostTime\":0,\"Type\":1}";
		TordenixAdActivity page = open("WebUrl", json);
		page.findViewById(4).performClick();
		assertEquals("https://ads.example/p", shadowOf(page).getNextStartedActivity().getDataString());
		// A scheme-less address is loaded with http added, and an empty one loads nothing (null);
		// the wall follows the same rule.
		assertEquals(Arrays.asList("http://ads.example/p", null, "http://localhost:1/wall", null),
				Arrays.asList(loaded("WebUrl", json.replace("https://", "")), loaded("WebUrl", json.replace("https://ads.example/p", "")),
						loaded("Wall", "localhost:1/wall"), loaded("Wall", "")));

		AdRotator r = rotator(HEADER + "0,1|T1|1|2|1|https://ads.example/1.htm|https://ads.example/1|15|40|30|0|1_2|0|-|1");
		AdDownloader web = (AdDownloader) r.ads.get(0);
		// An https ad page reaches the ad's WebView unchanged.
		r.loadNextResults();
		assertEquals("https://ads.example/1.htm", shadowOf(web.webView).getLastLoadedUrl());
		Activity bare = Robolectric.buildActivity(Bare.class).setup().get();
		r.started = true;
		r.addViews();
		r.activity = bare;
		// Clicking in an app with no SDK images starts the click address in the browser as given.
		r.onAdClicked("1_1");
		assertEquals("https://ads.example/1", shadowOf(bare).getNextStartedActivity().getDataString());
		AdController c = new InScreenAdLayout(example(), new Handler(), "c", false).adController;
		// This in-screen answer is a whole header plus one whole record, which parseFilters
		// accepts.
		AdController.parseFilters(c, "http://localhost:1/f|http://localhost:1/c|http://localhost:1/s|300_250|1|1|0|-|1|http://localhost:1/d|ab0123456789abcdef|0,"
				+ "9|T|2|1|1|http://localhost:1/9.png|https://ads.example/9|5|15|2|20|0|1_2|0");
		c.activity = bare;
		c.adPanel = new LogoView(bare);
		c.handleClick("1_1");
		assertEquals("https://ads.example/9", shadowOf(bare).getNextStartedActivity().getDataString());
	}

	@Test
	public void wallBridgeOpensAnAppDownloadsAnApkOrOpensAPage() throws Exception {
		Field manager = DownloadManager.class.getDeclaredField("instance");
		manager.setAccessible(true);
		// Clearing the singleton gives this test its own download manager.
		manager.set(null, null); // this app's own downloads
		// Registers plenty of free blocks, so the download's space check passes.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 100000, 100000);
		DataServer server = DataServer.start(0);
		server.putFile("/game.apk", Files.readAllBytes(Paths.get("target/resources.ap_"))); // an .apk
		TordenixAdActivity wall = open("Wall", "http://localhost:1/wall?Code=c");
		BoutiqueLayout layout = (BoutiqueLayout) ((ViewGroup) wall.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("http://localhost:1/wall?Code=c", shadowOf(layout.webView).getLastLoadedUrl());
		JavaScriptCallBack js = (JavaScriptCallBack) shadowOf(layout.webView).getJavascriptInterface("JavaScriptCallBack");

		// A package that is installed, here this app's own, gets its launcher intent started
		// rather than a download.
		js.openApp(1, "http://ads.example/self.apk", wall.getPackageName(), "Self");
		Intent app = shadowOf(wall).getNextStartedActivity();
		assertEquals(wall.getPackageName(), app.getComponent().getPackageName());
		assertTrue(app.hasCategory(Intent.CATEGORY_LAUNCHER));

		// A package that is not installed, with an .apk address, gets a downloader whose id is the
		// first argument. It shows a toast and ends by opening the package installer.
		js.openApp(2, server.url() + "/game.apk", "not.installed", "Game");
		assertEquals(2, ((AppDownloader) layout.downloaders.get(0)).getId());
		assertEquals("Game 开始下载...", ShadowToast.getTextOfLatestToast());
		Intent[] installer = new Intent[1];
		assertTrue(settle(() -> (installer[0] = shadowOf(wall).getNextStartedActivity()) != null));
		assertEquals("application/vnd.android.package-archive", installer[0].getType());

		String page = "{\"Code\":\"c\",\"IsPost\":0,\"Url\":\"http://ads.example/w\",\"AdTID\":\"3\","
				+ "\"ClickPI\":\"\",\"ClickTime\":0,\"PostTime\":0,\"Type\":1}";
		// An address given as a JSON page opens the ad activity with the JSON as the WebUrl extra.
		js.openApp(3, page, "not.installed", "Page");
		Intent open = shadowOf(wall).getNextStartedActivity();
		assertEquals(TordenixAdActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(page, open.getStringExtra("WebUrl"));

		ShadowWebView web = shadowOf(layout.webView);
		web.setCanGoBack(true); // a link followed on the wall: back goes one page
		js.goBack();
		assertEquals(1, web.getGoBackInvocations());
		web.setCanGoBack(false);
		// With no history left, goBack finishes the wall, but only after the main looper has run.
		js.goBack();
		idle(0);
		assertTrue(wall.isFinishing());
		server.stop();
	}

	@Test
	public void answersAreCutFromTheReplyAndBannerRecordsKeptOnlyWhenWhole() {
		ApiClient api = new ApiClient();
		// extractFilter returns the text between "{TORDENIX" and the closing brace. Another tag,
		// or braces in the wrong order, give null.
		assertEquals("a|b,c", api.extractFilter("<p>{TORDENIXa|b,c}</p>"));
		assertNull(api.extractFilter("{OTHERSa|b}"));
		assertNull(api.extractFilter("}TORDENIXa{"));

		// A server time 100 s behind the host should yield a time offset of 100.
		long server = now() - 100;
		AdRotator r = rotator(HEADER + server + "," + ad("1", 1, 1) + ",2|T|3|1|1|u|t|1|1|1|1"
				+ ",3|T|1|1|5|u|t|1|1|1|1,4|T|1|1|1|u|t|1|1|1," + ad("5", 2, 2));
		// Only the two records built by ad() are whole; the three shorter ones between them are
		// dropped.
		assertEquals(2, r.ads.size());
		AdDownloader first = (AdDownloader) r.ads.get(0);
		assertEquals("1", first.adTid);
		assertEquals(Arrays.asList(15, 15, 30, 1), Arrays.asList(first.reportTime, first.postTime, first.playTime, first.wallEntry));
		assertTrue(first.showNotification && !first.showToast);
		assertEquals("http://localhost:1/show", AdConfig.showUrl);
		assertEquals("http://localhost:1/wall", AdConfig.wallUrl);
		assertTrue(AdConfig.fillRateEnabled && !AdConfig.bannerClickPost && AdConfig.reportPriority1Show && AdConfig.downTypeEnabled);
		assertEquals(100, TokenGenerator.getInstance().getTimeOffset());

		AdConfig.showUrl = null;
		r.ads = new ArrayList();
		r.parseConfig("a|b|c," + ad("6", 1, 1)); // short header ignored, a lone ad entered twice
		// Together with the line above, this leaves two ads and leaves showUrl unset.
		r.parseConfig(ad("7", 1, 1)); // no comma: nothing
		assertEquals(2, r.ads.size());
		assertNull(AdConfig.showUrl);
	}

	@Test
	public void inScreenAnswerNeedsWholeRecords() {
		AdController c = new InScreenAdLayout(example(), new Handler(), "c", false).adController;
		String head = "http://localhost:1/f|http://localhost:1/c|http://localhost:1/s|300_250|1|1|0|-|1|http://localhost:1/d|ab0123456789abcdef|0";
		String ad = "9|T|2|1|1|http://localhost:1/9.png|http://ads.example/9|5|15|2|20|0|1_2|0";
		// The record gives priority 2, type 1, play 2 s, report 20 s and post 15 s.
		assertTrue(AdController.parseFilters(c, head + "," + ad));
		assertEquals("http://localhost:1/s", AdConfig.showAltUrl);
		assertTrue(AdConfig.clickPost && !AdConfig.inSReportPriority1Show && AdConfig.inSFillRateEnabled);
		assertEquals(Arrays.asList(2, 1, 2, 20, 15), Arrays.asList(c.adDownloader.priority, c.adDownloader.type, c.adDownloader.playTime, c.adDownloader.reportTime, c.adDownloader.postTime));
		assertTrue(c.adDownloader.showNotification && !c.adDownloader.showToast);
		assertFalse(AdController.parseFilters(c, "a|b|c," + ad));
		// A record one field short, a priority of 3, or a header with no record each make
		// parseFilters return false.
		assertFalse(AdController.parseFilters(c, head + "," + ad.substring(0, ad.lastIndexOf('|'))));
		assertFalse(AdController.parseFilters(c, head + "," + ad.replace("9|T|2|", "9|T|3|")));
		assertFalse(AdController.parseFilters(c, head));
	}

	@Test
	public void aReplyWithoutAdsEndsInTheLoadErrorSaid() {
		List<String> heard = new ArrayList<String>();
		Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				heard.add(msg.what + " " + msg.getData().getString("data"));
			}
		};
		// An answer with no ads reaches the handler as message 6 with this text in its "data"
		// bundle entry.
		new AdResultListener(new InScreenAdLayout(example(), handler, "c", false).adController).onResult("{TORDENIX0}");
		idle(0);
		assertEquals(Arrays.asList("6 无广告匹配"), heard);

		ExampleActivity app = example(); // a banner answer whose one ad is cut short
		// The only record here has eleven fields, so none is kept, and the banner reports a load
		// error.
		new AdResponseCallback(app.banner.adRotator).onResult("{TORDENIX" + HEADER + "0,2|T|3|1|1|u|t|1|1|1|1}");
		assertTrue(settle(() -> app.heard.contains("banner: onLoadAdError 加载广告失败")));
	}

	@Test
	public void aLatePageFailsItsLoadOnTheWebViewsThread() throws Exception {
		AdDownloader ad = new AdDownloader();
		ad.webView = new WebView(example());
		ad.adUrl = "http://ads.example/p";
		// A zero timeout makes TimeoutTask fail the load at once on its own thread.
		ad.timeoutMs = 0;
		ad.callbackHandler = new Handler(Looper.getMainLooper());
		Thread timer = new Thread(new TimeoutTask(ad));
		timer.start();
		timer.join();
		idle(0);
		// The failure is posted to the main looper's handler. The state changes only after idle,
		// and the WebView logs no wrong-thread warning.
		assertEquals(3, ad.state);
		assertTrue(ShadowLog.getLogsForTag("WebView").stream().noneMatch(l -> l.msg.contains("called on thread")));
	}

	@Test
	public void rotationShowsOnlyLoadedAdsInTurn() {
		// The first ad is given state 3 and the other two state 2, so rotation has to skip the
		// first.
		AdRotator r = rotator(HEADER + "0," + ad("1", 1, 1) + "," + ad("2", 1, 1) + "," + ad("3", 1, 1), 3, 2, 2);
		r.addViews();
		r.showAd();
		// showAd passes over ad 0 and starts on index 1.
		assertEquals(1, r.currentIndex);
		idle(30000);
		assertEquals(2, r.currentIndex);
		assertEquals(View.VISIBLE, ((AdDownloader) r.ads.get(2)).getView().getVisibility());
		idle(30000);
		// Each turn lasts 30 s, matching the play time that ad() sets.
		assertEquals(4, r.currentIndex); // the third ad's turn goes to the second: the first never loaded
	}

	@Test
	public void clickTimeCountsShownSecondsAcrossAPauseAndTheTokenSignsServerTime() throws Exception {
		// The server is 100000 s ahead, so the SDK's offset is negative.
		long server = now() + 100000;
		AdRotator r = rotator(HEADER + server + "," + ad("1", 1, 1), 2, 2);
		r.started = true;
		r.addViews();
		r.showAd();
		idle(4000);
		r.onPause();
		idle(5000);
		r.onResume();
		idle(2000);
		// The click comes after 4 s shown, a 5 s pause that isn't counted, and 2 s more: 4 + 2 = 6
		// seconds shown.
		r.onAdClicked("3_4");
		JSONObject click = new JSONObject(shadowOf(r.activity).getNextStartedActivity().getStringExtra("WebUrl"));
		assertEquals(6, click.getInt("ClickTime"));
		assertEquals("3_4 1 15", click.getString("ClickPI") + " " + click.getString("AdTID") + " " + click.getInt("PostTime"));

		TokenGenerator g = TokenGenerator.getInstance();
		long time = now() - g.getTimeOffset();
		// The SDK's time is the server time plus the 4 + 5 + 2 = 11 s idled since parsing; the
		// pause counts here, unlike in the click time.
		assertEquals(server + 11, time);
		// The expected token is the MD5 of the first 14 hex digits of an MD5, followed by the time
		// in decimal.
		assertEquals(md5(md5("0123456789abcd").substring(0, 14) + time), g.buildToken(time));
	}

	static String md5(String s) throws Exception {
		byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
		// Gives lowercase hex, zero-padded to 32 digits, because the BigInteger is built as
		// positive.
		return String.format("%032x", new BigInteger(1, d));
	}

	@Test
	public void decoderGivesEachFrameOfATwoFrameGif() {
		List<Integer> heard = new ArrayList<Integer>();
		FrameDecoder d = new FrameDecoder(new ByteArrayInputStream(gif(new int[] { 0, 1, 2, 3 },
				new int[] { 3, 2, 1, 0 })), (ok, n) -> heard.add(ok ? n : 0));
		d.run();
		// The listener gets the frame count after each frame (1, then 2), then -1 when the stream
		// ends.
		assertEquals(Arrays.asList(1, 2, -1), heard);
		assertEquals(Arrays.asList(2, 2, 2), Arrays.asList(d.width, d.height, d.getFrameCount()));
		FrameData one = d.next();
		FrameData two = d.next();
		// The second frame's zero delay comes out as 100 ms.
		assertEquals(Arrays.asList(250, 100), Arrays.asList(one.delay, two.delay));
		int red = 0xFFFF0000, green = 0xFF00FF00, blue = 0xFF0000FF, white = 0xFFFFFFFF;
		assertEquals(Arrays.asList(red, green, blue, white), pixels(one));
		assertEquals(Arrays.asList(red, blue, green, red), pixels(two)); // index 3 is transparent there
		// After the last frame, next() returns the first frame again.
		assertSame(one, d.next());

		new FrameDecoder(new ByteArrayInputStream("GIF8".getBytes()), (ok, n) -> heard.add(ok ? n : 0)).run();
		// A stream cut short after "GIF8" reports failure, recorded as 0.
		assertEquals(0, (int) heard.get(3));
	}

	static List<Integer> pixels(FrameData f) {
		// Pixels in order: top-left, top-right, bottom-left, bottom-right.
		return Arrays.asList(f.image.getPixel(0, 0), f.image.getPixel(1, 0), f.image.getPixel(0, 1), f.image.getPixel(1, 1));
	}

	/** A 2x2 GIF89a of red, green, blue, white; the first frame shows 250 ms, the second 0 with index 3 transparent. */
	static byte[] gif(int[]... frames) {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		// Logical screen 2x2 (little-endian). Flags 0x81 mean a global colour table of 2^(1+1) = 4
		// entries.
		o.write(new byte[] { 'G', 'I', 'F', '8', '9', 'a', 2, 0, 2, 0, (byte) 0x81, 0, 0 }, 0, 13);
		// Four RGB entries: red, green, blue and white, where -1 is the byte 0xFF.
		o.write(new byte[] { -1, 0, 0, 0, -1, 0, 0, 0, -1, -1, -1, -1 }, 0, 12);
		for (int f = 0; f < frames.length; f++) {
			// Graphic control extension. Its packed byte f sets the transparency flag on frame 1
			// only, the delay is 25 hundredths (250 ms) on frame 0 and 0 after it, and the
			// transparent index is 3.
			o.write(new byte[] { 0x21, (byte) 0xF9, 4, (byte) f, (byte) (f == 0 ? 25 : 0), 0, 3, 0 }, 0, 8);
			// Image descriptor at 0,0, size 2x2, no local table, followed by an LZW minimum code
			// size of 2, so clear is 4 and end is 5.
			o.write(new byte[] { 0x2C, 0, 0, 0, 0, 2, 0, 2, 0, 0, 2 }, 0, 11);
			// 3-bit codes: clear, two pixels, clear, two pixels, end (each clear keeps the width at 3)
			int[] codes = { 4, frames[f][0], frames[f][1], 4, frames[f][2], frames[f][3], 5 };
			int bits = 0;
			for (int i = 0; i < codes.length; i++)
				bits |= codes[i] << (3 * i);
			// A single sub-block of length 3, then a zero-length block that ends the image data.
			o.write(new byte[] { 3, (byte) bits, (byte) (bits >> 8), (byte) (bits >> 16), 0 }, 0, 5);
		}
		// 0x3B is the GIF trailer, which ends the stream.
		o.write(0x3B);
		return o.toByteArray();
	}
}
