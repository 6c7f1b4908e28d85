/*
 * Holds one playable item: id, type, stream url and display name, all set in the constructor and
 * only read afterwards.
 */
package com.app.thethaohd.com.app.thethaohd.obj;

public class VideoItemObj {
	private String id;
	private int type;
	private String url;
	private String name;

	public VideoItemObj(String id, int type, String url, String name) {
		this.id = id;
		this.type = type;
		this.url = url;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public int getType() {
		return type;
	}

	public String getUrl() {
		return url;
	}

	public String getName() {
		return name;
	}
}
