/*
 * Tests the static bridge through which the game calls the SDK. Each call is made as the engine
 * would make it, and the SDK log plus the messages sent to the callback object show the result.
 * Before each test, the game is started with nothing newer on offer, and the logs are cleared
 * afterwards so each test sees only its own calls.
 */
package com.braroto.jxcq;

import static com.braroto.jxcq.UnityPlayerNativeActivityTest.logs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.wonderent.proxy.openapi.WDSdk;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class WDGameSdkTest {

	/**
	 * This is the prefix of every message to the game's callback object; unity() strips it.
	 */
	private static final String CALLBACK = "UIRoot_MB(Clone).";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private AppRun app;
	private UnityPlayerNativeActivity game;

	/** A new process: nobody logged in; the launcher finds nothing newer and starts the game. */
	@Before
	public void startGame() throws Exception {
		// The flag is private and static, so it carries over between tests in one process;
		// reflection sets it back to false.
		Field isLoginSuccess = WDGameSdk.class.getDeclaredField("isLoginSuccess");
		isLoginSuccess.setAccessible(true);
		isLoginSuccess.set(null, false);
		app = new AppRun(folder.getRoot(), false);
		app.offer("1.0", "1", null);
		app.launch();
		game = app.startGame().get();
		ShadowLog.clear();
	}

	@After
	public void stopServer() {
		app.stop();
	}

	/** Makes the call from a thread of its own, as Unity does, then runs what it posted. */
	private static void unityCalls(Runnable call) throws InterruptedException {
		Thread unity = new Thread(call);
		unity.start();
		unity.join();
		// idle runs every task posted to the main looper, so answers sent from there are logged
		// before the assertions.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The messages Unity got, without the callback object's name. */
	private static List<String> unity() {
		// The login token varies, so everything after "Succ: " becomes a fixed mark. Empty answers
		// such as onInitSucc stay as they are, since .+ needs at least one character.
		return logs("Unity").stream().filter(msg -> msg.startsWith(CALLBACK))
				.map(msg -> msg.substring(CALLBACK.length()).replaceAll("Succ: .+", "Succ: <token>"))
				.collect(Collectors.toList());
	}

	@Test
	public void initSdkAnswersOnInitSuccBeforeAndAfterTheSdkIsReady() throws Exception {
		// With the flag cleared, initSDK finds the SDK not ready and holds back its answer.
		WDGameSdk.isInitSuccess = false;
		unityCalls(WDGameSdk::initSDK);
		assertEquals(Collections.emptyList(), unity());
		// Initialising the SDK here makes it ready, and the held-back onInitSucc arrives once the
		// looper runs.
		WDSdk.getInstance().init(game);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Collections.singletonList("onInitSucc: "), unity());

		// Once the SDK is ready, each call answers at once, so the list grows by one.
		unityCalls(WDGameSdk::initSDK);
		assertEquals(Arrays.asList("onInitSucc: ", "onInitSucc: "), unity());
	}

	@Test
	public void loginSwitchAccountAndLogout() throws Exception {
		unityCalls(WDGameSdk::login);
		unityCalls(WDGameSdk::switchAccount);
		unityCalls(WDGameSdk::logout);
		// Login and switching account each send an empty photo message before the token.
		assertEquals(Arrays.asList("onGetFbPhoto: ", "onLoginSucc: <token>", "onGetFbPhoto: ", "onLoginSucc: <token>",
				"onLogoutSucc: "), unity());
	}

	@Test
	public void logoutBeforeAnyLoginSwitchesAccount() throws Exception {
		unityCalls(WDGameSdk::logout);
		// With nobody logged in, logout switches account in the SDK, which answers like a login
		// and not with onLogoutSucc.
		assertEquals(Arrays.asList("logout", "switchAccount"), logs("WDSdk"));
		assertEquals(Arrays.asList("onGetFbPhoto: ", "onLoginSucc: <token>"), unity());
	}

	@Test
	public void fbGameBindSendsThePhotoAndCountsAsLoggedIn() throws Exception {
		// Binding sends onBindFbPhoto and sets the logged-in state, so the logout after it gives
		// onLogoutSucc.
		unityCalls(WDGameSdk::fbGameBind);
		unityCalls(WDGameSdk::logout);
		assertEquals(Arrays.asList("onBindFbPhoto: ", "onLogoutSucc: "), unity());
	}

	@Test
	public void setRoleDataReportsEachTypeToTheSdk() {
		// Five types give four SDK calls: loginGameRole maps to reportFinishGuide and unknown
		// reports nothing.
		for (String type : new String[] {"enterServer", "createrole", "levelup", "loginGameRole", "unknown"}) {
			WDGameSdk.setRoleData(type, "r1", "Hero", "9", "s1", "Server 1");
		}
		assertEquals(Arrays.asList("enterGame r1", "createRole r1", "roleUpLevel r1", "reportFinishGuide r1"), logs("WDSdk"));
	}

	@Test
	public void payInCentsGoesToTheSdkInUnitsAndUnpaidGivesOnPayUserExit() throws Exception {
		Locale.setDefault(Locale.GERMANY); // a comma decimal separator; Robolectric resets it per test
		// The price is in cents: 1999 reaches the SDK as 19.99, with a point even though the
		// default locale uses a comma.
		unityCalls(() -> WDGameSdk.pay("p1", "ext", "1999", "Gems", "100 gems", "bill-1", "s1", "Server 1", "r1", "Hero", "9"));
		assertEquals(Collections.singletonList("pay 19.99"), logs("WDSdk"));
		// No payment completes here, so the game gets onPayUserExit.
		assertEquals(Collections.singletonList("onPayUserExit: "), unity());

		try {
			// Called on the test thread so the exception reaches the test, because a price with a
			// comma does not parse as a number.
			WDGameSdk.pay("p1", "ext", "19,99", "Gems", "100 gems", "bill-2", "s1", "Server 1", "r1", "Hero", "9");
			fail("a price that is no number was taken");
		} catch (NumberFormatException expected) {
			shadowOf(Looper.getMainLooper()).idle();
			// The failed call reached the SDK with nothing, so its log still holds only the first
			// payment.
			assertEquals(Collections.singletonList("pay 19.99"), logs("WDSdk"));
		}
	}

	@Test
	public void exitSdkAsksAndOnlyAConfirmSendsOnExitSucc() throws Exception {
		unityCalls(WDGameSdk::exitSDK);
		// The negative button cancels, so no message is sent.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Collections.emptyList(), unity());

		unityCalls(WDGameSdk::exitSDK);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Only the positive button sends onExitSucc.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Collections.singletonList("onExitSucc: "), unity());
	}

	@Test
	public void facebookLoginIsOnlyLogged() throws Exception {
		unityCalls(WDGameSdk::facebookLogin);
		// The login only writes the app ID to the WDGameSdk log, and the game hears nothing.
		assertTrue(logs("WDGameSdk").stream().anyMatch(msg -> msg.startsWith("Facebook帐号登录成功{\"appID\"")));
		assertEquals(Collections.emptyList(), unity());
	}

	@Test
	public void getFacebookInfoReadsThePhotoAndALoginWithoutFbInfoClearsIt() throws Exception {
		// fb_info is a JSON string inside the JSON object, and it is parsed in turn for the photo
		// URL.
		WDGameSdk.getInstance().getFacebookInfo(new JSONObject()
				.put("fb_info", "{\"email\":\"a@example.com\",\"photo\":\"http://photo.example/1.png\"}"));
		assertTrue(logs("WDGameSdk").contains("facebook 头像url:http://photo.example/1.png"));

		unityCalls(WDGameSdk::login);
		// A later login sends an empty photo message, so the photo read above is not kept.
		assertEquals("onGetFbPhoto: ", unity().get(0));
	}
}
