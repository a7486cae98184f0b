/*
 * Serializable holder for one notice: a title, its content and an int colour.
 */
package com.melnerel.lhbox.model;

import java.io.Serializable;

public class Notice implements Serializable{
	public String title;
	public String content;
	public int color;
}
