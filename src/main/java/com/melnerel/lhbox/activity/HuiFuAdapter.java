/*
 * Adapts a list of Reply objects for HuiFuActivity's list, one huifulist_items row per reply. Each
 * new row view keeps its four TextViews in an HFHolder set as its tag, and getView refills them
 * from the Reply at that position.
 */
package com.melnerel.lhbox.activity;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melnerel.lhbox.R;
import com.melnerel.lhbox.model.Reply;

import java.util.ArrayList;

/**
 * Rows of HuiFuActivity: one piece of the user's feedback with its reply.
 */
public class HuiFuAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private ArrayList<Reply> listData;

	public HuiFuAdapter(Context con, ArrayList<Reply> listData) {
		mInflater = LayoutInflater.from(con);
		// The caller's list is kept by reference, not copied, so changes the caller makes show up
		// after notifyDataSetChanged.
		this.listData = listData;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		HFHolder holder;
		// The layout is inflated and its views are looked up only for a new row; a recycled row
		// gets its holder back from the tag.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.huifulist_items, null);
			holder = new HFHolder();
			holder.name = (TextView) convertView.findViewById(R.id.text1);
			holder.time = (TextView) convertView.findViewById(R.id.text2);
			holder.content = (TextView) convertView.findViewById(R.id.text3);
			holder.reply = (TextView) convertView.findViewById(R.id.text4);
			convertView.setTag(holder);
		} else {
			holder = (HFHolder) convertView.getTag();
		}
		// Text is set on every call, since a recycled row still shows the reply it displayed
		// before.
		Reply model = listData.get(position);
		holder.name.setText(model.name);
		holder.time.setText(model.createTime);
		holder.content.setText(model.content);
		holder.reply.setText(model.replycontent);
		return convertView;
	}

	/**
	 * The four views in the order text1 to text4: name, time, content and reply.
	 */
	class HFHolder {
		TextView name;
		TextView time;
		TextView content;
		TextView reply;
	}
}
