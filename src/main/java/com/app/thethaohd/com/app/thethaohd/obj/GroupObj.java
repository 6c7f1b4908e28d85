/*
 * A read-only channel group made of an id and a display name, with no setters or constructor
 * arguments.
 */
package com.app.thethaohd.com.app.thethaohd.obj;

import java.io.Serializable;

public class GroupObj implements Serializable {
	private String channelgroupid;
	private String name;

	public String getChannelgroupid() {
		return channelgroupid;
	}

	public String getName() {
		return name;
	}
}
