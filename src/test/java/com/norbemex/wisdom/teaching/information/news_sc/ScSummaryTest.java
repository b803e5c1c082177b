/*
 * Covers the school summary screen. For a logged-in user it shows that user's school, its visible
 * page tabs and the web page loaded for the selected tab. For a user with no school, opening it
 * first goes through school selection. The chosen id is saved in shared preferences, and the
 * summary's switch-school action later repeats the selection and reloads. Helpers read the title,
 * the visible tab texts and the web view's loaded URL.
 */
package com.norbemex.wisdom.teaching.information.news_sc;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;

import com.norbemex.wisdom.teaching.AppHarness;
import com.norbemex.wisdom.teaching.R;
import com.norbemex.wisdom.teaching.server.Infobus;
import com.norbemex.wisdom.teaching.util.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** 校园概况：所选学校的概况页；还没选学校时先选学校，概况页上也可切换学校. */
public class ScSummaryTest extends AppHarness {
	/**
	 * Six tab containers. Only the ones left visible belong to the shown school, so s01 shows
	 * three, s03 two and s02 one.
	 */
	private static final int[] TABS = { R.id.ry1, R.id.ry2, R.id.ry3, R.id.ry4, R.id.ry5, R.id.ry6 };

	/** 显示着的页面标签. */
	private static String tabs(Activity summary) {
		// Appends the texts of visible tabs in this fixed order and skips hidden ones, so the
		// result lists only the school's pages.
		String shown = "";
		for (int id : TABS) {
			View tab = summary.findViewById(id);
			shown += tab.getVisibility() == View.VISIBLE ? texts(tab) : "";
		}
		return shown;
	}

	private static String title(Activity activity) {
		return text(activity, R.id.txtTitle);
	}

	private static String page(Activity summary) {
		return loadedUrl(summary.findViewById(R.id.webView1));
	}

	/** 在选学校页点开地区，再点学校. */
	private void choose(Activity schools, String area, String school) throws Exception {
		// The area must be clicked first so its schools are listed; the screenshot captures that
		// opened list. idle() lets the selection finish before the caller reads toasts or
		// preferences.
		click(schools.findViewById(R.id.lyContent), area);
		shoot(schools, "sc_summary_switch_school_list");
		tile(schools.findViewById(R.id.lyContent), school).performClick();
		idle();
	}

	@Test
	public void summaryShowsThePagesOfTheUsersSchool() throws Exception {
		Activity summary = tile(home(2), "校园概况");
		// wangli 登录时 App 记下了她的学校 s01
		assertEquals("明德实验小学", title(summary));
		assertEquals("学校简介|办学特色|联系我们|", tabs(summary));
		assertEquals(server.url("summary_s01_intro.html"), page(summary));
		List<Infobus> shows = server.received("ui_show");
		// This s01 request ends with a trailing ampersand, while the s02 request made after
		// switching in the other test has none.
		assertEquals("school_id=s01&", shows.get(shows.size() - 1).get("action_parameter"));
		shoot(summary, "sc_summary");

		// Tapping the second tab loads that page's URL into the same web view.
		summary.findViewById(R.id.ry2).performClick();
		assertEquals(server.url("summary_s01_feature.html"), page(summary));
	}

	@Test
	public void aNewUserChoosesASchoolFirstAndCanSwitchItLater() throws Exception {
		// 没登录也能看首页第一个标签，App 还不知道学校
		Activity home = home(0);
		Activity schools = tile(home, "校园概况");
		assertEquals("选择学校", title(schools));
		assertEquals("城关区|西山区|", texts(schools.findViewById(R.id.lyContent)));
		choose(schools, "西山区", "西山中学");
		assertEquals("选择学校西山中学", ShadowToast.getTextOfLatestToast());
		// The choice is stored under school_id, and the next open of 校园概况 goes straight to that
		// school's summary instead of the chooser.
		assertEquals("s03", SharedPreferencesUtil.getString(app, "school_id", ""));

		Activity summary = tile(home, "校园概况");
		assertEquals("西山中学", title(summary));
		assertEquals("学校简介|联系我们|", tabs(summary));

		// 概况页上“切换学校”：选好后概况页换成新学校的
		summary.findViewById(R.id.lyReplaceSchool).performClick();
		schools = next();
		choose(schools, "城关区", "城南第二小学");
		// After returning from the chooser, the same summary screen must show s02's title, its
		// single tab and its intro page.
		back(schools, summary);
		assertEquals("城南第二小学", title(summary));
		assertEquals("学校简介|", tabs(summary));
		assertEquals(server.url("summary_s02_intro.html"), page(summary));
		List<Infobus> shows = server.received("ui_show");
		assertEquals("school_id=s02", shows.get(shows.size() - 1).get("action_parameter"));
	}
}
