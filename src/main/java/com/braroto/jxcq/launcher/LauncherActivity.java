package com.braroto.jxcq.launcher;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.braroto.jxcq.UnityPlayerNativeActivity;
import com.ucweb.db.xlib.AppManager;
import com.ucweb.db.xlib.Constants;
import com.ucweb.db.xlib.bean.MessageSender;
import com.ucweb.db.xlib.bean.PlatformInfo;
import com.ucweb.db.xlib.bean.UpdateParameterInfo;
import com.ucweb.db.xlib.bridge.GameBridge;
import com.ucweb.db.xlib.tools.DBLog;
import com.ucweb.db.xlib.tools.network.NetTools;
import com.ucweb.db.xlib.ui.activity.InitActivity;
import com.ucweb.db.xlib.ui.activity.UpdateAssetManager;
import com.unity3d.player.UnityPlayer;
import com.wonderard.jxcq.tw.R;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class LauncherActivity extends InitActivity {

	private TextView loadingPercentView;
	private TextView netSpeedView; // 网络速度
	Timer timer;
	TimerTask task = new TimerTask() {
		public void run() {
			timer.cancel();
			onEnterGame();
		}
	};

	private ImageView ProgressBar = null;
	private ImageView lightSprite = null;
	private int ProgressBarWidth = 0;
	
	public void initPlatformInfo() {
		PlatformInfo platformInfo = new PlatformInfo(this);
		platformInfo.setName("uc");
		AppManager.getAppManager().setPlatformInfo(platformInfo);
		// 大更更新地址
		String CS_HOST_URL = "http://update-control.example:8080/XControl/";
		AppManager.getAppManager().setCSGameMark("jzyt");
		AppManager.getAppManager().getSettingInfo().setControlHostUrl(CS_HOST_URL);
		AppManager.getAppManager().getSettingInfo().setGameResDirName("Resource");
		AppManager.getAppManager().getSettingInfo().setUpLoadFileUrl("log/LogUpload");

		Thread.setDefaultUncaughtExceptionHandler(null);
	}

	public void onEnterGame() {
		Intent intent = new Intent();
		intent.setClass(LauncherActivity.this, UnityPlayerNativeActivity.class);
		startActivity(intent);
		
        finish();
	}

	private void setInitProgress(float precent) {
		loadingPercentView.setText((int)precent + "%");
		int left = (int) (ProgressBarWidth * precent / 100);
		int top = lightSprite.getPaddingTop();
		int right = lightSprite.getPaddingRight();
		int bottom = lightSprite.getPaddingBottom();
		lightSprite.setPadding(left, top, right, bottom);

		ViewGroup.LayoutParams param = ProgressBar.getLayoutParams();
		param.width = (int) (ProgressBarWidth * precent / 100) + ProgressBar.getPaddingLeft();
		ProgressBar.setLayoutParams(param);
	}

	public void init() {

		stateMsgTextView = findViewById(R.id.state_msg_text_view);
		percentAgeTextView = findViewById(R.id.percentage);
		localVersionTextView = findViewById(R.id.localVersionMsg);
		netVersionTextView = findViewById(R.id.netVersionMsg);
		ProgressBar = findViewById(com.ucweb.db.xlib.R.id.progressBar);
		ProgressBarWidth = ProgressBar.getDrawable().getIntrinsicHeight();
		
		Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
				com.ucweb.db.xlib.R.drawable.upgrade_progress_bar);
		
		ProgressBarWidth = bitmap.getWidth();
		netSpeedView = findViewById(com.ucweb.db.xlib.R.id.netSpeedView);
		loadingPercentView = findViewById(com.ucweb.db.xlib.R.id.loading_percent_text_view);
		lightSprite = findViewById(com.ucweb.db.xlib.R.id.progress_light);

		initPlatformInfo();

		AppManager.getAppManager().setMessageSender(new MessageSender() {
			@Override
			public void send(String gameObject, String methodName, String message) {
				UnityPlayer.UnitySendMessage(gameObject, methodName, message);
			}
		});

		super.init();
	}

	@Override
	public void initUI2InitCopy() {

	}

	@Override
	public void onFinishedUpdate() {

		getUpdateAssetManager().cleanDLTempFile();
		TextView stateMsgTextView = findViewById(R.id.state_msg_text_view);
		stateMsgTextView.setText(Constants.INSTALL_SUCCESS);

		getUpdateAssetManager().cancelAutoAdd();

		{
			if (!"yingyongbao".equals(AppManager.getAppManager().getPlatformInfo().getName())) {
				/*
				 * 下载完毕后，尝试杀死所有其他程序
				 */
				GameBridge.killAllRunningApp();
			}
		}
	
		onEnterGame();
	}

	@Override
	public void updatePercentView(float percent) {
		
		setInitProgress(percent);
	}

	public void updatePercentAge(String percent) {
		setInitProgress(Integer.parseInt(percent.replace("%", "")));
	}

	public void showLoacalVersion() {
		try {
			UpdateParameterInfo updateParameterInfo = getUpdateAssetManager().getUpdateParameterInfo();

			String versionTxt = String.format(Constants.VERSION_MSG_LOCAL,
					updateParameterInfo.appVersion,
					updateParameterInfo.resVersionList.get(0));
			localVersionTextView.setText(versionTxt);
		} catch (Exception e) {
			DBLog.e("showLoacalVersion   +++++++++++++++++  ");
		}

	}

	public void showNetSpeed(long netSpeed) {
		netSpeedView.setText(NetTools.size(netSpeed * 1024) + "/S");
	}

	public void showNewVersionInfo() {
		super.showNewVersionInfo();
		UpdateAssetManager updateAssetManager = getUpdateAssetManager();
		String appVersion = updateAssetManager.getNewAppVersion();
		String res1Version = updateAssetManager.getNewResVersion();
		String versionTxt = String.format(Constants.VERSION_MSG_NEW, appVersion, res1Version);
		netVersionTextView.setText(versionTxt);
	}

	public void showInstalling() {
		netSpeedView.setText("");
		super.showInstalling();
	}

 	public void confirm(String title, String msg, String btn1Text, final android.view.View.OnClickListener btn1OnClickListener,
			String btn2Text, final android.view.View.OnClickListener btn2OnClickListener) {

		Activity baseActivity = this;
		while (baseActivity.getParent() != null) {
			baseActivity = baseActivity.getParent();
		}
		final Dialog dialog = new Dialog(baseActivity, com.ucweb.db.xlib.R.style.InitDialog);
		LayoutInflater mInflater = LayoutInflater.from(baseActivity);
		View view = mInflater.inflate(com.ucweb.db.xlib.R.layout.x4_dialog, null);
		dialog.setContentView(view);
	
		Button cancelBtn = dialog.findViewById(com.ucweb.db.xlib.R.id.leftBtnView);
		cancelBtn.setText(btn1Text);

		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btn1OnClickListener.onClick(v);
				dialog.dismiss();
			}
		});

		Button okBtn = dialog.findViewById(com.ucweb.db.xlib.R.id.rightBtnView);

		okBtn.setText(btn2Text);
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				btn2OnClickListener.onClick(v);
				dialog.dismiss();
			}
		});

		TextView msgView = dialog.findViewById(com.ucweb.db.xlib.R.id.dialogTextView);
		msgView.setText(msg);

		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(false);

		dialog.show();
	} 
 	
	// 游戏主界面已在运行时关闭本界面
	@Override
	public void onCreate(Bundle savedInstanceState) {
		if (isExistMainActivity(UnityPlayerNativeActivity.class)){
			System.out.println("UnityPlayerNativeActivity已经存在了");
			finish();
		}
		super.onCreate(savedInstanceState);
	}
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    
    }
    
    // 判断指定Activity是否为某个运行中任务的根Activity
    private boolean isExistMainActivity(Class<?> activity) {
        Intent intent = new Intent(this, activity);
        ComponentName cmpName = intent.resolveActivity(getPackageManager());
        //说明系统中存在这个activity
        if (cmpName != null) {
            ActivityManager am = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> taskInfoList = am.getRunningTasks(10);
            for (ActivityManager.RunningTaskInfo taskInfo : taskInfoList) {
              if (taskInfo.baseActivity.equals(cmpName)) {
                 return true;
              }
            }
        }
        return false;
    }
}
