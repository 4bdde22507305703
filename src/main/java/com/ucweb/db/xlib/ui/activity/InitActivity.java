/*
 * Runs the launcher's update flow as a chain of steps. init starts copy when no pack is installed,
 * else check; copy leads to check, check either finishes or asks whether to download, and download
 * leads to install, which finishes. Each step shows its state on the UI thread, does its work on a
 * new thread through the shared UpdateAssetManager, and then returns to the UI thread to go on or
 * to offer exit or retry. Subclasses supply the views and the abstract hooks that the steps call.
 */
package com.ucweb.db.xlib.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.ucweb.db.xlib.AppManager;
import com.ucweb.db.xlib.Constants;
import com.ucweb.db.xlib.R;
import com.ucweb.db.xlib.tools.network.NetTools;

/**
 * The launcher screen: installs the game pack on a first start, then checks the control server
 * for a newer one, downloads, verifies and installs it. The app's launcher fills in the views and
 * the hooks below.
 */
public abstract class InitActivity extends Activity {

	protected TextView stateMsgTextView;
	protected TextView percentAgeTextView;
	protected TextView localVersionTextView;
	protected TextView netVersionTextView;

	private UpdateAssetManager updateAssetManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This is set before init because SettingInfo.getGameResDir, which gives the pack's path,
		// reads the current activity.
		AppManager.getAppManager().setCurActivity(this);
		setContentView(R.layout.x4_init);
		// No step starts when finish() was already called during creation.
		if (!isFinishing()) {
			init();
		}
	}

	public void init() {
		// A new manager is made on each init, and the pack's presence picks the first step: copy
		// on a first start, otherwise straight to check.
		updateAssetManager = new UpdateAssetManager(this);
		(updateAssetManager.hasResPack() ? check : copy).start();
	}

	public UpdateAssetManager getUpdateAssetManager() {
		return updateAssetManager;
	}

	public abstract void initUI2InitCopy();

	public abstract void onFinishedUpdate();

	public abstract void updatePercentView(float percent);

	public abstract void updatePercentAge(String percent);

	public abstract void showLoacalVersion();

	/** @param netSpeed KB/s */
	public abstract void showNetSpeed(long netSpeed);

	public abstract void confirm(String title, String msg, String btn1Text, View.OnClickListener btn1OnClickListener,
			String btn2Text, View.OnClickListener btn2OnClickListener);

	public void showNewVersionInfo() {
		// NetTools.size formats the size from the server's answer, for example 1572864 bytes as
		// 1.50MB.
		stateMsgTextView.setText(String.format(Constants.UPDATE_FOUND_SHOW_MSG,
				NetTools.size(updateAssetManager.getNewSize())));
	}

	public void showInstalling() {
		stateMsgTextView.setText(Constants.GET_MD5_SUCCESS);
		// Install reports no progress of its own, so the timer counts the percent up while it
		// runs.
		updateAssetManager.startAutoAdd();
	}

	/**
	 * This is the escape button of every error and update dialog.
	 */
	private final View.OnClickListener exit = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			finish();
		}
	};

	/**
	 * One step of the flow: show() on the UI thread, work() off it, then next() on the UI thread,
	 * or, when work() gave a message, a dialog to exit or to run the step again.
	 */
	private abstract class Step implements View.OnClickListener {

		void show() {
		}

		/**
		 * Runs on a background thread; null means success, and any other value is the message
		 * shown in the retry dialog.
		 */
		abstract String work();

		abstract void next();

		@Override
		public void onClick(View v) {
			start();
		}

		void start() {
			show();
			new Thread(new Runnable() {
				@Override
				public void run() {
					final String error = work();
					// next() and confirm touch views, so the result is carried back to the UI
					// thread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (error == null) {
								next();
							} else {
								// Stops the percent timer that copy or install started, so it does
								// not keep counting behind the dialog.
								updateAssetManager.cancelAutoAdd();
								// Passing Step.this as the retry listener makes a tap run start()
								// of the same step again, show() included.
								confirm(Constants.DIALOG_TITLE, error, Constants.DIALOG_BTN_ESC, exit,
										Constants.DIALOG_BTN_RETRY, Step.this);
							}
						}
					});
				}
			}).start();
		}
	}

	private final Step copy = new Step() {
		@Override
		void show() {
			initUI2InitCopy();
			stateMsgTextView.setText(Constants.INIT_INT_FIRST_START_COPY);
			// Copying the package reports no progress, so the timer counts up to 99% meanwhile.
			updateAssetManager.startAutoAdd();
		}

		@Override
		String work() {
			return updateAssetManager.copyResPack();
		}

		@Override
		void next() {
			// check shows no percent, so the timer stops before it.
			updateAssetManager.cancelAutoAdd();
			check.start();
		}
	};

	private final Step check = new Step() {
		@Override
		void show() {
			showLoacalVersion();
			stateMsgTextView.setText(Constants.UPDATE_INT_MSG);
		}

		@Override
		String work() {
			return updateAssetManager.check();
		}

		@Override
		void next() {
			// When the server's app and resource versions both equal the installed ones, the flow
			// ends without asking.
			if (!updateAssetManager.isUpdateDue()) {
				onFinishedUpdate();
				return;
			}
			showNewVersionInfo();
			// The dialog repeats the message just put into the state view, and its right-hand
			// button starts the download step.
			confirm(Constants.DIALOG_TITLE, stateMsgTextView.getText().toString(), Constants.DIALOG_BTN_ESC, exit,
					Constants.DIALOG_BTN_GET_NOW, download);
		}
	};

	private final Step download = new Step() {
		@Override
		void show() {
			stateMsgTextView.setText(Constants.DOWNLOAD_ING);
		}

		@Override
		String work() {
			String error = updateAssetManager.download();
			if (error != null) {
				return error;
			}
			// The state switches to verifying between the two calls. A download error returns
			// before this point, and the text is posted because work runs off the UI thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					stateMsgTextView.setText(Constants.GET_MD5_ING);
				}
			});
			// A mismatch goes to the retry dialog, whose retry downloads again before verifying.
			return updateAssetManager.checkMd5();
		}

		@Override
		void next() {
			install.start();
		}
	};

	private final Step install = new Step() {
		@Override
		void show() {
			showInstalling();
		}

		@Override
		String work() {
			return updateAssetManager.install();
		}

		@Override
		void next() {
			// The flow ends here, and the subclass's hook takes over.
			onFinishedUpdate();
		}
	};
}
