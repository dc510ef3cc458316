/*
 * Runs a tvbus core in the foreground for as long as the service lives. onCreate hands the
 * singleton TVCore to a named background thread, which sets the core's ports and master mode,
 * initialises it with the application context and, if that succeeds, stays in the core's run call.
 * onStartCommand promotes the service to the foreground with notification 2001, and onDestroy asks
 * the same singleton to quit. The static bInited flag is raised once init has returned, whatever
 * its result.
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

public class TVService extends Service {
	
	static final String TAG = "TVService";
	
	Context mContext;
	public static boolean bInited = false;
	
	@Override
	public IBinder onBind(Intent intent) {
		Log.d(TAG, "onBind() executed");
		// Returning null makes the service start-only; nothing can bind to it.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		mContext = getApplicationContext();		
		Log.d(TAG, "onCreate..................TVService");
		TVServer server = new TVServer();
		Thread thread = new Thread(server);
		thread.setName("TVService");
		thread.start();
	}
	
	@Override
	public void onDestroy() {
		Log.e(TAG, "onDestroy() executed");
		TVCore tv = TVCore.getInstance();
		tv.quit();
		super.onDestroy();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d(TAG, "onStartCommand() executed");
		// From API 26 a foreground notification needs a channel, so one is created first; older
		// versions pass a bare Notification.
		if (Build.VERSION.SDK_INT >= 26){
			final int id = 2001;
			String channelId = String.valueOf(id);
			// With id 2001 the channel name is "cattv_01".
			String channelName = "cattv_0"+ (id -2000);
			NotificationChannel channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_NONE);
			channel.setLightColor(Color.BLUE);
			channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
			NotificationManager service = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
			service.createNotificationChannel(channel);
			Notification notification = new Notification.Builder(getApplicationContext(),channelId).setOngoing(true).setCategory(Notification.CATEGORY_SERVICE).build();
			startForeground(id,notification);
		}else{
			startForeground(2001, new Notification());
		}
		// The system does not recreate the service after killing it unless start intents are still
		// pending.
		return START_NOT_STICKY;
	}

	private class TVServer implements Runnable {

		/**
		 * Assigned when onCreate constructs the runnable on the main thread, before the worker
		 * thread starts.
		 */
		TVCore tvcore = TVCore.getInstance();
		
		@Override
		public void run() {
			// Each service has its own port pair, here 8901 and 8801, apart from the other
			// services' pairs.
			tvcore.setPlayPort(8901);
			tvcore.setServPort(8801);
			// master running mode
			tvcore.setRunningMode(1);
			int initRet = tvcore.init(mContext);
			Log.i(TAG, "TVCore init result:" + initRet);	
			bInited = true;
			int runRet = 0;
			// Only an init result of 0 lets the thread enter run; the log then shows run's result,
			// otherwise init's.
			if (initRet == 0)  runRet = tvcore.run();
			Log.i(TAG, "TVCore exited thread: " + (initRet == 0? runRet : initRet));
	
		}
		
	}

}
