/*
 * Groups three static navigation entry points, each taking a Context and a target URL string.
 */
package milavan.capture;

import android.content.Context;

public class WVNavhelper {
	public static void NavbyURL(Context cxt, String url) {

	}

	public static void gotoOrgWebView(Context cxt, String url) {

	}

	public static void gotoFragementDemo(Context cxt, String url) {

	}
}
