/*
 * Base activity that gives each screen built on it download handling, status popups and voice
 * search. In onCreate it registers on the EventBus and registers a receiver for
 * close-system-dialogs broadcasts, and onDestroy undoes both. DownloadInfo events lead from a
 * progress toast to a checksum check, then a confirm dialog, then the package installer; apkPath
 * carries the file between the dismiss listener and the settings round trip that uses request code
 * 257. The search key starts a speech recognizer, and its listener drives a LoadingDialog level
 * meter and routes the recognised text to the current screen or to NewSearchActivity. StateEvent
 * posts show a status dialog, and closing it finishes the activity.
 */
package com.lanvelor.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.text.TextUtils;
import android.view.KeyEvent;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.lanvelor.R;
import com.lanvelor.application.MyApplication;
import com.lanvelor.dialog.BaseDialog;
import com.lanvelor.dialog.DownloadConfirmDialog;
import com.lanvelor.dialog.LoadingDialog;
import com.lanvelor.dialog.MarqueeDialog;
import com.lanvelor.dialog.StatusDialog;
import com.lanvelor.model.AppInfo;
import com.lanvelor.model.DownloadInfo;
import com.lanvelor.model.StateEvent;
import com.lanvelor.service.HomeWatcherReceiver;
import com.lanvelor.util.AppConstants;
import com.lanvelor.util.AppLogger;
import com.lanvelor.util.DownloadManager;
import com.lanvelor.util.FileUtil;
import com.lanvelor.util.SharedPrefs;

import java.io.File;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BaseActivity_bak extends AppCompatActivity {

    /**
     * Request code 10000, used for the RECORD_AUDIO request and matched in
     * onRequestPermissionsResult.
     */
    public static final Integer permissionRequestCode = 10000;

    AppLogger logger = AppLogger.getInstance();
    /**
     * This class only dismisses and clears it, and the field is set to null on dismiss, so later
     * dismiss calls do nothing.
     */
    protected MarqueeDialog progressDialog = null;
    /**
     * Created once in initSpeechRecognizer during onCreate and destroyed in onDestroy;
     * dispatchKeyEvent calls it without a null check.
     */
    private SpeechRecognizer speechRecognizer;
    /**
     * Created lazily by the listener callbacks and shared between them; its message text also
     * holds the latest partial result, which onError reads back as search text.
     */
    private LoadingDialog voiceDialog;
    private HomeWatcherReceiver homeWatcher = null;
    /**
     * Assigned in onCreate before the recognizer is set up, because the listener uses it as the
     * dialog context and checks its runtime class to choose where a search result goes.
     */
    protected AppCompatActivity activity;

    public void dismissProgressDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        logger.info("keyCode=" + event.getKeyCode() + ", action=" + event.getAction());
        // The search key is consumed on both down and up so it never reaches default handling, and
        // only the down event starts listening.
        if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM); // 语言模式
            // The language is read from SharedPrefs on every press, so a changed setting applies
            // to the next search.
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, new SharedPrefs(activity).getSpeechRecognitionLanguage()); // 语言
            // Partial results feed onPartialResults, which writes them into the dialog; onError
            // later reuses that text.
            intent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true);
            intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);

            speechRecognizer.startListening(intent);
            return true;
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH && (event.getAction() == KeyEvent.ACTION_UP)) {
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        logger.info("requestCode =" + requestCode);
        switch (requestCode) {
            // 257 is the code checkVersionAndInstall uses when it opens the unknown-sources
            // settings screen; apkPath still holds the file when the user comes back.
            case 257:
                // only a granted permission installs; otherwise the settings would reopen in a loop
                if (getPackageManager().canRequestPackageInstalls()) {
                    checkVersionAndInstall();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The receiver and the EventBus registration made here are released in onDestroy.
        EventBus.getDefault().register(this);
        registerHomeWatcher(this);
        activity = this;
        super.onCreate(savedInstanceState);
        initSpeechRecognizer();
    }

    @Override
    protected void onDestroy() {
        // Releases everything onCreate acquired; the unregisterReceiver call matches
        // registerHomeWatcher and needs that registration to have happened.
        if (voiceDialog != null) {
            voiceDialog.dismiss();
        }
        if (speechRecognizer != null) {
            speechRecognizer.destroy();
        }
        unregisterReceiver(homeWatcher);
        EventBus.getDefault().unregister(this);
        dismissProgressDialog();
        super.onDestroy();
    }

    /**
     * Runs on the main thread for every posted DownloadInfo. Status 0 only clears the tip, 1
     * verifies the file and offers to install it, 2 shows the percentage, and any other value is
     * ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DownloadInfo downloadInfo) {
        logger.info("onEvent...downloadInfo DownloadStatus=" + downloadInfo.getDownloadStatus()
                + ", progress=" + downloadInfo.getProgress());
        logger.info("onEvent...downloadInfo pkgname=" + downloadInfo.getPkgName());
        if (downloadInfo.getDownloadStatus() == 0) {
            MyApplication.getInstance().clearTip();
        } else if (downloadInfo.getDownloadStatus() == 1) {
            MyApplication.getInstance().clearTip();
            if (TextUtils.isEmpty(downloadInfo.getFilePath())) {
                logger.info("onEvent...downloadInfo downloadInfo.getFilePath() isEmpty!");
                return;
            }

            File file = new File(downloadInfo.getFilePath());
            // A missing or zero-length file stops the flow here, and no dialog is shown.
            if (file.exists() && file.length() != 0) {
                // The checksum comparison runs only when a stored MD5 exists and the computed one
                // is non-empty; in every other case the file goes on to the confirm dialog
                // unchecked.
                String oldMd5 = FileUtil.getStoredMd5(downloadInfo.getFilePath());
                if (!TextUtils.isEmpty(oldMd5)) {
                    String newMd5 = FileUtil.getFileMd5(file);
                    logger.info("md5=" + oldMd5 + ", newMd5=" + newMd5);
                    // checksum mismatch: discard the download
                    if (!TextUtils.isEmpty(newMd5) && !newMd5.equals(oldMd5)) {
                        // The whole download directory for the package is deleted, and an empty
                        // AppInfo is posted to subscribers.
                        FileUtil.deleteFile(DownloadManager.getInstance().getDownloadDir(downloadInfo.getPkgName()));
                        EventBus.getDefault().post(new AppInfo());
                        return;
                    }
                }
            } else {
                logger.info("onEvent...downloadInfo file.length() == 0!");
                return;
            }

            MyApplication.getInstance().showToast(this, "");
            // Dialog type 101 is what DialogDismissListener checks before it starts the install.
            DownloadConfirmDialog downloadDialog = new DownloadConfirmDialog(this, 101);
            downloadDialog.setOnDismissListener(new DialogDismissListener());
            downloadDialog.showDownloadInfo(downloadInfo);
        } else if (downloadInfo.getDownloadStatus() == 2) {
            // The cast truncates, so a progress of 42.9 shows as "42%".
            MyApplication.getInstance().showToast(this, (int) downloadInfo.getProgress() + "%");
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // On a result for code 10000, if any results arrived and WRITE_EXTERNAL_STORAGE is still
        // not granted, AppConstants.requiredPermissions is requested with code 1; a result for
        // code 1 matches no branch here.
        if (requestCode == permissionRequestCode) {
            if (grantResults.length > 0 && ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, AppConstants.requiredPermissions, 1);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        // Clears the tip whenever the activity leaves the screen.
        MyApplication.getInstance().clearTip();
        super.onStop();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(StateEvent stateEvent) {
        // Type 102 makes DialogDismissListener finish the activity when this dialog closes; the
        // back key and outside taps cannot cancel it.
        StatusDialog statusDialog = new StatusDialog(this, 102, stateEvent);
        statusDialog.setOnDismissListener(new DialogDismissListener());
        statusDialog.setCancelable(false);
        statusDialog.setCanceledOnTouchOutside(false);
        statusDialog.showStatus();
    }

    private void requestRecordAudioPermission() {
        // The runtime request runs only on Android M and above; on older versions nothing is
        // requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int checkPermission = ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO);
            if (checkPermission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, permissionRequestCode);
            }
        }
    }

    /**
     * Set by DialogDismissListener when the download dialog is confirmed, and read by
     * checkVersionAndInstall both then and after the return from the settings screen.
     */
    private String apkPath;
    private void checkVersionAndInstall() {
        logger.info("checkVersionO path=" + apkPath);
        if (TextUtils.isEmpty(apkPath)) {
            return;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//8.0以上需要请求安装权限
            boolean hasInstallPermission = BaseActivity_bak.this.getPackageManager()
                    .canRequestPackageInstalls();
            logger.info("hasInstallPermission=" + hasInstallPermission);
            if (hasInstallPermission) {
                openApkInstaller(apkPath);
            } else {
                //去申请安装apk权限
                Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES
                        , Uri.parse("package:com.actiontv.tv"));
                intent.putExtra("install_apk_path", apkPath);
                startActivityForResult(intent, 257);
            }
        } else {
            openApkInstaller(apkPath);
        }
    }

    private void openApkInstaller(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        File file = new File(filePath);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri = null;
        // From Android N a FileProvider content URI with a read grant is used; older versions get
        // a plain file URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) { //如果在Android7.0以上,使用FileProvider获取Uri
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
            uri = FileProvider.getUriForFile(this, "com.actiontv.tv.fileProvider", file);
            logger.info("uriPath =" + uri.getPath());
        } else {
            uri = Uri.fromFile(file);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        startActivity(intent);
    }

    /**
     * One listener serves both dialog types and tells them apart by getDialogType.
     */
    class DialogDismissListener implements DialogInterface.OnDismissListener {
        @Override
        public void onDismiss(DialogInterface dialogInterface) {
            if (dialogInterface == null) {
                return;
            }
            // Every dialog given this listener must be a BaseDialog, or this cast throws.
            BaseDialog confirmDialog = (BaseDialog) (dialogInterface);

            if (confirmDialog.getDialogType() == 101) {
                DownloadConfirmDialog downloadConfirmDialog = (DownloadConfirmDialog) dialogInterface;
                if (downloadConfirmDialog.isConfirmed()) {
                    DownloadInfo downloadInfo = downloadConfirmDialog.getDownloadInfo();
                    apkPath = downloadInfo.getFilePath();
                    checkVersionAndInstall();
                }
            } else if (confirmDialog.getDialogType() == 102) {
                finish();
            }
        }
    }

    /**
     * Registered on the passed context, which is always this activity; onDestroy unregisters it.
     */
    private void registerHomeWatcher(Context context) {
        homeWatcher = new HomeWatcherReceiver();
        IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        context.registerReceiver(homeWatcher, filter);
    }

    /**
     * The recognizer is created only once, and creation does not wait for the asynchronous
     * permission request; the listener is attached on every call.
     */
    private void initSpeechRecognizer() {
        if (speechRecognizer == null) {
            requestRecordAudioPermission();
            speechRecognizer = SpeechRecognizer.createSpeechRecognizer(this);
        }
        speechRecognizer.setRecognitionListener(recognitionListener);
    }

    private RecognitionListener recognitionListener = new RecognitionListener() {

        @Override
        public void onBeginningOfSpeech() {
            logger.info("Listening...");
            if (voiceDialog == null) {
                voiceDialog = new LoadingDialog(activity);
            }
            if (!voiceDialog.isShowing()) {
                voiceDialog.show();
            }
            voiceDialog.setMessageText(getString(R.string.listening));
        }

        @Override
        public void onEndOfSpeech() {
            if (speechRecognizer != null) {
                speechRecognizer.stopListening();
            }
        }

        @Override
        public void onError(int error) {
            logger.info("onerror" + error);
            switch (error) {
                case SpeechRecognizer.ERROR_AUDIO: {
                    logger.info("onerror音频发生错误");
                    break;
                }
                case SpeechRecognizer.ERROR_CLIENT: {
                    logger.info("onerror连接出错");
                    break;
                }
                case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS: {
                    logger.info("onerror请赋予APP权限,另请（Android6.0以上）确认动态申请权限");
                    break;
                }
                case SpeechRecognizer.ERROR_NETWORK: {
                    logger.info("onerror网络错误或者没有权限");
                    break;
                }
                case SpeechRecognizer.ERROR_NETWORK_TIMEOUT: {
                    logger.info("onerror网络链接超时");
                    break;
                }
                case SpeechRecognizer.ERROR_NO_MATCH: {
                    logger.info("onerror没有匹配到合适的结果");
                    break;
                }
                case SpeechRecognizer.ERROR_SERVER: {
                    logger.info("onerror服务器出错");
                    break;
                }
                case SpeechRecognizer.ERROR_SPEECH_TIMEOUT: {
                    logger.info("onerror什么也没有听到");
                    break;
                }
                case SpeechRecognizer.ERROR_RECOGNIZER_BUSY: {
                    logger.info("onerror已经启动,请稍后");
                    break;
                }
            }

            if (error != SpeechRecognizer.ERROR_RECOGNIZER_BUSY) {
                if (speechRecognizer != null) speechRecognizer.cancel();
                if (voiceDialog != null) {
                    // search with the last partial result, if any
                    String searchText = voiceDialog.getMessage();
                    if (!TextUtils.isEmpty(searchText) && !searchText.equals(getString(R.string.listening))) {
                        // Routing compares the exact runtime class name, so a subclass of either
                        // activity falls into the last branch.
                        String className = activity.getClass().getName();
                        if (className.equals(FullScreenPlayerActivity.class.getName())) {
                            ((FullScreenPlayerActivity) activity).showSearchMenu(searchText);
                        } else if (className.equals(NewSearchActivity.class.getName())) {
                            ((NewSearchActivity) activity).applyVoiceSearch(searchText);
                        } else {
                            Intent intent = new Intent();
                            // FLAG_ACTIVITY_NEW_TASK is set on the intent that opens
                            // NewSearchActivity.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            intent.setClass(activity, NewSearchActivity.class);
                            intent.putExtra("voice_search_content", searchText);
                            startActivity(intent);
                        }
                    }
                    voiceDialog.dismiss();
                }
            }
        }

        @Override
        public void onEvent(int arg0, Bundle arg1) {
            logger.info("onEvent" + arg0);
        }

        @Override
        public void onPartialResults(Bundle arg0) {
            // Only the first hypothesis is used, and it is shown in the dialog, where onError can
            // pick it up.
            ArrayList<String> data = arg0.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
            if (data == null || data.isEmpty()) {
                return;
            }
            String searching = data.get(0);
            String className = activity.getClass().getName();
            logger.info("onPartialResults className=" + className + ", text=" + searching);

            if (voiceDialog != null) {
                voiceDialog.setMessageText(searching);
            }
        }

        @Override
        public void onReadyForSpeech(Bundle arg0) {
            logger.info("onReadyForSpeech...");
            if (voiceDialog == null) {
                voiceDialog = new LoadingDialog(activity);
            }
            // show() is called even when the dialog is already visible.
            voiceDialog.show();
            voiceDialog.setMessageText(getString(R.string.listening));
        }

        @Override
        public void onResults(Bundle results) {
            ArrayList<String> data = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
            // An empty or missing result list closes the dialog without a search.
            if (data == null || data.isEmpty()) {
                // nothing recognised: close the dialog without a search
                if (voiceDialog != null) {
                    voiceDialog.dismiss();
                }
                return;
            }
            String text = data.get(0);
            String className = activity.getClass().getName();
            logger.info("className=" + className + ", text=" + text);

            if (voiceDialog != null) {
                voiceDialog.dismiss();
            }

            // Same routing as onError: the player gets a search menu, the search screen gets the
            // text directly, and any other screen starts NewSearchActivity with the text as an
            // extra.
            if (className.equals(FullScreenPlayerActivity.class.getName())) {
                ((FullScreenPlayerActivity) activity).showSearchMenu(text);
            } else if (className.equals(NewSearchActivity.class.getName())) {
                ((NewSearchActivity) activity).applyVoiceSearch(text);
            } else {
                Intent intent = new Intent();
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setClass(activity, NewSearchActivity.class);
                intent.putExtra("voice_search_content", text);
                startActivity(intent);
            }
        }

        @Override
        public void onRmsChanged(float v) {
            if (voiceDialog != null) {
                if (v > 0) {
                    int progress = (int) ((v / 13.0f) * 100);
                    if (progress > 100) {
                        progress = 100;
                    }
                    voiceDialog.setProgress(progress);
                } else {
                    voiceDialog.setProgress(0);
                }
            }
        }

        @Override
        public void onBufferReceived(byte[] arg0) {

        }
    };
}
