/*
 * Runs the automatic-login cycle: binding starts a five-minute repeating alarm, and the receiver
 * registered in onCreate catches each alarm broadcast. The receiver then runs AutoLoginTransaction
 * on a new thread. Destroying the service unregisters the receiver and cancels the alarm.
 */
package com.norbeto.ttk.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Binder;
import android.os.IBinder;

public class LoginService extends Service {

	MyBinder binder = new MyBinder();
	private AutoLoginBroad autoUploadBroad;

	@Override
	public void onCreate() {
		super.onCreate();
		autoUploadBroad = new AutoLoginBroad();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(AlarmClockManager.AUTO_LOGIN_ACTION);
		// Registered at runtime, so alarm broadcasts are handled only while this service exists.
		registerReceiver(autoUploadBroad, intentFilter);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, Service.START_STICKY, startId);
	}

	

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(autoUploadBroad);
		closeUploadAlarm();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// The alarm is started only on bind, so a service that is started but never bound
		// schedules no login.
		AlarmClockManager.getInstance(this).startAutoLoginAlarm(5);
		return binder;
	}

	private void doAutoLogin() {
		new AutoLoginTransaction(this).doLogin();
	}

	public void closeUploadAlarm() {
		AlarmClockManager.getInstance(this).closetAutoLoginAlarm();
	}

	class AutoLoginBroad extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (AlarmClockManager.AUTO_LOGIN_ACTION.equals(action)) {
				// onReceive runs on the main thread, so the login work is moved to a fresh thread.
				new Thread(new Runnable() {
					@Override
					public void run() {
						doAutoLogin();
					}
				}).start();
			}

		}
	}

	public class MyBinder extends Binder {
		public LoginService getService() {
			return LoginService.this;
		}
	}
}
