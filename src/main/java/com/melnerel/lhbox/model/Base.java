/*
 * Serializable holder for two year and period pairs plus two untyped lists.
 */
package com.melnerel.lhbox.model;

import java.io.Serializable;
import java.util.ArrayList;

public class Base implements Serializable{
	public String year; // 年份
	public String period; //期数
	/**
	 * Raw ArrayLists leave element types unchecked, so readers must cast each element.
	 */
	public ArrayList titleList;// 标题，年份列表
	public ArrayList conList;
	public String year1;
	public String period1;
}
