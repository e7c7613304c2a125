/*
 * Checks the server for a newer app version and remembers the latest reply. checkUpgrade stores
 * the response and the time of the check and decides needUpdate. isNeedCheckUpdate limits checks
 * to once an hour from that time, and reset forces the next check. It also reads the release notes
 * from a raw resource.
 */
package com.norbeto.ttk.model.upgrade;

import android.util.Log;

import com.norbeto.ttk.R;
import com.norbeto.ttk.TTKApp;
import com.norbeto.ttk.model.TTKException;
import com.norbeto.ttk.model.utils.Utility;
import com.norbeto.ttk.network.Server;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class UpgradeMgr {
	private static final String TAG = "UpgradeMgr";

	private Server server;

	private long lastCheckTime = 0;
	/**
	 * One hour in milliseconds.
	 */
	private static final long Period = 60 * 60 * 1000;
	private boolean needUpdate = false;

	private VersionCheckResponse response;

	public UpgradeMgr(Server server) {

		this.server = server;
	}

	public void reset() {
		lastCheckTime = 0;
	}

	public VersionCheckResponse checkUpgrade() throws TTKException {
		Log.i(TAG, "start checkUpgrade");

		VersionCheckRequest request = new VersionCheckRequest();
		response = server.executePost(request, null,
				"GetVersion", VersionCheckResponse.class);
		lastCheckTime = System.currentTimeMillis();

		// On No the response is still stored, but needUpdate keeps whatever value an earlier check
		// left.
		if (response.getUpdateflag() == UpdataFlag.No) {
			Log.i(TAG, "checkUpgrade Updateflag no");

			return null;
		} else {
			String newVersion = response.getVersion();
			String currentVersion = Utility.getVersion();
			needUpdate = needUpdate(newVersion, currentVersion);

			return response;
		}
	}

	public VersionCheckResponse getResponse() {
		return response;
	}

	public String getVersionDesc() {
		StringBuilder text = new StringBuilder();
		BufferedReader reader = null;
		try {
			InputStream istr = TTKApp.getAppContext().getResources()
					.openRawResource(R.raw.version_description);
			reader = new BufferedReader(new InputStreamReader(istr));

			String line = null;
			while ((line = reader.readLine()) != null) {
				// Every line, including the last, is followed by a newline. An IOException returns
				// whatever text was read up to that point.
				text.append(line).append('\n');
			}

		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (reader != null)
				try {
					reader.close();
				} catch (IOException e) {
				}
		}

		return text.toString();
	}

	/**
	 * Compares dot-separated parts from left to right, and a longer part counts as larger.
	 * Example: 1.10.0 against 1.9.5 returns true, because 10 is longer than 9. Parts of equal
	 * length compare as strings. If all shared parts are equal, the version with more parts wins,
	 * so 1.2.1 against 1.2 is true.
	 */
	public static boolean needUpdate(String newVersion, String currentVersion) {
		String[] splitsNew = newVersion.split("\\.");
		String[] splitsCurrent = currentVersion.split("\\.");
		int length = Math.min(splitsNew.length, splitsCurrent.length);
		for (int i = 0; i < length; i++) {
			if (splitsNew[i].length() != splitsCurrent[i].length()) {
				return splitsNew[i].length() > splitsCurrent[i].length();
			}

			int result = splitsNew[i].compareTo(splitsCurrent[i]);
			if (result == 0)
				continue;
			
			return result > 0;
		}

		return splitsNew.length > splitsCurrent.length;
	}

	/**
	 * Packs the first four parts in base 1000, with missing parts counted as 0: 1.2.3 gives 1,
	 * 1002, 1002003, then 1002003000. A non-numeric part throws NumberFormatException.
	 */
	public static int toInt(String version) {
		int versionNum = 0;
		String[] splits = version.split("\\.");
		for (int i = 0; i < 4; i++) {
			int splitNum = 0;
			if (i < splits.length) {
				splitNum = Integer.parseInt(splits[i]);
			}
			versionNum = versionNum * 1000 + splitNum;
		}

		return versionNum;
	}

	public boolean isForceUpdate() {
		return response != null && response.getUpdateflag() == UpdataFlag.Force;
	}

	public boolean isNeedUpdate() {
		// Returns false until a check has completed at least once.
		return lastCheckTime == 0 ? false : needUpdate;
	}

	public boolean isNeedCheckUpdate() {
		// Because lastCheckTime starts at 0, the first call always returns true.
		if (System.currentTimeMillis() - lastCheckTime < Period)
			return false;
		else {
			Log.i(TAG, "NeedCheckUpdate");
			return true;
		}
	}

	public enum UpdataFlag {
		No, Option, Force
	}
}
