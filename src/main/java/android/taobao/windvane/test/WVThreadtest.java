/*
 * Listens for WindVane events and, for each known id, logs a label together with the name of the
 * thread that delivered it. The branches differ only in their label text. Ids that are not listed
 * are ignored, and the method hands back no result, so it only observes.
 */
package android.taobao.windvane.test;

import android.taobao.windvane.service.WVEventContext;
import android.taobao.windvane.service.WVEventListener;
import android.taobao.windvane.service.WVEventResult;
import android.taobao.windvane.util.TaoLog;

/**
 * 为了测试 WV的事件名称写的一个类。非标准
 *
 */
public class WVThreadtest implements WVEventListener {

	/**
	 * By their labels, the ids fall into three groups: 1001–1007 are page loading, 2001–2008 are
	 * page UI callbacks such as console messages, JS dialogs and window creation, and 3001–3004
	 * are lifecycle and H5/native messages.
	 */
	@Override
	public WVEventResult onEvent(int id, WVEventContext event, Object... args) {
		// Thread.currentThread() is read inside each branch, so the logged name is the thread that
		// called onEvent.
		if (id == 1001) {
			TaoLog.d("ThreadTest", "WVEventId.PAGE_Started Thread name ="
					+ Thread.currentThread().getName());
		} else if (id == 1002) {
			TaoLog.d("ThreadTest", "WVEventId.PAGE_Finished Thread name ="
					+ Thread.currentThread().getName());
		} else if (id == 1003) {
			TaoLog.d(
					"ThreadTest",
					"WVEventId.PAGE_OverrideUrlLoading Thread name ="
							+ Thread.currentThread().getName());
		} else if (id == 1004) {
			TaoLog.d("ThreadTest", "WVEventId.PAGE_InterceptRequest Thread name ="
					+ Thread.currentThread().getName());
		} else if (id == 1005) {
			TaoLog.d("ThreadTest", "WVEventId.PAGE_ReceivedError Thread name ="
					+ Thread.currentThread().getName());
		} else if (id == 1006) {
			TaoLog.d(
					"ThreadTest",
					"WVEventId.PAGE_ReceivedSslError Thread name ="
							+ Thread.currentThread().getName());
		} else if (id == 1007) {
			TaoLog.d("ThreadTest", "WVEventId.PAGE_onLoadResource Thread name ="
					+ Thread.currentThread().getName());
		} else if (id == 2001) {
			TaoLog.d(
					"ThreadTest",
					"WVEventId.PAGE_onConsoleMessage Thread name ="
							+ Thread.currentThread().getName());
		} else if (id == 2002) {
			TaoLog.d("ThreadTest", "WVEventId.PAGE_onJsConfirm Thread name ="
					+ Thread.currentThread().getName());
		} else if (id == 2003) {
			TaoLog.d("ThreadTest", "WVEventId.PAGE_onJsPrompt Thread name ="
					+ Thread.currentThread().getName());
		} else if (id == 2004) {
			TaoLog.d(
					"ThreadTest",
					"WVEventId.PAGE_onProgressChanged Thread name ="
							+ Thread.currentThread().getName());
		} else if (id == 2005) {
			TaoLog.d(
					"ThreadTest",
					"WVEventId.PAGE_onReceivedTitle Thread name ="
							+ Thread.currentThread().getName());
		} else if (id == 2006) {
			TaoLog.d("ThreadTest",
					"WVEventId.PAGE_onCreateWindow Thread name ="
							+ Thread.currentThread().getName());
		} else if (id == 2007) {
			TaoLog.d("ThreadTest",
					"WVEventId.PAGE_onCloseWindow Thread name ="
							+ Thread.currentThread().getName());
		} else if (id == 2008) {
			TaoLog.d("ThreadTest", "WVEventId.PAGE_onJsAlert Thread name ="
					+ Thread.currentThread().getName());
		} else if (id == 3001) {
			TaoLog.d("ThreadTest", "WVEventId.PAGE_onPause Thread name ="
					+ Thread.currentThread().getName());
		} else if (id == 3002) {
			TaoLog.d("ThreadTest", "WVEventId.PAGE_onResume Thread name ="
					+ Thread.currentThread().getName());
		} else if (id == 3002) {
			TaoLog.d("ThreadTest", "WVEventId.PAGE_destroy Thread name ="
					+ Thread.currentThread().getName());
		}else if (id == 3003) {
			TaoLog.d("ThreadTest", "WVEventId.H5TONATIVE_EVENT Thread name ="
					+ Thread.currentThread().getName());
		}else if (id == 3004) {
			TaoLog.d("ThreadTest", "WVEventId.NATIVENOTIFYH5TOLOGIN Thread name ="
					+ Thread.currentThread().getName());
		}
		
		// Returning null for every id means this listener never supplies an event result.
		return null;
	}

}
