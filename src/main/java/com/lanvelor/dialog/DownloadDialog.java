/*
 * Shows an app-update prompt that goes from showing versions, through download progress, to
 * handing the downloaded package to the system installer. A caller opens it with showDownloadInfo,
 * feeds setProgress while downloading, then calls onDownloadComplete, which needs the DownloadInfo
 * stored by showDownloadInfo to find the file path. Two seconds after completion,
 * checkInstallPermission either opens the unknown-sources settings screen or goes straight to
 * installApk. Back never cancels the dialog; it opens an exit confirmation that can end the whole
 * process instead.
 */
package com.lanvelor.dialog;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.lanvelor.R;
import com.lanvelor.application.MyApplication;
import com.lanvelor.model.DownloadInfo;
import com.lanvelor.model.FinishEvent;
import com.lanvelor.util.AppLogger;
import com.lanvelor.util.DeviceInfo;
import com.lanvelor.util.PlayerManager;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

public class DownloadDialog extends BaseDialog {
	private Activity activity;
	private DownloadInfo downloadInfo;
	private TextView infoText;
	private TextView progressText;
	private boolean downloadDone;
	private String apkPath;

	/**
	 * Neither Back nor an outside tap cancels the dialog; because onBackPressed is overridden,
	 * Back still reaches it and shows the exit confirmation.
	 */
	public DownloadDialog(Activity activity, int dialogType) {
		super(activity, R.style.Theme_Tv_Alert, dialogType);
		this.activity = activity;
		setContentView(R.layout.dialog_download);
		setCancelable(false);
		setCanceledOnTouchOutside(false);
		infoText = findViewById(R.id.apk_info);
		progressText = findViewById(R.id.download_progress);
	}

	/**
	 * Tells callers whether onDownloadComplete has run.
	 */
	public boolean getDownloadDone(){
		return downloadDone;
	}

	/**
	 * The argument is appended after the localized label, so callers pass only the suffix to show,
	 * such as "42%".
	 */
	public void setProgress(String progress) {
		progressText.setText(getContext().getString(R.string.download_progress) + progress);
	}

	public void showDownloadInfo(DownloadInfo downloadInfo) {
		this.downloadInfo = downloadInfo;
		StringBuffer sb = new StringBuffer();
		Resources rs = activity.getResources();
		sb.append(rs.getString(R.string.current_version_info)).append(" ").append(DeviceInfo.getVersionCode()).append("\n");
		sb.append(rs.getString(R.string.new_version_info)).append(" ").append(downloadInfo.getVersioncode());
		infoText.setText(sb.toString());
		show();
	}

	/**
	 * Must follow showDownloadInfo, because the file path comes from the DownloadInfo stored
	 * there; the two-second delay leaves the 100% text on screen before the install step starts.
	 */
	public void onDownloadComplete() {
		downloadDone = true;
		progressText.setText(getContext().getString(R.string.download_progress) + "100%");
		apkPath = downloadInfo.getFilePath();
		infoText.postDelayed(new Runnable() {
			@Override
			public void run() {
				checkInstallPermission();
			}
		}, 2000);
	}

	/**
	 * 判断版本是否大于等于8.0
	 */
	private void checkInstallPermission() {
		AppLogger.getInstance().info("checkVersionO path=" + apkPath);
		// A null or empty path ends the flow with no install attempt and no message.
		if (!TextUtils.isEmpty(apkPath)) {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				//先获取是否有安装未知来源应用的权限
				boolean hasInstallPermission = getContext().getPackageManager().canRequestPackageInstalls();
				AppLogger.getInstance().info("hasInstallPermission=" + hasInstallPermission);
				// Without the permission, the settings screen for the package in the URI is opened
				// through the owning activity's startActivityForResult, with the APK path passed
				// as an extra; installApk is not called on this branch.
				if (!hasInstallPermission) {
					//没有权限的话，要申请一下，否则无法刷安装apk
					Uri packageUri = Uri.parse("package:" + "com.actiontv.tv");
					Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageUri);
					intent.putExtra("install_apk_path", apkPath);
					activity.startActivityForResult(intent, 257);
				} else {
					//有权限
					installApk(apkPath);
				}
			} else {
				//版本在8.0以下
				installApk(apkPath);
			}
		}
	}

	/**
	 * 安装应用
	 */
	private void installApk(String path) {
		if (TextUtils.isEmpty(path)) {
			return;
		}
		File file = new File(path);
		final Intent it = new Intent(Intent.ACTION_VIEW);
		Uri uriPath;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  // 设置标记
			it.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION); //添加这一句表示对目标应用临时授权该Uri所代表的文件
			it.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
			uriPath = FileProvider.getUriForFile(getContext(), "com.actiontv.tv.fileProvider", file);//通过FileProvider创建一个content类型的Uri
			AppLogger.getInstance().info("uriPath =" + uriPath.getPath());
		} else {
			uriPath = Uri.fromFile(file);
			it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		it.setDataAndType(uriPath, "application/vnd.android.package-archive");
		getContext().startActivity(it);
	}

	@Override
	public void onBackPressed() {
		ExitDialog dialog = new ExitDialog(activity);
		// The exit runs only if the user confirmed: it releases players, logs out, posts
		// FinishEvent for listeners, then kills the process.
		dialog.setOnDismissListener(dialog1 -> {
			if (dialog.isConfirmed()) {
				PlayerManager.getInstance().releaseAll();
				MyApplication.getInstance().getVideoApi().logout();
				EventBus.getDefault().post(new FinishEvent());
				Process.killProcess(Process.myPid());
				System.exit(0);
			}
		});
		dialog.show();
	}
}
