/*
 * Keeps one pay account in an encrypted properties file on external storage. The file is read once
 * in the constructor and rewritten whole by addOrUpdate. Reading and writing use the same file
 * path and the same device-derived key, so only the same device identity can read back what was
 * written. Only mobile, real name, account and pay password are stored.
 */
package com.norbeto.ttk.model.alipay;

import android.os.Environment;
import android.util.Log;

import com.norbeto.ttk.model.TTKException;
import com.norbeto.ttk.model.utils.SecurityProp;
import com.norbeto.ttk.model.utils.Utility;

import java.io.File;

/**
 * 存放支付宝账户信息的加密文件，密钥由设备Imei派生.
 * 
 */
public class SecurityAliUserDao {
	private static final String TAG = "SecurityAliUserDao";

	private AliUser user;

	public SecurityAliUserDao() throws TTKException {
		final File secretFile = getSecretFile();
		// With no file there is no account, and getAliUser returns null.
		if (secretFile.exists()) {
			final SecurityProp sp = new SecurityProp(secretFile,
					getSecretKey());
			// Fewer than four entries counts as no account; extra entries are ignored.
			if (sp.size() < 4) {
				Log.i(TAG, "NO AliUser from file");
			} else {
				this.user = new AliUser();
				this.user.setMobile(sp.getStringValue("Mobile"));
				this.user.setRealname(sp.getStringValue("Realname"));
				this.user.setPayaccount(sp.getStringValue("Payaccount"));
				this.user.setPaypassword(sp.getStringValue("Paypassword"));
			}
		}
	}

	public AliUser getAliUser() {
		return this.user;
	}

	private File getSecretFile() {
		final File base = new File(Environment.getExternalStorageDirectory(),
				"TTK-APP");
		// Runs before both reading and saving, so the directory is in place before the file is
		// used.
		base.mkdirs();
		return new File(base, "core2.data");
	}

	private String getSecretKey() throws TTKException {
		// The key is the first 16 characters of a fixed prefix followed by the device id from
		// Utility.getIMIE.
		final String key = "<SECRET>" + Utility.getIMIE();
		return key.substring(0, 16);
	}

	/**
	 * Replaces the file with a fresh set of four entries, dropping any others. The cached user
	 * changes before the save, even if the save then throws.
	 */
	public void addOrUpdate(final AliUser user) throws TTKException {
		this.user = user;
		final SecurityProp sp = new SecurityProp();
		sp.put("Mobile", user.getMobile());
		sp.put("Realname", user.getRealname());
		sp.put("Payaccount", user.getPayaccount());
		sp.put("Paypassword", user.getPaypassword());
		sp.save(getSecretFile(), getSecretKey());
	}
}
