/*
 * Stand-in for the publisher's SDK, whose sign-in and billing are not rebuilt here. It answers on
 * the main thread with the codes the game's bridge handles: init 1; login 3, switchAccount 5,
 * logout 7 and FBGameBind 16, for a guest account kept on this device; pay 11, as nothing is ever
 * paid here. onBackPressed() is false. Every call is logged under tag "WDSdk".
 */
package com.wonderent.proxy.openapi;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.wonderent.proxy.framework.bean.WDPayParam;
import com.wonderent.proxy.framework.bean.WDRoleParam;
import com.wonderent.proxy.framework.callback.WDResultCallback;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class WDSdk {

	private static final WDSdk instance = new WDSdk();

	private WDResultCallback callback;
	private Activity activity;

	public static WDSdk getInstance() {
		return instance;
	}

	public Activity getActivity() {
		return activity;
	}

	public void setResultCallback(WDResultCallback callback) {
		this.callback = callback;
	}

	public void init(Activity activity) {
		this.activity = activity;
		log("init");
		answer(1, json("game_id", activity.getPackageName(), "partner_id", "local"));
	}

	public void login() {
		log("login");
		answer(3, guest());
	}

	public void switchAccount() {
		log("switchAccount");
		answer(5, guest());
	}

	public void logout() {
		log("logout");
		answer(7, json("uid", guest().optString("uid")));
	}

	public void FBGameBind() {
		log("FBGameBind");
		answer(16, guest());
	}

	public void pay(WDPayParam payParam) {
		log("pay " + payParam.getPrice());
		answer(11, new JSONObject());
	}

	public void enterGame(WDRoleParam roleParam) {
		log("enterGame " + roleParam.getRoleId());
	}

	public void createRole(WDRoleParam roleParam) {
		log("createRole " + roleParam.getRoleId());
	}

	public void roleUpLevel(WDRoleParam roleParam) {
		log("roleUpLevel " + roleParam.getRoleId());
	}

	public void reportFinishGuide(WDRoleParam roleParam) {
		log("reportFinishGuide " + roleParam.getRoleId());
	}

	public void setIsCpExitGame(boolean isCpExitGame) {
		log("setIsCpExitGame " + isCpExitGame);
	}

	public boolean onBackPressed() {
		return false;
	}

	public void onCreate(Bundle savedInstanceState) {
		log("onCreate");
	}

	public void onStart() {
		log("onStart");
	}

	public void onRestart() {
		log("onRestart");
	}

	public void onResume() {
		log("onResume");
	}

	public void onPause() {
		log("onPause");
	}

	public void onStop() {
		log("onStop");
	}

	public void onDestroy() {
		log("onDestroy");
	}

	public void onNewIntent(Intent intent) {
		log("onNewIntent");
	}

	public void onSaveInstanceState(Bundle outState) {
		log("onSaveInstanceState");
	}

	public void onConfigurationChanged(Configuration newConfig) {
		log("onConfigurationChanged");
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		log("onActivityResult " + requestCode + " " + resultCode);
	}

	private static void log(String call) {
		Log.i("WDSdk", call);
	}

	private void answer(final int code, final JSONObject data) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				callback.onResult(code, data);
			}
		});
	}

	/** The device's guest account, made on first use, with a new token each time. */
	private JSONObject guest() {
		SharedPreferences prefs = activity.getSharedPreferences("wdsdk_guest", Activity.MODE_PRIVATE);
		String uid = prefs.getString("uid", null);
		if (uid == null) {
			uid = UUID.randomUUID().toString();
			prefs.edit().putString("uid", uid).commit();
		}
		return json("uid", uid, "account", "guest_" + uid.substring(0, 8), "token", UUID.randomUUID().toString());
	}

	private static JSONObject json(String... keysAndValues) {
		JSONObject data = new JSONObject();
		try {
			for (int i = 0; i < keysAndValues.length; i += 2) {
				data.put(keysAndValues[i], keysAndValues[i + 1]);
			}
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		return data;
	}
}
