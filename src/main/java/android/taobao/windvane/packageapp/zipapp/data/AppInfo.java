/*
 * Holds one offline package's metadata and install status. It derives the package's relative
 * storage path and name-version key, decides whether requests must go online, and compares two
 * records by version and seq.
 */
package android.taobao.windvane.packageapp.zipapp.data;

import android.taobao.windvane.packageapp.zipapp.utils.ZipAppConstants;

/**
 * 离线包基础信息 持久化存储, 做为zip包和内解压文件的映射表存在. 
 * 一个离线包在本地有3个状态 UNINSTAL:表示已下载但未解压 INSTALLING:表示正在解压,但未完成 NEWEST:当前最新
 */
public class AppInfo {
	public String name; // 离线包名字
	public String zipUrl; // 离线包 zip 的 url
	public String zipType;

	public String appId;
	public String v; // 离线包版本号
	public long t;
	public long count; // 访问次数
	public int updateType; // 更新类型
	public String conV = "";

	public String urlPrefix = "http://h5.cdn.example/app/";
	public int updateModal = 1;

	public long seq = 0;
	public String host = "";
	public long lastAccessTime; // 最近一次访问时间

	public int status = ZipAppConstants.UNINSTALLED; // 状态信息,判断是否为NEWEST
	public boolean isPackageApp = true;

	public int retry = 10;
	public int p = 5;

	/**
	 * 生成存储中的相对路径
	 */
	public String genMidPath() {
		// For example, name "a" and v "1" give "a/1".
		return name + "/" + v;
	}

	/**
	 * 是否强制走线上：FORCE_ONLINE，或 FORCE_UPDATE 且本地尚未是最新
	 */
	public boolean isforceOnline() {
		// For example, FORCE_UPDATE with status UNINSTALLED gives true, and the same record gives
		// false once status is NEWEST.
		return (updateType == ZipAppConstants.FORCE_ONLINE)
				|| (updateType == ZipAppConstants.FORCE_UPDATE && status != ZipAppConstants.NEWEST);
	}

	public String getNameandVersion() {
		return name + "_" + v;
	}

	/**
	 * Overloads rather than overrides Object.equals. Versions are compared only when both are
	 * non-null, seq must match, and a null argument gives true.
	 */
	public boolean equals(AppInfo object) {
		if (v != null && object != null && object.v != null && !v.equals(object.v)) {
			return false;
		}
		if (object != null && seq != object.seq) {
			return false;
		}
		return true;
	}
}
