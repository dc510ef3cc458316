/*
 * Base activity that gives its subclasses three shared behaviours: voice search on the search key,
 * download-then-install of APK files, and status dialogs. A search key press starts the
 * SpeechRecognizer. The listener callbacks and a Handler, timed by message codes 3000 and 4000,
 * pass the recognized text to a FullScreenPlayerActivity, a NewSearchActivity or a newly started
 * NewSearchActivity. DownloadInfo events received through EventBus drive the download dialog and
 * set apkPath, and the install flow then reads apkPath, first requesting the unknown-sources
 * permission on Android O and above. onCreate must assign activity before initSpeechRecognizer
 * runs, because that method and the callbacks dereference it.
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
import android.os.Handler;
import android.os.Message;
import android.speech.RecognitionListener;
import android.speech.RecognizerIntent;
import android.speech.SpeechRecognizer;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.lanvelor.R;
import com.lanvelor.dialog.BaseDialog;
import com.lanvelor.dialog.DownloadConfirmDialog;
import com.lanvelor.dialog.DownloadDialog;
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
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BaseActivity extends AppCompatActivity { 
	AppLogger logger = AppLogger.getInstance();
    private HomeWatcherReceiver homeWatcher = null;
	private SpeechRecognizer speechRecognizer;
	/**
	 * Request code for the microphone permission prompt; onRequestPermissionsResult matches on it
	 * to chain the storage permission request.
	 */
	public static final Integer RECORD_AUDIO_REQUEST_CODE = 10000;
	protected MarqueeDialog loadingDialog;
	protected DownloadDialog downloadDialog;
    protected AppCompatActivity activity;
	private boolean googleSearchInstalled;
	/**
	 * Path of the APK to install, shared state: the download-complete event and the confirm
	 * dialog's dismiss listener set it, and checkVersionAndInstall reads it, including again after
	 * returning from the settings screen.
	 */
	private String apkPath;

	private void requestRecordAudioPermission() {
		// Runtime permissions exist only from Android M; on older versions the manifest grant is
		// enough, so nothing is requested. The answer arrives asynchronously in
		// onRequestPermissionsResult.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
		   if (ContextCompat.checkSelfPermission(this,
				 Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
			  ActivityCompat.requestPermissions(this,
					new String[]{Manifest.permission.RECORD_AUDIO},
					RECORD_AUDIO_REQUEST_CODE);
		   }
		}
	}

	private void checkVersionAndInstall() {
        logger.info("checkVersionO path=" + apkPath);
		// An empty path means no finished download yet, so nothing happens.
		if (!TextUtils.isEmpty(apkPath)) {
            //版本在26及以上 安装应用需要先开启权限
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                //没权限需先开启 允许安装应用权限
				boolean hasInstallPermission = getPackageManager().canRequestPackageInstalls();
                logger.info("hasInstallPermission=" + hasInstallPermission);
                if (!hasInstallPermission) {
					// Opens the system screen for allowing installs from this source; request code
					// 0x101 is matched in onActivityResult, which calls this method again once the
					// permission holds.
					Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:com.actiontv.tv"));
                    intent.putExtra("install_apk_path", apkPath);
                    startActivityForResult(intent, 0x101);
                } else {
					//有权限 直接安装应用
					installApk(apkPath);
                }
            } else {
                //否则 直接走安装流程
				installApk(apkPath);
            }
        }
	}

	private void installApk(String path) {
        if (TextUtils.isEmpty(path)) {
        	return;
		}
        File apkFile = new File(path);
        Intent install = new Intent(Intent.ACTION_VIEW);
        Uri apkUri;
        // Below Android N a plain file Uri can be passed to the installer; from N on the platform
        // rejects file Uris shared with other apps, so a FileProvider content Uri with a read
        // grant is used instead.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            apkUri = Uri.fromFile(apkFile);
			install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		} else {
            install.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            install.addFlags(Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION);
            // The authority string must match a provider declared in the app manifest, or
            // getUriForFile throws.
            apkUri = FileProvider.getUriForFile(this, "com.actiontv.tv.fileProvider", apkFile);
            logger.info("uriPath =" + apkUri.getPath());
        }
        install.setDataAndType(apkUri, "application/vnd.android.package-archive");
        startActivity(install);
    }
    private void registerHomeWatcher(Context context) {
        homeWatcher = new HomeWatcherReceiver();
        // ACTION_CLOSE_SYSTEM_DIALOGS is broadcast when system dialogs close, for example on a
        // Home key press; the receiver is unregistered in onDestroy.
        IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        context.registerReceiver(homeWatcher, filter);
    }

    private void initSpeechRecognizer() {
        // The null check makes setup run once per activity instance, so the listener, Handler and
        // input-method scan are not repeated.
        if (speechRecognizer == null) {
            // Only starts the permission prompt; the recognizer is created right away without
            // waiting for the answer.
            requestRecordAudioPermission();
        	speechRecognizer = SpeechRecognizer.createSpeechRecognizer(this);
			speechRecognizer.setRecognitionListener(recognitionListener);
			handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					int what = msg.what;
					// Code 3000 delivers the recognized text once no newer partial result has
					// rescheduled it. Placeholder texts (empty, "listening" or "no result") just
					// close the dialog.
					if(3000 == what) {
						if (voiceDialog != null && voiceDialog.isShowing()) {
							String message = voiceDialog.getMessage();
							if (TextUtils.isEmpty(message) || message.equals(getString(R.string.speech_listening)) || message.equals(getString(R.string.no_result))) {
								voiceDialog.dismiss();
								return;
							}
							String className = activity.getClass().getName();
							// Routing compares exact class names, so a subclass of either activity
							// falls through to the generic branch and starts a new
							// NewSearchActivity.
							if (className.equals(FullScreenPlayerActivity.class.getName())) {
								((FullScreenPlayerActivity) activity).showSearchMenu(message);
							} else if (className.equals(NewSearchActivity.class.getName())) {
								((NewSearchActivity) activity).applyVoiceSearch(message);
							} else {
								Intent intent = new Intent();
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent.setClass(activity, NewSearchActivity.class);
								intent.putExtra("voice_search_content", message);
								startActivity(intent);
							}
							voiceDialog.dismiss();
						}
					} else if(4000 == what) {
						if (voiceDialog != null) {
							if(TextUtils.isEmpty(voiceDialog.getMessage()) || voiceDialog.getMessage().equals(getString(R.string.speech_listening))) {
								voiceDialog.setMessageText(getResources().getString(R.string.no_result));
							}
						}
						handler.sendEmptyMessageDelayed(3000, 1000);
					}
				}
			};

            // Records whether the Google search app is among the enabled input methods;
            // dispatchKeyEvent uses this flag to choose the Chinese language tag format.
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            final List<InputMethodInfo> inputMethods = imm.getEnabledInputMethodList();
            for (InputMethodInfo info: inputMethods) {
                String pkg = info.getPackageName();
                 if (pkg.equals("com.google.android.googlequicksearchbox")) {
                    googleSearchInstalled = true;
                    break;
                }
            }
        }
    }

    public void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            // Clearing the reference makes the next showLoadingDialog build a new dialog.
            loadingDialog = null;
        }
    }

    public void showLoadingDialog() {
        // Delegates with an empty message.
        showLoadingDialog("");
    }

    public void showLoadingDialog(String msg) {
        // The dialog is created lazily and reused; it cannot be closed by an outside touch but can
        // be closed with Back.
        if (loadingDialog == null) {
            loadingDialog = new MarqueeDialog(this);
            loadingDialog.setCanceledOnTouchOutside(false);
            loadingDialog.setCancelable(true);
        }
        if (!loadingDialog.isShowing()) {
            loadingDialog.showMessage(msg);
        }
    }
    
    @Override
	public boolean dispatchKeyEvent(KeyEvent event) {
    	// A search key press starts listening only when no voice dialog is showing; while one is
    	// showing, the event goes to the superclass.
    	if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH && event.getAction() == KeyEvent.ACTION_DOWN ) {
			if (voiceDialog == null || !voiceDialog.isShowing()) {
				SharedPrefs sharedPrefs = new SharedPrefs(activity);
				String language = sharedPrefs.getSpeechRecognitionLanguage();
    			// Normalizes the stored language: "zh" becomes "zh-CN", which becomes "zh_CN" when
    			// the Google search app is present; without it, a stored "zh_CN" becomes "zh-CN".
    			// Other values pass unchanged.
    			if (language.equals("zh")) {
    				language = "zh-CN";
    			}
    			if (googleSearchInstalled) {
                    if (language.equals("zh-CN")) {
                        language = "zh_CN";
                    }
                } else {
				    if (language.equals("zh_CN")) {
					    language = "zh-CN";
                    }
                }
				logger.error("dispatchKeyEvent language=" + language);
				Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
				intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
				intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, language);
				// Partial results are requested because onPartialResults shows live text and
				// restarts the 3000/4000 timers.
				intent.putExtra(RecognizerIntent.EXTRA_PARTIAL_RESULTS, true);
				intent.putExtra(RecognizerIntent.EXTRA_MAX_RESULTS, 1);
				speechRecognizer.startListening(intent);
                // Consuming both the key-down and key-up events keeps the search key from reaching
                // the default handling.
                return true;
			}
	    } else if (event.getKeyCode() == KeyEvent.KEYCODE_SEARCH && event.getAction() == KeyEvent.ACTION_UP ) {
			return true;
		}
        return super.dispatchKeyEvent(event);
	}

    private Handler handler;
	private LoadingDialog voiceDialog;
	/**
	 * True between onResume and onPause; download events use it so they only show dialogs while
	 * the activity is in the foreground.
	 */
	private boolean resumed;
    private RecognitionListener recognitionListener = new RecognitionListener() {//实例化RecognitionListener

        @Override
        public void onReadyForSpeech(Bundle params) {
            logger.info("onReadyForSpeech...");
            if (voiceDialog == null) {
                voiceDialog = new LoadingDialog(activity);
				// Dismissing the voice dialog, whether by the user or by the code, cancels any
				// recognition still running. Only a dialog created here gets this listener.
				voiceDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						if (speechRecognizer != null) {
							speechRecognizer.cancel();
						}
					}
				});
            }
            voiceDialog.show();
            voiceDialog.setMessageText(getString(R.string.speech_listening));
        }

        @Override
        public void onBeginningOfSpeech() {
            logger.info("Listening...");
            // Creates the dialog if onReadyForSpeech did not, but without the cancel-on-dismiss
            // listener.
            if (voiceDialog == null) {
                voiceDialog = new LoadingDialog(activity);
            }
            if (!voiceDialog.isShowing()) {
                voiceDialog.show();
            }
            voiceDialog.setMessageText(getString(R.string.speech_listening));
        }

        @Override
        public void onBufferReceived(byte[] buffer) {
        }

        /**
         * 语音识别结束的时候被调用
         */
        @Override
        public void onEndOfSpeech() {
            if (speechRecognizer != null) {
                // Drops pending 3000/4000 messages so the final outcome comes from onResults or
                // onError instead of a timer.
                handler.removeCallbacksAndMessages(null);
                speechRecognizer.stopListening();
            }
        }

        @Override
        public void onError(int error) {
            logger.info("onerror"+error);
            switch (error) {
                case SpeechRecognizer.ERROR_NETWORK_TIMEOUT:
                    logger.info("onerror网络链接超时");
                    break;
                case SpeechRecognizer.ERROR_NETWORK:
                    logger.info("onerror网络错误或者没有权限");
                    break;
                case SpeechRecognizer.ERROR_AUDIO:
                    logger.info("onerror音频发生错误");
                    break;
                case SpeechRecognizer.ERROR_SERVER:
                    logger.info("onerror服务器出错");
                    break;
                case SpeechRecognizer.ERROR_CLIENT:
                    logger.info("onerror连接出错");
                    break;
                case SpeechRecognizer.ERROR_SPEECH_TIMEOUT:
                    logger.info("onerror什么也没有听到");
                    break;
                case SpeechRecognizer.ERROR_NO_MATCH:
                    logger.info("onerror没有匹配到合适的结果");
                    break;
                case SpeechRecognizer.ERROR_RECOGNIZER_BUSY:
                    logger.info("onerror已经启动,请稍后");
                    break;
                case SpeechRecognizer.ERROR_INSUFFICIENT_PERMISSIONS:
                    logger.info("onerror请赋予APP权限,另请（Android6.0以上）确认动态申请权限");
                    break;
            }
            // Every error clears pending timers first. A busy error returns early, leaving the
            // current session and dialog untouched.
            handler.removeCallbacksAndMessages(null);
			if (error == SpeechRecognizer.ERROR_RECOGNIZER_BUSY) {
				return;
			}
            if (speechRecognizer != null) {
                speechRecognizer.cancel();
            }
			if (voiceDialog != null) {
				String msg = voiceDialog.getMessage();
				// If a partial result already filled the dialog, that text is used as the answer
				// despite the error; otherwise code 4000 shows "no result".
				if (!TextUtils.isEmpty(msg) && !msg.equals(getString(R.string.speech_listening))) {
					String className = activity.getClass().getName();
					if (className.equals(FullScreenPlayerActivity.class.getName())) {
						((FullScreenPlayerActivity) activity).showSearchMenu(msg);
					} else if (className.equals(NewSearchActivity.class.getName())) {
						((NewSearchActivity) activity).applyVoiceSearch(msg);
					} else {
						Intent intent = new Intent();
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.setClass(activity, NewSearchActivity.class);
						intent.putExtra("voice_search_content", msg);
						startActivity(intent);
					}
					voiceDialog.dismiss();
				} else {
					handler.sendEmptyMessage(4000);
				}
			}
        }

        @Override
        public void onEvent(int eventType, Bundle params) {
            logger.info("onEvent"+eventType);
        }

        /**
         * 部分识别结果的时候被调用
         */
        @Override
        public void onPartialResults(Bundle partialResults) {
            if (partialResults == null) {
                return;
            }
            // Only the first, best hypothesis is used; a missing or empty list becomes an empty
            // string.
            List<String> partial = partialResults.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
            String text = partial == null || partial.isEmpty() ? "" : partial.get(0);
			String className = activity.getClass().getName();
			logger.info("onPartialResults className="+className+", text="+text);
			if (voiceDialog != null) {
				// Each non-empty partial result restarts a three-second 3000 timer, so the text is
				// delivered after three seconds without new speech. Empty partials restart the
				// 4000 timer in the same way.
				if (!TextUtils.isEmpty(text)) {
					voiceDialog.setMessageText(text);
					handler.removeMessages(3000);
					handler.sendEmptyMessageDelayed(3000, 3000);
				} else {
					handler.removeMessages(4000);
					handler.sendEmptyMessageDelayed(4000, 3000);
				}
			}
        }

        /**
         * 用户说话的音量发生变化的时候被调用
         */
        @Override
        public void onRmsChanged(float rmsdB) {
			if (voiceDialog != null) {
				if (rmsdB > 0) {
					// Scales the level to a 0–100 progress value: 6.5 gives 6.5*2/26*100 = 50, and
					// anything from 13 up is clamped to 100. Zero or negative levels show 0.
					rmsdB = (rmsdB * 2.0f / 26.0f) * 100;
					if (rmsdB > 100) {
						rmsdB = 100;
					}
					voiceDialog.setProgress((int)rmsdB);
				} else {
					voiceDialog.setProgress(0);
				}

			}
        }

        @Override
        public void onResults(Bundle results) {
            if (results == null) {
            	// A null bundle is handled like silence, through the "no result" path.
            	handler.sendEmptyMessage(4000);
            	return;
			}
            List<String> nbest = results.getStringArrayList(SpeechRecognizer.RESULTS_RECOGNITION);
            String text = nbest == null || nbest.isEmpty() ? "" : nbest.get(0);
			String className = activity.getClass().getName();
			logger.info("className="+className+", text="+text);
			handler.removeCallbacksAndMessages(null);
			if (voiceDialog != null) {
				// An empty final result falls back to the text shown in the dialog, which is the
				// last partial result.
				if (TextUtils.isEmpty(text)) {
					text = voiceDialog.getMessage();
				}
				voiceDialog.dismiss();
			}

			// Unlike onError, this routes the text even when the voice dialog is null.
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
    };

    /**
     * Shared dismiss listener that acts on the dialog type code: 101 installs a confirmed
     * download, 102 closes the activity.
     */
    class DialogDismissListener implements DialogInterface.OnDismissListener {

        @Override
        public void onDismiss(DialogInterface dialog) {
            if (dialog == null) {
                return;
            }
            BaseDialog baseDialog = (BaseDialog) dialog;
            //101 下载对话框, 102 状态对话框
            if (baseDialog.getDialogType() == 101) {
                // The cast assumes every type-101 dialog passed here is a DownloadConfirmDialog.
                DownloadConfirmDialog downloadDialog = (DownloadConfirmDialog) dialog;
                if (downloadDialog.isConfirmed()) {
					DownloadInfo info = downloadDialog.getDownloadInfo();
                    apkPath = info.getFilePath();
                    checkVersionAndInstall();
                }
            } else if (baseDialog.getDialogType() == 102) {
                // Status dialogs, created with type 102 in the StateEvent handler, end the
                // activity when closed.
                finish();
            }
        }
    }

	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        logger.info("requestCode =" + requestCode);
        // Back from the unknown-sources settings: install only if the user granted it there, or
        // checkVersionAndInstall would open the settings again and again.
        if (requestCode == 0x101 && getPackageManager().canRequestPackageInstalls()) {
            checkVersionAndInstall();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
		// Registering with EventBus this early lets DownloadInfo and StateEvent events reach the
		// activity from creation until onDestroy unregisters it.
		EventBus.getDefault().register(this);
        registerHomeWatcher(this);
        // Must precede initSpeechRecognizer, which calls activity.getSystemService.
        activity = this;
        super.onCreate(savedInstanceState);
        initSpeechRecognizer();

    }

	@Override
	protected void onDestroy() {
		if (downloadDialog != null) {
			downloadDialog.dismiss();
		}
		if (voiceDialog != null) {
			voiceDialog.dismiss();
		}
		if (speechRecognizer != null) {
			speechRecognizer.destroy();
		}
		// Undoes the registration made in onCreate through registerHomeWatcher.
		unregisterReceiver(homeWatcher);
		EventBus.getDefault().unregister(this);
		dismissLoadingDialog();
		super.onDestroy();
	}
    
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(DownloadInfo downloadInfo) {
		logger.info("onEvent...downloadInfo DownloadStatus=" + downloadInfo.getDownloadStatus() + ", progress=" + downloadInfo.getProgress());
        logger.info("onEvent...downloadInfo pkgname=" + downloadInfo.getPkgName());
        // Status codes handled here: 0 closes the dialog, 1 is completion, 2 is progress, 3 shows
        // the dialog without progress.
        if (downloadInfo.getDownloadStatus() == 0) {
        	if (downloadDialog != null) {
				downloadDialog.dismiss();
			}
		} else if (downloadInfo.getDownloadStatus() == 1) {
			//下载完成
			if (downloadDialog != null) {
				downloadDialog.dismiss();
			}
            if (TextUtils.isEmpty(downloadInfo.getFilePath())) {
                logger.info("onEvent...downloadInfo downloadInfo.getFilePath() isEmpty!");
            	return;
			}
			File newApkFile = new File(downloadInfo.getFilePath());
            // A missing or zero-length file stops the flow before hashing or installing.
            if (!newApkFile.exists() || newApkFile.length() == 0) {
                logger.info("onEvent...downloadInfo file.length() == 0!");
            	return;
			}
			// Both digests come from the same file, once by path and once by File. If both are
			// non-empty and differ, the download directory is deleted and an empty AppInfo is
			// posted instead of installing.
			String md5 = FileUtil.computeMd5(downloadInfo.getFilePath());
            if (!TextUtils.isEmpty(md5)) {
                String newMd5 = FileUtil.computeMd5(newApkFile);
				logger.info("md5="+md5 + ", newMd5="+newMd5);
                if (!TextUtils.isEmpty(newMd5) && !newMd5.equals(md5)) {
                    FileUtil.deleteRecursively(DownloadManager.getInstance().getDownloadDir(downloadInfo.getPkgName()));
					EventBus.getDefault().post(new AppInfo());
                	return;
                }
            }
			apkPath = downloadInfo.getFilePath();
			if (downloadDialog == null) {
				downloadDialog = new DownloadDialog(this, 101);
			}
			// Reuses one DownloadDialog; it is shown only while resumed, but onDownloadComplete is
			// called on it either way.
			if(!downloadDialog.isShowing() && resumed) {
				downloadDialog.showDownloadInfo(downloadInfo);
			}
			downloadDialog.onDownloadComplete();
        } else if (downloadInfo.getDownloadStatus() == 2) {
            if (downloadDialog == null) {
            	downloadDialog = new DownloadDialog(this, 101);
            }
            if(!downloadDialog.isShowing() && resumed) {
                downloadDialog.showDownloadInfo(downloadInfo);
            }
            if (downloadDialog != null && resumed) {
				// Progress is multiplied by 100 and truncated: a progress of 0.457 becomes 45 and
				// is shown as "45%".
				int progress = (int) (downloadInfo.getProgress() * 100);
				downloadDialog.setProgress(progress + "%");
			}
        } else if (downloadInfo.getDownloadStatus() == 3) {
            if (downloadDialog == null) {
            	downloadDialog = new DownloadDialog(this, 101);
            }
            if (!downloadDialog.isShowing() && resumed) {
                downloadDialog.showDownloadInfo(downloadInfo);
            }
        }
    }

	@Override
	protected void onPause() {
		super.onPause();
		resumed = false;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Once the microphone prompt is answered, granted or not, the app's required permission
		// set is requested if storage write access is still missing.
		if (requestCode == RECORD_AUDIO_REQUEST_CODE && grantResults.length > 0) {//语音输入
			if (ContextCompat.checkSelfPermission(this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(this, AppConstants.requiredPermissions, 1);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		resumed = true;
	}

	@Override
	protected void onStop() {
		if (speechRecognizer != null) {
			// Stops any listening session when the activity leaves the screen; the dialogs are
			// only dismissed, not released, so later events reuse them.
			speechRecognizer.cancel();
		}
		if (downloadDialog != null) {
			downloadDialog.dismiss();
		}
		super.onStop();
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(StateEvent stateEvent) {
        // Builds a new dialog for each event; it cannot be cancelled, and closing it finishes the
        // activity through DialogDismissListener's type-102 branch.
        StatusDialog statusDialog = new StatusDialog(this, 102, stateEvent);
        statusDialog.setOnDismissListener(new BaseActivity.DialogDismissListener());
        statusDialog.setCancelable(false);
        statusDialog.setCanceledOnTouchOutside(false);
        statusDialog.showStatus();
    }
}
