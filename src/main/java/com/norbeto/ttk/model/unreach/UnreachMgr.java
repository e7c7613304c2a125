/*
 * Manages unreach bills for whichever user userMgr currently returns. It keeps the list of reasons
 * in memory, loaded from the database at construction and replaced by syncReasons. New bills are
 * validated and stored locally, and upload later sends the pending ones to the server in batches
 * of 20, marking them uploaded in the database after each batch. Each change to stored bills calls
 * fireBillChanged so that listeners can refresh, and add also nudges the upload service holder
 * once setUploadServiceHolder has supplied one.
 */
package com.norbeto.ttk.model.unreach;

import android.content.Context;
import android.util.Log;

import com.norbeto.ttk.Constants;
import com.norbeto.ttk.data.db.DbHelper;
import com.norbeto.ttk.model.BaseBillMgr;
import com.norbeto.ttk.model.Bill;
import com.norbeto.ttk.model.Bill.BillType;
import com.norbeto.ttk.model.TTKException;
import com.norbeto.ttk.model.upload.UploadServiceHolder;
import com.norbeto.ttk.model.user.User;
import com.norbeto.ttk.model.user.UserMgr;
import com.norbeto.ttk.network.Server;
import com.norbeto.ttk.network.UserRequest;

import java.util.Arrays;
import java.util.List;

public class UnreachMgr extends BaseBillMgr implements Constants {
	private static final String TAG = "UnreachMgr";

	private Server server;

	private UserMgr userMgr;

	private DbHelper dbHelper;

	private List<UnreachReason> reasons;

	private UploadServiceHolder uploadServiceHolder;

	public UnreachMgr(Server server, UserMgr userMgr, DbHelper dbHelper) {
		this.server = server;
		this.userMgr = userMgr;
		this.dbHelper = dbHelper;
		// Loading here lets getReasons return the stored list before any sync has happened.
		reasons = dbHelper.getUnreachReasonDao().getReasons();
	}

	/**
	 * 同步拒收原因单
	 * 
	 * @param context
	 * @throws TTKException
	 */
	public void syncReasons(Context context) throws TTKException {

		Log.i(TAG, "syncUnreachReasons Started");
		UserRequest request = new UserRequest(userMgr.getUser());
		UnreachReasonResponse response = server.executePost(request,
				"GetUnReachReason", UnreachReasonResponse.class);
		response.parseData(context);

		// The cached list is replaced before the database write. If update throws, memory already
		// holds the new reasons while the stored ones stay old.
		reasons = response.getContents();
		dbHelper.getUnreachReasonDao().update(reasons);

		Log.i(TAG, "syncUnreachReasons success");
	}

	/**
	 * 获取所有拒收原因
	 * 
	 * @return
	 */
	public List<UnreachReason> getReasons() {

		return reasons;
	}

	/**
	 * 添加拒收单
	 * 
	 * @param unreach
	 * @throws TTKException
	 */
	public void add(Unreach unreach) throws TTKException {
		// A TTKException from validation stops add before anything is stored, counted or
		// announced.
		checkValid(unreach);
		dbHelper.getUnreachDao().add(Arrays.asList(unreach));
		// The holder stays null until setUploadServiceHolder is called. Until then add only stores
		// the bill locally.
		if (uploadServiceHolder != null)
			uploadServiceHolder.countUpload();

		fireBillChanged();
	}

	public void checkValid(Unreach unreach) throws TTKException {
		dbHelper.getUnreachDao().checkReSubmit(unreach, userMgr.getUser());
		dbHelper.getBillHeaderDao().checkValid(unreach.getBillCode());
		dbHelper.getBillExtDao().checkValid(unreach.getBillCode());
	}

	/**
	 * 上传拒收
	 * 
	 * @throws TTKException
	 */
	private void uploadBaseInfo(List<Unreach> selectes) throws TTKException {
		// Flags are set and saved only after server.upload returns without throwing, so a failed
		// batch stays pending and is picked up again by the next upload.
		server.upload(userMgr.getUser(), selectes);
		for (Unreach unreach : selectes) {
			unreach.setUploaded(true);
		}
		dbHelper.getUnreachDao().updateUploaded(selectes);
	}

	/**
	 * 分批（每批20条）上传本地未上传的拒收单
	 * 
	 * @throws TTKException
	 */
	@Override
	public void upload() throws TTKException {
		User user = userMgr.getUser();
		if (user != null) {
			// The false flag selects the bills not yet uploaded, the same query getLocalBills
			// uses.
			List<Unreach> selectes = dbHelper.getUnreachDao().getUnreachs(user,
					false, -1);
			if (!selectes.isEmpty()) {
				// Example with 45 pending: totalPage is 2, so batches are [0,20) and [20,40), then
				// the remainder [40,45). With 40 the remainder is empty and skipped. With 15
				// totalPage is 0 and one batch of 15 is sent. If a batch throws, earlier batches
				// stay uploaded, the rest stay local, and fireBillChanged is not reached.
				int prePage = 20;
				int totalPage = selectes.size() / prePage;
				if (totalPage != 0) {
					int start = 0;
					for (int i = 1; i <= totalPage; i++) {
						List<Unreach> uploadList = selectes.subList(start,
								i * prePage);
						start += prePage;
						uploadBaseInfo(uploadList);
					}
					List<Unreach> uploadList = selectes.subList(totalPage
							* prePage, selectes.size());
					if (uploadList.size() != 0) {
						uploadBaseInfo(uploadList);
					}
				} else {
					uploadBaseInfo(selectes);
				}
				Log.i(TAG, "Local Excepts has been uploaded successfully, count:"
						+ selectes.size());
			}

			// Fires whenever a user exists, even when nothing was pending.
			fireBillChanged();
		}
	}

	/**
	 * Listeners are notified even when the DAO reports that nothing was deleted.
	 */
	public synchronized boolean delete(Unreach unreach) {
		boolean result = dbHelper.getUnreachDao().delete(unreach);
		fireBillChanged();
		return result;
	}

	@Override
	public BillType getBillType() {
		return BillType.UnReach;
	}

	@Override
	public int getLocalCount() {
		return dbHelper.getUnreachDao().getLocalCount(userMgr.getUser());
	}

	@Override
	public List<? extends Bill> getLocalBills() throws TTKException {
		return dbHelper.getUnreachDao().getUnreachs(userMgr.getUser(), false,
				-1);
	}

	@Override
	public List<? extends Bill> getUploadedBills(long date) throws TTKException {
		return dbHelper.getUnreachDao().getUnreachs(userMgr.getUser(), true,
				date);
	}

	@Override
	public boolean delete(Bill bill) {
		// A bill that is not an Unreach causes a ClassCastException here.
		return delete((Unreach) bill);
	}

	@Override
	public int getUploadedCount(long date) {
		// Unlike the other queries, this count passes only the date and no user.
		return dbHelper.getUnreachDao().getUploadedCount(date);
	}

	@Override
	public boolean isUploaded(long billId) throws TTKException {
		Unreach unreach = dbHelper.getUnreachDao().getUnreach(userMgr.getUser(), billId);
		// An id that is not found for the current user counts as not uploaded.
		return unreach == null ? false : unreach.isUploaded();
	}

	@Override
	public void setUploadServiceHolder(UploadServiceHolder uploadServiceHolder) {
		this.uploadServiceHolder = uploadServiceHolder;
	}

	public UploadServiceHolder getUploadServiceHolder() {
		return uploadServiceHolder;
	}
}
