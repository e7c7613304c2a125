/*
 * Binds UploadService when constructed and, once connected, hands it this holder's uploader list.
 * Connection callbacks and the upload methods lock on the holder, so uploadService is read and
 * written under the same lock. countUpload quietly does nothing until the service is connected;
 * forceUpload throws instead.
 */
package com.norbeto.ttk.model.upload;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.norbeto.ttk.R;
import com.norbeto.ttk.model.TTKException;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class UploadServiceHolder {
	private UploadService uploadService;
	/**
	 * 注意，不要用 final 修饰它
	 */
	private List<Uploader> uploaders = new ArrayList<Uploader>();
	
	/**
	 * Locks on the holder, so it cannot run at the same time as countUpload or forceUpload.
	 */
	private ServiceConnection conn = new ServiceConnection() {
		
		@Override
		public void onServiceDisconnected(ComponentName name) {
			synchronized (UploadServiceHolder.this) {
				uploadService = null;
			}
		}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			synchronized (UploadServiceHolder.this) {
				uploadService = ((UploadService.ServiceBinder)service).getService();				
				// Passes the holder's own list object, which the service then keeps as its
				// uploader list.
				uploadService.setUploaders(uploaders);
			}
		}
	};	

	public UploadServiceHolder(Context context, Uploader... uploaders){
		this.uploaders.addAll(Arrays.asList(uploaders));
		Intent intent = new Intent(context, UploadService.class);	
		context.bindService(intent, conn, Context.BIND_AUTO_CREATE);
	}

	
	
	/**
	 * Not synchronized. Returns null before the service connects or after it disconnects.
	 */
	public UploadService getUploadService() {
		return uploadService;
	}
	
	public synchronized void countUpload(){
		if(uploadService != null){
			uploadService.countUpload();
		}
	}
	
	public synchronized void forceUpload() throws TTKException{
		if(uploadService == null){
			// The caller gets an error right away instead of the request being silently dropped,
			// which is what countUpload does.
			throw new TTKException(R.string.force_upload_failed);
		}
		uploadService.foreUpload();
	}

	
}
