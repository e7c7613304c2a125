/*
 * Owns the current User. At startup it reconciles the copy in the database with the copy in a
 * SecurityUserDao file, then registers and logs in through Server. When offline, login falls back
 * to checking the password locally. After a change, saveUser writes the user to both stores.
 */
package com.norbeto.ttk.model.user;

import android.content.SharedPreferences;
import android.util.Log;

import com.norbeto.ttk.R;
import com.norbeto.ttk.TTKApp;
import com.norbeto.ttk.data.db.SecurityUserDao;
import com.norbeto.ttk.data.db.UserDao;
import com.norbeto.ttk.model.TTKException;
import com.norbeto.ttk.model.alipay.AliPayMgr;
import com.norbeto.ttk.model.alipay.AliUser;
import com.norbeto.ttk.model.user.login.LoginRequest;
import com.norbeto.ttk.model.user.login.LoginResponse;
import com.norbeto.ttk.model.user.register.GetVerifyCodeRequest;
import com.norbeto.ttk.model.user.register.GetVerifyCodeResponse;
import com.norbeto.ttk.model.user.register.RegisterRequest;
import com.norbeto.ttk.model.user.register.RegisterResponse;
import com.norbeto.ttk.model.utils.Utility;
import com.norbeto.ttk.network.Server;
import com.norbeto.ttk.view.lookup.datepicker.DateTime;

public class UserMgr {
	private static final String TAG = "UserMgr";
	private boolean ifLogin = false;
	private String lastLoginTime;
	private User user;
	private Server server;
	private UserDao userDBDao;	

	/**
	 * If the database has no user, the file copy is written into it. If only the database has one,
	 * it is written to the file, first taking the phone from the "Phone" preference when that is
	 * present. If both exist, the database copy wins and the file copy is not used. DAO exceptions
	 * propagate.
	 */
	public UserMgr(Server server, UserDao userDBDao, SharedPreferences prefs) throws TTKException {
		this.server = server;
		this.userDBDao = userDBDao;
		this.user = userDBDao.getUser();
		UserDao fileUserDao = new SecurityUserDao();
		User userFromFile = fileUserDao.getUser();
		if(user == null){
			if(userFromFile != null){
				user = userFromFile;
				userDBDao.addOrUpdate(user);
				Log.i(TAG, "copy user from file to db");
			}else{
				Log.i(TAG, "neither file or db has user");
			}
		}else{
			if(userFromFile == null){
				String phone = prefs.getString("Phone", null);
				if(phone != null){
					user.setPhone(phone);
				}
				fileUserDao.addOrUpdate(this.user);
				Log.i(TAG, "copy user from db to file");
			}else{
				Log.i(TAG, "user from db");
			}
		}
			
	}
	
	/**
	 * Leaves every field at its default, including a null server, DAO and user.
	 */
	public UserMgr(){
		
	}
	
	public User getUser(){
		return user;
	}
	
	public String getPhone(){
		if(user == null){
			Log.w(TAG, "query user phone while not registered");
			return null;
		}
		return user.getPhone();
	}
	
	public void register(User user,  String verificationCode) throws TTKException {
		// Refuses to register when the stored user has the same phone, except when that phone
		// equals this fixed number, which may register again.
		if(this.user != null && this.user.getPhone().equals(user.getPhone()) && !"13000000000".equals(this.user.getPhone())){
			throw new TTKException("该号码已注册，不能重复注册");
		}
		RegisterRequest request = new RegisterRequest();
		request.setMobile(user.getPhone());
		request.setCheckcode(verificationCode);
		request.setSitecode(user.getSiteCode());
		request.setEmpcode(user.getLongEmpCode());
		request.setPassword(user.getPassword());
		// The phone also serves as the machine id, and Utility.getIMIE supplies the extended id.
		request.setMachineid(user.getPhone());
		request.setMachineextid(Utility.getIMIE());
		@SuppressWarnings("unused")
		RegisterResponse response = (RegisterResponse)server.executePost(request, "Register", RegisterResponse.class);
		if(this.user != null){
			// Keeps the stored id, so the new user carries the same id as the one it replaces.
			user.setId(this.user.getId());
		}
		this.user = user;
		saveUser();
	}
	
	
	/**
	 * Writes the file copy first. If that throws, the database is not updated.
	 */
	private void saveUser() throws TTKException{
		UserDao fileUserDao = new SecurityUserDao();
		fileUserDao.addOrUpdate(user);
		userDBDao.addOrUpdate(user);	
	}
	
	public void login(String password) throws TTKException{
		Log.i(TAG, "logining");
		if(this.user == null){
			throw new TTKException(R.string.needRegister);
		}
		// Uses the registered site code and phone, so only the password comes from the caller.
		this.login(this.user.getSiteCode(), this.user.getPhone(), password);	
	}
	
	
	public void login(String siteCode, String phone, String password) throws TTKException {
		if(Utility.isOnline()){
			LoginRequest request = new LoginRequest();
			request.setMobile(phone);
			request.setPassword(password);
			request.setSitecode(siteCode);
			request.setMachineid(phone);
			request.setMachineextid(Utility.getIMIE());
			LoginResponse response = (LoginResponse)server.executePost(request, "CheckLogin", LoginResponse.class);
			
			// Creates a user when none is stored, so an online login works without registering
			// first.
			if(this.user == null){
				this.user = new User();
			}
			
			user.setPassword(password);
			user.setEmpName(response.getEmpname());
			user.setSiteName(response.getSitename());
			user.setBelongsite(response.getBelongsite());
			user.setRoles(response.getRoles());
			user.setTranscenter(response.getTranscenter());
			user.setCantrans(response.getCantrans());
			user.setSiteCode(siteCode);
			user.setPhone(phone);
			user.setPayaccount(response.getPayaccount());
			user.setCity(response.getCity());
			user.setPicture1(response.getPicture1());
			String empCode = response.getEmpcode();
			// For example, "A01.007" has its dot at 3 and becomes "007". With no dot, indexOf
			// gives -1 and substring(0) keeps the whole string. A dot at index 0 keeps the code
			// unchanged.
			int pos = empCode.indexOf(".");
			if(pos != 0){
				empCode = empCode.substring(pos + 1);
			}
			user.setEmpCode(empCode);
			
			// Runs after the phone is set, because setAliUser reads the phone from this.user.
			setAliUser(response);
			setIfLogin(true);
			// The login flag and time live only in this manager, not in User, and offline login
			// does not update the time.
			setLastLoginTime(new DateTime().getDateString());
			
			saveUser();
		}else{
			if(user == null){
				throw new TTKException(R.string.needRegister);
			}
			else if(user.getBelongsite() == null){
				throw new TTKException("新版本，必须重新在线登录一次");
			}
			else if(!password.equals(user.getPassword())){
				// A plain string comparison with the stored password.
				throw new TTKException(R.string.login_offline_failed);	//离线失败，密码不正确			
			}else{
				setIfLogin(true);
			}
		}
	}
	/**
	 * Only asks the server to send a code. The response is ignored, and nothing local changes.
	 */
	public void getVerifyCodeRequest(String phone) throws TTKException {
		Log.i(TAG, "getVerifyCodeRequest for phone:" + phone);
		GetVerifyCodeRequest request = new GetVerifyCodeRequest();
		request.setMobile(phone);
		@SuppressWarnings("unused")
		GetVerifyCodeResponse response = (GetVerifyCodeResponse)server.executePost(request, "GetIdentifyCode", GetVerifyCodeResponse.class);	
	}	
	public String getLastLoginTime() {
		return lastLoginTime;
	}

	public void setLastLoginTime(String lastLoginTime) {
		this.lastLoginTime = lastLoginTime;
	}
	
	public boolean isIfLogin() {
		return ifLogin;
	}

	public void setIfLogin(boolean ifLogin) {
		this.ifLogin = ifLogin;
	}

	/**
	 * Reuses AliPayMgr's existing AliUser or creates one, and fills it from the current phone and
	 * the response. Exceptions from its setters are printed and swallowed, so login still
	 * succeeds. Nothing happens when there is no AliPayMgr.
	 */
	public void setAliUser(LoginResponse resp){
		AliPayMgr pm = TTKApp.getModel().getAliPayMgr();
		if(pm != null){
			AliUser user = pm.getUser();
			if( user == null){
				user = new AliUser();
			}
			try {
				user.setMobile(this.user.getPhone());
				user.setPayaccount(resp.getPayaccount());
				user.setRealname(resp.getRealname());			
				pm.setUser(user);
			} catch (TTKException e) {
				e.printStackTrace();
			}
		}
	
	}
}
