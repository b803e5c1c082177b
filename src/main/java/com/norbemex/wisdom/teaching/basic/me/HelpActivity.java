/*
 * Shows the help page bundled in the app assets in a WebView, with a back button that closes the
 * activity. The ActivityUtil entry added in onCreate is removed in both finish and onDestroy, so
 * it is dropped whichever way the activity ends.
 */
package com.norbemex.wisdom.teaching.basic.me;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;

import com.norbemex.wisdom.teaching.R;
import com.norbemex.wisdom.teaching.util.ActivityUtil;

/**
 * 帮助Activity类：显示随应用发布的帮助页面
 */
public class HelpActivity extends Activity implements OnClickListener {

	/** 帮助页面地址 */
	private static final String HELP_URL = "file:///android_asset/help.htm";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		ActivityUtil.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		findViewById(R.id.btnBack).setOnClickListener(this);
		((WebView) findViewById(R.id.help_webview)).loadUrl(HELP_URL);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnBack) {
			finish();
		}
	}

	@Override
	public void finish() {
		ActivityUtil.getInstance().delActivity(this);
		super.finish();
	}

	@Override
	public void onDestroy() {
		ActivityUtil.getInstance().delActivity(this);
		super.onDestroy();
	}
}
