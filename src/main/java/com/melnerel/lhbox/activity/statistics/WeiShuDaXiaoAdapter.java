/*
 * Binds a list of WeiShuDaXiao rows to a list widget, one row per element. getCount reports the
 * list size. For each position, getView inflates a new row, fills eight text views with the period
 * (suffixed with 期) and the seven number strings, and shades even and odd rows differently.
 * getItem and getItemId return fixed values, so rows cannot be looked up through them. The list is
 * held by reference, so later changes to it show up in getCount and getView.
 */
package com.melnerel.lhbox.activity.statistics;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnerel.lhbox.R;
import com.melnerel.lhbox.model.WeiShuDaXiao;

import java.util.ArrayList;

public class WeiShuDaXiaoAdapter extends BaseAdapter{
	Context context;
	ArrayList<WeiShuDaXiao> data;
	
	public WeiShuDaXiaoAdapter(Context context, ArrayList<WeiShuDaXiao> list){
		this.context = context;
		data = list;
	}
	
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Even positions (0, 2, 4…) give 0 and take list_one; odd positions give 1 and take
		// list_two.
		int type = position % 2;
		
		// A new row is inflated on every call and convertView is not reused, so the holder set as
		// the tag is not read back here.
		View view = LayoutInflater.from(context).inflate(R.layout.weishudaxiao_items, null);
		WSHolder holder = new WSHolder();
		
		LinearLayout layout = (LinearLayout) view.findViewById(R.id.layout);
		
		holder.qishu = (TextView) view.findViewById(R.id.qishu);
		holder.nb1 = (TextView) view.findViewById(R.id.nb1);
		holder.nb2 = (TextView) view.findViewById(R.id.nb2);
		holder.nb3 = (TextView) view.findViewById(R.id.nb3);
		holder.nb4 = (TextView) view.findViewById(R.id.nb4);
		holder.nb5 = (TextView) view.findViewById(R.id.nb5);
		holder.nb6 = (TextView) view.findViewById(R.id.nb6);
		holder.nb7 = (TextView) view.findViewById(R.id.nb7);
		
		view.setTag(holder);
		
		// alternate row backgrounds
		if(type == 0){
			layout.setBackgroundResource(R.drawable.list_one);
		}else{
			layout.setBackgroundResource(R.drawable.list_two);
		}
		
		WeiShuDaXiao model = data.get(position);
		// For example, a period of "120" is shown as "120期".
		holder.qishu.setText(model.period + "期");
		holder.nb1.setText(model.ping1);
		holder.nb2.setText(model.ping2);
		holder.nb3.setText(model.ping3);
		holder.nb4.setText(model.ping4);
		holder.nb5.setText(model.ping5);
		// The columns are ordered ping1 to ping5 in nb1 to nb5, then pingma in nb6 and tema in
		// nb7.
		holder.nb6.setText(model.pingma);
		holder.nb7.setText(model.tema);
		
		return view;
	}
}
