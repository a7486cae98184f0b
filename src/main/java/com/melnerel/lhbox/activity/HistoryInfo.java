/*
 * Two background loads share one pattern: a plain Thread calls DataTask, then posts the result
 * through handler so that data, the adapter and the views change only on the UI thread. The year
 * list replaces data as a whole rather than appending to it. The anonymous adapter reads data on
 * every call, so notifyDataSetChanged after the swap is what shows the new year. A null result
 * from DataTask is reported as a timeout, and an empty list as no data. A row tap starts the
 * second load, whose result fills a history_result dialog.
 */
package com.melnerel.lhbox.activity;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.DatePicker;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.melnerel.lhbox.R;
import com.melnerel.lhbox.model.LiShi;
import com.melnerel.lhbox.ui.CustomProgressDialog;
import com.melnerel.lhbox.util.CheckNetwork;
import com.melnerel.lhbox.util.ConverterMgr;
import com.melnerel.lhbox.util.DataTask;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * 历史开奖: the draws of a year (the current one first, another chosen with pickdate); a row opens
 * that draw's details in a dialog.
 */
public class HistoryInfo extends Activity {

	private TextView dateText;
	private ListView list;
	private ArrayList<LiShi> data = new ArrayList<LiShi>();
	/**
	 * Starts at the current calendar year; the date picker writes it and updateUI reads it.
	 */
	private int year = Calendar.getInstance().get(Calendar.YEAR);
	/**
	 * Created with the activity on the UI thread, so every Runnable posted to it runs there.
	 */
	private Handler handler = new Handler();
	private CustomProgressDialog progdialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.history_info);
		dateText = (TextView) findViewById(R.id.date_text);
		list = (ListView) findViewById(R.id.mylist);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list has no header, so the row position is the index into data.
				showResult(data.get(position));
			}
		});
		findViewById(R.id.pickdate).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new DatePickerDialog(HistoryInfo.this, new DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int y, int month, int day) {
						// Only the year of the pick is used; month and day are dropped.
						year = y;
						updateUI();
					}
				}, year, 0, 1).show();
			}
		});
		updateUI();
	}

	/** Loads the draws of year in the background and lists them, newest first as served. */
	private void updateUI() {
		// The year is read once here, so the label and the fetch agree even if the picker changes
		// year before the thread runs.
		final String y = String.valueOf(year);
		dateText.setText(y + "年");
		// Without network the label already shows the new year, but the list keeps the rows of the
		// last year that loaded.
		if (!CheckNetwork.isNetworkAvailable(this)) {
			Toast.makeText(this, R.string.check_network, Toast.LENGTH_SHORT).show();
			return;
		}
		progdialog = CustomProgressDialog.createDialog(this);
		progdialog.setMessage("");
		progdialog.show();
		new Thread() {
			public void run() {
				final ArrayList<LiShi> result = DataTask.getLiShiKaiJiang(y);
				handler.post(new Runnable() {
					@Override
					public void run() {
						progdialog.dismiss();
						if (result == null) {
							Toast.makeText(HistoryInfo.this, R.string.request_timeout,
									Toast.LENGTH_SHORT).show();
							return;
						}
						// Swapping the reference is enough, because the adapter reads the field
						// afresh in getCount, getItem and getView.
						data = result;
						adapter.notifyDataSetChanged();
						// An empty result still replaces data, so the list is cleared before the
						// no_data toast.
						if (result.isEmpty())
							Toast.makeText(HistoryInfo.this, R.string.no_data,
									Toast.LENGTH_SHORT).show();
					}
				});
			}
		}.start();
	}

	/** Fetches a draw's details and shows them in a history_result dialog. */
	private void showResult(final LiShi model) {
		progdialog = CustomProgressDialog.createDialog(this);
		progdialog.setMessage("");
		progdialog.show();
		new Thread() {
			public void run() {
				final ArrayList<Object> result = DataTask.getLiShiXiangXi(model.year, model.period);
				handler.post(new Runnable() {
					@Override
					public void run() {
						progdialog.dismiss();
						if (result == null) {
							Toast.makeText(HistoryInfo.this, R.string.request_timeout,
									Toast.LENGTH_SHORT).show();
							return;
						}
						// itemArray1's row: title, seven numbers, their seven names, then the
						// special number's odd/even and big/small and the total's big/small and
						// odd/even.
						String[] info = (String[]) result.get(0);
						Dialog dialog = new Dialog(HistoryInfo.this, R.style.MyDialog);
						dialog.setContentView(R.layout.history_result);
						((TextView) dialog.findViewById(R.id.kj_title)).setText(info[0]);
						// Ball k takes its number from info[k + 1] and its name from info[k + 8];
						// for k = 2 that is info[3] and info[10].
						for (int k = 0; k < 7; k++) {
							TextView nb = (TextView) dialog.findViewById(NB[k]);
							nb.setText(info[k + 1]);
							nb.setBackgroundResource(ConverterMgr.getColor(info[k + 1]));
							((TextView) dialog.findViewById(NAME[k])).setText(info[k + 8]);
						}
						// These ids are in the same order as info[15] to info[18]: special
						// odd/even, special big/small, total big/small, total odd/even.
						int[] fields = {R.id.tmds, R.id.tmdx, R.id.zhdx, R.id.zhds};
						for (int k = 0; k < 4; k++)
							((TextView) dialog.findViewById(fields[k])).setText(info[k + 15]);
						// When the second element is null the dialog still opens, with its list
						// left empty.
						String[][] rows = (String[][]) result.get(1);
						if (rows != null)
							((ListView) dialog.findViewById(R.id.historyresult_list))
									.setAdapter(new OpenResultAdapter(HistoryInfo.this, rows));
						dialog.show();
					}
				});
			}
		}.start();
	}

	private static final int[] NB = {R.id.nb1, R.id.nb2, R.id.nb3, R.id.nb4, R.id.nb5,
			R.id.nb6, R.id.nb7};
	private static final int[] NAME = {R.id.name1, R.id.name2, R.id.name3, R.id.name4,
			R.id.name5, R.id.name6, R.id.name7};

	/**
	 * Field initializers run when the object is constructed, so adapter already exists when
	 * onCreate hands it to the list.
	 */
	private BaseAdapter adapter = new BaseAdapter() {
		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A reused row keeps its LSHolder tag, so bind does the fifteen findViewById lookups
			// only once per row view.
			if (convertView == null)
				convertView = LayoutInflater.from(HistoryInfo.this).inflate(
						R.layout.history_items, null);
			// 分奇偶行填充不同的颜色背景
			convertView.findViewById(R.id.layout).setBackgroundResource(
					position % 2 == 0 ? R.drawable.history_listone : R.drawable.history_listtwo);
			// The background is set again on every call, because a recycled view may last have
			// been a row of the other parity.
			bind(convertView, data.get(position));
			return convertView;
		}
	};

	/** Fills a history_items row from one draw. */
	private static void bind(View v, LiShi m) {
		// A row inflated just above has no tag yet, so its holder is built and stored here; later
		// binds only reuse it.
		LSHolder h = (LSHolder) v.getTag();
		if (h == null) {
			h = new LSHolder();
			h.title = (TextView) v.findViewById(R.id.title);
			h.nb1 = (TextView) v.findViewById(R.id.nb1);
			h.nb2 = (TextView) v.findViewById(R.id.nb2);
			h.nb3 = (TextView) v.findViewById(R.id.nb3);
			h.nb4 = (TextView) v.findViewById(R.id.nb4);
			h.nb5 = (TextView) v.findViewById(R.id.nb5);
			h.nb6 = (TextView) v.findViewById(R.id.nb6);
			h.nb7 = (TextView) v.findViewById(R.id.nb7);
			h.name1 = (TextView) v.findViewById(R.id.name1);
			h.name2 = (TextView) v.findViewById(R.id.name2);
			h.name3 = (TextView) v.findViewById(R.id.name3);
			h.name4 = (TextView) v.findViewById(R.id.name4);
			h.name5 = (TextView) v.findViewById(R.id.name5);
			h.name6 = (TextView) v.findViewById(R.id.name6);
			h.name7 = (TextView) v.findViewById(R.id.name7);
			v.setTag(h);
		}
		h.title.setText(m.title);
		// Each call fills one ball: its number text, its colour as a background resource from
		// LiShi, and the name under it.
		ball(h.nb1, m.num1, m.color1, h.name1, m.name1);
		ball(h.nb2, m.num2, m.color2, h.name2, m.name2);
		ball(h.nb3, m.num3, m.color3, h.name3, m.name3);
		ball(h.nb4, m.num4, m.color4, h.name4, m.name4);
		ball(h.nb5, m.num5, m.color5, h.name5, m.name5);
		ball(h.nb6, m.num6, m.color6, h.name6, m.name6);
		ball(h.nb7, m.num7, m.color7, h.name7, m.name7);
	}

	private static void ball(TextView nb, String num, int color, TextView nameView, String name) {
		nb.setText(num);
		nb.setBackgroundResource(color);
		nameView.setText(name);
	}
}
