/*
 * Serializable holder for one entry: a name, a creation time, the content and its reply.
 */
package com.melnerel.lhbox.model;

import java.io.Serializable;

public class Reply implements Serializable{
	public String name;
	public String createTime;
	public String content;
	public String replycontent;
}
