/*
 * Supplies the current version, a fixed package name and the device id as the properties of an
 * upgrade check request.
 */
package com.norbeto.ttk.model.upgrade;

import com.norbeto.ttk.model.utils.Utility;

public class VersionCheckRequest {

	public String getVersion() {
		return Utility.getVersion();
	}

	public String getPackage() {
		return "TTK-APP";
	}

	public String getMachineid() {
		return Utility.getDeviceId();
	}
}
