package com.braroto.jxcq;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.braroto.jxcq.launcher.LauncherActivity;
import com.braroto.jxcq.stubs.UpdateServer;
import com.sun.net.httpserver.HttpServer;
import com.wonderard.jxcq.tw.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.LinkedHashSet;
import java.util.Set;
import java.util.function.BooleanSupplier;

/**
 * Starts the app as Android does, against the update-control stand-in serving a folder, and runs
 * the main looper one task at a time, noting every text the launcher shows.
 */
public class AppRun {

	private static final int[] TEXT_VIEWS = {R.id.localVersionMsg, R.id.netVersionMsg, R.id.state_msg_text_view,
			R.id.loading_percent_text_view, R.id.netSpeedView};

	public final File updates;
	public final Set<String> texts = new LinkedHashSet<>();
	public LauncherActivity launcher;
	private final HttpServer server;
	private final boolean print;

	public AppRun(File updates, boolean print) throws IOException {
		this.updates = updates;
		this.print = print;
		server = UpdateServer.start(updates);
	}

	public void stop() {
		server.stop(0);
	}

	/** The server offers these versions and, when pack isn't null, this pack. */
	public void offer(String appVersion, String resVersion, byte[] pack) throws IOException {
		Files.write(new File(updates, UpdateServer.ANSWER).toPath(),
				("{\"app_v\":\"" + appVersion + "\",\"res_v\":\"" + resVersion + "\"}").getBytes());
		if (pack != null) {
			Files.write(new File(updates, UpdateServer.PACK).toPath(), pack);
		}
	}

	/** Starts LauncherActivity from the package's launcher intent. */
	public LauncherActivity launch() {
		Intent intent = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		texts.clear();
		launcher = Robolectric.buildActivity(LauncherActivity.class, intent).setup().get();
		return launcher;
	}

	/** Runs the main looper one task at a time, so that no text goes unseen, until done holds; false after about 20 s. */
	public boolean runUntil(BooleanSupplier done) throws InterruptedException {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		for (int i = 0; i < 2000; i++) {
			note();
			if (done.getAsBoolean()) {
				return true;
			}
			if (looper.isIdle()) {
				Thread.sleep(10);
				ShadowSystemClock.advanceBy(Duration.ofMillis(10));
			} else {
				looper.runOneTask();
			}
		}
		return false;
	}

	public boolean gameStarted() {
		return shadowOf(launcher).peekNextStartedActivity() != null;
	}

	/** The launcher's dialog when one shows. */
	public Dialog dialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	public String dialogText() {
		return ((TextView) dialog().findViewById(R.id.dialogTextView)).getText().toString();
	}

	/** Runs until the game starts, and starts it from the launcher's intent. */
	public ActivityController<UnityPlayerNativeActivity> startGame() throws InterruptedException {
		if (!runUntil(this::gameStarted)) {
			throw new AssertionError("the game did not start; the launcher showed " + texts);
		}
		Intent intent = shadowOf(launcher).getNextStartedActivity();
		return Robolectric.buildActivity(UnityPlayerNativeActivity.class, intent).setup();
	}

	private void note() {
		for (int id : TEXT_VIEWS) {
			String text = ((TextView) launcher.findViewById(id)).getText().toString();
			if (!text.isEmpty() && texts.add(text) && print) {
				System.out.println("[launcher] " + text);
			}
		}
		if (dialog() != null && texts.add(dialogText()) && print) {
			System.out.println("[dialog] " + dialogText());
		}
	}
}
