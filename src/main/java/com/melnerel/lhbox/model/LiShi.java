package com.melnerel.lhbox.model;

import java.io.Serializable;

/**
 * One past draw: its title, year and period, the seven numbers with their colors and names.
 */
public class LiShi implements Serializable{
	/**
	 * Serializable, so every field must stay serializable. All of them are Strings and ints.
	 */
	public String title;
	public String year;
	public String period;
	public String num1, num2, num3, num4, num5, num6, num7;
	public int color1, color2, color3, color4, color5, color6, color7;
	public String name1, name2, name3, name4, name5, name6, name7;
}
