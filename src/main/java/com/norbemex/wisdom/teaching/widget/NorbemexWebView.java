/*
 * Wraps a WebView with a centered loading animation and an error panel stacked above it, both
 * driven by the page callbacks of NorbemexWebViewClient. Starting a page shows and starts the
 * animation, and finishing or failing stops and hides it. A failure also shows the error panel,
 * whose button clears the view and reloads the page. tel: and sms: links become dial and messaging
 * intents, every other link loads in place, and downloads go to whatever handles ACTION_VIEW for
 * their URL.
 */
package com.norbemex.wisdom.teaching.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.norbemex.wisdom.teaching.R;
import com.norbemex.wisdom.teaching.util.NorbemexAppUtil;

public class NorbemexWebView extends RelativeLayout {
	private LinearLayout lyError;
	private WebView webView;
	private Button btnError;
	private ImageView imgLoad;
	private String sUrl = "";
	private boolean bReceiveError = false;

	private static final String SPECIAL_URL_TEL = "tel:";
	private static final String SPECIAL_URL_SMS = "sms:";
	private static final String SPECIAL_URL_SMS_BODY = "?body=";

	public NorbemexWebView(Context context) {
		super(context);

		initNorbemexWebView();
	}

	public NorbemexWebView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initNorbemexWebView();
	}

	public NorbemexWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		initNorbemexWebView();
	}

	private void initNorbemexWebView() {
		setBackgroundColor(getResources().getColor(R.color.white_FFFFFF));

		webView = new WebView(getContext());
		// Skipped in the layout editor preview; lyError is also left null there.
		if (!isInEditMode()) {
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setSupportZoom(true);
			webView.getSettings().setBuiltInZoomControls(true);
		}
		webView.requestFocus();
		webView.setBackgroundColor(getResources().getColor(R.color.white_FFFFFF));
		webView.setVerticalScrollBarEnabled(false);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.setWebViewClient(new NorbemexWebViewClient());
		webView.setWebChromeClient(new WebChromeClient());
		webView.setDownloadListener(new NorbemexDownloadListener());
		RelativeLayout.LayoutParams lpWebView = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		addView(webView, lpWebView);

		imgLoad = new ImageView(getContext());
		RelativeLayout.LayoutParams lpImageView = new RelativeLayout.LayoutParams(
				NorbemexAppUtil.dpTopx(getContext(), 45), NorbemexAppUtil.dpTopx(getContext(), 45));
		lpImageView.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		imgLoad.setLayoutParams(lpImageView);
		// The resource must be an AnimationDrawable, because the page callbacks cast getDrawable()
		// to that type.
		imgLoad.setImageResource(R.anim.load_anim);
		imgLoad.setVisibility(View.GONE);
		addView(imgLoad);

		if (!isInEditMode()) {
			// Inflated with no parent, so it has no layout params until onReceivedError sets
			// match-parent ones that make it cover the page.
			lyError = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.webview_error, null);
			lyError.setVisibility(View.GONE);
			addView(lyError);
			btnError = (Button) lyError.findViewById(R.id.btnError);
			btnError.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					webView.clearView();
					webView.reload();
				}
			});
		}
	}

	public void setNotifyMode(boolean value) {
		if (value) {
			// Notify mode fits the page to the view width and turns zoom off. Passing false
			// restores the zoom settings used at init.
			webView.getSettings().setUseWideViewPort(true);
			webView.getSettings().setLoadWithOverviewMode(true);
			webView.getSettings().setSupportZoom(false);
			webView.getSettings().setBuiltInZoomControls(false);
		} else {
			webView.getSettings().setUseWideViewPort(false);
			webView.getSettings().setLoadWithOverviewMode(false);
			webView.getSettings().setSupportZoom(true);
			webView.getSettings().setBuiltInZoomControls(true);
		}
	}

	public void loadUrl(String url) {
		// Recorded before loading; each later page start replaces it with the URL that page
		// reports.
		sUrl = url;
		webView.loadUrl(url);
	}

	public String getUrl() {
		return sUrl;
	}

	public boolean goBack() {
		boolean flag = false;
		// The return value says whether there was history, so the caller can handle back itself
		// when it is false.
		if (webView.canGoBack()) {
			flag = true;
			webView.goBack();
		}
		return flag;
	}

	public boolean isError() {
		return lyError.getVisibility() == VISIBLE;
	}

	public void reload() {
		webView.clearView();
		webView.reload();
	}

	private class NorbemexWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (url.startsWith(SPECIAL_URL_TEL)) {
				Uri uri = Uri.parse(url);
				Intent callIntent = new Intent(Intent.ACTION_DIAL, uri);
				getContext().startActivity(callIntent);
			} else if (url.startsWith(SPECIAL_URL_SMS)) {
				if (url.contains("?")) {
					Intent smsIntent = new Intent(Intent.ACTION_VIEW);
					// The address is the text between the prefix and the first '?'. For example,
					// "sms:12345?body=hi" gives the address "12345" and the body "hi".
					String sAddress = url.substring(SPECIAL_URL_SMS.length(), url.indexOf("?"));
					smsIntent.putExtra("address", sAddress);
					if (url.contains(SPECIAL_URL_SMS_BODY)) {
						String sBody = url.substring(url.indexOf(SPECIAL_URL_SMS_BODY) + SPECIAL_URL_SMS_BODY.length());
						smsIntent.putExtra("sms_body", sBody);
					}
					smsIntent.setType("vnd.android-dir/mms-sms");
					getContext().startActivity(smsIntent);

				} else {
					Intent smsIntent = new Intent(Intent.ACTION_VIEW);
					String sAddress = url.substring(SPECIAL_URL_SMS.length());
					smsIntent.putExtra("address", sAddress);
					smsIntent.setType("vnd.android-dir/mms-sms");
					getContext().startActivity(smsIntent);
				}
			} else {
				sUrl = url;
				view.loadUrl(url);
			}
			// Returns true on every path, so the WebView never loads a URL by itself; ordinary
			// links are loaded explicitly through view.loadUrl above.
			return true;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			sUrl = url;
			imgLoad.setVisibility(View.VISIBLE);
			((AnimationDrawable) imgLoad.getDrawable()).start();
			// After an error has set the flag, the next page start keeps the error panel and only
			// clears the flag; the page start after that hides the panel.
			if(!bReceiveError){
				lyError.setVisibility(View.GONE);
			}else{
				bReceiveError = false;
			}
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			((AnimationDrawable) imgLoad.getDrawable()).stop();
			imgLoad.setVisibility(View.GONE);
			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			((AnimationDrawable) imgLoad.getDrawable()).stop();
			imgLoad.setVisibility(View.GONE);

			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT);
			lyError.setLayoutParams(lp);
			lyError.setVisibility(View.VISIBLE);

			bReceiveError = true;
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}

	private class NorbemexDownloadListener implements DownloadListener {
		@Override
		public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
				long contentLength) {
			// The download URL is handed to another app through ACTION_VIEW; nothing is downloaded
			// inside this view.
			Uri uri = Uri.parse(url);
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			getContext().startActivity(intent);
		}
	}
}
