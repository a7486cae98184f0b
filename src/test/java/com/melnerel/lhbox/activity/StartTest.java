/*
 * Robolectric tests of the app's start. The `FIRST_RUN` preference chooses between the three-page
 * tutorial and the splash, and the splash hands over to the main menu only after `SHOW_MS`. The
 * test for the "more" screen opens each of its rows, its page dialogs and the settings screen.
 * `AppHost.follow` returns the screen an action started, and returns the same screen when nothing
 * was started, and `stop` tears the host down after each test.
 */
package com.melnerel.lhbox.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;

import com.melnerel.lhbox.AppHost;
import com.melnerel.lhbox.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** From the app's start: the tutorial, the splash, the "more" screen. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	/** A later run of the app, through the splash: the main menu it shows. */
	static MainMenu mainMenu() {
		// Marks the tutorial as seen, and `commit` writes it synchronously so the start sees it.
		RuntimeEnvironment.getApplication().getSharedPreferences(TeachActivity.PREFS_NAME, 0)
				.edit().putBoolean(TeachActivity.FIRST_RUN, false).commit();
		Activity splash = AppHost.start();
		AppHost.idle(Splashy.SHOW_MS);
		return (MainMenu) AppHost.follow(splash);
	}

	@After
	public void stop() {
		AppHost.stop();
	}

	@Test
	public void firstRunShowsTheTutorialOnceThenTheMenu() {
		// No preference is set, so the start opens the tutorial.
		Activity teach = AppHost.start();
		ViewPager pager = (ViewPager) teach.findViewById(R.id.viewpagerLayout);
		assertEquals(3, pager.getAdapter().getCount());
		// The finishing button is pressed only after moving to the last of the three pages.
		pager.setCurrentItem(2);
		AppHost.idle(0);
		teach.findViewById(R.id.button1).performClick();
		assertTrue(teach.isFinishing());
		assertTrue(AppHost.follow(teach) instanceof MainMenu);
		// Finishing the tutorial stores `FIRST_RUN` false, so later runs go through the splash.
		assertFalse(teach.getSharedPreferences(TeachActivity.PREFS_NAME, 0).getBoolean(TeachActivity.FIRST_RUN, true));
	}

	@Test
	public void laterRunsShowTheSplashThenTheMenu() {
		RuntimeEnvironment.getApplication().getSharedPreferences(TeachActivity.PREFS_NAME, 0)
				.edit().putBoolean(TeachActivity.FIRST_RUN, false).commit();
		Activity splash = AppHost.start();
		assertTrue(splash instanceof Splashy);
		// 100 ms short of `SHOW_MS`, nothing has started, so `follow` returns the splash itself.
		AppHost.idle(Splashy.SHOW_MS - 100);
		assertSame(splash, AppHost.follow(splash));
		AppHost.idle(100);
		assertTrue(AppHost.follow(splash) instanceof MainMenu);
		assertTrue(splash.isFinishing());
	}

	@Test
	public void moreScreenOpensEachRowAndSetting() {
		MainMenu menu = mainMenu();
		// No row view is passed; position 5 alone is enough to open the "more" screen.
		menu.getListView().performItemClick(null, 5, 5);
		Activity about = AppHost.follow(menu);
		Object[][] rows = {{R.id.feed_back, UserAdvice.class},
				{R.id.statement, StatementActivity.class}, {R.id.more, MoreActivity.class}};
		for (Object[] row : rows) {
			about.findViewById((Integer) row[0]).performClick();
			Activity opened = AppHost.follow(about);
			assertEquals(row[1], opened.getClass());
			assertFalse(opened.isFinishing());
		}
		// Both page rows open dialogs. The usage page has no `my_content_view` and the about page
		// has one.
		Dialog explain = page(about, R.id.explain);
		assertEquals("使用說明", AppHost.texts(explain.getWindow().getDecorView()).get(0));
		assertNull(explain.findViewById(R.id.my_content_view));
		assertNotNull(page(about, R.id.about).findViewById(R.id.my_content_view));
		// A key-down event alone is enough for the menu key to open the settings screen.
		about.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MENU));
		Activity setting = AppHost.follow(about);
		assertTrue(setting instanceof Setting);
		assertFalse(setting.isFinishing());
		about.findViewById(R.id.backto_menu).performClick();
		assertTrue(about.isFinishing());
	}

	/** Opens a page row of the "more" screen: a dialog whose message is that page. */
	private static Dialog page(Activity about, int row) {
		about.findViewById(row).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		// The page takes the place of the dialog's message, so no `R.id.message` view exists.
		assertNull(d.findViewById(R.id.message));
		return d;
	}
}
