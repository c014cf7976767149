/*
 * Shows a web page in a WebView under a title bar, and routes every page load through a Handler on
 * the main thread. onCreate reads the URL, title and flags from the intent, then posts message
 * 1004 for the first URL from a worker thread, unless a saved state is restored. Message 1004
 * rewrites the URL with ServerConfig and hands ".apk" links to another app. Otherwise it loads the
 * page and installs a WebViewClient that sends later navigations and load errors back to the
 * handler. The lifecycle methods report enter and exit events with the time spent on the page.
 */
package com.telvenor.ylyh.base.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvenor.ylyh.base.BaseActivity2;
import com.telvenor.ylyh.base.R;
import com.telvenor.ylyh.base.cache.EventTracker;
import com.telvenor.ylyh.base.net.NetworkUtil;
import com.telvenor.ylyh.base.net.ServerConfig;
import com.telvenor.ylyh.base.util.LogUtil;
import com.umeng.analytics.MobclickAgent;

public class WebViewActivity extends BaseActivity2 implements View.OnClickListener {

	private static final String TAG = LogUtil.getTag(WebViewActivity.class);

	Context context;

	WebView webView;
	LinearLayout loadingLayout;
	LinearLayout mainLayout;
	String url;
	/**
	 * Network images stay blocked until the first page reaches full progress, so text shows before
	 * images are fetched; this flag makes the unblock happen once.
	 */
	boolean imagesBlocked;
	private long startTime;
	Boolean isFeedback;
	String currentPage;
	String parentPage;
	/**
	 * Messages: 0 shows the loading layout, 1001 hides it, 1002 and 1003 load the bundled
	 * disconnect and error pages, and 1004 loads the URL in its "url" data.
	 */
	private Handler handler = new Handler() {

		@Override
		public final void handleMessage(Message msg) {
			if (!Thread.currentThread().isInterrupted()) {
				// Any exception while handling a message is swallowed, so a failed step leaves the
				// page as it is.
				try {
					switch (msg.what) {

					case 0:
						if (loadingLayout.getVisibility() == View.GONE) {
							loadingLayout.setVisibility(View.VISIBLE);
						}
						break;
					case 1002:
						webView.loadUrl("file:///android_asset/disconnect.html");
						break;
					case 1003:
						webView.loadUrl("file:///android_asset/errorPage.html");
						break;
					case 1001:
						loadingLayout.setVisibility(View.GONE);
						break;
					case 1004:
						String curUrl = ServerConfig.rewrite(msg.getData().getString("url"));
						// A URL ending in ".apk" is not loaded; loading stops and the link goes to
						// whichever app handles ACTION_VIEW for it.
						if (curUrl.endsWith(".apk")) {
							webView.stopLoading();
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(curUrl));
							startActivity(intent);
						} else {
							if (webView != null) {
								webView.loadUrl(curUrl);
							}

							// This client replaces the one set in onCreate, so from the first
							// handled URL on, link taps go straight to the handler without a
							// thread, and each passes the rewrite and ".apk" check again.
							WebViewClient wvc = new WebViewClient() {

								@Override
								public boolean shouldOverrideUrlLoading(WebView view, String url) {
									Message next = handler.obtainMessage(1004);
									Bundle nextData = new Bundle();
									nextData.putString("url", url);
									next.setData(nextData);
									handler.sendMessage(next);
									// Returning true keeps the WebView from loading the link
									// itself; the handler loads it instead.
									return true;
								}

								@Override
								public void onPageStarted(WebView view, String url, Bitmap favicon) {

									super.onPageStarted(view, url, favicon);
								}

								@Override
								public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
									// An error shows the error page when the network is up and the
									// disconnect page when it is not.
									handler.sendEmptyMessage(NetworkUtil.isNetworkAvailable(context) ? 1003 : 1002);
								}
							};
							webView.setWebViewClient(wvc);
						}
						break;
					default:
						break;
					}
				} catch (Exception e) {
				}
			}

			super.handleMessage(msg);
		}
	};
	/**
	 * When true, page titles from the WebChromeClient do not replace the title taken from the
	 * intent.
	 */
	boolean noTitle = false;
	/**
	 * Set by onRestart so the onStart that follows skips its own enter event and timer reset.
	 */
	private boolean restarting = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		context = this;
		noTitle = getIntent().getBooleanExtra("noTitle", false);
		String title = getIntent().getStringExtra("title");
		isFeedback = getIntent().getBooleanExtra("isfeedback", false);
		url = getIntent().getStringExtra("url");
		parentPage = getIntent().getStringExtra("PARENT_PAGE");
		currentPage = getIntent().getStringExtra("CURRENT_PAGE");
		final TextView titleView = (TextView) findViewById(R.id.header_title);
		titleView.setText(title);
		mainLayout = (LinearLayout) findViewById(R.id.layout_main);
		loadingLayout = (LinearLayout) findViewById(R.id.layout_loading);
		webView = (WebView) findViewById(R.id.webView);
		WebSettings settings = webView.getSettings();
		webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
		settings.setJavaScriptEnabled(true);
		settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
		settings.setLoadsImagesAutomatically(true);
		settings.setBuiltInZoomControls(true);

		imagesBlocked = true;

		settings.setBlockNetworkImage(true);

		webView.setWebViewClient(new WebViewClient() {
			@Override
			public final boolean shouldOverrideUrlLoading(WebView view, final String url) {
				// The message is posted from a new thread with no delay; the handler still runs it
				// on the main thread.
				new Thread(new Runnable() {

					@Override
					public final void run() {
						Message msg = new Message();
						msg.what = 1004;
						Bundle data = new Bundle();
						data.putString("url", url);

						msg.setData(data);
						handler.sendMessageDelayed(msg, 0);

					}
				}).start();
				return true;
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public final void onReceivedTitle(WebView view, String title) {
				// Pages with an empty title keep the current one.
				if(!noTitle)
				if (!TextUtils.isEmpty(title)) {
					titleView.setText(title);
				}
				super.onReceivedTitle(view, title);
			}

			@Override
			public final void onProgressChanged(WebView view, int progress) {
				super.onProgressChanged(view, progress);
				if (progress == 0) {
					handler.sendEmptyMessage(0);
				}
				// Full progress unblocks images once and hides the loading layout after every
				// finished load; progress 0 shows it.
				if (progress >= 100) {
					if (imagesBlocked) {
						webView.getSettings().setBlockNetworkImage(false);
						imagesBlocked = false;
					}
					handler.sendEmptyMessage(1001);
				}
			}
		});

		webView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public final boolean onLongClick(View v) {

				// Consuming the long click keeps the WebView's default long-press behaviour from
				// running.
				return true;
			}
		});

		// Restore the saved page, or load the requested URL on first start
		if (savedInstanceState != null) {
			webView.restoreState(savedInstanceState);
		} else {
			new Thread(new Runnable() {
				@Override
				public final void run() {
					Message msg = new Message();
					msg.what = 1004;
					Bundle data = new Bundle();
					data.putString("url", url);

					msg.setData(data);
					handler.sendMessageDelayed(msg, 0);
				}
			}).start();
		}
		findViewById(R.id.header_btn_right).setVisibility(View.GONE);
		findViewById(R.id.header_btn_left).setOnClickListener(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Saves the WebView history into the bundle that onCreate restores in place of reloading
		// the URL.
		webView.saveState(outState);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back steps through web history when there is any; in feedback mode it closes the screen
		// instead. With no history the key goes to the default handling.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			if (!isFeedback) {
				webView.goBack();
				return true;
			} else {
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onClick(View arg0) {
		if (arg0.getId() == R.id.header_btn_left) {
			// The header back button follows the same rule: web history first, then finish;
			// feedback mode always finishes.
			if (!isFeedback) {
				if (webView.canGoBack()) {
					webView.goBack();
				} else {
					finish();
				}
			} else {
				finish();
			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (webView != null) {
			// The WebView is detached from its parent and stopped before it is destroyed, and then
			// the field is cleared.
			mainLayout.removeView(webView);
			webView.stopLoading();
			webView.removeAllViews();
			webView.destroy();
			webView = null;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		// An entry after onRestart was already tracked there with "other" as its source, so only a
		// first start uses the intent's parent page.
		if (!restarting) {
			application.trackEvent(currentPage, "enter", parentPage, "");
			startTime = System.currentTimeMillis();
		}
		restarting = false;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		application.trackEvent(currentPage, "enter", "other", null);
		startTime = System.currentTimeMillis();
		restarting = true;
	}

	@Override
	protected void onStop() {
		super.onStop();
		// startTime becomes the seconds on the page since the last start or restart; for example,
		// 12400 ms gives 12, which on the "AdviceFoodActivity" page also fires "foodpagetime" (10
		// s or more).
		startTime = (System.currentTimeMillis() - startTime) / 1000;

		if (!TextUtils.isEmpty(currentPage) && TextUtils.equals(currentPage, "AdviceFoodActivity")
				&& startTime >= 10) {
			EventTracker.getInstance().trackEvent("foodpagetime");
		}
		application.trackEvent(currentPage, "exit", String.valueOf(startTime), null);
	}
}
