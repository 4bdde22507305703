package com.braroto.jxcq;

import com.ucweb.db.xlib.Constants;
import com.wonderard.jxcq.tw.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric for a person to watch (see README): the update-control stand-in
 * offers a pack newer than the local one, the launcher's texts print as they show, with the app's
 * log, up to the game activity; then a second start finds nothing newer.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void start() throws Exception {
		AppRun app = new AppRun(folder.getRoot(), true);
		try {
			app.offer("1.1", "2", "stand-in game pack 1.1 / 2".getBytes());
			for (int start = 1; start <= 2; start++) {
				System.out.println("== start " + start);
				app.launch();
				app.runUntil(() -> app.dialog() != null || app.gameStarted());
				if (app.dialog() != null) {
					System.out.println("[tap] " + Constants.DIALOG_BTN_GET_NOW);
					app.dialog().findViewById(R.id.rightBtnView).performClick();
				}
				UnityPlayerNativeActivity game = app.startGame().get();
				System.out.println("[game] " + game.getClass().getSimpleName() + " started, getPackageCodePath() = "
						+ game.getPackageCodePath());
			}
		} finally {
			app.stop();
		}
	}
}
