/*
 * Shows one list made of header rows and data rows. A row is a header when its object also appears
 * in splitData, according to equals. Headers use list_items_tag to show the title and are
 * disabled. Other rows fill ball1, result1, ball2 and result2 into the openresult_listitem layout
 * on alternating backgrounds.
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

public class ResultAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private ArrayList<TuiJian> listData;// 整个表的元素
	private ArrayList<TuiJian> splitData;// 各个区分标题的元素
	Context context;

	public ResultAdapter(Context con, ArrayList<TuiJian> listData,
			ArrayList<TuiJian> splitData) {
		mInflater = LayoutInflater.from(con);
		this.listData = listData;
		this.splitData = splitData;
		this.context = con;
	}

	@Override
	public int getCount() {
		return listData.size();
	}

	@Override
	public Object getItem(int position) {
		return listData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public boolean isEnabled(int position) {
		// contains is a linear equals scan of splitData, run on every call.
		return !splitData.contains(listData.get(position)) ? super
				.isEnabled(position) : false;
	}

	@Override
	public synchronized View getView(int position, View convertView,
			ViewGroup parent) {
		// convertView is replaced in both branches, so each call inflates a new layout of the
		// right type; the holder is used only within this call and is never set as a tag.
		RSHolder holder = new RSHolder();

		if (splitData.contains(listData.get(position))) {
			convertView = mInflater.inflate(R.layout.list_items_tag, null);
			holder.title = (TextView) convertView.findViewById(R.id.title);
			TuiJian model = listData.get(position);
			holder.title.setText(model.title);
		} else {
			convertView = mInflater.inflate(R.layout.openresult_listitem, null);
			LinearLayout layout = (LinearLayout) convertView
					.findViewById(R.id.layout);
			// 分奇偶行填充不同的颜色背景
			int type = position % 2;
			if (type == 0)
				layout.setBackgroundResource(R.drawable.history_listone);
			else
				layout.setBackgroundResource(R.drawable.history_listtwo);

			// The ids nb1 to nb4 of openresult_listitem are reused for the two ball and result
			// pairs, in that order.
			holder.ball1 = (TextView) convertView.findViewById(R.id.nb1);
			holder.result1 = (TextView) convertView.findViewById(R.id.nb2);
			holder.ball2 = (TextView) convertView.findViewById(R.id.nb3);
			holder.result2 = (TextView) convertView.findViewById(R.id.nb4);

			TuiJian model = listData.get(position);
			holder.ball1.setText(model.ball1);
			holder.result1.setText(model.result1);
			holder.ball2.setText(model.ball2);
			holder.result2.setText(model.result2);
		}
		return convertView;
	}

	class RSHolder {
		TextView title;
		TextView ball1;
		TextView result1;
		TextView ball2;
		TextView result2;
	}

}
