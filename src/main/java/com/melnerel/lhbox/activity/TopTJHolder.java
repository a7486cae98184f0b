package com.melnerel.lhbox.activity;

import android.widget.TextView;

/**
 * Holder for the top list. nb2 is bound to the view with id nb3.
 */
class TopTJHolder {
	TextView nb1;
	TextView nb2;// nb3
}
