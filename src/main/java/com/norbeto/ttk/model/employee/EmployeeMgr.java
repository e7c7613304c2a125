/*
 * Holds the employee list, which is first loaded from the local database at construction and later
 * replaced by syncEmployees. syncEmployees posts the current user to the server's GetEmps call,
 * parses the reply, and writes the new list back to the database, so the next construction starts
 * from it.
 */
package com.norbeto.ttk.model.employee;

import android.content.Context;
import android.util.Log;

import com.norbeto.ttk.data.db.DbHelper;
import com.norbeto.ttk.model.TTKException;
import com.norbeto.ttk.model.user.UserMgr;
import com.norbeto.ttk.network.Server;
import com.norbeto.ttk.network.UserRequest;

import java.util.List;

public class EmployeeMgr {

	private UserMgr userMgr;
	private List<Employee> employees;
	private static final String TAG = "EmployeeMgr";
	
	public EmployeeMgr(Server server, UserMgr userMgr, DbHelper dbHelper) {
		super();
		this.server = server;
		this.userMgr = userMgr;
		this.dbHelper = dbHelper;
		
		this.employees = dbHelper.getEmployeeDao().getEmployees();
		
	}
	
	//同步员工列表
	public void syncEmployees(Context context) throws TTKException{
		
		Log.i(TAG, "syncEmployeeReasons Started");
		
		UserRequest req = new UserRequest(userMgr.getUser());
		
		EmployeeResponse errResp = server.executePost(req, "GetEmps", EmployeeResponse.class);
		
		// If the post or the parse throws, the in-memory list and the stored rows both stay as
		// they were.
		errResp.parseData(context);
		
		employees = errResp.getContents();
		
		dbHelper.getEmployeeDao().update(employees);
		
		Log.i(TAG, "syncEmployeeReasons success");
	}

	public List<Employee> getEmployees() {
		return employees;
	}
	

	private DbHelper dbHelper;
	private Server server;

}
