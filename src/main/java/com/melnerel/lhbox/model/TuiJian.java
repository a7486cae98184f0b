/*
 * Serializable holder for one period's entry: two ball strings, two result strings and a title.
 */
package com.melnerel.lhbox.model;

import java.io.Serializable;

public class TuiJian implements Serializable{
	public String period;
	public String ball1;
	public String ball2;
	public String result1;
	public String result2;
	public String title;
}
