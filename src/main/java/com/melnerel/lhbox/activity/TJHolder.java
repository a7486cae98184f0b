/*
 * Caches the four text fields of a result row, stored as the row view's tag.
 */
package com.melnerel.lhbox.activity;

import android.widget.TextView;

class TJHolder {
	TextView nb1;
	TextView nb2;
	TextView nb3;
	TextView nb4;
}
