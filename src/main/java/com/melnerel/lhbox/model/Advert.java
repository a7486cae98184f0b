/*
 * Public-field holder for one advert: image and link paths, a file name, show positions, show
 * numbers, an interval and a modified flag.
 */
package com.melnerel.lhbox.model;

import java.io.Serializable;

/**
 * Advert data kept as Serializable.
 */
public class Advert implements Serializable{
	public boolean modified;
	public String imagePath;
	public int showPositions;
	public int[] showNums;
	public int interval;
	public String adUrlPath;
	public String fileName;
}
