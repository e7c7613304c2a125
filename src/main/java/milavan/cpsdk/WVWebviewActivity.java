package milavan.cpsdk;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.taobao.windvane.fragment.WVWebViewFragment;
import android.taobao.windvane.jsbridge.WVCallBackContext;
import android.taobao.windvane.service.WVEventService;
import android.taobao.windvane.test.WVThreadtest;
import android.taobao.windvane.urlintercept.WVURLInterceptService;
import android.taobao.windvane.webview.WVWebChromeClient;
import android.taobao.windvane.webview.WVWebView;
import android.taobao.windvane.webview.WVWebViewClient;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Toolbar;

import milavan.base.ToolbarActivity;
import milavan.helper.WVNavhelper;
import milavan.util.StringUtil;

import java.net.MalformedURLException;
import java.net.URL;

public class WVWebviewActivity extends ToolbarActivity implements
		IWVWebviewView {

	/**
	 * Created in initWebView and null until then, which onBackPressed, loginSuccess and the
	 * timeout run all check for.
	 */
	private MyWVWebViewFragment fragment = null;
	/**
	 * Created on the thread that builds the activity; it runs the load timeout, and onDestroy
	 * removes its pending runs.
	 */
	private Handler mHandler = new Handler();
	public static final String PARAM_TITLE = "title";
	/**
	 * Milliseconds a page may keep the progress dialog up before the error page replaces it: 20000
	 * ms is 20 seconds.
	 */
	protected static long URL_LOADING_TIMEOUT_VALUE = 20000L;
	/**
	 * Stays empty unless the intent carries a title extra; onBackPressed compares it.
	 */
	private String titleString = "";
	
	@Override
	public void onCreate(Bundle savedinstanceState) {
		super.onCreate(savedinstanceState);

		initTitleBar();
		getToolbar().setNavigationIcon(R.drawable.cn_icon_blue_back);
		Intent in = getIntent();
		Bundle bundle;
		// A data string is used only if it rebuilds to a non-blank address; the fragment then gets
		// a bundle holding just that URL and none of the intent extras.
		if (in != null && StringUtil.isNotBlank(in.getDataString())) {
			String guoguoAddr = reBuildGuoGuoAddr(in.getDataString());
			if(StringUtil.isNotBlank(guoguoAddr)) {
				bundle = new Bundle();
				bundle.putString(WVWebViewFragment.URL,guoguoAddr);
			} else {
				bundle = in.getExtras();
			}
			
		} else {
			bundle = in.getExtras();
		}
		initWebView(bundle);
	}

	@Override
	protected int getLayoutResource() {
		return R.layout.cn_webview_fragementcontainer;
	}

	Toolbar mTitleBarView;

	private void initTitleBar() {
		String title = this.getIntent().getStringExtra("title");
		this.getIntent().getBooleanExtra("isShowShare", false);
		if (TextUtils.isEmpty(title)) {
			setTitle(getString(R.string.cn_app_name));
		} else {
			setTitle(title);
			titleString = title;
		}
	}


	private void initWebView(Bundle bundle) {

		WVEventService.getInstance().addEventListener(new WVThreadtest());

		WVURLInterceptService.registerWVURLInterceptHandler(new WVURLIntercepterHandlerImp(this));


		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager
				.beginTransaction();

		// The picker hooks start their chooser from the fragment's activity, which after the
		// commit below is this activity, so picker results arrive in onActivityResult here.
		fragment = new MyWVWebViewFragment(this);

		// File chooser hooks invoked by the web view for file inputs
		fragment.setWebchormeClient(new WVWebChromeClient(this) {
			// The one-argument and three-argument hooks limit the picker to images, while the
			// two-argument one allows any type; each overwrites mUploadMessage, so only the latest
			// request gets an answer.
			public void openFileChooser(ValueCallback<Uri> uploadMsg) {

				mUploadMessage = uploadMsg;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("image/*");
				fragment.getActivity().startActivityForResult(
						Intent.createChooser(i, "File Chooser"),
						FILECHOOSER_RESULTCODE);

			}

			public void openFileChooser(ValueCallback uploadMsg,
					String acceptType) {
				mUploadMessage = uploadMsg;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("*/*");
				fragment.getActivity().startActivityForResult(
						Intent.createChooser(i, "File Browser"),
						FILECHOOSER_RESULTCODE);
			}

			@Override
			public void openFileChooser(ValueCallback<Uri> uploadMsg,
					String acceptType, String capture) {
				mUploadMessage = uploadMsg;
				Intent i = new Intent(Intent.ACTION_GET_CONTENT);
				i.addCategory(Intent.CATEGORY_OPENABLE);
				i.setType("image/*");
				fragment.getActivity().startActivityForResult(
						Intent.createChooser(i, "File Chooser"),
						FILECHOOSER_RESULTCODE);

			}

		});

		fragment.setWebViewClient(new WVWebViewClient(this) {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (StringUtil.isNotBlank(url)) {
					try {
						
						// Such addresses are rewritten to their embedded URL and loaded in this
						// same view; returning true stops the original load.
						if(url.startsWith("intent://guoguo/")) {
							String s = reBuildGuoGuoAddr(url);
							view.loadUrl(s);
							return  true;
						}

						// Non-URL schemes are handed to other apps below
						new URL(url);

					} catch (MalformedURLException e) {
						e.printStackTrace();
						
						// java.net.URL rejects protocols it has no handler for, such as tel: or
						// app schemes, so those land here and are offered to other apps; NEW_TASK
						// is needed because the intent starts from the application context.
						try {
							Intent it = new Intent(Intent.ACTION_VIEW,
									Uri.parse(url));
							it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
									| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
							getApplicationContext().startActivity(it);
						} catch (Exception xe) {
							xe.printStackTrace();
						}
						
					} 
					
					
				}
				
				// Valid URLs and handed-off ones both fall through to the default handling.
				return super.shouldOverrideUrlLoading(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				showProgressDialog("加载中...");
				// A new timeout run is posted on every page start and is not removed when the page
				// finishes; the dialog check in run keeps a finished page from being replaced.
				mHandler.postDelayed(mTimeoutRunnable, URL_LOADING_TIMEOUT_VALUE);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);

				dismissProgressDialog();

				// -10 is WebViewClient.ERROR_UNSUPPORTED_SCHEME: the web view cannot load the link
				// itself, so it is passed to whatever app handles its scheme.
				if (-10 == errorCode) {
					try {
						Intent it = new Intent(Intent.ACTION_VIEW,
								Uri.parse(failingUrl));
						it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
								| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
						getApplicationContext().startActivity(it);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				dismissProgressDialog();
			}

			@Override
			public void onReceivedSslError(WebView view, SslErrorHandler handler,
					SslError error) {
				super.onReceivedSslError(view, handler, error);
				dismissProgressDialog();
			}
		});

		// Arguments are set before the commit so the fragment can read its start URL; loginSuccess
		// reads the same bundle back later.
		fragment.setArguments(bundle);
		
		fragmentTransaction.add(R.id.browser_fragment_layout, fragment);
		fragmentTransaction.commit();
		
	}

	/**
	 * Returns the text between the ref={"url":" marker and the closing "}#Intent marker, or an
	 * empty string if the prefix or either marker is missing. The opening marker is 12 characters
	 * long, so if it starts at index 20, the copy starts at 32 and runs up to the closing marker.
	 */
	private String reBuildGuoGuoAddr(String url) {

		int xIndex = 0;
		int xxIndex = 0;

		String s = "";

		if (url.startsWith("intent://guoguo/")) {

			int refIndex = url.indexOf("ref={\"url\":\"");

			xIndex = refIndex + "ref={\"url\":\"".length();

			xxIndex = url.indexOf("\"}#Intent");

			// refIndex is checked separately because a missing marker gives -1, which makes xIndex
			// 11, and that could still pass the second test.
			if (refIndex >= 0 && xxIndex >= xIndex) {

				Log.e("WVWebviewActivity", "shouldOverrideUrlLoading xxxx= "
						+ url.substring(xIndex, xxIndex));

				s = url.substring(xIndex, xxIndex);
			}

		}

		return s;

	}

	/**
	 *
	 * @Title:MyWVWebViewFragment
	 * @Description: webView进行定制
	 *
	 */
	public static class MyWVWebViewFragment extends WVWebViewFragment {
		/**
		 * Set in onViewCreated only when the fragment's web view is a WVWebView; it stays null
		 * otherwise.
		 */
		private WVWebView mWVWebView;

		public WVWebView getWVWebView() {
			return mWVWebView;
		}

		/**
		 * The no-argument constructor lets the system re-create the fragment from saved state.
		 */
		public MyWVWebViewFragment() {
		}

		@SuppressLint("ValidFragment")
		public MyWVWebViewFragment(Activity activity) {
			super(activity);
		}

		@Override
		public void onViewCreated(View view, @Nullable Bundle savedinstanceState) {
			super.onViewCreated(view, savedinstanceState);
			WebView webView = getWebView();
			if (webView instanceof WVWebView) {
				mWVWebView = (WVWebView) webView;
				mWVWebView.setPadding(0, 0, 0, 0);
				mWVWebView.setVerticalScrollBarEnabled(false);
				mWVWebView.getSettings().setLoadWithOverviewMode(true);
				mWVWebView.getSettings().setUseWideViewPort(true);
				mWVWebView.getSettings().setLayoutAlgorithm(
						WebSettings.LayoutAlgorithm.NORMAL);
				mWVWebView.getSettings().setJavaScriptEnabled(true);
				mWVWebView.getSettings().setSavePassword(false);
			}
		}
	}


	@Override
	public void onPause() {

		super.onPause();

	}

	/**
	 * Acts only if the progress dialog is still showing, meaning no finish, error or SSL callback
	 * arrived within the timeout.
	 */
	private Runnable mTimeoutRunnable = new Runnable() {

		@Override
		public void run() {
			if (isShowProgressDialog()) {
				dismissProgressDialog();
				if(fragment!=null&&fragment.getWebView()!=null)
				{
					fragment.getWVWebView().getWvUIModel().loadErrorPage();
				}
			}
		}
		
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops pending timeout runs so none fires after the activity is destroyed.
		mHandler.removeCallbacks(mTimeoutRunnable);
	}

	@Override
	public void onBackPressed() {
		
		// Pages with these two titles close at once without going through the fragment. Otherwise
		// the fragment handles back first, and the activity finishes only when it returns false.
		// With no fragment, back does nothing.
		if(titleString.equals("送货上门") || titleString.equals("上门取件")){
			finish();
		}else {
			if (fragment != null) {
				if (!fragment.onBackPressed()) {
					finish();
				}
			}
		}
		
		
	}

	/**
	 * Request code shared by the three picker hooks and onActivityResult.
	 */
	private static final int FILECHOOSER_RESULTCODE = 1;
	private ValueCallback<Uri> mUploadMessage;

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// A cancelled pick or missing data still answers the callback with null, and the callback
		// is then cleared for the next file input. If no callback is waiting, the method returns
		// before the fragment or super sees the result.
		if (requestCode == FILECHOOSER_RESULTCODE) {
			if (null == mUploadMessage)
				return;
			Uri result = data == null || resultCode != RESULT_OK ? null : data
					.getData();
			mUploadMessage.onReceiveValue(result);
			mUploadMessage = null;

		}
		// Results also reach the fragment and then super, including picker results after the
		// callback is answered.
		if (fragment != null) {

			fragment.onActivityResult(requestCode, resultCode, data);

		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void finishPage() {
		finish();

	}

	@Override
	public void gotoUrlPage(String title, String url) {
		// Opens the URL with its title in a new web view screen and replaces the default
		// transition with the two web view animations.
		WVNavhelper.gotoWVWebView(this, url, title);
		overridePendingTransition(R.anim.cn_anim_webview_none,
				R.anim.cn_anim_webview_out);
	}

	@Override
	public void loginSuccess() {
		// Reloads the URL the fragment was started with, so a page that required login is fetched
		// again; nothing happens if no URL argument was set.
		if (fragment != null) {
			Bundle bundle = fragment.getArguments();
			if (bundle != null
					&& !TextUtils.isEmpty(bundle.getString(WVWebViewFragment.URL))) {
				String url = bundle.getString(WVWebViewFragment.URL);
				fragment.getWVWebView().loadUrl(url);
			}
		}
	}

	/**
	 * 通过标识进行通知
	 * 
	 * @param webView
	 *            : webView
	 * @param eventName
	 *            : 事件名称
	 * @param eventData
	 *            : 事件数据
	 */
	public static void postNotificationToJS(WVWebView webView,
			String eventName, String eventData) {
		// Static so callers that hold only the web view can fire a named event with its data into
		// the page.
		WVCallBackContext.fireEvent(webView, eventName, eventData);

	}
	
	@Override
	public void showDialogDial(final String phone, boolean showSMS) {
		// With showSMS, a two-item list appears: index 0 dials and index 1 opens an SMS composer
		// for the same number. Without it, the call starts at once, because ACTION_CALL places the
		// call rather than opening the dialer.
		if (showSMS) {
			AlertDialog.Builder dialog = new AlertDialog.Builder(WVWebviewActivity.this);
			final String[] options = new String[] { "拨打电话", "发送短信" };
			dialog.setItems(options, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					switch (which) {
					case 0:
						Intent intentTel = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
						startActivity(intentTel);
						break;
					case 1:
						Intent intentSMS = new Intent(Intent.ACTION_VIEW, Uri.parse("smsto:" + phone));
						startActivity(intentSMS);
						break;
					default:
						break;
					}
				}
			});
			dialog.show();
		} else {
			Intent intentTel = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
			startActivity(intentTel);
		}

	}

}
