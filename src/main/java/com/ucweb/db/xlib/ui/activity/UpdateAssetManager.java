/*
 * Holds the state behind the launcher's steps: the installed versions in SharedPreferences, the
 * server's last answer in newVersion, and the percent timer. The pack and its download share one
 * path under the game resource dir, with the download only adding a .tmp suffix. A finished copy
 * or a verified download is moved into place by renaming. check must run before isUpdateDue,
 * download and install, which read newVersion, and download must come before checkMd5, which must
 * come before install.
 */
package com.ucweb.db.xlib.ui.activity;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;

import com.ucweb.db.xlib.AppManager;
import com.ucweb.db.xlib.Constants;
import com.ucweb.db.xlib.bean.SettingInfo;
import com.ucweb.db.xlib.bean.UpdateParameterInfo;
import com.ucweb.db.xlib.tools.DBLog;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Keeps the installed versions, asks the control server for newer ones, and downloads, verifies
 * and installs the game pack. The methods that do I/O run off the UI thread and give null when they
 * succeeded, else the message to show.
 */
public class UpdateAssetManager {

	/**
	 * These keys serve both for the stored versions and for the fields of the server's answer, so
	 * the two can be compared directly.
	 */
	private static final String APP_VERSION = "app_v";
	private static final String RES_VERSION = "res_v";

	private final InitActivity activity;
	private final SharedPreferences versions;
	/** The control server's answer: app_v, res_v, url, size and md5. */
	private JSONObject newVersion = new JSONObject();
	private Timer autoAdd;

	public UpdateAssetManager(InitActivity activity) {
		this.activity = activity;
		// The stored versions survive restarts; when they are absent, getUpdateParameterInfo falls
		// back to the manifest.
		versions = activity.getSharedPreferences("xlib_versions", Context.MODE_PRIVATE);
	}

	private File resPack() {
		SettingInfo settingInfo = AppManager.getAppManager().getSettingInfo();
		return new File(settingInfo.getGameResDir() + settingInfo.getResPackName());
	}

	private File dlTempFile() {
		// Downloads go to a sibling file, so an unfinished transfer leaves the installed pack in
		// place.
		return new File(resPack().getPath() + ".tmp");
	}

	public boolean hasResPack() {
		return resPack().isFile();
	}

	/** The installed versions: the manifest's, until an update was installed. */
	public UpdateParameterInfo getUpdateParameterInfo() {
		PackageInfo packageInfo;
		try {
			packageInfo = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			// The app's own package is expected to be found, so a failure here throws instead of
			// returning a message.
			throw new IllegalStateException(e);
		}
		UpdateParameterInfo info = new UpdateParameterInfo();
		// For example, with nothing stored and a manifest of versionName 1.0 and versionCode 1,
		// the versions are "1.0" and "1".
		info.appVersion = versions.getString(APP_VERSION, packageInfo.versionName);
		info.resVersionList = Collections.singletonList(
				versions.getString(RES_VERSION, String.valueOf(packageInfo.versionCode)));
		return info;
	}

	public String getNewAppVersion() {
		return newVersion.optString(APP_VERSION);
	}

	public String getNewResVersion() {
		return newVersion.optString(RES_VERSION);
	}

	public long getNewSize() {
		return newVersion.optLong("size");
	}

	public boolean isUpdateDue() {
		UpdateParameterInfo local = getUpdateParameterInfo();
		// Any difference counts, not only a higher version: an answer of 1.0 and 1 against stored
		// 1.1 and 2 still makes an update due.
		return !local.appVersion.equals(getNewAppVersion())
				|| !local.resVersionList.get(0).equals(getNewResVersion());
	}

	/** The first start: the app's own package becomes the pack, at the manifest's versions. */
	String copyResPack() {
		// Clearing the stored versions makes the freshly copied pack count at the manifest's
		// versions.
		versions.edit().clear().commit();
		try {
			// Creates the resource dir, which a first start may not have yet.
			dlTempFile().getParentFile().mkdirs();
			// A size of 0 turns off progress reports; the timer shows the percent instead.
			copy(new FileInputStream(activity.getPackageCodePath()), new FileOutputStream(dlTempFile()), 0);
		} catch (IOException e) {
			DBLog.e("copyResPack: " + e);
			return Constants.INIT_ERROR;
		}
		// The rename comes only after the full copy, so hasResPack stays false until the pack is
		// complete and a failed copy is tried again on the next start.
		return dlTempFile().renameTo(resPack()) ? null : Constants.INIT_ERROR;
	}

	String check() {
		AppManager appManager = AppManager.getAppManager();
		// The query carries the prefixed platform name, the installed app version, the device
		// model, the library version, the game mark and the CPU ABI. Every value except the
		// library version is URL-encoded.
		String url = appManager.getSettingInfo().getControlHostUrl() + String.format(Constants.UPDATE_REQUEST_URL,
				Uri.encode(Constants.CS_PLATFORM_PREFIX + appManager.getPlatformInfo().getName()),
				Uri.encode(getUpdateParameterInfo().appVersion), Uri.encode(Build.MODEL),
				Constants.APP_XLIB_VERSION, Uri.encode(appManager.getCSGameMark()), Uri.encode(Build.CPU_ABI));
		try {
			ByteArrayOutputStream answer = new ByteArrayOutputStream();
			int code = get(url, answer, 0);
			if (code != HttpURLConnection.HTTP_OK) {
				// A status other than 200 is reported with its code and leaves the previous answer
				// in newVersion.
				return requestError(code);
			}
			// Only an answer that parses replaces newVersion; bad JSON falls through to the
			// generic error.
			newVersion = new JSONObject(answer.toString("UTF-8"));
			return null;
		} catch (IOException | JSONException e) {
			DBLog.e("check " + url + ": " + e);
			return requestError(Constants.ERROR);
		}
	}

	String download() {
		try {
			// getString throws when the answer has no url, which gives the generic error; the
			// answer's size drives the progress percent.
			int code = get(newVersion.getString("url"), new FileOutputStream(dlTempFile()), getNewSize());
			return code == HttpURLConnection.HTTP_OK ? null : requestError(code);
		} catch (IOException | JSONException e) {
			DBLog.e("download: " + e);
			return requestError(Constants.ERROR);
		}
	}

	String checkMd5() {
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			InputStream in = new FileInputStream(dlTempFile());
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1; ) {
				md5.update(buffer, 0, n);
			}
			in.close();
			// With signum 1 the digest reads as unsigned, and %032x pads leading zeros, so the hex
			// has 32 digits, as MD5 does.
			String hex = String.format("%032x", new BigInteger(1, md5.digest()));
			// Case is ignored, so the server's hex matches in either case.
			return hex.equalsIgnoreCase(newVersion.optString("md5")) ? null : Constants.GET_MD5_FAIL;
		} catch (IOException | NoSuchAlgorithmException e) {
			DBLog.e("checkMd5: " + e);
			return Constants.GET_MD5_FAIL;
		}
	}

	/** The verified download replaces the pack, and its versions are kept. */
	String install() {
		if (!dlTempFile().renameTo(resPack())) {
			return Constants.INSTALL_ERROR_RES;
		}
		// The stored versions change only after the rename succeeded.
		versions.edit().putString(APP_VERSION, getNewAppVersion()).putString(RES_VERSION, getNewResVersion()).commit();
		return null;
	}

	public void cleanDLTempFile() {
		dlTempFile().delete();
	}

	/** Raises the percent by one every 100 ms, up to 99%, while work that has no progress of its own goes on. */
	public void startAutoAdd() {
		// Cancelling first keeps at most one timer running, so two timers never write the percent
		// at once.
		cancelAutoAdd();
		autoAdd = new Timer();
		autoAdd.schedule(new TimerTask() {
			// The counter lives in the task, so each start counts from 1% again.
			private int percent;

			@Override
			public void run() {
				// The count rests at 99% until cancelAutoAdd, so it never shows completion by
				// itself.
				if (percent < 99) {
					final String text = ++percent + "%";
					activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							activity.updatePercentAge(text);
						}
					});
				}
			}
		}, 0, 100);
	}

	public void cancelAutoAdd() {
		if (autoAdd != null) {
			autoAdd.cancel();
			autoAdd = null;
		}
	}

	private static String requestError(int code) {
		// Exceptions use Constants.ERROR here in place of an HTTP status.
		return String.format(Constants.UPDATE_REQUEST_ERROR, code);
	}

	/** GETs url into out, which it closes, and gives the HTTP status. */
	private int get(String url, OutputStream out, long size) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			int code = connection.getResponseCode();
			// Only a 200 body is copied, but out is closed on every status, so the target file
			// ends up empty otherwise.
			if (code == HttpURLConnection.HTTP_OK) {
				copy(connection.getInputStream(), out, size);
			}
			return code;
		} finally {
			out.close();
			connection.disconnect();
		}
	}

	/** Copies in to out and closes both; with a size, reports percent and KB/s about every 200 ms. */
	private void copy(InputStream in, OutputStream out, long size) throws IOException {
		try {
			byte[] buffer = new byte[8192];
			long done = 0;
			long lastDone = 0;
			long lastTime = SystemClock.elapsedRealtime();
			for (int n; (n = in.read(buffer)) != -1; ) {
				out.write(buffer, 0, n);
				done += n;
				long now = SystemClock.elapsedRealtime();
				// Reports come at most every 200 ms, plus one at the last byte so that the view
				// reaches 100%.
				if (size > 0 && (now - lastTime >= 200 || done == size)) {
					// Speed is the bytes since the last report in KB per second: 409600 bytes over
					// 200 ms give 409600*1000/1024/200 = 2000. Math.max stops a 0 ms gap from
					// dividing by zero.
					progress(done * 100f / size, (done - lastDone) * 1000 / 1024 / Math.max(1, now - lastTime));
					lastDone = done;
					lastTime = now;
				}
			}
		} finally {
			in.close();
			out.close();
		}
	}

	private void progress(final float percent, final long speed) {
		// copy runs on a worker thread, so the views are updated through the UI thread.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				activity.updatePercentView(percent);
				activity.showNetSpeed(speed);
			}
		});
	}
}
