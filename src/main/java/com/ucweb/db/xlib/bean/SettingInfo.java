package com.ucweb.db.xlib.bean;

import com.ucweb.db.xlib.AppManager;

/** Where the update control server is and where the game's resources are installed. */
public class SettingInfo {

	private static final String RES_PACK_NAME = "res.apk";

	private String controlHostUrl;
	private String gameResDirName;
	private String upLoadFileUrl;

	public String getControlHostUrl() {
		return controlHostUrl;
	}

	public void setControlHostUrl(String controlHostUrl) {
		this.controlHostUrl = controlHostUrl;
	}

	public void setGameResDirName(String gameResDirName) {
		this.gameResDirName = gameResDirName;
	}

	public void setUpLoadFileUrl(String upLoadFileUrl) {
		this.upLoadFileUrl = upLoadFileUrl;
	}

	/** The resource dir under the current activity's external files dir, ending with "/". */
	public String getGameResDir() {
		return AppManager.getAppManager().getCurActivity().getExternalFilesDir(null) + "/"
				+ gameResDirName + "/";
	}

	public String getResPackName() {
		return RES_PACK_NAME;
	}
}
