/*
 * Exercises the home tabs of a logged-in main screen. Every tile on each tab is clicked and the
 * activity it starts is recorded. The class bar's wheel picker switches the class, and a pushed
 * command waits for the next home-page load. main() goes through home(1) and then takes the main
 * screen that the app registered in ActivityUtil. classBar, picker and choose all act on the entry
 * that tiles() files under the empty title, so they need a home tab that is already showing.
 */
package com.norbemex.wisdom.teaching.basic.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;

import com.igexin.sdk.PushService;
import com.norbemex.wisdom.teaching.AppHarness;
import com.norbemex.wisdom.teaching.R;
import com.norbemex.wisdom.teaching.basic.login.LoginTabActivity;
import com.norbemex.wisdom.teaching.getui.DemoIntentService;
import com.norbemex.wisdom.teaching.getui.DemoPushService;
import com.norbemex.wisdom.teaching.jxt.notice.NoticeList;
import com.norbemex.wisdom.teaching.server.Infobus;
import com.norbemex.wisdom.teaching.util.ActivityUtil;
import com.norbemex.wisdom.teaching.widget.NorbemexWheelView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

/** 首页四个标签的格子与它们打开的页面，切换班级课程，推送的命令在首页下次载入时执行. */
public class HomePageNewActivityTest extends AppHarness {

	/** 登录后的主界面（App 记下的）. */
	private ActivityGroup main() throws Exception {
		home(1);
		return ActivityUtil.getInstance().getMainActivity();
	}

	/** 班级条显示的文字. */
	private static String classBar(Activity home) {
		// The bar keeps its text in a private "text" field, read here by reflection.
		return ReflectionHelpers.getField(tiles(home).get(""), "text");
	}

	/** 点班级条，返回选班级的转轮对话框. */
	private Dialog picker(Activity home) throws Exception {
		tiles(home).get("").performClick();
		// Idling lets the dialog that the click posts appear before it is fetched.
		idle();
		return ShadowDialog.getLatestDialog();
	}

	/** 在转轮上选第 index 项并确定. */
	private void choose(Dialog picker, int index) throws Exception {
		((NorbemexWheelView) picker.findViewById(R.id.wheelView)).setCurrentItem(index);
		// Confirming sends the switch request; idling lets it finish and its toast show.
		picker.findViewById(R.id.btnOk).performClick();
		idle();
	}

	@Test
	public void eachTabShowsTheServersTilesAndATileOpensTheScreenItNames() throws Exception {
		// 没登录时，学习空间的“培训考试”先要登录
		tiles(home(0)).get("培训考试").performClick();
		// Before login, this tile starts the login tab group instead of its own page.
		assertEquals(LoginTabActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		ActivityGroup main = main();
		StringBuilder opened = new StringBuilder();
		// Tab 0 comes last, after home(1) has logged in, and the expected string follows this
		// order.
		for (int tab : new int[] { 1, 2, 3, 0 }) {
			tab(main, tab);
			for (Map.Entry<String, View> tile : tiles(main.getLocalActivityManager().getCurrentActivity()).entrySet()) {
				if (!tile.getKey().equals("")) {
					tile.getValue().performClick();
					// Each click's intent is taken off the queue, so the next tile reads only its
					// own; a tile that starts nothing is recorded as "-".
					Intent intent = shadowOf(app).getNextStartedActivity();
					String target = intent == null ? "-" : intent.getComponent().getClassName();
					// Only the simple class name after the last dot is kept.
					opened.append(tile.getKey()).append(':').append(target.substring(target.lastIndexOf('.') + 1)).append(' ');
				}
			}
			// "| " separates one tab's tiles from the next.
			opened.append("| ");
		}
		assertEquals("班级通知:NoticeList 家长留言:LeaspeechListActivity 家校论坛:BBSBlockList 班级群聊:ChatActivity "
				+ "通讯录:ConstactsLableTabActivity 每日点名:RollcEveryDayActivity 班级相册:ClassAlbumActivity | "
				+ "教育新闻:EduSubjectList 校园概况:ScSummary 校园新闻:ScEduSubjectList 教育局通告:CommonWebViewActivity "
				+ "教育资讯:EduBlockList 校园资讯:ScEduBlockList | "
				+ "我的账户:AccountActivity 幸运转盘:RotaryTable 摇一摇:ShakeActivity 我爱成语:HdictHomeActivity "
				+ "微课评选:WeiKeListAcitivity 征文投票:ArticleAcitivity 敬请期待:- 征文规则:CommonWebViewActivity "
				+ "校服投票:ClothesVotedListAcitivity | 成绩查询:ScoreActivity 培训考试:TrainListActivity 家校论坛:BBSBlockList "
				+ "数字读书馆:AsafService 我爱记单词:AsafService 名师视频:AsafService 校园概况:ScSummary 录制视频:VideoActivity | ", opened.toString());
		// “敬请期待”显示服务器给的提示
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("温馨提示|答题闯关活动下月开放，敬请期待。"));

		// A linked set keeps each layout id once, in the order first requested, giving one layout
		// for each of the four tabs.
		Set<String> layouts = new LinkedHashSet<String>();
		for (Infobus in : server.received("ui_show")) {
			layouts.add(in.param("layout_id"));
		}
		assertEquals("[zxdx_teacher_home, zxdx_teacher_subhome, edunews_teacher_home, zxdx_teacher_online_activities]", layouts.toString());
	}

	@Test
	public void switchingTheClassShowsTheNewClassAndCourse() throws Exception {
		Activity home = main().getLocalActivityManager().getActivity("homepage");
		// The bar starts with the logged-in class and course.
		assertEquals("三年级一班 语文", classBar(home));
		// Item 1 on the wheel is the second class; the server records a switch to teacher uid
		// tc02.
		choose(picker(home), 1);
		assertEquals("切换班级成功。", ShadowToast.getTextOfLatestToast());
		assertEquals("三年级二班 语文", classBar(home));
		assertEquals("tc02", last(server.received("user_switch_teacher_class_course")).get("switch_to_teacher_uid"));

		// 此后的请求带新的班级，再打开时转轮停在它上
		Dialog picker = picker(home);
		// The latest page request carries the new class's department id.
		assertEquals("d0302", last(server.received("ui_show")).get("yc_dept_id"));
		// Reopening the picker starts at the class now chosen.
		assertEquals(1, ((NorbemexWheelView) picker.findViewById(R.id.wheelView)).getCurrentItem());
		shoot(home, "home_class_switched");
	}

	@Test
	public void aClassNoLongerTaughtIsRefused() throws Exception {
		Activity home = main().getLocalActivityManager().getActivity("homepage");
		Dialog picker = picker(home);
		// 选择时老师已不教三年级二班
		server.getStore().rows("teaching").remove(server.getStore().find("teaching", "teacher_uid", "tc02"));
		choose(picker, 1);
		assertEquals("切换失败：您没有任教这个班级", ShadowToast.getTextOfLatestToast());
		assertEquals("三年级一班 语文", classBar(home));
	}

	@Test
	public void aPushedCommandOpensItsScreenWhenAHomePageNextLoads() throws Exception {
		ActivityGroup main = main();
		// 个推经推送服务送来透传消息
		app.startService(new Intent(app, DemoPushService.class).putExtra(PushService.EXTRA_PAYLOAD,
				"cmd=ui_show|action=jxt_notify_list|action_parameter=".getBytes()));
		// Running both services delivers the command, but nothing opens yet.
		services(DemoPushService.class, DemoIntentService.class);
		assertNull(shadowOf(app).peekNextStartedActivity());

		// Switching to tab 2 loads a home page, which runs the stored command and opens the notice
		// list.
		tab(main, 2);
		Activity notices = next();
		assertEquals(NoticeList.class, notices.getClass());
		assertTrue(texts(notices.findViewById(R.id.lvNotice)).contains("春游通知"));
		assertEquals("jxt_notify_list", last(server.received("ui_show")).get("action"));
		// 只执行一次
		tab(main, 3);
		assertNull(shadowOf(app).peekNextStartedActivity());
	}
}
