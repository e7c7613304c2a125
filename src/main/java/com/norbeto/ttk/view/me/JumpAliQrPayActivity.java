/*
 * Opens a signed service page in a WebView with JavaScript and zoom enabled. creatLink appends
 * appKey, serviceCode, timestamp, digest and the user's phone as query parameters to the API
 * address. createDigest concatenates key, service code, phone, timestamp and secret, runs
 * Utility.code32 on the result, Base64-encodes it and removes newlines. If signing or encoding
 * fails, the bare address is loaded.
 */
package com.norbeto.ttk.view.me;

import android.os.Bundle;
import android.util.Base64;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.norbeto.ttk.R;
import com.norbeto.ttk.TTKApp;
import com.norbeto.ttk.model.TTKException;
import com.norbeto.ttk.model.user.User;
import com.norbeto.ttk.model.utils.Utility;
import com.norbeto.ttk.network.Server;
import com.norbeto.ttk.view.BaseActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 二维码赚现金跳转阿里二维码收款页
 */
public class JumpAliQrPayActivity extends BaseActivity {

	private final static String APP_KEY = "YOUR_APP_KEY";
	private final static String APP_SECRET = "YOUR_APP_SECRET";
	private final static String ENCODING = "UTF-8";
	private String serviceCode = "JumpAliQrPay";
	/**
	 * creatLink appends the query to this field and returns it.
	 */
	private String serverAddress = Server.apiHost("http://api.courier-platform.example:22220/InterfacePlatform/ApiService");
	private User user;
	private WebView wb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jump_alipay_activity);

		// 初始化数据
		wb = (WebView) findViewById(R.id.wb_jumpAlipay);
		WebSettings wbSetting = wb.getSettings();
		wbSetting.setJavaScriptEnabled(true);
		wbSetting.setBuiltInZoomControls(true);
		wbSetting.setSupportZoom(true);
		wbSetting.setDisplayZoomControls(false);

		user = TTKApp.getModel().getUserMgr().getUser();
		wb.loadUrl(creatLink());

	}

	/**
	 * 生成请求链接
	 * @return 访问链接
	 */
	private String creatLink() {
		// The same timestamp goes into both the digest and the query, so the two agree.
		long timestamp = System.currentTimeMillis();
		try {
			String digest = createDigest(user.getPhone(), timestamp);
			// The digest is URL-encoded because Base64 output can contain "+", "/" and "=".
			serverAddress = serverAddress + "?appKey=" + APP_KEY
					+ "&serviceCode=" + serviceCode + "&timestamp=" + timestamp
					+ "&digest=" + URLEncoder.encode(digest, ENCODING)
					+ "&params=" + URLEncoder.encode(user.getPhone(), ENCODING);
		} catch (TTKException e) {
			// After either failure the method returns serverAddress without any query appended.
			e.printStackTrace();
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return serverAddress;
	}

	/**
	 *  生成验证字符
	 * @param params 参数
	 * @param timestamp 时间
	 * @return Base64
	 * @throws TTKException
	 */
	private String createDigest(String params, long timestamp)
			throws TTKException {
		// Concatenation order matters: with phone "P" and timestamp 1000 the seed is APP_KEY +
		// "JumpAliQrPay" + "P" + "1000" + APP_SECRET.
		String seed = APP_KEY + serviceCode + params + timestamp + APP_SECRET;
		String encodeStr = Utility.code32(seed, ENCODING);
		String base64;
		try {
			// Base64.DEFAULT wraps long output with line breaks, which are removed before
			// returning.
			base64 = Base64.encodeToString(encodeStr.getBytes(ENCODING),
					Base64.DEFAULT);
		} catch (UnsupportedEncodingException e) {
			throw new TTKException(e);
		}
		return base64.replace("\n", "");
	}
	
}
