package com.ucweb.db.xlib.bean;

import android.content.Context;

/** The publishing platform the app runs for. */
public class PlatformInfo {

	private String name;

	public PlatformInfo(Context context) {
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
