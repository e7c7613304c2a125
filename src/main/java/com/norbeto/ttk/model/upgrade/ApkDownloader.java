/*
 * Downloads the upgrade APK described by a version response into a download folder on external
 * storage. It keeps the downloader and the target file so that callers can cancel the transfer or
 * locate the APK. download must run first, because cancel dereferences a downloader that is null
 * until then.
 */
package com.norbeto.ttk.model.upgrade;

import android.os.Environment;

import com.norbeto.ttk.model.TTKException;
import com.norbeto.ttk.network.HTTPDownloader;

import java.io.File;

public class ApkDownloader {
	private final VersionCheckResponse response;
	private HTTPDownloader downloader;
	private File apkFile;

	public ApkDownloader(VersionCheckResponse response) {
		this.response = response;
	}

	public void download(HTTPDownloader.DownLoadFileCallBack callBack) throws TTKException {
		String sdpath = Environment.getExternalStorageDirectory() + "/";
		String mSavePath = sdpath + "download";

		// 文件保存路径
		File file = new File(mSavePath);
		// The result of mkdir is ignored, so a folder that already exists is simply reused.
		file.mkdir();
		// For example, package p with version 1.2 is saved as p-1.2.apk.
		apkFile = new File(mSavePath, response.getPackage_() + "-"
				+ response.getVersion() + ".apk");

		downloader = new HTTPDownloader();
		downloader.downloadHttpFile(response.getUrl(), apkFile, callBack);
	}

	public void cancel() {
		downloader.cancel();
	}

	public File getApkFile() {
		return apkFile;
	}

}
