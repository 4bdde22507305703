/*
 * Tests the game activity that the launcher starts once it finds nothing newer. Each test begins
 * from the running activity and checks, through log tags, what reached UnityPlayer and the SDK.
 * The before method offers versions 1.0 and 1, launches, and builds the activity from the
 * launcher's intent; the after method stops the server. Native graphics mode lets the photo test
 * encode and decode real bitmaps.
 */
package com.braroto.jxcq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.unity3d.player.UnityPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UnityPlayerNativeActivityTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * All three fields are set afresh for each test in startGame.
	 */
	private AppRun app;
	private ActivityController<UnityPlayerNativeActivity> controller;
	private UnityPlayerNativeActivity game;

	/** The launcher finds nothing newer and starts the game. */
	@Before
	public void startGame() throws Exception {
		app = new AppRun(folder.getRoot(), false);
		// With a null pack only the answer is written, since no download is expected.
		app.offer("1.0", "1", null);
		app.launch();
		controller = app.startGame();
		game = controller.get();
	}

	@After
	public void stopServer() {
		app.stop();
	}

	/**
	 * WDGameSdkTest shares this method through a static import; it keeps only each entry's
	 * message, in log order.
	 */
	static List<String> logs(String tag) {
		return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
	}

	@Test
	public void startsFullscreenOnTheInstalledPackWithUnityPlayerAndTheSdk() {
		// Each flag is checked as a bit, since other flags may be set too.
		int flags = game.getWindow().getAttributes().flags;
		assertNotEquals(0, flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
		assertNotEquals(0, flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		assertNotEquals(0, game.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
		assertTrue(((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0) instanceof UnityPlayer);
		assertSame(game, UnityPlayer.currentActivity);
		// The SDK sees init and then the lifecycle calls, in this order.
		assertEquals(Arrays.asList("init", "onCreate", "onStart", "onResume"), logs("WDSdk"));
		// The game reads its code from the pack the launcher installed, res.apk under the Resource
		// dir of the external files dir, rather than from the app's own package.
		assertEquals(new File(game.getExternalFilesDir(null), "Resource/res.apk").getPath(), game.getPackageCodePath());
		assertTrue(new File(game.getPackageCodePath()).isFile());
	}

	@Test
	public void lifecycleFocusConfigurationResultsAndInputReachUnityPlayerAndTheSdk() {
		// Clears the start-up logs so that only the calls below are compared.
		ShadowLog.clear();
		controller.pause().stop().restart().resume().windowFocusChanged(true);
		controller.newIntent(new Intent()).saveInstanceState(new Bundle());
		Configuration turned = new Configuration(game.getResources().getConfiguration());
		turned.orientation = Configuration.ORIENTATION_LANDSCAPE;
		controller.configurationChange(turned);
		// Called directly; the SDK logs it as "onActivityResult 7 -1", where -1 is RESULT_OK.
		game.onActivityResult(7, Activity.RESULT_OK, null);
		// Both key events must be consumed, and each reaches UnityPlayer as one injectEvent.
		assertTrue(game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
		assertTrue(game.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_A)));
		// The touch gives the third injectEvent.
		assertTrue(game.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0)));
		controller.pause().stop().destroy();

		// The split cuts each message at the first " {", " KeyEvent" or " MotionEvent", which
		// keeps the call's name without its arguments.
		assertEquals(Arrays.asList("pause", "resume", "windowFocusChanged true", "configurationChanged", "injectEvent",
				"injectEvent", "injectEvent", "pause", "quit"),
				logs("Unity").stream().map(msg -> msg.split(" \\{| KeyEvent| MotionEvent")[0]).collect(Collectors.toList()));
		assertEquals(Arrays.asList("onPause", "onStop", "onRestart", "onStart", "onResume", "onNewIntent",
				"onSaveInstanceState", "onConfigurationChanged", "onActivityResult 7 -1", "onPause", "onStop", "onDestroy"),
				logs("WDSdk"));
	}

	@Test
	public void openPhotoSendsThePickedImageDownsampledAsBase64JpegAndACancelSendsNothing() throws Exception {
		game.OpenPhoto();
		ShadowActivity.IntentForResult pick = shadowOf(game).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		assertEquals(UnityPlayerNativeActivity.PICTURE, pick.requestCode);
		// A cancel comes back through the same pick intent.
		shadowOf(game).receiveResult(pick.intent, Activity.RESULT_CANCELED, null);
		// A result without a URI, or a picked file that is no image, sends nothing either.
		shadowOf(game).receiveResult(pick.intent, Activity.RESULT_OK, new Intent());
		Uri text = Uri.parse("content://media/external/file/2");
		shadowOf(game.getContentResolver()).registerInputStreamSupplier(text, () -> new ByteArrayInputStream("no image".getBytes()));
		shadowOf(game).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(text));
		// None of the three results so far sent a photo to the game.
		assertEquals(0, logs("Unity").stream().filter(msg -> msg.startsWith("AndroidPhoto")).count());

		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A 1000 x 1000 PNG, which the activity decodes from the content URI.
		Bitmap.createBitmap(1000, 1000, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		Uri picked = Uri.parse("content://media/external/images/media/1");
		shadowOf(game.getContentResolver()).registerInputStreamSupplier(picked,
				() -> new ByteArrayInputStream(png.toByteArray()));
		shadowOf(game).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));

		// Exactly one message is expected, with the JPEG's Base64 after the prefix.
		List<String> sent = logs("Unity").stream().filter(msg -> msg.startsWith("AndroidPhoto.LoadPic: "))
				.collect(Collectors.toList());
		assertEquals(1, sent.size());
		byte[] jpeg = Base64.decode(sent.get(0).substring("AndroidPhoto.LoadPic: ".length()), Base64.DEFAULT);
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		// Reading only the header gives the type and size without decoding pixels.
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, bounds);
		assertEquals("image/jpeg", bounds.outMimeType);
		// 1000 px on a 320 x 470 screen: the larger ratio, 4, samples it down to 250 px.
		assertEquals(250, bounds.outWidth);
		// Saved at the code's fixed path, which is on this machine here: removed again.
		assertTrue(new File("/storage/emulated/0/ExamplePic/ExampleIMG.jpg").delete());
	}

	@Test
	public void getSdkNameReadsTheAsset() {
		// The same name is the log tag that the other tests read for the SDK.
		assertEquals("WDSdk", game.GetSDKName());
	}

	@Test
	public void getImeiGivesTheDeviceId() {
		// Granted first, since reading the device ID needs READ_PHONE_STATE.
		shadowOf(game.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) game.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("356938035643809");
		assertEquals("356938035643809", game.GetImei());
	}

	@Test
	public void userHooksLog() {
		game.onCreatUser("guest", "42");
		game.onLineUser("guest", "42");
		game.offLineUser("guest");
		// containsAll ignores order and any other entries under the tag.
		List<String> logs = logs("ExampleGM");
		assertTrue(logs.containsAll(Arrays.asList("onCreatUser -------->guest---42", "onLineUser -------->guest---42",
				"offLineUser -------->guest")));
	}
}
