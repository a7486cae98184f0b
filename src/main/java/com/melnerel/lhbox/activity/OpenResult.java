package com.melnerel.lhbox.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.melnerel.lhbox.R;
import com.melnerel.lhbox.cons.LhCons;
import com.melnerel.lhbox.model.Advert;
import com.melnerel.lhbox.model.Base;
import com.melnerel.lhbox.model.Notice;
import com.melnerel.lhbox.model.TuiJian;
import com.melnerel.lhbox.service.Lottery;
import com.melnerel.lhbox.ui.CustomProgressDialog;
import com.melnerel.lhbox.ui.MyCustomProgressDialog;
import com.melnerel.lhbox.util.CheckNetwork;
import com.melnerel.lhbox.util.ConverterMgr;
import com.melnerel.lhbox.util.DataTask;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

/**
 * The current draw, MainMenu's first row: the last result in its colours, the next draw's time or
 * the draw-day hint and countdown, the reveal of a draw in progress, this period's and more
 * recommendations, the notice and the adverts. The draw is fetched once on open; after that it
 * comes from the Lottery service's broadcasts.
 */
public class OpenResult extends Activity {
	private Handler handler = new Handler();
	private TextView title, notice, tishi, topTitle;
	private TextView[] nbs = new TextView[7];
	private ImageView image;
	private View btnLl;
	private ListView toplist;
	private CustomProgressDialog progdialog = null;
	private MyCustomProgressDialog kjDialog = null;
	/** The 29 slots of getBenQiKaiJiang, from the own fetch or the last broadcast. */
	private Object[] openInfo;
	private ArrayList<TuiJian> listData = new ArrayList<TuiJian>();
	private ArrayList<TuiJian> splitData = new ArrayList<TuiJian>();
	private ResultAdapter adapter;
	/** Year and period the next page of more recommendations starts from. */
	private String moreYear, morePeroid;
	private ArrayList<Advert> ads;
	private int adIndex;
	/** The numbers of each draw that came in already, as period:number. */
	private static final HashSet<String> announced = new HashSet<String>();
	private OpenInfoReceiver openReceiver;
	private KjInfoReceiver kjReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.open_result);
		title = (TextView) findViewById(R.id.title);
		notice = (TextView) findViewById(R.id.notice);
		tishi = (TextView) findViewById(R.id.tishi);
		topTitle = (TextView) findViewById(R.id.top_title);
		int[] ids = {R.id.nb1, R.id.nb2, R.id.nb3, R.id.nb4, R.id.nb5, R.id.nb6, R.id.nb7};
		for (int i = 0; i < 7; i++)
			nbs[i] = (TextView) findViewById(ids[i]);
		image = (ImageView) findViewById(R.id.image);
		btnLl = findViewById(R.id.btn_ll);
		toplist = (ListView) findViewById(R.id.toplist);
		ListView list = (ListView) findViewById(R.id.MyListView);
		// The footer is added before setAdapter, which older Android versions require.
		View footer = getLayoutInflater().inflate(R.layout.listview_footer, null);
		list.addFooterView(footer);
		adapter = new ResultAdapter(this, listData, splitData);
		list.setAdapter(adapter);

		footer.findViewById(R.id.get_more_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMore();
			}
		});
		findViewById(R.id.btn_kj).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Null until the first fetch or broadcast brings the draw.
				if (openInfo != null)
					showKaiJiang(openInfo, true);
			}
		});
		findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (openInfo != null) {
					Intent intent = new Intent(Intent.ACTION_SEND);
					intent.setType("text/plain");
					// Slot 27 is the text to share.
					intent.putExtra(Intent.EXTRA_TEXT, (String) openInfo[27]);
					startActivity(Intent.createChooser(intent, "分享"));
				}
			}
		});
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// adTask sets the tag to the advert's link. There is no tag until an advert has
				// been shown.
				if (v.getTag() != null)
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse((String) v.getTag())));
			}
		});

		// Registered here and unregistered in onDestroy, so broadcasts still arrive while another
		// screen is in front.
		openReceiver = new OpenInfoReceiver();
		registerReceiver(openReceiver, new IntentFilter(Lottery.REFRESH_OPENINFO_ACTION));
		kjReceiver = new KjInfoReceiver();
		registerReceiver(kjReceiver, new IntentFilter(Lottery.REFRESH_KJINFO_ACTION));

		showAds();
		loadData();
		// hintTask starts at once; it does nothing until openInfo is set.
		handler.post(hintTask);
	}

	/** The draw, this period's recommendations and the notice, fetched off the UI thread. */
	private void loadData() {
		progdialog = CustomProgressDialog.createDialog(this);
		progdialog.setMessage("");
		progdialog.show();
		// The dialog is shown before the network check and dismissed on both branches.
		if (CheckNetwork.isNetworkAvailable(this)) {
			new Thread() {
				public void run() {
					// The three fetches run one after another. Each gives null on failure, and
					// each null is handled on its own below.
					final Object[] info = DataTask.getBenQiKaiJiang();
					final Base tuijian = DataTask.getBenQiTuiJian();
					final Notice note = DataTask.getNotice();
					handler.post(new Runnable() {
						@Override
						public void run() {
							if (info != null)
								showOpenInfo(info);
							else
								Toast.makeText(OpenResult.this, R.string.check_network,
										Toast.LENGTH_SHORT).show();
							showTuiJian(tuijian);
							if (note != null) {
								notice.setText(note.title + "：" + note.content);
								notice.setTextColor(note.color);
								notice.setVisibility(View.VISIBLE);
								notice.setSelected(true);
							}
							progdialog.dismiss();
						}
					});
				}
			}.start();
		} else {
			progdialog.dismiss();
			Toast.makeText(this, R.string.check_network, Toast.LENGTH_SHORT).show();
		}
	}

	/** Slots 0, 3, ..., 18 are the six numbers and the special number. */
	private static Object[] numbers(Object[] info) {
		Object[] nums = new Object[7];
		for (int i = 0; i < 7; i++)
			nums[i] = info[i * 3];
		return nums;
	}

	private void showOpenInfo(Object[] info) {
		openInfo = info;
		// Slot 28 is the period.
		title.setText("第" + info[28] + "期開獎結果");
		Object[] nums = numbers(info);
		for (int i = 0; i < 7; i++) {
			nbs[i].setText(ConverterMgr.padTwoDigits(nums[i]));
			// The + "" turns the slot into the String that getColor takes.
			nbs[i].setBackgroundResource(ConverterMgr.getColor(nums[i] + ""));
		}
		refreshHint();
	}

	/**
	 * On the draw day (slot 25 is today's date): the countdown to 21:00, then the hints of the
	 * evening's windows, and the live button from 21:30. Else, and between 21:35 and 21:40, which
	 * no window holds, the next draw's time (slot 26).
	 */
	private void refreshHint() {
		if (openInfo == null)
			return;
		boolean openDay = ConverterMgr.isOpenDay((String) openInfo[25]);
		// The live button shows only on a draw day, from 21:30.
		btnLl.setVisibility(openDay && ConverterMgr.after2130() ? View.VISIBLE : View.GONE);
		String hint = null;
		if (openDay) {
			long diff = ConverterMgr.getTimeTo2100();
			// diff is positive only before 21:00.
			if (diff > 0)
				hint = getString(R.string.kaijiang_hint_0) + ConverterMgr.formatDuration(diff);
			else if (ConverterMgr.betw2100and2130())
				hint = getString(R.string.kaijiang_hint_1);
			else if (ConverterMgr.after2130() && ConverterMgr.before2135())
				hint = getString(R.string.kaijiang_hint_2);
			else if (ConverterMgr.after2140())
				hint = getString(R.string.kaijiang_hint_3);
		}
		// Slot 26, the next draw's time, fills any moment that no hint covers.
		tishi.setText(hint != null ? hint : (String) openInfo[26]);
	}

	private Runnable hintTask = new Runnable() {
		@Override
		public void run() {
			refreshHint();
			// Runs every 1000 ms until onDestroy removes it.
			handler.postDelayed(this, 1000);
		}
	};

	/**
	 * The reveal of the numbers so far. A broadcast opens the dialog only while the user has not
	 * closed it (flag_kj, which the dialog writes); the live button always does.
	 */
	private void showKaiJiang(Object[] info, boolean always) {
		// A dialog that is already showing is only updated, whatever flag_kj says; a new one opens
		// only when allowed.
		if (kjDialog == null || !kjDialog.isShowing()) {
			SharedPreferences preferences = getSharedPreferences("flag_kj", MODE_PRIVATE);
			if (!always && preferences.getBoolean("flag", false))
				return;
			kjDialog = MyCustomProgressDialog.createDialog(this);
			kjDialog.show();
		}
		kjDialog.setMessage("第" + info[28] + "期開獎");
		// The whole set goes in on each call, including the numbers shown before.
		kjDialog.animation(numbers(info));
		// A number is announced once, when it first comes in, and only while the sound is on.
		boolean sound = getSharedPreferences(Setting.SP_NAME, MODE_PRIVATE).getBoolean(Setting.NEED_SOUND, true);
		for (Object n : numbers(info))
			if (!"".equals(n) && announced.add(info[28] + ":" + n) && sound)
				kjDialog.playSounds(Integer.parseInt((String) n));
	}

	private void showTuiJian(Base base) {
		if (base == null)
			return;
		topTitle.setText("第" + base.period + "期推薦");
		toplist.setAdapter(new ResultTopAdapter(this, base.conList));
		// The first page starts from year1 and period1; after that, each page tells where the next
		// one starts.
		moreYear = base.year1;
		morePeroid = base.period1;
	}

	/** The next page of more recommendations, appended under their section titles. */
	private void loadMore() {
		// Without network, no dialog is shown and the start point stays as it is.
		if (!CheckNetwork.isNetworkAvailable(this)) {
			Toast.makeText(this, R.string.check_network, Toast.LENGTH_SHORT).show();
			return;
		}
		progdialog = CustomProgressDialog.createDialog(this);
		progdialog.setMessage("");
		progdialog.show();
		new Thread() {
			public void run() {
				final Base base = DataTask.getGengDuoTuiJian(moreYear, morePeroid);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (base != null) {
							// Appended to what is there: conList and titleList grow together under
							// the adapter.
							listData.addAll(base.conList);
							splitData.addAll(base.titleList);
							moreYear = base.year;
							morePeroid = base.period;
							adapter.notifyDataSetChanged();
						} else
							Toast.makeText(OpenResult.this, R.string.check_network,
									Toast.LENGTH_SHORT).show();
						progdialog.dismiss();
					}
				});
			}
		}.start();
	}

	/** The adverts of the top position that MainMenu keeps, each shown for its interval. */
	private void showAds() {
		// Any pending adTask is removed first, so only one cycle runs after repeated broadcasts.
		handler.removeCallbacks(adTask);
		// With no adverts for the top position, nothing is posted and the image keeps whatever it
		// showed.
		ads = MainMenu.adData == null ? null : MainMenu.adData.get(LhCons.TOP_POSITION);
		adIndex = 0;
		if (ads != null && ads.size() > 0)
			handler.post(adTask);
	}

	private Runnable adTask = new Runnable() {
		@Override
		public void run() {
			// Cycles through the list: with 3 adverts, the indices go 0, 1, 2, 0, and so on.
			Advert ad = ads.get(adIndex++ % ads.size());
			Bitmap bitmap = BitmapFactory.decodeFile(new File(getCacheDir(), ad.fileName).getPath());
			// An advert whose file is not in the cache is skipped, but its interval is still
			// waited out.
			if (bitmap != null) {
				image.setImageBitmap(bitmap);
				image.setTag(ad.adUrlPath);
				image.setVisibility(View.VISIBLE);
			}
			// interval is in seconds; for example, 5 gives 5000 ms. The 1000L keeps the product a
			// long.
			handler.postDelayed(this, ad.interval * 1000L);
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Matches the two registrations in onCreate.
		unregisterReceiver(openReceiver);
		unregisterReceiver(kjReceiver);
		handler.removeCallbacks(hintTask);
		handler.removeCallbacks(adTask);
		// A dialog left showing after its Activity is destroyed would leak its window.
		if (kjDialog != null && kjDialog.isShowing())
			kjDialog.dismiss();
	}

	/** CMD 10, 20 and 50 bring the draw; 40 the adverts; 20 also a new period's recommendations. */
	class OpenInfoReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A broadcast without CMD is treated as REFRESH_OPEN_CODE.
			int cmd = intent.getIntExtra(Lottery.CMD, Lottery.REFRESH_OPEN_CODE);
			if (cmd == Lottery.REFRESH_CONTENT_ADS) {
				showAds();
				return;
			}
			Object[] info = (Object[]) intent.getSerializableExtra(Lottery.OPEN_INFO);
			if (info == null)
				return;
			showOpenInfo(info);
			if (cmd == Lottery.REFRESH_OPEN_CODE) {
				// The period is stored: the next draw gets its reveal again.
				getSharedPreferences("flag_kj", MODE_PRIVATE).edit().putBoolean("flag", false).commit();
			} else if (cmd == Lottery.REFRESH_ALL) {
				// Fetched off the UI thread, with no network check or progress dialog; showTuiJian
				// ignores null.
				new Thread() {
					public void run() {
						final Base tuijian = DataTask.getBenQiTuiJian();
						handler.post(new Runnable() {
							@Override
							public void run() {
								showTuiJian(tuijian);
							}
						});
					}
				}.start();
			}
		}
	}

	/**
	 * A period not yet stored: its numbers are revealed as they come in (CMD 50); once all seven
	 * are in (CMD 20) the period is stored, so Lottery polls once a minute.
	 */
	class KjInfoReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			Object[] info = (Object[]) intent.getSerializableExtra(Lottery.KJ_INFO);
			if (info == null)
				return;
			showKaiJiang(info, false);
			// A missing CMD counts as REFRESH_KJ; only REFRESH_ALL stores the period.
			if (intent.getIntExtra(Lottery.CMD, Lottery.REFRESH_KJ) == Lottery.REFRESH_ALL) {
				SharedPreferences.Editor editor = getSharedPreferences("flag_peroid", MODE_PRIVATE).edit();
				editor.putString("peroid", info[28].toString());
				editor.commit();
			}
		}
	}
}
