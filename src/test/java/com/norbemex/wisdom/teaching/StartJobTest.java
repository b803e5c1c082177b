/*
 * Drives the launch path from LauncherActivity against the test school server: which activity
 * follows, what the first tab shows, and which requests reach the server. Each test first prepares
 * server rows or saved preferences, then calls start(). It reads the activity that follows with
 * next() and inspects the requests the server recorded under each command name. The saved-login
 * tests depend on the failure counter and login date that savedLogin writes, so savedLogin must
 * run before the launcher starts.
 */
package com.norbemex.wisdom.teaching;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import com.norbemex.wisdom.teaching.basic.login.LoginTabActivity;

import com.norbemex.wisdom.teaching.basic.main.HomePageNewActivity;
import com.norbemex.wisdom.teaching.basic.main.LauncherActivity;
import com.norbemex.wisdom.teaching.basic.main.MainActivity;
import com.norbemex.wisdom.teaching.server.Infobus;
import com.norbemex.wisdom.teaching.util.DateTimeUtil;
import com.norbemex.wisdom.teaching.util.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 启动：LauncherActivity 经版本检查进入主界面，第一个标签页显示服务器给的首页格子；有新版本时先提示升级；
 * 存下的登录过了一天在后台重新登录，连续三次失败后转到登录页.
 */
public class StartJobTest extends AppHarness {

	@Test
	public void launcherOpensTheMainTabsWithTheHomeTilesFromTheServer() throws Exception {
		start(new Intent(app, LauncherActivity.class));
		MainActivity main = (MainActivity) next();
		// The first tab is found by its "homepage" tag in the main screen's LocalActivityManager,
		// so the tab's real activity has to have been started.
		Activity home = main.getLocalActivityManager().getActivity("homepage");
		assertEquals(HomePageNewActivity.class, home.getClass());

		List<String> titles = new ArrayList<String>();
		// Expected titles are the server's GRID-area rows of the home layout, in store order; rows
		// in other areas of that layout are skipped.
		for (Map<String, String> tile : server.getStore().where("tiles", "layout_id", "zxdx_teacher_home")) {
			if (tile.get("area_id").equals("GRID")) {
				titles.add(tile.get("title"));
			}
		}
		Map<String, View> tiles = tiles(home);
		// The entry under the empty title is the class bar, not a server tile, so it is dropped
		// before the images and the order are compared.
		tiles.remove("");
		for (View tile : tiles.values()) {
			// 格子的图已从服务器下载
			assertTrue(tile.getBackground() instanceof BitmapDrawable);
		}
		// Comparing lists checks order as well as content, so tiles() must return the grid in
		// on-screen order.
		assertEquals(titles, new ArrayList<String>(tiles.keySet()));

		// Exactly one startup report and one page request; a second ui_show would mean the home
		// page loaded twice.
		assertEquals(1, server.received("app_startup").size());
		List<Infobus> shows = server.received("ui_show");
		assertEquals(1, shows.size());
		assertEquals("show_home_page", shows.get(0).get("action"));
		assertEquals("zxdx_teacher_home", shows.get(0).param("layout_id"));
	}

	@Test
	public void anOfferedUpgradeShowsTheDialogAndDecliningItGoesOn() throws Exception {
		Map<String, String> release = new LinkedHashMap<String, String>();
		// Version 1.1 is above the 1.0 the app reports below, so the launcher offers it.
		release.put("appv", "1.1");
		release.put("upg", "prompt");
		release.put("detail", "通知可以带图片");
		release.put("url", "teaching-1.1.apk");
		server.getStore().insert("app_release", release);
		start(new Intent(app, LauncherActivity.class));
		assertEquals("1.0", server.received("app_startup").get(0).get("app_version"));
		Dialog upgrade = ShadowDialog.getLatestDialog();
		assertTrue(upgrade.isShowing());
		// The dialog text is the new version and then the release detail, each after its own
		// heading line, with a blank line between the two parts.
		assertEquals("最新版本：\n1.1\n\n更新内容：\n通知可以带图片",
				text(upgrade, R.id.txtUpgradeDetail));
		// The offered version is stored under UPGRADE_VERSION.
		assertEquals("1.1", SharedPreferencesUtil.getString(app, "UPGRADE_VERSION", ""));

		// Declining with "later" must still go on to the main screen.
		upgrade.findViewById(R.id.btnDealLater).performClick();
		assertEquals(MainActivity.class, next().getClass());
	}

	/** 像登录页那样存下的登录（类型 1 账号、2 手机），是两天前登录的. */
	private void savedLogin(String type, String account, String password, String uid, int failures) {
		SharedPreferencesUtil.putString(app, "USER_LOGIN_TYPE", type);
		SharedPreferencesUtil.putString(app, "USER_LOGIN_ACCOUNT", account);
		SharedPreferencesUtil.putString(app, "USER_LOGIN_PASSWORD", password);
		SharedPreferencesUtil.putString(app, "USER_LOGIN_ACCOUNT_UID", uid);
		SharedPreferencesUtil.putBoolean(app, "USER_HAS_LOGIN", true);
		SharedPreferencesUtil.putInt(app, "USER_LOGIN_FAILE_TIME", failures);
		// Two days back is -2 × 24 × 3600 = -172800 seconds, beyond the one-day age at which the
		// launcher renews the login.
		SharedPreferencesUtil.putString(app, "USER_LOGIN_DATE", DateTimeUtil.addSeconds(DateTimeUtil.getNowTime(), -2 * 24 * 3600));
	}


	@Test
	public void aLoginOlderThanADayIsRenewedInTheBackground() throws Exception {
		// One earlier failure is stored; a successful renewal resets the counter to 0.
		savedLogin("1", "wangli", "wl123456", "u-t01", 1);
		start(new Intent(app, LauncherActivity.class));
		assertEquals(MainActivity.class, next().getClass());
		Infobus login = server.received("user_login").get(0);
		assertEquals("wangli wl123456", login.get("user_account") + " " + login.get("user_password"));
		assertEquals(0, SharedPreferencesUtil.getInt(app, "USER_LOGIN_FAILE_TIME", -1));
		// The login date is rewritten to the current time, so it lies less than 60 seconds before
		// now.
		assertTrue(DateTimeUtil.getSeconds(SharedPreferencesUtil.getString(app, "USER_LOGIN_DATE", ""), DateTimeUtil.getNowTime()) < 60);
		assertEquals("s01 s01d0301 ut01", pushTags());

		// 手机验证码登录的：用存下的账号切换登录
		savedLogin("2", "wangli_en", "", "u-t02", 0);
		start(new Intent(app, LauncherActivity.class));
		assertEquals(MainActivity.class, next().getClass());
		assertEquals("wangli_en", server.received("vcode_user_switch_account").get(0).get("user_account"));
		assertEquals("s01 s01d0401 ut02", pushTags());
	}

	@Test
	public void theThirdFailedLoginSendsTheUserToTheLoginScreen() throws Exception {
		// 密码已在别处改过
		savedLogin("1", "wangli", "wl000000", "u-t01", 2);
		start(new Intent(app, LauncherActivity.class));
		assertEquals(MainActivity.class, next().getClass());
		assertEquals(3, SharedPreferencesUtil.getInt(app, "USER_LOGIN_FAILE_TIME", -1));

		// On the next start, a count of 3 shows the toast and the login screen without trying
		// again, so the server still has only one user_login request.
		start(new Intent(app, LauncherActivity.class));
		assertEquals("您账号出现异常，请重新登录!", ShadowToast.getTextOfLatestToast());
		assertEquals(LoginTabActivity.class, next().getClass());
		assertEquals(1, server.received("user_login").size());
	}
}
