/*
 * Robolectric tests of the launcher's update flow, each run against an AppRun built over a fresh
 * temporary folder. A test first calls offer() to say what the update server answers, then
 * launch() to start the launcher, then drives the dialog buttons and checks status texts, the
 * dialog and the pack startGame() reports as installed. offer() has to come before launch(): with
 * nothing offered, the check fails with a 404 error.
 */
package com.braroto.jxcq.launcher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.widget.TextView;

import com.braroto.jxcq.AppRun;
import com.braroto.jxcq.UnityPlayerNativeActivity;
import com.braroto.jxcq.stubs.UpdateServer;
import com.ucweb.db.xlib.Constants;
import com.wonderard.jxcq.tw.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

	/**
	 * Bytes offered as the newer pack; the string is 17 bytes, so the update dialog must show
	 * "17B".
	 */
	private static final byte[] NEW_PACK = "game pack 1.1 / 2".getBytes();

	/**
	 * A new folder for each test and deleted afterwards, so no offer or installed pack carries
	 * over between tests.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private AppRun app;

	@Before
	public void startServer() throws Exception {
		app = new AppRun(folder.getRoot(), false);
	}

	@After
	public void stopServer() {
		// JUnit runs @After even when a test fails, so the app is always stopped.
		app.stop();
	}

	private File installedPack() throws Exception {
		// The game's package code path is taken as the installed pack, whose bytes the tests
		// compare.
		return new File(app.startGame().get().getPackageCodePath());
	}

	@Test
	public void firstStartCopiesThePackAndShowsTheLocalVersion() throws Exception {
		app.offer("1.0", "1", null);
		app.launch();
		File pack = installedPack();
		// With no newer pack, the first start must install a byte-for-byte copy of the launcher's
		// own APK.
		assertArrayEquals(Files.readAllBytes(new File(app.launcher.getPackageCodePath()).toPath()),
				Files.readAllBytes(pack.toPath()));
		assertEquals(String.format(Constants.VERSION_MSG_LOCAL, "1.0", "1"), text(R.id.localVersionMsg));
	}

	@Test
	public void nothingNewerStartsTheGame() throws Exception {
		// The offer matches the installed "1.0"/"1", so NEW_PACK is never downloaded and the
		// version line for the newer version stays empty.
		app.offer("1.0", "1", NEW_PACK);
		app.launch();
		app.startGame();
		// UpdateServer keeps the query of the last check, so this pins every parameter the
		// launcher sends, with the CPU ABI Robolectric reports.
		assertEquals("platform=android_uc&app_v=1.0&mobile=robolectric&lib_v=1.0.0&marked=jzyt&cpu=" + Build.CPU_ABI,
				UpdateServer.lastCheck);
		assertTrue(app.launcher.isFinishing());
		assertEquals(Constants.INSTALL_SUCCESS, text(R.id.state_msg_text_view));
		assertEquals("", text(R.id.netVersionMsg));
	}

	@Test
	public void newerPackIsDownloadedVerifiedAndInstalledBeforeTheGameStarts() throws Exception {
		// Another installed package, which the launcher is expected to clear after installing
		// (checked below).
		PackageInfo other = new PackageInfo();
		other.packageName = "com.example.other";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(other);
		app.offer("1.1", "2", NEW_PACK);
		app.launch();
		// runUntil gives true once the condition holds, so the assert fails if no dialog ever
		// appears.
		assertTrue(app.runUntil(() -> app.dialog() != null));
		assertEquals(String.format(Constants.VERSION_MSG_NEW, "1.1", "2"), text(R.id.netVersionMsg));
		assertEquals(String.format(Constants.UPDATE_FOUND_SHOW_MSG, NEW_PACK.length + "B"), app.dialogText());

		app.dialog().findViewById(R.id.rightBtnView).performClick();
		File pack = installedPack();
		assertArrayEquals(NEW_PACK, Files.readAllBytes(pack.toPath()));
		// Texts shown during the run must include every stage, from download through MD5 check to
		// install.
		assertTrue(app.texts.containsAll(Arrays.asList(Constants.DOWNLOAD_ING, "100%",
				Constants.GET_MD5_ING, Constants.GET_MD5_SUCCESS, Constants.INSTALL_SUCCESS)));
		// At least one text must end in "/S".
		assertTrue(app.texts.stream().anyMatch(text -> text.endsWith("/S")));
		// Robolectric reports here the last package given to killBackgroundProcesses, so the
		// launcher must have killed the other package's processes.
		assertEquals("com.example.other", shadowOf((ActivityManager) app.launcher
				.getSystemService(Context.ACTIVITY_SERVICE)).getBackgroundPackage());

		// The next start finds the installed versions current.
		app.launch();
		app.startGame();
		// The installed pack now counts as the local version "1.1"/"2".
		assertEquals(String.format(Constants.VERSION_MSG_LOCAL, "1.1", "2"), text(R.id.localVersionMsg));
	}

	@Test
	public void failedCheckShowsTheErrorAndRetryChecksAgain() throws Exception {
		app.launch();
		assertTrue(app.runUntil(() -> app.dialog() != null));
		// Nothing is offered yet, so the check gets 404 and the dialog shows that code.
		assertEquals(String.format(Constants.UPDATE_REQUEST_ERROR, 404), app.dialogText());

		app.offer("1.0", "1", null);
		// Only after the offer does the retry find a version equal to the installed one, so the
		// game starts.
		app.dialog().findViewById(R.id.rightBtnView).performClick();
		app.startGame();
	}

	@Test
	public void failedDownloadShowsTheErrorAndExitCloses() throws Exception {
		// App version "1.1" is newer but no pack is offered, so downloading it gets 404.
		app.offer("1.1", "1", null);
		app.launch();
		assertTrue(app.runUntil(() -> app.dialog() != null));
		app.dialog().findViewById(R.id.rightBtnView).performClick();
		assertTrue(app.runUntil(() -> app.dialog() != null));
		assertEquals(String.format(Constants.UPDATE_REQUEST_ERROR, 404), app.dialogText());

		app.dialog().findViewById(R.id.leftBtnView).performClick();
		assertTrue(app.launcher.isFinishing());
	}

	@Test
	public void badMd5IsRefusedAndRetryDownloadsAgain() throws Exception {
		// Raising only the second version from "1" to "2" is enough to offer an update.
		app.offer("1.0", "2", NEW_PACK);
		app.launch();
		assertTrue(app.runUntil(() -> app.dialog() != null));
		File served = new File(folder.getRoot(), "res.apk");
		// The answer's MD5 was computed when the check was answered, so replacing the pack now
		// makes the downloaded bytes fail the check.
		Files.write(served.toPath(), "damaged on the way!".getBytes());
		app.dialog().findViewById(R.id.rightBtnView).performClick();
		assertTrue(app.runUntil(() -> app.dialog() != null));
		assertEquals(Constants.GET_MD5_FAIL, app.dialogText());

		// With the offered bytes restored, the retry downloads again and the MD5 matches.
		Files.write(served.toPath(), NEW_PACK);
		app.dialog().findViewById(R.id.rightBtnView).performClick();
		assertArrayEquals(NEW_PACK, Files.readAllBytes(installedPack().toPath()));
	}

	@Test
	public void launcherFinishesWhenTheGameIsATaskRoot() {
		// A running task whose base activity is the game's activity; the launcher must finish
		// without showing any state text.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.baseActivity = new ComponentName(RuntimeEnvironment.getApplication(), UnityPlayerNativeActivity.class);
		shadowOf((ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(Collections.singletonList(task));
		app.launch();
		assertTrue(app.launcher.isFinishing());
		assertEquals("", text(R.id.state_msg_text_view));
	}

	private String text(int id) {
		return ((TextView) app.launcher.findViewById(id)).getText().toString();
	}
}
