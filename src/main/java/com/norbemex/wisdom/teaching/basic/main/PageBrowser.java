/*
 * Shows one web page in a NorbemexWebView, taking the title and URL from the PAGE_TITLE and
 * PAGE_URL intent extras. When the stored login flag is set, NorbemexAppUtil first rewrites the
 * URL with the saved account, and then the page loads. The header buttons close the screen or
 * reload the page, and the system back key walks back through the page history before closing.
 */
package com.norbemex.wisdom.teaching.basic.main;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.TextView;

import com.norbemex.wisdom.teaching.R;
import com.norbemex.wisdom.teaching.util.ActivityUtil;
import com.norbemex.wisdom.teaching.util.ConstantUtil;
import com.norbemex.wisdom.teaching.util.NorbemexAppUtil;
import com.norbemex.wisdom.teaching.widget.NorbemexWebView;

public class PageBrowser extends Activity implements OnClickListener {
	private ImageButton btnBack;
	private ImageButton btnRefresh;

	private TextView txtTitle;

	private NorbemexWebView wvPage;

	private String sPageTitle;
	private String sPageUrl;

	private SharedPreferences setting;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		ActivityUtil.getInstance().addActivity(PageBrowser.this);
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.page_browser);

		setting = this.getSharedPreferences(
				ConstantUtil.getSharedPreferencesName(this),
				Context.MODE_PRIVATE);

		this.sPageTitle = this.getIntent().getStringExtra("PAGE_TITLE");
		this.sPageUrl = this.getIntent().getStringExtra("PAGE_URL");

		this.btnBack = (ImageButton) this.findViewById(R.id.btnBack);
		this.btnBack.setOnClickListener(this);
		this.btnRefresh = (ImageButton) this.findViewById(R.id.btnRefresh);
		this.btnRefresh.setOnClickListener(this);

		this.txtTitle = (TextView) this.findViewById(R.id.txtTitle);
		// Only a non-empty title replaces the layout's text; a null or empty extra leaves the text
		// as it is.
		if (this.sPageTitle != null && !this.sPageTitle.equals("")) {
			this.txtTitle.setText(this.sPageTitle);
		}

		wvPage = (NorbemexWebView) findViewById(R.id.wvPage);

		if (setting.getBoolean("USER_HAS_LOGIN", false)) {
			// The account defaults to an empty string when none is stored.
			this.sPageUrl = NorbemexAppUtil.getMsisdnParamUrl(this.sPageUrl,
					setting.getString("USER_LOGIN_ACCOUNT", ""));
		}
		wvPage.loadUrl(this.sPageUrl);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			this.finish();
			break;
		case R.id.btnRefresh:
			wvPage.reload();
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// goBack reports whether the view moved back; when it did not, or when the view is in its
		// error state, the activity closes instead.
		if (wvPage.isError() || !wvPage.goBack()) {
			this.finish();
		}
	}

	@Override
	public void finish() {
		// Also called from onDestroy, so removal happens even when the activity ends without
		// finish.
		ActivityUtil.getInstance().delActivity(this);
		super.finish();
	}

	@Override
	public void onDestroy() {
		ActivityUtil.getInstance().delActivity(this);
		super.onDestroy();
	}

}
