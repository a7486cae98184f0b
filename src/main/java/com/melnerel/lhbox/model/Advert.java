package com.melnerel.lhbox.model;

import java.io.Serializable;

/**
 * Advert data kept as Serializable; the type parameter T is not used by any field.
 */
public class Advert<T> implements Serializable{
	public boolean modified;
	public String imagePath;
	public int showPostions;
	public int[] showNums;
	public int interval;
	public String adUrlPath;
	public String fileName;
}
