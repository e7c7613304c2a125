/*
 * Coordinates sign records between the local database, the upload service and the servers. add
 * validates a sign, stores it locally, bumps the upload counter and notifies listeners. upload
 * runs in two phases. First, the local pending signs (the same query getLocalBills uses) are sent
 * in batches of 20 and marked uploaded. Then the signs returned by the photo query have their
 * images sent one at a time. Every mutating call ends with fireBillChanged.
 */
package com.norbeto.ttk.model.sign;

import android.util.Log;

import com.norbeto.ttk.Constants;
import com.norbeto.ttk.data.db.DbHelper;
import com.norbeto.ttk.model.BaseBillMgr;
import com.norbeto.ttk.model.Bill;
import com.norbeto.ttk.model.Bill.BillType;
import com.norbeto.ttk.model.TTKException;
import com.norbeto.ttk.model.badwords.BadWordMgr;
import com.norbeto.ttk.model.upload.UploadServiceHolder;
import com.norbeto.ttk.model.user.User;
import com.norbeto.ttk.model.user.UserMgr;
import com.norbeto.ttk.network.Server;

import java.io.File;
import java.util.Arrays;
import java.util.List;

public class SignMgr extends BaseBillMgr implements Constants{
	private static final String TAG = "SignMgr";
	
	private final BadWordMgr badWordMgr;
	private Server server;
	private final UserMgr userMgr;
	private final DbHelper dbHelper;	
	private UploadServiceHolder uploadServiceHolder;
	private Server picServer;
	
	public SignMgr(Server server, UserMgr userMgr, BadWordMgr badWordMgr,
			 DbHelper dbHelper) {
		this.server = server;
		this.userMgr = userMgr;
		this.badWordMgr = badWordMgr;
		this.dbHelper = dbHelper;
	}
	
	/**
	 * Builds a new Server on every call, so each photo upload gets its own instance.
	 */
	public Server getPicServer() throws TTKException { return picServer = new Server(TAG); }
	
	@Override
	public void setUploadServiceHolder(UploadServiceHolder uploadServiceHolder){
		this.uploadServiceHolder = uploadServiceHolder;
	}
	
	/**
	 * If any of these checks throws TTKException, add is aborted before the sign is stored or
	 * counted.
	 */
	public void checkValid(Sign sign) throws TTKException{		
		dbHelper.getSignDao().checkReSubmit(sign);
		badWordMgr.checkBadWord(sign.getSignature());
		
		dbHelper.getBillHeaderDao().checkValid(sign.getBillCode());
		dbHelper.getBillExtDao().checkValid(sign.getBillCode());
	}
	 /**
     * 只保存签收信息，图片与签收信息分开上传。
     * @throws TTKException 
     */
	public void add(Sign sign) throws TTKException{
		checkValid(sign);
		
		dbHelper.getSignDao().add(Arrays.asList(sign));
		// The holder is injected through setUploadServiceHolder, and until then the counter is
		// simply not touched.
		if (uploadServiceHolder != null){
			uploadServiceHolder.countUpload();
		}
		fireBillChanged();		
	}
	
	/**
	 * Order is upload, clear photo, persist with updateUpload, then delete the file. If the upload
	 * throws, the file and its database reference both remain for a later pass. The local variable
	 * keeps the File after the field is nulled.
	 */
	private void uploadPhoto(Sign sign) throws TTKException{
		File photo = sign.getPhoto();
		if (photo != null){			
			getPicServer().uploadPhoto(userMgr.getUser(), sign.getBillCode(), sign.getPhoto(), "签收图片");	
			sign.setPhoto(null);
			dbHelper.getSignDao().updateUpload(sign);
			photo.delete();
		}
	}
	private void uploadPhotos(List<Sign> signs) throws TTKException{
		for (Sign expCode: signs){
			uploadPhoto(expCode);
		}
	}
	/**
	 * Signs are marked uploaded only after server.upload returns. A throw leaves this batch
	 * unmarked, while earlier batches stay recorded as done.
	 */
	private void uploadBaseInfo(List<Sign> signs) throws TTKException{
		server.upload(userMgr.getUser(), signs);
		for (Sign sign: signs){
			sign.setUploaded(true);
		}
		dbHelper.getSignDao().updateUploaded(signs);
	}

	@Override
	public void upload() throws TTKException {
		User user = userMgr.getUser();
		
		// With no logged-in user the method returns silently, without firing a change event.
		if (user == null) return;
		
		//基本信息先同步结束，下一步才是上传图片等
		List<Sign> localSigns = dbHelper.getSignDao().getSigns(user, false, false, -1L);
			
		if (!localSigns.isEmpty()){
			int size=localSigns.size();
			// Example: 45 signs give div=2, so batches [0,20) and [20,40) are sent, then the tail
			// [40,45). With 40 signs the tail is empty and skipped, and fewer than 20 go in a
			// single call.
			int div = size/20;
			int fromIndex = 0;
			if(div !=0){
				for (int i=1;i<=div;i++){
					List<Sign> baseInfoList = localSigns.subList(fromIndex, i*20);
					fromIndex += 20;
					uploadBaseInfo(baseInfoList);	
				}
				div*=20;
				List<Sign> baseInfoList = localSigns.subList(div, size);
				if(baseInfoList.size() !=0)
					uploadBaseInfo(baseInfoList);	
			}else{
				uploadBaseInfo(localSigns);	
			}
			
			Log.i(TAG, "Local Signs has been uploaded successfully, count:" + localSigns.size());
		}
		
		// Reached only if every base-info batch succeeded, because any failure above throws out
		// before photos are sent.
		List<Sign> remainPhotoSigns = dbHelper.getSignDao().getSigns(user, true, true, -1L);
		if (!remainPhotoSigns.isEmpty()){
			uploadPhotos(remainPhotoSigns);
			Log.i(TAG, "Local Signs photo has been uploaded successfully, count:" + remainPhotoSigns.size());
		}
		
		fireBillChanged();
	}

	/**
	 * The photo file is removed only when the database row was deleted, but listeners are notified
	 * either way.
	 */
	public synchronized boolean delete(Sign sign){
		boolean result = dbHelper.getSignDao().delete(sign);
		if (result && sign.getPhoto() != null){			
			sign.getPhoto().delete();
		}
		fireBillChanged();
		return result;
	}


	@Override
	public int getLocalCount() {
		return dbHelper.getSignDao().getLocalCount(userMgr.getUser());
	}

	@Override
	public BillType getBillType() {
		return BillType.Sign;
	}

	@Override
	public List<? extends Bill> getLocalBills() throws TTKException{
		return dbHelper.getSignDao().getSigns(userMgr.getUser(), false, false, -1L);
	}

	@Override
	public List<? extends Bill> getUploadedBills(long day) throws TTKException {
		return dbHelper.getSignDao().getSigns(userMgr.getUser(), true, false, day);
	}

	@Override
	public boolean delete(Bill bill) {
		// Casts unconditionally, so a bill that is not a Sign throws ClassCastException.
		return delete((Sign)bill);
	}

	@Override
	public int getUploadedCount(long date) {
		// Unlike the other queries here, this count is not scoped to the current user.
		return dbHelper.getSignDao().getUploadedCount(date);
	}

	@Override
	public boolean isUploaded(long id) throws TTKException {
		Sign sign = dbHelper.getSignDao().getSign(userMgr.getUser(), id);
		// An id with no matching sign for the current user counts as not uploaded.
		return sign==null ? false:sign.isUploaded();
	}

}
