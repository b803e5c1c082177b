/*
 * Hosts the two login screens as tabs. onCreate adds LoginMobileActivity and LoginAccountActivity
 * in that order, then loadTabItemView builds one tab per class with an inflated indicator and
 * opens the first. Each indicator view and the back button carry a string tag, and onClick uses
 * that tag to switch tabs or finish.
 */
package com.norbemex.wisdom.teaching.basic.login;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TabHost;
import android.widget.TextView;

import com.norbemex.wisdom.teaching.R;

import java.util.ArrayList;

public class LoginTabActivity extends TabActivity implements View.OnClickListener {
	
	/**
	 * tagArray, textArray and activityList are matched by index, so their lengths and order must
	 * stay aligned or loadTabItemView goes out of bounds.
	 */
	private String[] tagArray = { "AccountLogin", "MoblieLogin" };
	private String[] textArray = { "手机登录", "账号登录" };
	private ImageButton btnBack;
	private ArrayList<Class> activityList = new ArrayList<Class>();
	private LayoutInflater layoutInflater;
	private TabHost tabHost;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_tab_activity);
		btnBack = (ImageButton) findViewById(R.id.btnBack);
		btnBack.setTag("btnBack");
		btnBack.setOnClickListener(this);
		activityList.add(LoginMobileActivity.class);
		activityList.add(LoginAccountActivity.class);
		layoutInflater = LayoutInflater.from(this);
		// 初始化tabHost并加载页面
		tabHost = (TabHost) findViewById(android.R.id.tabhost);
		loadTabItemView();
	}

	/**
	 * 装载tabItem
	 */
	private void loadTabItemView() {
		for (int i = 0; i < activityList.size(); i++) {
			TabHost.TabSpec tabSpec;
			Intent intent;
			tabSpec = tabHost.newTabSpec(tagArray[i]).setIndicator(getTabItemView(i));
			intent = new Intent(this, activityList.get(i));
			tabSpec.setContent(intent);
			tabHost.addTab(tabSpec);
			// Setting this listener replaces the tab widget's own click handling, so onClick has
			// to switch tabs itself.
			tabHost.getTabWidget().getChildAt(i).setOnClickListener(this);
		}
		tabHost.setCurrentTab(0);
	}
	
	/**
	 * 获取TabItem的View
	 */
	private View getTabItemView(int index) {
		View view = layoutInflater.inflate(R.layout.contact_tabbar_item, null);
		TextView txtItem = (TextView) view.findViewById(R.id.txtItem);
		txtItem.setText(textArray[index]);
		// 设置字体大小
		txtItem.setTextSize(20);
		view.setTag(tagArray[index]);
		return view;
	}

	public void onClick(View v) {
		// A click on the tab that is already current does nothing; the back button's tag matches
		// neither tab, so only the final check acts on it.
		if (!tabHost.getCurrentTabTag().equals(v.getTag().toString())) {
			if (v.getTag().equals("AccountLogin")) {
				tabHost.setCurrentTabByTag(v.getTag().toString());
			} else if (v.getTag().equals("MoblieLogin")) {
				tabHost.setCurrentTabByTag(v.getTag().toString());
			}
		}
		if (v.getTag().equals("btnBack")) {
			finish();
		}
	}
}
