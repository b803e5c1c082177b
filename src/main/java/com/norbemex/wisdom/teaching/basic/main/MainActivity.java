/*
 * Hosts a five-tab main screen where each tab's indicator click goes through onClick, which opens
 * a tab only if the shared preferences flag USER_HAS_LOGIN is true and otherwise starts
 * LoginTabActivity for a result. Before switching, onClick stores a layout_id query in the static
 * parameter field. After a successful login, onActivityResult repeats the same switch, keyed by
 * request code. The activity registers itself with ActivityUtil on creation and removes itself on
 * finish and on destroy.
 */
package com.norbemex.wisdom.teaching.basic.main;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;
import android.widget.TextView;

import com.norbemex.wisdom.teaching.R;
import com.norbemex.wisdom.teaching.basic.login.LoginTabActivity;
import com.norbemex.wisdom.teaching.basic.me.MeActivity;
import com.norbemex.wisdom.teaching.util.ActivityUtil;
import com.norbemex.wisdom.teaching.util.ConstantUtil;

import java.util.ArrayList;

public class MainActivity extends TabActivity implements OnClickListener {
	private LayoutInflater layoutInflater;
	private SharedPreferences setting;

	private TabHost tabHost;

	/**
	 * Parallel by index to tagArray, textArray and activityList; loadTabItemView reads index i
	 * from each, so every array needs at least as many entries as activityList.
	 */
	private int[] imageArray = { R.drawable.tabbar_homepage_selector,
			R.drawable.tabbar_news_selector, R.drawable.tabbar_chat_selector,
			R.drawable.tabbar_campaign_selector, R.drawable.tabbar_me_selector };

	/**
	 * These tags identify tabs in the TabHost and are also set on each indicator view, where
	 * onClick compares them as strings.
	 */
	private String[] tagArray = { "homepage", "subhome", "news", "activity",
			"setting" };

	private String[] textArray = { "学习空间", "家校互动", "教育资讯", "在线活动", "我" };

	/**
	 * Public static value that each tab switch in this class overwrites; onCreate resets it to the
	 * home layout so a recreated activity does not keep the last tab's value.
	 */
	public static String parameter = "layout_id=zxdx_teacher_home";

	private ArrayList<Class> activityList = new ArrayList<Class>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Registration happens before super.onCreate, so ActivityUtil already refers to this
		// activity while the tabs are being built.
		ActivityUtil.getInstance().setMainActivity(MainActivity.this);
		ActivityUtil.getInstance().addActivity(MainActivity.this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);
		parameter = "layout_id=zxdx_teacher_home";
		setting = this.getSharedPreferences(
				ConstantUtil.getSharedPreferencesName(this),
				Context.MODE_PRIVATE);

		// The first four tabs host the same activity class; in this class they are told apart by
		// tag and by the parameter value set before each switch.
		activityList.add(HomePageNewActivity.class);
		activityList.add(HomePageNewActivity.class);
		activityList.add(HomePageNewActivity.class);
		activityList.add(HomePageNewActivity.class);
		activityList.add(MeActivity.class);

		layoutInflater = LayoutInflater.from(this);
		tabHost = (TabHost) findViewById(android.R.id.tabhost);

		this.loadTabItemView();
	}

	private void loadTabItemView() {
		for (int i = 0; i < activityList.size(); i++) {
			TabSpec tabSpec = tabHost.newTabSpec(tagArray[i]).setIndicator(
					getTabItemView(i));
			tabSpec.setContent(new Intent(MainActivity.this, activityList
					.get(i)));
			tabHost.addTab(tabSpec);

			// Replacing the indicator's click listener takes the tap away from the widget's own
			// tab switching, so every user tap on a tab goes through the login check in onClick.
			tabHost.getTabWidget().getChildAt(i).setOnClickListener(this);
		}
		// The first tab is shown at start-up without any login check.
		tabHost.setCurrentTab(0);
	}

	private View getTabItemView(int index) {
		View view = layoutInflater.inflate(R.layout.tabbar_item, null);

		ImageView imgItem = (ImageView) view.findViewById(R.id.imgItem);
		imgItem.setImageResource(imageArray[index]);

		TextView txtItem = (TextView) view.findViewById(R.id.txtItem);
		txtItem.setText(textArray[index]);
		txtItem.getPaint().setFakeBoldText(true);

		view.setTag(tagArray[index]);

		return view;
	}

	/**
	 * Switches by tag directly, with no login check and no parameter update.
	 */
	public void setCurrentTab(String tag) {
		tabHost.setCurrentTabByTag(tag);
	}

	public void onClick(View v) {
		// Tapping the tab already shown does nothing. Example: tapping news while logged out
		// starts login with request code 2; a RESULT_OK then makes onActivityResult set the news
		// layout and switch to news.
		if (tabHost.getCurrentTabTag().equals(v.getTag().toString()) == false) {
			if (v.getTag().equals("news")) {
				if (setting.getBoolean("USER_HAS_LOGIN", false)) {
					parameter = "layout_id=edunews_teacher_home";
					tabHost.setCurrentTabByTag(v.getTag().toString());
				} else {
					Intent intent = new Intent(this, LoginTabActivity.class);
					this.startActivityForResult(intent, 2);
				}
			} else if (v.getTag().equals("setting")) {
				if (setting.getBoolean("USER_HAS_LOGIN", false)) {
					tabHost.setCurrentTabByTag(v.getTag().toString());
				} else {
					Intent intent = new Intent(this, LoginTabActivity.class);
					this.startActivityForResult(intent, 4);
				}
			} else if (v.getTag().equals("subhome")) {
				if (setting.getBoolean("USER_HAS_LOGIN", false)) {
					parameter = "layout_id=zxdx_teacher_subhome";
					tabHost.setCurrentTabByTag(v.getTag().toString());
				} else {
					Intent intent = new Intent(this, LoginTabActivity.class);
					this.startActivityForResult(intent, 1);
				}
			} else if (v.getTag().equals("homepage")) {
				if (setting.getBoolean("USER_HAS_LOGIN", false)) {
					parameter = "layout_id=zxdx_teacher_home";
					tabHost.setCurrentTabByTag(v.getTag().toString());
				} else {
					Intent intent = new Intent(this, LoginTabActivity.class);
					this.startActivityForResult(intent, 0);
				}
			} else if (v.getTag().equals("activity")) {
				if (setting.getBoolean("USER_HAS_LOGIN", false)) {
					parameter = "layout_id=zxdx_teacher_online_activities";
					tabHost.setCurrentTabByTag(v.getTag().toString());
				} else {
					Intent intent = new Intent(this, LoginTabActivity.class);
					this.startActivityForResult(intent, 3);
				}
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes match the tab indexes used in onClick; after a successful login the tab
		// opens with the layout parameter its click would have set.
		if (requestCode == 1) {
			if (resultCode == RESULT_OK) {
				parameter = "layout_id=zxdx_teacher_subhome";
				tabHost.setCurrentTabByTag("subhome");
			}
		} else if (requestCode == 0) {
			if (resultCode == RESULT_OK) {
				tabHost.setCurrentTabByTag("homepage");
			}
		}

		// Second, independent chain; codes 0 to 4 are distinct, so at most one branch across both
		// chains runs, and a result other than RESULT_OK leaves the current tab unchanged.
		if (requestCode == 2) {
			if (resultCode == RESULT_OK) {
				parameter = "layout_id=edunews_teacher_home";
				tabHost.setCurrentTabByTag("news");
			}
		} else if (requestCode == 3) {
			if (resultCode == RESULT_OK) {
				parameter = "layout_id=zxdx_teacher_online_activities";
				tabHost.setCurrentTabByTag("activity");
			}
		} else if (requestCode == 4) {
			if (resultCode == RESULT_OK) {
				tabHost.setCurrentTabByTag("setting");
			}
		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Removal also happens in onDestroy, which covers a destruction that does not pass through
	 * finish.
	 */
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
