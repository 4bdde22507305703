package com.ucweb.db.xlib.bridge;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;

import com.ucweb.db.xlib.AppManager;

public class GameBridge {

	/** Kills the background processes of every other installed package, to free memory for the game. */
	public static void killAllRunningApp() {
		Activity activity = AppManager.getAppManager().getCurActivity();
		ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
		for (ApplicationInfo app : activity.getPackageManager().getInstalledApplications(0)) {
			if (!app.packageName.equals(activity.getPackageName())) {
				am.killBackgroundProcesses(app.packageName);
			}
		}
	}
}
