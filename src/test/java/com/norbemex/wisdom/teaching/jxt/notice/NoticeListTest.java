package com.norbemex.wisdom.teaching.jxt.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import com.norbemex.wisdom.teaching.AppHarness;
import com.norbemex.wisdom.teaching.R;
import com.norbemex.wisdom.teaching.basic.main.LauncherActivity;
import com.norbemex.wisdom.teaching.widget.NorbemexImageTextView;

import android.content.Intent;

import org.junit.Test;

/** 家校互动 → 班级通知：列表、详情、已读/未读名单（J1）. */
public class NoticeListTest extends AppHarness {

	/** 从启动画面起：家校互动标签要先登录（账号 wangli），登录后点 家校互动 的第一格“班级通知”. */
	Activity noticeList() throws Exception {
		start(new Intent(app, LauncherActivity.class));
		tab(next(), 1);
		ActivityGroup login = (ActivityGroup) next();
		tab(login, 1);
		Activity account = login.getLocalActivityManager().getCurrentActivity();
		((EditText) account.findViewById(R.id.edtAccount)).setText("wangli");
		((EditText) account.findViewById(R.id.edtPassword)).setText("wl123456");
		account.findViewById(R.id.btnLogin).performClick();
		idle();
		ActivityGroup main = (ActivityGroup) next();
		tab(main, 1);
		idle();
		View home = main.getLocalActivityManager().getCurrentActivity().findViewById(R.id.homePageView);
		first(home, NorbemexImageTextView.class).performClick();
		return next();
	}

	private static void tab(Activity activity, int index) {
		((TabHost) activity.findViewById(android.R.id.tabhost)).getTabWidget().getChildAt(index).performClick();
	}

	/** 获取 view 下第一个 type 的视图. */
	private static View first(View view, Class<?> type) {
		if (type.isInstance(view)) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = first(((ViewGroup) view).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	/** 获取 view 下显示的全部非空文字，以 | 分隔. */
	static String texts(View view) {
		if (view instanceof TextView) {
			return ((TextView) view).length() == 0 ? "" : ((TextView) view).getText() + "|";
		}
		StringBuilder text = new StringBuilder();
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			text.append(texts(((ViewGroup) view).getChildAt(i)));
		}
		return text.toString();
	}

	@Test
	public void readANoticeAndWhoHasAndHasNotReadIt() throws Exception {
		Activity list = noticeList();
		ListView notices = list.findViewById(R.id.lvNotice);
		String rows = texts(notices);
		assertTrue(rows, rows.contains("4月|9日|赵刚|16:05|数学作业展|4月|7日|王丽|09:30|春游通知|本周五上午8点"));
		assertTrue(rows, !rows.contains("英语口语比赛"));

		notices.performItemClick(notices.getChildAt(1), 1, 1);
		Activity detail = next();
		assertEquals("数学作业展", ((TextView) detail.findViewById(R.id.txtNoticeTitle)).getText().toString());
		assertEquals("2025-04-09 16:05", ((TextView) detail.findViewById(R.id.txtPublishTime)).getText().toString());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.rlContentImage).getVisibility());
		assertEquals("已读(3)", ((TextView) detail.findViewById(R.id.btnReadCount)).getText().toString());
		assertEquals("未读(2)", ((TextView) detail.findViewById(R.id.btnUnReadCount)).getText().toString());
		shoot(detail, "notice_detail");

		detail.findViewById(R.id.btnReadCount).performClick();
		String read = texts(next().findViewById(R.id.lvRead));
		assertTrue(read, read.contains("李娜（李华家长）|2025-04-09 18:30:00") && read.contains("周强（周婷家长）"));
		detail.findViewById(R.id.btnUnReadCount).performClick();
		String unread = texts(next().findViewById(R.id.lvUnRead));
		assertTrue(unread, unread.contains("张伟（张小明家长）|三年级一班|") && unread.contains("陈军（陈晨家长）"));
		assertTrue(unread, !unread.contains("李娜"));
		assertEquals("notify_id=n02", server.received("ui_show").get(server.received("ui_show").size() - 1).get("action_parameter"));
		shoot(list, "notice_list");
	}
}
