package com.ucweb.db.xlib;

import android.app.Activity;

import com.ucweb.db.xlib.bean.MessageSender;
import com.ucweb.db.xlib.bean.PlatformInfo;
import com.ucweb.db.xlib.bean.SettingInfo;

/**
 * The library's single point of state: the activity in front, the settings and platform the app
 * gives, and where messages for the game go.
 */
public class AppManager {

	private static final AppManager appManager = new AppManager();

	private final SettingInfo settingInfo = new SettingInfo();
	private Activity curActivity;
	private PlatformInfo platformInfo;
	private String csGameMark;
	private MessageSender messageSender;

	public static AppManager getAppManager() {
		return appManager;
	}

	public Activity getCurActivity() {
		return curActivity;
	}

	public void setCurActivity(Activity curActivity) {
		this.curActivity = curActivity;
	}

	public SettingInfo getSettingInfo() {
		return settingInfo;
	}

	public PlatformInfo getPlatformInfo() {
		return platformInfo;
	}

	public void setPlatformInfo(PlatformInfo platformInfo) {
		this.platformInfo = platformInfo;
	}

	public String getCSGameMark() {
		return csGameMark;
	}

	public void setCSGameMark(String csGameMark) {
		this.csGameMark = csGameMark;
	}

	public void setMessageSender(MessageSender messageSender) {
		this.messageSender = messageSender;
	}
}
