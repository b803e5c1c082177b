/*
 * Shows a web page under a title bar that onCreate sets up entirely from Intent extras:
 * title_bg_color, title, btType with showBT, and weburl or url. The activity registers itself with
 * ActivityUtil on create and removes itself both in finish and in onDestroy. Back first steps back
 * in the page history and leaves only when the page reports an error or has no history left.
 */
package com.norbemex.wisdom.teaching.tool.common;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norbemex.wisdom.teaching.R;
import com.norbemex.wisdom.teaching.campaign.article.ArticleAcitivity;
import com.norbemex.wisdom.teaching.util.ActivityUtil;
import com.norbemex.wisdom.teaching.widget.NorbemexWebView;

/**
 * 通用网页：标题栏下打开weburl(没有时为url)所指页面；title为标题，title_bg_color为标题栏底色，
 * showBT为true时标题栏右侧显示btType所指的功能按键(article：参与征文活动).
 */
public class CommonWebViewActivity extends Activity implements OnClickListener {

	/** 功能按键类型：征文活动 */
	private static final String BT_TYPE_ARTICLE = "article";

	private RelativeLayout ryTitle;// 标题栏
	private ImageButton btnBack;// 返回按键(标题栏)
	private TextView txtTitle;// 标题(标题栏)
	private Button btnOk;// 功能按键(标题栏)
	private NorbemexWebView wvPage;// 网页

	private String sBtType;// 功能按键类型

	@Override
	public void onCreate(Bundle savedInstanceState) {
		ActivityUtil.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.common_webview_activity);

		Intent intent = getIntent();

		ryTitle = (RelativeLayout) findViewById(R.id.ryTitle);
		// hasExtra is checked because getIntExtra defaults to 0; without the check, a missing
		// extra would still set color 0.
		if (intent.hasExtra("title_bg_color")) {
			ryTitle.setBackgroundColor(intent.getIntExtra("title_bg_color", 0));
		}

		btnBack = (ImageButton) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);

		txtTitle = (TextView) findViewById(R.id.txtTitle);
		String sTitle = intent.getStringExtra("title");
		if (sTitle != null) {
			txtTitle.setText(sTitle);
		}

		btnOk = (Button) findViewById(R.id.btnOk);
		sBtType = intent.getStringExtra("btType");
		// The button is shown and wired only when showBT is true and btType is article; otherwise
		// it keeps its layout visibility and has no listener.
		if (intent.getBooleanExtra("showBT", false)
				&& BT_TYPE_ARTICLE.equals(sBtType)) {
			btnOk.setText("参与活动");
			btnOk.setVisibility(View.VISIBLE);
			btnOk.setOnClickListener(this);
		}

		wvPage = (NorbemexWebView) findViewById(R.id.wvPage);
		String sUrl = intent.getStringExtra("weburl");
		if (sUrl == null) {
			sUrl = intent.getStringExtra("url");
		}
		wvPage.loadUrl(sUrl);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.btnOk:
			// The type is checked again, so a click does nothing for any other btType.
			if (BT_TYPE_ARTICLE.equals(sBtType)) {
				startActivity(new Intent(this, ArticleAcitivity.class));
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// 页面出错或没有可后退的历史时离开，否则在页面内后退
		if (wvPage.isError() || !wvPage.goBack()) {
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
		// delActivity also runs here because an activity can be destroyed without finish being
		// called.
		ActivityUtil.getInstance().delActivity(this);
		super.onDestroy();
	}
}
