/*
 * Keeps the logged-in user in an encrypted properties file on external storage. It loads the user
 * once in the constructor and rewrites the file on every addOrUpdate. The key is derived from a
 * fixed prefix and a device value from Utility.
 */
package com.norbeto.ttk.data.db;

import android.os.Environment;
import android.util.Log;

import com.norbeto.ttk.model.TTKException;
import com.norbeto.ttk.model.alipay.AliUser;
import com.norbeto.ttk.model.user.User;
import com.norbeto.ttk.model.utils.SecurityProp;
import com.norbeto.ttk.model.utils.Utility;

import java.io.File;

public class SecurityUserDao implements UserDao {
	private static final String TAG = "SecurityUserDao";
	/**
	 * Stays null when the file is missing or holds too few entries, until addOrUpdate sets it.
	 */
	private User user;
	private AliUser aliUser;

	public SecurityUserDao() throws TTKException {

		File secretFile = getSecretFile();
		if (secretFile.exists()) {

			SecurityProp securityProp = new SecurityProp(secretFile,
					getSecretKey());
			// A file with fewer than six entries is treated as holding no user.
			if (securityProp.size() < 6) {
				Log.i(TAG, "NO User from file");
			} else {
				user = new User();
				user.setPhone(securityProp.getStringValue("Phone"));
				user.setEmpCode(securityProp.getStringValue("EmpCode"));
				user.setEmpName(securityProp.getStringValue("EmpName"));
				user.setSiteCode(securityProp.getStringValue("SiteCode"));
				user.setSiteName(securityProp.getStringValue("SiteName"));
				user.setPassword(securityProp.getStringValue("Password"));
				user.setBelongsite(securityProp.getStringValue("Belongsite"));
				user.setRoles(securityProp.getStringValue("Roles"));
				user.setTranscenter(securityProp.getStringValue("Transcenter"));
				user.setCantrans(securityProp.getStringValue("Cantrans"));
				user.setCity(securityProp.getStringValue("City"));
				user.setPicture1(securityProp.getStringValue("Picture1"));

				// Read from the same file alongside the user, but getUser exposes only the user.
				aliUser = new AliUser();
				aliUser.setPayaccount(securityProp.getStringValue("Payaccount"));
				aliUser.setRealname(securityProp.getStringValue("Realname"));
			}
		}

	}

	@Override
	public User getUser() {
		return user;
	}

	private File getSecretFile() {
		File sdDir = new File(Environment.getExternalStorageDirectory(),
				"TTK-APP");
		// Creates the directory on every call, and the mkdirs result is not checked.
		sdDir.mkdirs();
		return new File(sdDir, "core.data");
	}

	private String getSecretKey() throws TTKException {
		// The prefix is eight characters long, so the key is the prefix plus the first eight
		// characters of Utility.getIMIE(). A shorter device value makes substring throw
		// StringIndexOutOfBoundsException.
		return ("!Q1&8h _" + Utility.getIMIE()).substring(0, 16);
	}

	@Override
	public void addOrUpdate(User u) throws TTKException {
		// The in-memory user is replaced before saving, so getUser returns the new user even if
		// the save throws. The file gets the twelve user keys the constructor reads.
		this.user = u;
		SecurityProp securityProp = new SecurityProp();
		securityProp.put("Phone", u.getPhone());
		securityProp.put("EmpCode", u.getEmpCode());
		securityProp.put("EmpName", u.getEmpName());
		securityProp.put("SiteCode", u.getSiteCode());
		securityProp.put("SiteName", u.getSiteName());
		securityProp.put("Password", u.getPassword());
		securityProp.put("Belongsite", u.getBelongsite());
		securityProp.put("Roles", u.getRoles());
		securityProp.put("Transcenter", u.getTranscenter());
		securityProp.put("Cantrans", u.getCantrans());
		securityProp.put("City", u.getCity());
		securityProp.put("Picture1", u.getPicture1());
		securityProp.save(getSecretFile(), getSecretKey());
	}

}
