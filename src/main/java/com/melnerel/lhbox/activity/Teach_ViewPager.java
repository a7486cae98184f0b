/*
 * Shows three tutorial pages in a ViewPager. The button on the third page starts MainMenu and
 * finishes this activity. The pages are inflated once in onCreate and kept in a list, and the
 * adapter adds them to the pager and removes them as the user pages.
 */
package com.melnerel.lhbox.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.melnerel.lhbox.R;

import java.util.ArrayList;

/**
 * The first-run tutorial: three pages in a ViewPager. The last page's button opens the main menu
 * and closes the tutorial.
 */
public class Teach_ViewPager extends Activity {

	/**
	 * Holds the pages in display order; the adapter's count and positions index straight into this
	 * list.
	 */
	private ArrayList<View> pages = new ArrayList<View>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This call has to come before setContentView, because a window feature can't be requested
		// once the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.viewpager_layout);

		LayoutInflater inflater = LayoutInflater.from(this);
		pages.add(inflater.inflate(R.layout.layout_one, null));
		pages.add(inflater.inflate(R.layout.layout_two, null));
		View last = inflater.inflate(R.layout.layout_three, null);
		pages.add(last);
		last.findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(Teach_ViewPager.this, MainMenu.class));
				// Finishing takes the tutorial off the back stack, so Back from the menu doesn't
				// come back here.
				finish();
			}
		});

		ViewPager pager = (ViewPager) findViewById(R.id.viewpagerLayout);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return pages.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// The page View itself is returned as the page key, and isViewFromObject matches
				// it by identity.
				container.addView(pages.get(position));
				return pages.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
	}
}
