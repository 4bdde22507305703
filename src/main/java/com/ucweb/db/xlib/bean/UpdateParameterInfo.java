package com.ucweb.db.xlib.bean;

import java.util.List;

/** The installed versions: the app's and one per resource pack. */
public class UpdateParameterInfo {

	public String appVersion;
	public List<String> resVersionList;
}
