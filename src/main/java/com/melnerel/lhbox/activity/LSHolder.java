/*
 * Bundles one title text view with seven numbered text views and seven name text views.
 */
package com.melnerel.lhbox.activity;

import android.widget.TextView;

class LSHolder {
	TextView title;
	TextView nb1;
	TextView nb2;
	TextView nb3;
	TextView nb4;
	TextView nb5;
	TextView nb6;
	TextView nb7;
	TextView name1;
	TextView name2;
	TextView name3;
	TextView name4;
	TextView name5;
	TextView name6;
	TextView name7;

}
