/*
 * Hosts the Unity player in a NativeActivity and passes the Android lifecycle and input on to it.
 * onCreate builds a full-screen window, creates the UnityPlayer view that every later callback
 * uses, and starts the SDK bridge. After that, lifecycle callbacks call super, then the player
 * where relevant, then WDSdk, in that order. A photo picked through OpenPhoto comes back in
 * onActivityResult, where it is downsampled to screen size, saved to a fixed file and sent to
 * Unity as Base64 text.
 */
package com.braroto.jxcq;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.NativeActivity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.ucweb.db.xlib.AppManager;
import com.unity3d.player.UnityPlayer;
import com.wonderent.proxy.openapi.WDSdk;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class UnityPlayerNativeActivity extends NativeActivity {
	/**
	 * Set in onCreate. The lifecycle and input overrides dereference it without a null check, so
	 * they rely on onCreate having run first.
	 */
	protected UnityPlayer mUnityPlayer;

	/**
	 * Request code that lets onActivityResult tell the photo pick apart from results meant for
	 * WDSdk.
	 */
	public static final int PICTURE = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		// Window features must be requested before any content is added, so this comes before
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		AppManager.getAppManager().setCurActivity(this);

		super.onCreate(savedInstanceState);

		hideNavigationBar();

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		// NativeActivity's onCreate takes the window surface for native drawing. Passing null
		// gives it back, so the UnityPlayer view supplies the surface instead.
		getWindow().takeSurface(null);
		setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);
		getWindow().setFormat(PixelFormat.RGBX_8888);

		mUnityPlayer = new UnityPlayer(this);
		if (mUnityPlayer.getSettings().getBoolean("hide_status_bar", true))
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(mUnityPlayer);

		mUnityPlayer.requestFocus();

		// 初始化SDK
		WDGameSdk.getInstance().initWDSdk(savedInstanceState, this);
	}

	/**
	 * From KitKat on, sticky immersive mode lets a swipe show the bars only briefly; older
	 * versions only dim them with low-profile mode. This is called again on each focus gain
	 * because the bars can come back while focus is elsewhere.
	 */
	public void hideNavigationBar() {
		int uiFlags = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
				| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
				| View.SYSTEM_UI_FLAG_FULLSCREEN;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			uiFlags |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
		} else {
			uiFlags |= View.SYSTEM_UI_FLAG_LOW_PROFILE;
		}
		getWindow().getDecorView().setSystemUiVisibility(uiFlags);
	}

	@SuppressLint("NewApi")
	protected String GetImei() {
		TelephonyManager telephonyManager = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		return telephonyManager.getDeviceId();
	}
	
	public void InitSdk() {
	}

	public String GetSDKName() {
		try {
			// Decodes the whole sdk.txt asset as GB2312. Any IOException, including a missing
			// asset, reaches the caller as an unchecked RuntimeException.
			InputStream is = getAssets().open("sdk.txt");
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			return new String(buffer, "GB2312");
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		WDSdk.getInstance().onStart();
	}

	@Override
	protected void onDestroy() {
		mUnityPlayer.quit();
		super.onDestroy();
		WDSdk.getInstance().onDestroy();
	}

	@Override
	protected void onStop() {
		super.onStop();
		WDSdk.getInstance().onStop();
	}

	// onPause()/onResume() event to the player
	@Override
	protected void onPause() {
		super.onPause();
		mUnityPlayer.pause();
		WDSdk.getInstance().onPause();
	}

	@Override
	protected void onResume() {
		// Set again on each resume so AppManager points back at this activity after another one
		// was in front.
		AppManager.getAppManager().setCurActivity(this);
		super.onResume();
		mUnityPlayer.resume();
		WDSdk.getInstance().onResume();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		WDSdk.getInstance().onNewIntent(intent);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		WDSdk.getInstance().onRestart();

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		WDSdk.getInstance().onSaveInstanceState(outState);
	}

	@Override
	public String getPackageCodePath() {
		// Reports the game's resource package, taken from AppManager's settings, as the code path
		// instead of the installed APK. The directory and the package name are joined with no
		// separator added between them.
		return AppManager.getAppManager().getSettingInfo().getGameResDir()
				+ AppManager.getAppManager().getSettingInfo().getResPackName();
	}

	// This ensures the layout will be correct.
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		mUnityPlayer.configurationChanged(newConfig);
		WDSdk.getInstance().onConfigurationChanged(newConfig);
	}

	// Notify Unity of the focus change.
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			hideNavigationBar();
		}
		mUnityPlayer.windowFocusChanged(hasFocus);
	}

	// Force event injection of multiple key events by overriding dispatchKeyEvent().
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Normal dispatch would send ACTION_MULTIPLE events to onKeyMultiple, which is not
		// overridden, so these go straight to the player. All other key events reach onKeyDown and
		// onKeyUp below.
		if (event.getAction() == KeyEvent.ACTION_MULTIPLE)
			return mUnityPlayer.injectEvent(event);
		return super.dispatchKeyEvent(event);
	}

	// Pass any events not handled by (unfocused) views straight to UnityPlayer
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Skips super, so the Activity's own key handling, such as finishing on Back, does not
		// run.
		return mUnityPlayer.injectEvent(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return mUnityPlayer.injectEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return mUnityPlayer.injectEvent(event);
	}

	@Override
	public boolean onGenericMotionEvent(MotionEvent event) {
		return mUnityPlayer.injectEvent(event);
	}

	@SuppressLint("NewApi")
	protected void OpenPhoto() {
		Intent intent = new Intent(Intent.ACTION_PICK,
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		startActivityForResult(intent, PICTURE);
		Log.i("ExampleGM", "OpenPhoto");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Every result goes to WDSdk first, whatever its request code.
		WDSdk.getInstance().onActivityResult(requestCode, resultCode, data);
		
		if (requestCode == PICTURE) {

			// A cancelled pick, a null Intent or URI, or a file that is no image sends nothing to Unity.
			if (resultCode == Activity.RESULT_OK) {
				if (data != null && data.getData() != null) {
					Uri selectedImage = data.getData();
					Bitmap m_bitmap;
					m_bitmap = bitmapFactory(selectedImage);
					if (m_bitmap == null) {
						return;
					}
					// A failed save is only logged; the picture is still sent to Unity.
					try {
						SaveBitMap(m_bitmap);// 数据保存
					} catch (IOException e) {
						e.printStackTrace();
					}
					Log.i("ExampleGM", "BrforeSendMessage");
					// Compresses the bitmap again in memory, separately from the saved file, and
					// passes the text to the LoadPic method of the AndroidPhoto GameObject.
					UnityPlayer.UnitySendMessage("AndroidPhoto", "LoadPic",
							yasuo(m_bitmap));
					Log.i("ExampleGM", "AfterSendMessage");
				}

			}
		}
	}

	/*
	 * 二次压缩，控制发送字符串的大小
	 */

	public String yasuo(Bitmap bitmap) {
		// Flush and close do not change a ByteArrayOutputStream's bytes, so their failures are
		// only logged.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 10, baos);// 读取路径中图片并且压缩比为10

		try {
			baos.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			baos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		byte[] uData = baos.toByteArray();
		// Base64.DEFAULT inserts line breaks, so the string that Unity receives contains newlines.
		String strPic = Base64.encodeToString(uData, Base64.DEFAULT);// 转换成字符串
		Log.i("ExampleGM", strPic.getBytes().length + "");
		return strPic;
	}

	/*
	 * 压缩类，控制不要导致类似从相机中取图片的显存卡爆
	 */
	@SuppressLint("NewApi")
	private Bitmap bitmapFactory(Uri uri) {
		Options options = new Options();
		// The first decode only fills outWidth and outHeight, so the image size is known before
		// any pixels are allocated.
		options.inJustDecodeBounds = true;
		try (InputStream in = getContentResolver().openInputStream(uri)) {
			BitmapFactory.decodeStream(in, null, options);
		} catch (IOException e) {
			e.printStackTrace();
		}

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;

		// Each ratio is how many times the image exceeds the screen on that axis, rounded up. A
		// 4000x3000 image on a 1080x1920 screen gives widthRatio ceil(4000/1080) = 4 and
		// heightRatio ceil(3000/1920) = 2, so inSampleSize becomes 4.
		int heightRatio = (int) Math.ceil(options.outHeight / (float) height);
		int widthRatio = (int) Math.ceil(options.outWidth / (float) width);

		// Downsampling happens only when both axes exceed the screen. A 2000x1000 image on that
		// screen has heightRatio 1, so it is decoded at full size.
		if (heightRatio > 1 && widthRatio > 1) {
			if (heightRatio > widthRatio) {
				options.inSampleSize = heightRatio;
			} else {
				options.inSampleSize = widthRatio;
			}
		}
		options.inJustDecodeBounds = false;

		Bitmap b = null;
		// The stream is opened again because the bounds pass closed the first one. If opening or
		// decoding fails, b stays null and nothing reaches Unity.
		try (InputStream in = getContentResolver().openInputStream(uri)) {
			b = BitmapFactory
					.decodeStream(
							in, null,
							options);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return b;
	}

	/**
	 * 保存到sd卡
	 */
	public void SaveBitMap(Bitmap bitmap) throws IOException {
		// Each call writes the same path, so every pick overwrites the previous file. If the
		// directory cannot be created, the FileOutputStream constructor throws to the caller;
		// flush and close failures are only logged.
		String filename = "ExampleIMG.jpg";
		String pathString = "/storage/emulated/0/ExamplePic";
		File destDirFile = new File(pathString);
		if (!destDirFile.exists()) {
			destDirFile.mkdirs();
			Log.i("ExampleGM", "version=1150");
		}
		FileOutputStream fOut = new FileOutputStream(pathString + "/" + filename);
		Log.i("ExampleGM", "filePath =" + pathString);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 10, fOut);

		try {
			fOut.flush();
		} catch (IOException e) {
			e.printStackTrace();
		}
		try {
			fOut.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Only logs the values.
	 */
	protected void onCreatUser(String userType, String userId) {
		Log.i("ExampleGM", "onCreatUser -------->" + userType + "---" + userId);
		Log.i("ExampleGM", "onCreatUser -------->" + "End");
	}

	protected void onLineUser(String userType, String userId) {
		Log.i("ExampleGM", "onLineUser -------->" + userType + "---" + userId);
		Log.i("ExampleGM", "onLineUser -------->" + "End");
	}

	protected void offLineUser(String userType) {
		Log.i("ExampleGM", "offLineUser -------->" + userType);
		Log.i("ExampleGM", "offLineUser -------->" + "End");
	}
}
