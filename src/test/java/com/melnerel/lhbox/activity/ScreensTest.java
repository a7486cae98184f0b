/*
 * Robolectric tests that drive the app the way a user would: from its start, through the splash
 * and into the main menu, then on to each screen the menu reaches. Each test gets the stub data
 * server from `AppHost.server()` in `setUp`, and `tearDown` stops the host. The helpers `menu`,
 * `row`, `click` and `key` each perform one user action and pass the acting screen to
 * `AppHost.follow`, which returns the screen that action started. `toastAfter` and `dialogAfter`
 * poll for up to ten seconds because the app finishes its work off the calling path. `setUp` also
 * resets static state: it sets a fresh Wi-Fi MAC and clears `MainMenu.adData`.
 */
package com.melnerel.lhbox.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Instrumentation;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melnerel.lhbox.AppHost;
import com.melnerel.lhbox.R;
import com.melnerel.lhbox.service.Lottery;
import com.melnerel.lhbox.ui.CustomProgressDialog;
import com.melnerel.lhbox.util.ConverterMgr;
import com.melnerel.lhbox.util.DataTask;

import com.sun.net.httpserver.HttpServer;
import datastub.DataServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

/** The screens of the main menu, each reached from the app's start as a user reaches it. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
	/**
	 * The Robolectric application; shared preferences, system services and sent broadcasts are all
	 * read through it.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The stub server for the current test; tests seed it with versions, replies and files before
	 * the app asks for them.
	 */
	private DataServer server;

	@Before
	public void setUp() {
		server = AppHost.server();
		// A user of its own (its own Wi-Fi MAC), so no other test's feedback is theirs.
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		Random r = new Random();
		// The first octet 02 marks a locally administered MAC, and the last three octets are
		// random bytes printed as two hex digits each, e.g. 10, 171, 255 gives
		// "02:00:00:0a:ab:ff". `ConverterMgr.getMacMd5` is the user key the feedback tests use, so
		// a fresh MAC starts each test with no messages.
		shadowOf(wifi).setMacAddress(String.format("02:00:00:%02x:%02x:%02x", r.nextInt(256), r.nextInt(256), r.nextInt(256)));
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
		// `adData` is static and would otherwise still hold an earlier test's adverts, which would
		// let the wait in the main-menu test pass without a fetch.
		MainMenu.adData = null;
	}

	@After
	public void tearDown() {
		AppHost.stop();
	}

	/** A later run of the app: the splash, then the main menu. */
	private MainMenu menu() {
		// With `FIRST_RUN` false, `AppHost.start` opens the splash instead of the tutorial.
		// `commit` writes the value synchronously, so it is stored before the start.
		app.getSharedPreferences(TeachActivity.PREFS_NAME, 0).edit().putBoolean(TeachActivity.FIRST_RUN, false).commit();
		Activity splash = AppHost.start();
		// Idling the splash's full `SHOW_MS` lets it hand over. `StartTest` shows that 100 ms less
		// leaves the splash in place.
		AppHost.idle(Splashy.SHOW_MS);
		return (MainMenu) AppHost.follow(splash);
	}

	private static Activity row(MainMenu menu, int position) {
		ListView list = menu.getListView();
		// A freshly built row view is clicked, with the position passed as both the position and
		// the id.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		return AppHost.follow(menu);
	}

	private static Activity click(Activity screen, int id) {
		screen.findViewById(id).performClick();
		return AppHost.follow(screen);
	}

	private static Activity key(Activity screen, int code) {
		// Sends a whole key press, down then up, as the hardware would, before following any
		// screen it opens.
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
		screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
		return AppHost.follow(screen);
	}

	private static String toastAfter(Runnable action) {
		// The count is taken before the action, so a toast shown earlier cannot satisfy the wait.
		int shown = ShadowToast.shownToastCount();
		action.run();
		assertTrue(AppHost.waitFor(() -> ShadowToast.shownToastCount() > shown, 10000));
		return ShadowToast.getTextOfLatestToast();
	}

	private static Dialog dialogAfter(Dialog before) {
		// Accepts only a showing dialog other than `before` that is not a `CustomProgressDialog`
		// loading spinner. With `before` null, the first such dialog will do.
		assertTrue(AppHost.waitFor(() -> ShadowDialog.getLatestDialog() != before && ShadowDialog.getLatestDialog().isShowing()
				&& !(ShadowDialog.getLatestDialog() instanceof CustomProgressDialog), 10000));
		return ShadowDialog.getLatestDialog();
	}

	private static String texts(Dialog dialog) {
		return AppHost.texts(dialog.getWindow().getDecorView()).toString();
	}

	private static List<String> rows(ListView list) {
		// The adapter is set only after the data arrives. Only the texts of row 0 are returned.
		assertTrue(AppHost.waitFor(() -> list.getAdapter() != null, 10000));
		return AppHost.texts(list.getAdapter().getView(0, null, list));
	}

	@Test
	public void mainMenuShowsItsRowsStartsTheServiceFetchesAdvertsAndAsksBeforeQuitting() {
		MainMenu menu = menu();
		ListView list = menu.getListView();
		// Expected order of the six rows; their pictures are not numbered in row order (`menu8` is
		// fourth).
		String[] names = {"本期开奖", "历史开奖", "数据统计", "高清图库", "手机摇奖", "更多"};
		int[] pictures = {R.drawable.menu1, R.drawable.menu2, R.drawable.menu3, R.drawable.menu8, R.drawable.menu4, R.drawable.menu6};
		assertEquals(6, list.getAdapter().getCount());
		for (int i = 0; i < 6; i++) {
			View row = list.getAdapter().getView(i, null, list);
			assertEquals(names[i], ((TextView) row.findViewById(R.id.text)).getText().toString());
			assertEquals(pictures[i], shadowOf(((ImageView) row.findViewById(R.id.image1)).getDrawable()).getCreatedFromResId());
		}
		assertEquals("v1.0", ((TextView) menu.findViewById(R.id.version)).getText().toString());
		// The first service started must be the `Lottery` service.
		assertTrue(AppHost.services.get(0) instanceof Lottery);
		assertTrue(AppHost.waitFor(() -> MainMenu.adData != null, 10000));
		assertEquals(2, MainMenu.adData.get("android_lhc_top").size());
		assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> i.getIntExtra("CMD", 0) == 40));

		// The first back press asks before quitting instead of finishing the menu.
		key(menu, KeyEvent.KEYCODE_BACK);
		Dialog ask = ShadowDialog.getLatestDialog();
		assertTrue(texts(ask).contains("您要退出六合宝典嗎？"));
		assertFalse(menu.isFinishing());
		// The right button dismisses the question and keeps the menu; the left button, clicked
		// below, confirms the quit.
		ask.findViewById(R.id.right).performClick();
		assertFalse(menu.isFinishing());
		key(menu, KeyEvent.KEYCODE_BACK);
		ShadowDialog.getLatestDialog().findViewById(R.id.left).performClick();
		assertTrue(menu.isFinishing());
		((Instrumentation) ReflectionHelpers.getField(menu, "mInstrumentation")).callActivityOnDestroy(menu);
		assertFalse(shadowOf(app).hasReceiverForIntent(new Intent("REFRESH_OPENINFO_ACTION")));
	}

	@Test
	public void anotherServerVersionIsOfferedWithItsDownloadPage() {
		// A server version of 9.9 differs from the app's 1.0, so an update prompt appears once the
		// menu starts.
		server.setVersion("9.9", "2030-01-01", "新圖庫");
		try {
			MainMenu menu = menu();
			Dialog prompt = dialogAfter(null);
			assertTrue(texts(prompt), texts(prompt).contains("当前版本：1.0 最新版本：9.9\n更新内容：新圖庫"));
			// Accepting opens the download page as an intent outside the app, which
			// `AppHost.external` records.
			prompt.findViewById(R.id.left).performClick();
			AppHost.follow(menu);
			assertEquals("http://download.example/6hbd/", AppHost.external.get(0).getDataString());
		} finally {
			// The version is restored even on failure, so later tests see a matching version and
			// get no prompt.
			server.setVersion("1.0", "2030-01-01", "");
		}
	}

	@Test
	public void decliningTheUpdateGoesOnToTheReplyCheckWhichOpensTheReplies() {
		// Posts under this test's MAC before the app starts, and the server attaches a reply to
		// it, so the reply check finds something.
		assertTrue(DataTask.postAdvice("me@example", "圖庫打不開"));
		server.reply(ConverterMgr.getMacMd5(), "已修復");
		server.setVersion("9.9", "2030-01-01", "");
		try {
			MainMenu menu = menu();
			// Declining the update leads to the reply check. The replies screen starts only after
			// that check's request returns, so the next line waits for it.
			dialogAfter(null).findViewById(R.id.right).performClick();
			assertTrue(AppHost.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null, 10000));
			HuiFuActivity replies = (HuiFuActivity) AppHost.follow(menu);
			assertTrue(rows((ListView) replies.findViewById(R.id.huifu_list)).contains("已修復"));
		} finally {
			server.setVersion("1.0", "2030-01-01", "");
		}
	}

	private UserAdvice feedback() {
		// Row 5 is "更多"; its `feed_back` row opens the feedback screen.
		return (UserAdvice) click(row(menu(), 5), R.id.feed_back);
	}

	@Test
	public void feedbackNeedsContactAndMessageThenIsPostedAndItsRepliesOpen() {
		UserAdvice screen = feedback();
		ViewGroup content = screen.findViewById(android.R.id.content);
		// The first visit shows an extra view over the layout, and a click removes it. The last
		// line of this test expects a later visit to show only the layout.
		assertEquals(2, content.getChildCount());
		content.getChildAt(1).performClick();
		assertEquals(1, content.getChildCount());

		View post = screen.findViewById(R.id.post_btn);
		EditText name = screen.findViewById(R.id.name_edit), message = screen.findViewById(R.id.content_edit);
		// An empty contact is reported first; the message is checked only once a contact is given.
		assertEquals("请输入您的联系方式", toastAfter(post::performClick));
		name.setText("me@example");
		assertEquals("请输入您想反馈的内容", toastAfter(post::performClick));
		assertTrue(post.isEnabled());
		message.setText("開獎太慢");
		Dialog before = ShadowDialog.getLatestDialog();
		post.performClick();
		// The button stays disabled while the post is in flight. It is enabled again once the
		// success dialog shows, and both fields are cleared.
		assertFalse(post.isEnabled());
		assertTrue(texts(dialogAfter(before)).contains("提交成功"));
		assertTrue(post.isEnabled());
		assertEquals("", name.getText().toString() + message.getText());

		HuiFuActivity replies = (HuiFuActivity) click(screen, R.id.huifu);
		// The first text of a reply row is the contact that was posted.
		assertEquals("me@example", rows((ListView) replies.findViewById(R.id.huifu_list)).get(0));
		assertEquals(1, ((ViewGroup) feedback().findViewById(android.R.id.content)).getChildCount());
	}

	@Test
	public void repliesListTheUsersMessagesWithTheirRepliesOrSayThereAreNone() {
		UserAdvice screen = feedback();
		// Before any post, this MAC has no messages, so tapping `huifu` gives the no-data toast.
		assertEquals(app.getString(R.string.user_advise_nodata), toastAfter(() -> click(screen, R.id.huifu)));
		assertTrue(DataTask.postAdvice("me@example", "第一條"));
		assertTrue(DataTask.postAdvice("me@example", "第二條"));
		server.reply(ConverterMgr.getMacMd5(), "已回覆");
		ListView list = click(screen, R.id.huifu).findViewById(R.id.huifu_list);
		List<String> first = rows(list);
		// Row 0 holds the later message and its reply: the contact, a second text not checked
		// here, "第二條", then "已回覆". The earlier message is in row 1.
		assertEquals(List.of("me@example", first.get(1), "第二條", "已回覆"), first);
		assertEquals(2, list.getAdapter().getCount());
		assertTrue(AppHost.texts(list.getAdapter().getView(1, null, list)).contains("第一條"));

		// With no active network, the replies tap gives the network toast and must also dismiss
		// the loading dialog it showed.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertEquals(app.getString(R.string.check_network), toastAfter(() -> click(screen, R.id.huifu)));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void theSoundSettingIsSavedAndShownAgain() {
		Activity about = row(menu(), 5);
		// The menu key on the "more" screen opens the settings screen, where sound starts checked.
		CheckBox sound = key(about, KeyEvent.KEYCODE_MENU).findViewById(R.id.sound_box);
		assertTrue(sound.isChecked());
		sound.performClick();
		((Activity) sound.getContext()).finish();
		assertFalse(((CheckBox) key(about, KeyEvent.KEYCODE_MENU).findViewById(R.id.sound_box)).isChecked());
	}

	@Test
	public void moreAndDisclaimerLoadTheirPagesOrTellTheUserToGoOnline() {
		Activity about = row(menu(), 5);
		ShadowWebView more = shadowOf((WebView) click(about, R.id.more).findViewById(R.id.webview));
		assertEquals("http://api.example/mobile/product?client_name=6hbd", more.getLastLoadedUrl());
		ShadowWebView statement = shadowOf((WebView) click(about, R.id.statement).findViewById(R.id.webview));
		assertEquals("http://api.example/mobile/disclaimer?client_name=6hbd", statement.getLastLoadedUrl());

		// Offline, each page still opens, but its web view is hidden and nothing is loaded.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		for (int id : new int[] {R.id.more, R.id.statement}) {
			// A one-element array lets the lambda hand back the screen it opened.
			Activity[] page = new Activity[1];
			assertEquals(app.getString(R.string.check_network), toastAfter(() -> page[0] = click(about, id)));
			WebView web = page[0].findViewById(R.id.webview);
			assertEquals(View.GONE, web.getVisibility());
			assertNull(shadowOf(web).getLastLoadedUrl());
		}
	}

	private static void page(WebView web, String url) {
		// Fires the success callbacks and records a history entry before loading. The recorded
		// history is what the back and forward buttons walk later.
		shadowOf(web).performSuccessfulPageLoadClientCallbacks();
		shadowOf(web).pushEntryToHistory(url);
		web.loadUrl(url);
		AppHost.idle(0);
	}

	@Test
	public void pictureLibraryBrowsesAndSavesPicturesUnderLhbd() throws Exception {
		LiuheImage screen = (LiuheImage) row(menu(), 3);
		// A non-null `adItst` field shows the screen asked for its interstitial.
		assertNotNull(ReflectionHelpers.getField(screen, "adItst")); // its interstitial was asked for
		WebView web = screen.findViewById(R.id.webview);
		View download = screen.findViewById(R.id.download);
		assertEquals(View.INVISIBLE, download.getVisibility());
		// The time-based name keeps a file saved by an earlier run from triggering the "already
		// exists" toast on the first click.
		String name = "p" + System.nanoTime() + ".jpg";
		byte[] picture = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3};
		server.putFile("/tuku/" + name, picture);
		page(web, server.url() + "/tuku/" + name);
		// The download button shows only while a picture URL is loaded; the `index.html` page
		// below hides it again.
		assertEquals(View.VISIBLE, download.getVisibility());
		assertEquals("圖片下載成功！保存路径:/sdcard/LHBD", toastAfter(download::performClick));
		assertArrayEquals(picture, Files.readAllBytes(new File(Environment.getExternalStorageDirectory(), "LHBD/" + name).toPath()));
		// The second click finds the saved file and reports that it already exists.
		assertEquals("圖片已存在！保存路径:/sdcard/LHBD", toastAfter(download::performClick));

		page(web, server.url() + "/tuku/gone.png");
		// `gone.png` was never put on the server, so its download fails.
		assertEquals("圖片下載失敗！", toastAfter(download::performClick));
		page(web, server.url() + "/tuku/index.html");
		assertEquals(View.INVISIBLE, download.getVisibility());

		// Back and forward move through the two history entries pushed by `page`.
		screen.findViewById(R.id.back).performClick();
		assertEquals(server.url() + "/tuku/gone.png", web.getUrl());
		screen.findViewById(R.id.go).performClick();
		assertEquals(server.url() + "/tuku/index.html", web.getUrl());
		// Port 0 lets the system pick a free port, which is read back below.
		HttpServer cut = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		cut.createContext("/", ex -> { // the picture breaks off after its first bytes
			// Promises 1000 bytes but sends only the five picture bytes and closes, so every
			// download of this URL is cut short.
			ex.sendResponseHeaders(200, 1000);
			ex.getResponseBody().write(picture);
			ex.close();
		});
		cut.start();
		page(web, "http://127.0.0.1:" + cut.getAddress().getPort() + "/c" + System.nanoTime() + ".jpg");
		assertEquals("圖片下載失敗！", toastAfter(download::performClick));
		// The second click must fail again rather than report "already exists", so the cut
		// download left nothing that counts as saved.
		assertEquals("圖片下載失敗！", toastAfter(download::performClick));
		cut.stop(0);
		screen.findViewById(R.id.backto_menu).performClick();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void luckyDrawRevealsSevenDifferentNumbersOneByOneInTheirColours() {
		LuckChooseActivity screen = (LuckChooseActivity) row(menu(), 4);
		int[] ids = {R.id.num1_luckchoose, R.id.num2_luckchoose, R.id.num3_luckchoose, R.id.num4_luckchoose,
				R.id.num5_luckchoose, R.id.num6_luckchoose, R.id.num7_luckchoose};
		View button = screen.findViewById(R.id.image_cmd);
		// A single click starts the whole draw of seven numbers.
		button.performClick();
		Set<Integer> numbers = new HashSet<Integer>();
		long shown = 0;
		for (int i = 0; i < 7; i++) {
			TextView ball = screen.findViewById(ids[i]);
			// Runs queued main-looper tasks one at a time, at most 500, until this ball shows a
			// number.
			for (int t = 0; t < 500 && ball.getText().length() == 0; t++) {
				shadowOf(Looper.getMainLooper()).runOneTask();
			}
			// Running a delayed task advances Robolectric's clock, so balls after the first must
			// appear at least 500 ms after the one before.
			assertTrue(i == 0 || SystemClock.uptimeMillis() - shown >= 500);
			shown = SystemClock.uptimeMillis();
			String text = ball.getText().toString();
			// Each ball shows two digits, and adding to the set fails on a repeat, so all seven
			// numbers differ.
			assertTrue(text, text.matches("\\d\\d") && numbers.add(Integer.parseInt(text)));
			assertTrue(text, Integer.parseInt(text) >= 1 && Integer.parseInt(text) <= 49);
			// The ball's background must be the drawable resource `ConverterMgr.getColor` gives
			// for that number.
			assertEquals(ConverterMgr.getColor(text), shadowOf(ball.getBackground()).getCreatedFromResId());
			if (i < 6) {
				// The next ball is still empty, so the balls are revealed one by one.
				assertEquals("", ((TextView) screen.findViewById(ids[i + 1])).getText().toString());
			}
			assertFalse(button.isEnabled());
		}
		// The button stays disabled through the draw and is enabled again after the last ball.
		for (int t = 0; t < 500 && !button.isEnabled(); t++) {
			shadowOf(Looper.getMainLooper()).runOneTask();
		}
		assertTrue(button.isEnabled());
	}
}
