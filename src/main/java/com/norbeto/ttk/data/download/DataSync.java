/*
 * Downloads bill header, bill comp and bill ext records for a user and replaces the matching local
 * tables with them. Each sync method posts a UserRequest to a named server call and lets the
 * response parse its data, which for URL data means downloading a zip into the context's cache
 * directory. It then hands the parsed list to the matching DAO from the DbHelper.
 */
package com.norbeto.ttk.data.download;

import android.content.Context;
import android.util.Log;

import com.norbeto.ttk.data.db.BillCompDao;
import com.norbeto.ttk.data.db.BillExtDao;
import com.norbeto.ttk.data.db.BillHeaderDao;
import com.norbeto.ttk.data.db.DbHelper;
import com.norbeto.ttk.model.TTKException;
import com.norbeto.ttk.model.user.User;
import com.norbeto.ttk.network.Server;
import com.norbeto.ttk.network.UserRequest;

import java.util.List;

public class DataSync{
	private final static String TAG = "DataSync";
	private Server server;
	private DbHelper dbHelper;
	private Context context;
	
	public DataSync(DbHelper dbHelper, Context context, Server server) {
		this.dbHelper = dbHelper;
		this.context = context;
		this.server = server;
	}
	
	/**
	 * The syncs run in a fixed order. An exception stops the remaining syncs, and tables already
	 * updated are not undone here.
	 */
	public void syncAll(User user) throws TTKException {
		Log.i(TAG, "Sync data started");
		syncBillHeader(user);
		syncBillCom(user);
		syncBillExt(user);
		Log.i(TAG, "Sync data ended");
	}
	
	public void syncBillHeader(User user) throws TTKException {
		UserRequest userRequest = new UserRequest(user);
		BillHeaderResponse response = server.executePost(userRequest, "GetBills_Header", BillHeaderResponse.class);
		// Must run before getContents, which stays null until parsing. For URL data this call also
		// does the download.
		response.parseData(context);
		List<BillHeader> billHeaders = response.getContents();
		BillHeaderDao billHeaderDao = dbHelper.getBillHeaderDao();
		billHeaderDao.update(billHeaders);
		Log.i(TAG, "BillHeader synced");
	}
	
	public void syncBillCom(User user) throws TTKException {
		UserRequest userRequest = new UserRequest(user);
		BillCompResponse response = server.executePost(userRequest, "GetBills_Comp", BillCompResponse.class);
		response.parseData(context);
		List<BillComp> billHeaders = response.getContents();
		BillCompDao billCompDao = dbHelper.getBillCompDao();
		billCompDao.update(billHeaders);
		Log.i(TAG, "BillCom synced");
	}
	
	public void syncBillExt(User user) throws TTKException {
		UserRequest userRequest = new UserRequest(user);
		BillExtResponse response = server.executePost(userRequest, "GetExtBills", BillExtResponse.class);
		response.parseData(context);
		List<BillExt> billExts = response.getContents();
		BillExtDao billCompDao = dbHelper.getBillExtDao();
		billCompDao.update(billExts);
		Log.i(TAG, "BillExt synced");
	}
}
