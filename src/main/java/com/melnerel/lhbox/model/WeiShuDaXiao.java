/*
 * One period's row, with five ping values plus pingma and tema all kept as text;
 * WeiShuDaXiaoAdapter shows each field in its own column.
 */
package com.melnerel.lhbox.model;

import java.io.Serializable;

public class WeiShuDaXiao implements Serializable{
	public String period;
	public String ping1;
	public String ping2;
	public String ping3;
	public String ping4;
	public String ping5;
	public String pingma;
	public String tema;
}
