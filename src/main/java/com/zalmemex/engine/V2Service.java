/*
 * Hosts CoreV2 in an Android foreground service. onCreate starts a named worker thread that sets
 * play port 8902, service port 8802 and running mode 1, calls init with the application context,
 * and calls run only if init returned 0. onStartCommand promotes the service to the foreground,
 * and onDestroy calls quit on the same singleton.
 */
package com.zalmemex.engine;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.IBinder;
import android.util.Log;

public class V2Service extends Service {
	
	static final String TAG = "V2Service";
	
	Context mContext;
	/**
	 * Public and static, so any class can read it; set true once init has returned, whatever its
	 * result, and never reset here.
	 */
	public static boolean bInited = false;
	
	@Override
	public IBinder onBind(Intent intent) {
		Log.d(TAG, "onBind() executed");
		// Null means binding yields no interface; the service works only through being started.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		mContext = getApplicationContext();		
		Log.d(TAG, "onCreate..................V2Service");
		// TVServer's field initializer calls CoreV2.getInstance right here, on the thread running
		// onCreate; only init and run happen on the new thread.
		TVServer server = new TVServer();
		Thread thread = new Thread(server);
		thread.setName("V2Service");
		thread.start();
	}
	
	@Override
	public void onDestroy() {
		Log.e(TAG, "onDestroy() executed");
		CoreV2 v2 = CoreV2.getInstance();
		v2.quit();
		super.onDestroy();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d(TAG, "onStartCommand() executed");
		// API 26 and later need a channel: id 2002 gives channel id "2002" and name "cattv_0" +
		// (2002 - 2000) = "cattv_02".
		if (Build.VERSION.SDK_INT >= 26){
			final int id = 2002;
			String channelId = String.valueOf(id);
			String channelName = "cattv_0"+ (id -2000);
			NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_NONE);
			channel.setLightColor(Color.BLUE);
			channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
			NotificationManager service = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
			service.createNotificationChannel(channel);
			Notification notification = new Notification.Builder(getApplicationContext(),channelId).setOngoing(true).setCategory(Notification.CATEGORY_SERVICE).build();
			startForeground(id,notification);
		}else{
			startForeground(2002, new Notification());
		}
		// If the process is killed, the system does not recreate the service unless new start
		// requests are pending.
		return START_NOT_STICKY;
	}

	private class TVServer implements Runnable {

		CoreV2 tvcore = CoreV2.getInstance();
		
		@Override
		public void run() {
			tvcore.setPlayPort(8902);
			tvcore.setServPort(8802);
			// master running mode
			tvcore.setRunningMode(1);
			int initRet = tvcore.init(mContext);
			Log.i(TAG, "CoreV2 init result:" + initRet);	
			bInited = true;
			int runRet = 0;
			// The log shows run's result when init succeeded, otherwise init's code, e.g. init
			// returning -1 skips run and logs -1.
			if (initRet == 0)  runRet = tvcore.run();
			Log.i(TAG, "CoreV2 exited thread: " + (initRet == 0? runRet : initRet));
	
		}
		
	}

}
