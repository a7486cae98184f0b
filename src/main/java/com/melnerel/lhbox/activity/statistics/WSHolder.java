/*
 * Holds eight TextView references, qishu and nb1 to nb7, with no behaviour.
 */
package com.melnerel.lhbox.activity.statistics;

import android.widget.TextView;

class WSHolder{
	TextView qishu;
	TextView nb1;
	TextView nb2;
	TextView nb3;
	TextView nb4;
	TextView nb5;
	TextView nb6;
	TextView nb7;
}
