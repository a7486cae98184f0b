package com.melnerel.lhbox.activity;

import android.widget.TextView;

/**
 * Holder for the top list.
 */
class TopTJHolder {
	TextView nb1;
	TextView nb3;
}
