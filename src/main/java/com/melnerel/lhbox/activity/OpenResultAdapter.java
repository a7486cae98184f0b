/*
 * Adapts a two-dimensional String array to a list. Each row shows the first four strings of
 * data[position] in four TextViews, on alternating striped backgrounds. Views are recycled, and
 * TJHolder, stored as each view's tag, caches the text fields.
 */
package com.melnerel.lhbox.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnerel.lhbox.R;

public class OpenResultAdapter extends BaseAdapter {

	String[][] data;
	Context context;

	public OpenResultAdapter(Context con, String[][] data) {
		this.context = con;
		this.data = data;
	}

	@Override
	public int getCount() {
		// One list row per inner array.
		return data.length;
	}

	@Override
	public Object getItem(int position) {
		// Items and ids are not exposed; rows are drawn only from data.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView,
			ViewGroup parent) {
		// 分奇偶行填充不同的颜色背景
		int type = position % 2;
		// Only a fresh view is inflated and given a holder; a recycled convertView already carries
		// its holder in its tag.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.openresult_listitem, null);
			TJHolder holder = new TJHolder();

			holder.nb1 = (TextView) convertView.findViewById(R.id.nb1);
			holder.nb2 = (TextView) convertView.findViewById(R.id.nb2);
			holder.nb3 = (TextView) convertView.findViewById(R.id.nb3);
			holder.nb4 = (TextView) convertView.findViewById(R.id.nb4);
			convertView.setTag(holder);
		}
		// The background is set on every call because a recycled view may come from a row of the
		// other parity. For example, position 3 gives type 1 and history_listtwo.
		LinearLayout layout = (LinearLayout) convertView
				.findViewById(R.id.layout);
		if (type == 0)
			layout.setBackgroundResource(R.drawable.history_listone);
		else
			layout.setBackgroundResource(R.drawable.history_listtwo);
		TJHolder holder = (TJHolder) convertView.getTag();
		// Each inner array needs at least four entries, or row[3] throws.
		String[] row = data[position];
		holder.nb1.setText(row[0]);
		holder.nb2.setText(row[1]);
		holder.nb3.setText(row[2]);
		holder.nb4.setText(row[3]);
		return convertView;
	}

}
