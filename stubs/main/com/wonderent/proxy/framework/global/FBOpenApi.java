/*
 * Stand-in for the publisher SDK's Facebook sign-in, which is not rebuilt here: a login answers
 * code 1 on the main thread for a new local user, with appID, userID and tokenString.
 */
package com.wonderent.proxy.framework.global;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.UUID;

public class FBOpenApi {

	private static final FBOpenApi instance = new FBOpenApi();

	private Activity activity;

	public static FBOpenApi getInstance() {
		return instance;
	}

	public void initSdk(Activity activity) {
		this.activity = activity;
		Log.i("FBOpenApi", "initSdk");
	}

	public void FBlogin(String permissions, final FacebookInterface.OnFacebookLoginListener listener) {
		final String info = "{\"appID\":\"" + activity.getPackageName() + "\",\"userID\":\"" + UUID.randomUUID()
				+ "\",\"tokenString\":\"" + UUID.randomUUID() + "\"}";
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onFacebookLoginFinished(1, info);
			}
		});
	}
}
