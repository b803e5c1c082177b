/*
 * Displays the static qrcode_activity layout with a back button that closes it. The activity is
 * added to ActivityUtil on creation and removed in both finish and onDestroy.
 */
package com.norbemex.wisdom.teaching.basic.me;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;

import com.norbemex.wisdom.teaching.R;
import com.norbemex.wisdom.teaching.util.ActivityUtil;

/**
 * 二维码Activity类：显示应用的下载二维码，扫描即可下载安装
 */
public class QrcodeActivity extends Activity implements OnClickListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		ActivityUtil.getInstance().addActivity(this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.qrcode_activity);
		findViewById(R.id.btnBack).setOnClickListener(this);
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
