/*
 * Typed read and write access to the private preferences file named "message", keyed by the names
 * in Constants. One lazily created instance is shared, and each setter commits its change
 * synchronously before returning.
 */
package com.norbeto.ttk;

import android.content.Context;
import android.content.SharedPreferences;

public class TtkSharedPrefrence implements Constants{
	public static SharedPreferences preferences;
	public static TtkSharedPrefrence calendarPreference;
	
	public TtkSharedPrefrence(){
		// Needs TTKApp.onCreate to have run, since the context comes from TTKApp.getAppContext.
		// Each construction reassigns the static preferences field.
		preferences = TTKApp.getAppContext().getSharedPreferences("message", Context.MODE_PRIVATE);
	}
	public static TtkSharedPrefrence getInstance(){
		if(calendarPreference == null)
			calendarPreference = new TtkSharedPrefrence();
		return calendarPreference;
	}
	
	public boolean getWalletSearchSwitch(){
		// Defaults to true when never set; the string getters below default to an empty string,
		// and getTiXianTime defaults to 0.
		return preferences.getBoolean(WALLET_SWITCH, true);
	}
	public void setWalletSearchSwitch(boolean b){
		preferences.edit().putBoolean(WALLET_SWITCH, b).commit();
	}
	
	public String getWalletSearchPwd(){
		return preferences.getString(WALLET_PWD, "");
	}
	public void setWalletSearchPwd(String s){
		preferences.edit().putString(WALLET_PWD, s).commit();
	}
	
	public void setSiteCode(String s){
		preferences.edit().putString(SITECODE, s).commit();
	}
	public String getSiteCode(){
		return preferences.getString(SITECODE, "");
	}
	
	public void setPhone(String s){
		preferences.edit().putString(PHONE, s).commit();
	}
	public String getPhone(){
		return preferences.getString(PHONE, "");
	}
	
	public void seteLoginPwd(String s){
		preferences.edit().putString(LOGIN_PWD, s).commit();
	}
	public String getLoginPwd(){
		return preferences.getString(LOGIN_PWD, "");
	}
	
	public void setTiXianTime(long l){
		preferences.edit().putLong(TIXIAN_TIME, l).commit();
	}
	public long getTiXianTime(){
		return preferences.getLong(TIXIAN_TIME, 0);
	}
	
	public void setPrintBarCode(String bc){
		preferences.edit().putString(PRINT_BARCODE, bc).commit();
	}
	public String getPrintBarCode(){
		return preferences.getString(PRINT_BARCODE, "");
	}
}
