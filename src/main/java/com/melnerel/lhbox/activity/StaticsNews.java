package com.melnerel.lhbox.activity;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.melnerel.lhbox.R;
import com.melnerel.lhbox.activity.statistics.HaoMaBoDuanActivity;
import com.melnerel.lhbox.activity.statistics.LiuHeTongJiActivity;
import com.melnerel.lhbox.activity.statistics.PingMaLiShiActivity;
import com.melnerel.lhbox.activity.statistics.PingMaWeiShuActivity;
import com.melnerel.lhbox.activity.statistics.SeBoPingMaActivity;
import com.melnerel.lhbox.activity.statistics.SeBoTemaActivity;
import com.melnerel.lhbox.activity.statistics.ShengXiaoPingMaActivity;
import com.melnerel.lhbox.activity.statistics.ShengXiaoSeBoActivity;
import com.melnerel.lhbox.activity.statistics.ShengXiaoTeMaActivity;
import com.melnerel.lhbox.activity.statistics.TeMaLiShiActivity;
import com.melnerel.lhbox.activity.statistics.TeMaLiangMianActivity;
import com.melnerel.lhbox.activity.statistics.TeMaWeiShuActivity;
import com.melnerel.lhbox.activity.statistics.WeiShuDaXiaoActivity;
import com.melnerel.lhbox.activity.statistics.ZhengMaZongFenActivity;

/**
 * The statistics section. It hosts the fourteen screens of activity.statistics as its child
 * activities, one at a time, in the tab content; they read and write period and build their
 * dialogs on getParent(), which is this group. The tab bar opens the first five screens, btn_all
 * lists all fourteen (pop_content).
 */
public class StaticsNews extends ActivityGroup implements View.OnClickListener {

	/** The number of recent draws the screens show; each visit starts from default_period. */
	public static String period;

	/** The fourteen screens, in the order of pop_content. */
	private static final Class<?>[] SCREENS = { LiuHeTongJiActivity.class,
			ShengXiaoSeBoActivity.class, TeMaLiShiActivity.class, PingMaLiShiActivity.class,
			WeiShuDaXiaoActivity.class, ShengXiaoTeMaActivity.class,
			ShengXiaoPingMaActivity.class, SeBoTemaActivity.class, SeBoPingMaActivity.class,
			TeMaLiangMianActivity.class, TeMaWeiShuActivity.class, PingMaWeiShuActivity.class,
			ZhengMaZongFenActivity.class, HaoMaBoDuanActivity.class };

	private static final int[] ITEMS = { R.id.liuhe_tongji, R.id.sheng_xiaosebo,
			R.id.tema_lishi, R.id.pingma_lishi, R.id.weishu_daxiao, R.id.shengxiao_tema,
			R.id.shengxiao_pingma, R.id.sebo_tema, R.id.sebo_pingma, R.id.tema_liangmian,
			R.id.tema_weishu, R.id.pingma_weishu, R.id.zhengma_zongfen, R.id.haoma_boduan };

	private static final int[] NAMES = { R.string.luhe_tongji, R.string.shengxiao_sebo,
			R.string.tema_lishi, R.string.pingma_lishi, R.string.weishu_daxiao,
			R.string.shengxiao_tema, R.string.shengxiao_pingma, R.string.sebo_tema,
			R.string.sebo_pingma, R.string.tema_liangmian, R.string.tema_weishu,
			R.string.pingma_weishu, R.string.zhengma_zongfen, R.string.haoma_boduan };

	/** The tab bar's labels; tab i opens SCREENS[i]. */
	private static final int[] TABS = { R.id.tit1, R.id.tit2, R.id.tit3, R.id.tit4, R.id.tit5 };

	private FrameLayout content;
	private TextView title;
	private PopupWindow pop;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.statics_news);
		// Reset every time this group is created; the child screens read and change it from there.
		period = getString(R.string.default_period);
		// The tab content id is used only as a plain frame for the child's window.
		content = (FrameLayout) findViewById(android.R.id.tabcontent);
		title = (TextView) findViewById(R.id.tit);
		// There are five labels, so only SCREENS[0] to SCREENS[4] have tabs.
		for (int i = 0; i < TABS.length; i++) {
			// The label's cell is what a tap hits.
			View tab = (View) findViewById(TABS[i]).getParent();
			tab.setTag(i);
			tab.setOnClickListener(this);
		}
		findViewById(R.id.btn_all).setOnClickListener(this);
		View list = getLayoutInflater().inflate(R.layout.pop_content, null);
		// ITEMS, NAMES and SCREENS share one index, so all three must list the fourteen screens in
		// the same order.
		for (int i = 0; i < ITEMS.length; i++) {
			View item = list.findViewById(ITEMS[i]);
			// The tag is the index that onClick passes to show, boxed as an Integer.
			item.setTag(i);
			item.setOnClickListener(this);
		}
		// Focusable, so the popup takes key events, such as back, while it shows.
		pop = new PopupWindow(list, ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT, true);
		show(0);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_all) {
			pop.showAtLocation(v, Gravity.CENTER, 0, 0);
			return;
		}
		// Dismissing a popup that is not showing does nothing, so tab taps share this path.
		pop.dismiss();
		// Only views tagged in onCreate reach here, so the tag is always an Integer.
		show((Integer) v.getTag());
	}

	/**
	 * Starts screen i in the one child slot, which ends the screen shown before, and shows its
	 * window in the tab content.
	 */
	private void show(int i) {
		Intent intent = new Intent(this, SCREENS[i]);
		// The same id every time is what makes the new screen replace the old one in the single
		// child slot.
		Window window = getLocalActivityManager().startActivity("screen", intent);
		// The old window is removed before the new one is added, so only one screen fills the
		// content.
		content.removeAllViews();
		content.addView(window.getDecorView(), ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		title.setText(NAMES[i]);
	}
}
