/*
 * Shows a list of TuiJian items in openresult_toplistitem rows. Only ball1 and ball2 are shown, in
 * the nb1 and nb3 fields, on alternating striped backgrounds. Views are recycled, with TopTJHolder
 * kept as each view's tag.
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
import com.melnerel.lhbox.model.TuiJian;

import java.util.ArrayList;

public class ResultTopAdapter extends BaseAdapter {

	ArrayList<TuiJian> data;
	Context context;

	public ResultTopAdapter(Context con, ArrayList<TuiJian> data) {
		this.context = con;
		this.data = data;
	}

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
	public synchronized View getView(int position, View convertView,
			ViewGroup parent) {
		// 分奇偶行填充不同的颜色背景
		int type = position % 2;
		// The view is inflated and its holder created only when nothing is recycled.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.openresult_toplistitem, null);
			TopTJHolder holder = new TopTJHolder();

			holder.nb1 = (TextView) convertView.findViewById(R.id.nb1);
			holder.nb3 = (TextView) convertView.findViewById(R.id.nb3);
			convertView.setTag(holder);
		}
		LinearLayout layout = (LinearLayout) convertView
				.findViewById(R.id.layout);
		// The background is reset on each call because recycled rows can come from a position of
		// the other parity; even positions get history_listone.
		if (type == 0)
			layout.setBackgroundResource(R.drawable.history_listone);
		else
			layout.setBackgroundResource(R.drawable.history_listtwo);
		TopTJHolder holder = (TopTJHolder) convertView.getTag();
		TuiJian tuijian = data.get(position);
		// Only ball1 and ball2 are shown; the result fields of TuiJian are not read here.
		holder.nb1.setText(tuijian.ball1);
		holder.nb3.setText(tuijian.ball2);
		return convertView;
	}

}
