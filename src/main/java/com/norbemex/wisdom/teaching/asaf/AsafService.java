/*
 * Shows a platform web page in a NorbemexWebView. A non-empty "url" extra is loaded directly;
 * otherwise LoadPageTask looks up the platform address in the background and loads it with the
 * page code and the stored login token added as query parameters. The activity registers with
 * ActivityUtil on creation and unregisters in both finish and onDestroy. A lookup still running at
 * destroy is cancelled, so its result is not applied to a dead view.
 */
package com.norbemex.wisdom.teaching.asaf;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.norbemex.wisdom.teaching.R;
import com.norbemex.wisdom.teaching.util.ActivityUtil;
import com.norbemex.wisdom.teaching.util.NetworkUtil;
import com.norbemex.wisdom.teaching.util.NorbemexEnumUtil;
import com.norbemex.wisdom.teaching.util.SharedPreferencesUtil;
import com.norbemex.wisdom.teaching.widget.NorbemexWebView;

/**
 * ASAF资源平台页面：有url时打开url；否则打开asafService页面代码(如T06 班级网、P14 数字读书馆)所指的
 * 平台页面，平台的网页地址由DNS按网页Show交易(h5_show)查得，并带上登录时得到的asaf_login_token.
 */
public class AsafService extends Activity implements OnClickListener {

	private ImageButton btnBack;// 返回按键(标题栏)
	private TextView txtTitle;// 标题(标题栏)
	private NorbemexWebView webView1;// 网页

	private String sAsafService;// 页面代码
	private LoadPageTask task;// 查询平台地址任务

	@Override
	public void onCreate(Bundle savedInstanceState) {
		ActivityUtil.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.asaf_service);

		btnBack = (ImageButton) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		txtTitle = (TextView) findViewById(R.id.txtTitle);
		String sTitle = getIntent().getStringExtra("title");
		if (sTitle != null) {
			txtTitle.setText(sTitle);
		}
		webView1 = (NorbemexWebView) findViewById(R.id.webView1);

		// The page code is read even when a url is given, but only LoadPageTask uses it, on the
		// lookup path.
		sAsafService = getIntent().getStringExtra("asafService");
		String sUrl = getIntent().getStringExtra("url");
		if (sUrl != null && !sUrl.equals("")) {
			webView1.loadUrl(sUrl);
		} else {
			task = new LoadPageTask();
			task.execute();
		}
	}

	/**
	 * 查询平台的网页地址(异步)，再打开页面代码所指的页面
	 */
	private class LoadPageTask extends AsyncTask<Object, Object, String> {

		@Override
		protected String doInBackground(Object... params) {
			return NetworkUtil.getServiceUrl(AsafService.this,
					NorbemexEnumUtil.TransCode.H5Show.toString(), "");
		}

		@Override
		protected void onPostExecute(String sPlatformUrl) {
			if (isCancelled()) {
				return;
			}
			// An empty address means the lookup failed, so only a toast is shown and the web view
			// stays blank.
			if (sPlatformUrl.equals("")) {
				Toast.makeText(AsafService.this, "网络连接异常，请稍后再试",
						Toast.LENGTH_SHORT).show();
			} else {
				// The separator depends on whether the address already has a query: "…/show"
				// becomes "…/show?asafService=T06&asaf_token=…", while "…/show?x=1" gets
				// "&asafService=…" appended. The token is "" when no login has stored one.
				webView1.loadUrl(sPlatformUrl
						+ (sPlatformUrl.contains("?") ? "&" : "?")
						+ "asafService=" + sAsafService + "&asaf_token="
						+ SharedPreferencesUtil.getString(AsafService.this,
								"asaf_login_token", ""));
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnBack) {
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		// 页面出错或没有可后退的历史时离开，否则在页面内后退
		if (webView1.isError() || !webView1.goBack()) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// task is null when a url was given, and a finished task needs no cancelling, so only a
		// RUNNING task is cancelled.
		if (task != null && task.getStatus() == AsyncTask.Status.RUNNING) {
			task.cancel(true);
		}
		ActivityUtil.getInstance().delActivity(this);
		super.onDestroy();
	}

	@Override
	public void finish() {
		ActivityUtil.getInstance().delActivity(this);
		super.finish();
	}
}
