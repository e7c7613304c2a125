/*
 * Runs uploads on one background HandlerThread. Public calls and the timer only post messages, so
 * ServiceHandler is the only code that reads or replaces the uploader list. An upload can start in
 * three ways: a timer tick every ten minutes, which is skipped while offline; a count check that
 * needs at least five pending records; or a forced request. setUploaders has to be handled before
 * any of these can upload, because the list starts empty and an empty list always counts 0
 * records.
 */
package com.norbeto.ttk.model.upload;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.support.v4.content.LocalBroadcastManager;
import android.text.format.DateUtils;
import android.util.Log;
import android.widget.Toast;

import com.norbeto.ttk.TTKApp;
import com.norbeto.ttk.model.TTKException;
import com.norbeto.ttk.model.utils.Utility;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class UploadService extends Service{
	
	private static final String TAG = "UploadService";
	
	private static final int WHAT_ADD_UPLOADERS = 0;
	
	private static final int WHAT_TIME_UPLOAD = 1;
	
	private static final int WHAT_COUNT_UPLOAD = 2;
	
	private static final int WHAT_FORCE_UPLOAD = 3;
	
	/**
	 * 10 minutes, which is 600,000 ms. The first timer tick also comes 10 minutes after
	 * scheduling, because reSchedule uses this value for both the delay and the period.
	 */
	private static final long TIME_UPLOAD_PERID = DateUtils.MINUTE_IN_MILLIS * 10;
	
	/**
	 * The count is summed over all uploaders. For example, 3 pending records in one uploader and 2
	 * in another give 5, which triggers an upload; a total of 4 does nothing.
	 */
	private static final int COUNT_UPLOAD_COUNT = 5;
	
	/**
	 * Extra key under which the failing TTKException is put on the ForceUploadFailedAction local
	 * broadcast.
	 */
	public static final String ForceUploadFailedException = "ForceUploadFailedException";
	public static final String ForceUploadFailedAction = "ForceUploadFailedAction";
	
	
	private Timer timer;
	
	private ServiceHandler handler;
	
	/**
	 * Replaced, not filled in place, when a WHAT_ADD_UPLOADERS message arrives, so it becomes the
	 * very list object the caller passed.
	 */
	private List<Uploader> uploaders = new ArrayList<Uploader>();
	
	private final class ServiceHandler extends Handler{

		public ServiceHandler(Looper looper) {
			super(looper);

		}

		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == WHAT_ADD_UPLOADERS){
				uploaders = (List<Uploader>) msg.obj;	
			}else if(msg.what == WHAT_TIME_UPLOAD || msg.what == WHAT_FORCE_UPLOAD){
				// Only timer ticks are dropped while offline. Forced requests always go on to
				// upload, and count requests never check whether the device is online.
				if(msg.what == WHAT_TIME_UPLOAD && !Utility.isOnline()){
					return;
				}
				Log.i(TAG, "time/force upload has been triggered");
				// A forced request with no pending records still reaches upload, so the user gets
				// the no-data toast and speech.
				upload(msg.what == WHAT_FORCE_UPLOAD, getLocalCount());
			}else if(msg.what == WHAT_COUNT_UPLOAD){
				int localCount = getLocalCount();
				Log.i(TAG, "Total local records needed to upload:" + localCount);
				if(localCount >= COUNT_UPLOAD_COUNT){
					Log.i(TAG, "count upload has been triggered");
					upload(false, localCount);
				}				
			}
		
		}
	}
	
	class ServiceBinder extends Binder{

		public UploadService getService(){
			return UploadService.this;
		}
	}
	
	/**
	 * Adds up getLocalCount over every uploader on each call, so it reflects the current local
	 * data. An empty list gives 0.
	 */
	private int getLocalCount(){
		int count = 0;
		for (Uploader uploader : uploaders) {
			count += uploader.getLocalCount();
		}		
		return count;
	}
	
	/**
	 * With no records, only a forced request gives feedback; timer and count triggers stay silent.
	 * Otherwise the timer is restarted first, so the next timed tick comes a full 10 minutes after
	 * this upload. Uploaders run in list order, and the first TTKException stops the remaining
	 * ones. A failure is always spoken, but the broadcast only goes out for a forced request.
	 */
	private void upload(boolean forceUpload, int count){
		if(count == 0){
			if(forceUpload){
				Toast.makeText(UploadService.this, "没有需要上传的数据", Toast.LENGTH_LONG).show();
				TTKApp.getModel().getSpeechMgr().speak("没有需要上传的数据");
			}
		}else{
			reSchedule();
			try {
				for (Uploader uploader : uploaders) {
					uploader.upload();				
				}					
				if(forceUpload){
					TTKApp.getModel().getSpeechMgr().speak("数据上传成功");
				}					
			} catch (TTKException e) {
				Log.i(TAG, "Failed to upload", e);
				TTKApp.getModel().getSpeechMgr().speak("数据上传失败");
				if(forceUpload){
					Intent intent = new Intent(ForceUploadFailedAction);
					// TTKException is an Exception and so is Serializable, which lets it travel as
					// a Serializable extra.
					intent.putExtra(ForceUploadFailedException, e);
					LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
				}
			}				
		}
	}
	
	@Override
	public void onCreate() {
		Log.i(TAG, "onCreate");
		HandlerThread thread = new HandlerThread("UploadService", Process.THREAD_PRIORITY_BACKGROUND);
		thread.start();
		// The handler is tied to the background looper, so handleMessage, and with it every
		// upload, runs off the main thread.
		handler = new ServiceHandler(thread.getLooper());
		// Starts the first ten-minute timer window as soon as the service is created.
		reSchedule();
	}
	
	private void reSchedule(){
		// Cancels the old Timer so that only one periodic task is ever posting ticks.
		if(timer != null){
			timer.cancel();
		}
		timer = new Timer();
		timer.scheduleAtFixedRate(new TimerTask() {
			
			@Override
			public void run() {
				// Posts a message instead of uploading here, which keeps all upload work on the
				// handler thread rather than the Timer's thread.
				handler.sendEmptyMessage(WHAT_TIME_UPLOAD);
			}
		}, TIME_UPLOAD_PERID, TIME_UPLOAD_PERID);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return new ServiceBinder();
	}

	@Override
	public void onDestroy() {
		Log.i(TAG, "onDestroy");
	}
	/**
	 * 注意，要及时调用这个方法，添加所有的 Uploader
	 */
	public void setUploaders(List<Uploader> uploaders) {
		// Posts the list as a message, so the swap happens on the handler thread in order with
		// uploads that are already queued.
		Log.i(TAG, "WHAT_ADD_UPLOADERS");
		Message msg = handler.obtainMessage(WHAT_ADD_UPLOADERS, uploaders);
		handler.sendMessage(msg);
	}

	public void countUpload(){
		Log.i(TAG, "WHAT_COUNT_UPLOAD");
		// The list in msg.obj is ignored for this message; the handler uses whatever its own
		// uploaders field holds.
		Message msg = handler.obtainMessage(WHAT_COUNT_UPLOAD, uploaders);
		handler.sendMessage(msg);
	}
	
	public void foreUpload(){
		Log.i(TAG, "WHAT_FORCE_UPLOAD");
		// Queued behind any pending messages, so a forced upload runs only after earlier requests
		// have finished.
		Message msg = handler.obtainMessage(WHAT_FORCE_UPLOAD, uploaders);
		handler.sendMessage(msg);
	}
}
