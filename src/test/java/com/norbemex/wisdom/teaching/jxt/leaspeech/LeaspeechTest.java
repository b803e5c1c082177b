/*
 * Tests the parent message list and the detail page opened from its first row. They reply through
 * the edit box and button, then check the toast, the server's received messages and the stored
 * reply rows. detail() fills the shared list field, so it must run before any test reads that
 * field. Returning to the list is done by handing the detail's result back to the list by hand.
 */
package com.norbemex.wisdom.teaching.jxt.leaspeech;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.norbemex.wisdom.teaching.AppHarness;
import com.norbemex.wisdom.teaching.R;
import com.norbemex.wisdom.teaching.server.Infobus;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

/** 家校互动 → 家长留言：列表、读一条、回复. */
public class LeaspeechTest extends AppHarness {
	/**
	 * Null until detail() runs; the tests use it afterwards to check that the list reloads.
	 */
	private Activity list;

	/** 从启动画面起：家校互动标签先要登录（账号 wangli，三年级一班），再点“家长留言”格，点列表第一行. */
	private Activity detail() throws Exception {
		list = tile(home(1), "家长留言");
		ListView rows = list.findViewById(R.id.listLeaspeech);
		// Row 0 is the newest message, and the adapter position is taken to be 0 as well.
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		return next();
	}

	private void reply(Activity detail, String text) throws Exception {
		type(detail, R.id.edtReply, text);
		detail.findViewById(R.id.btnReply).performClick();
		// idle() after the click lets the assertions see the outcome of sending the reply.
		idle();
	}

	@Test
	public void readAParentMessageAndReplyToIt() throws Exception {
		Activity detail = detail();
		// 本班家长给王丽的留言，新的在前；李华家长的那条已有回复
		assertEquals("张小明|03-11 19:20|小明朗读不流利|李华|03-10 07:45　　已回复|李华请假一天|", texts(list.findViewById(R.id.listLeaspeech)));
		assertEquals("小明朗读不流利", text(detail, R.id.txtTitle));
		assertEquals("张小明家长 张伟", text(detail, R.id.txtLeaTeacherName));
		assertEquals("留言内容：\n王老师您好，小明这几天朗读课文不太流利，在家该怎么帮他练习？", text(detail, R.id.txtLeaContent));
		assertEquals("03-11 19:20", text(detail, R.id.txtLeaTime));
		assertEquals(View.GONE, detail.findViewById(R.id.lyReply).getVisibility());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.lyBtnReply).getVisibility());
		// Opening the detail marks the message as read in the store.
		assertEquals("Y", server.getStore().find("leaspeech", "leaspeech_id", "ls01").get("has_read"));

		reply(detail, "每天睡前读一遍课文，我会在课上多请他朗读。");
		assertEquals("回复成功。", ShadowToast.getTextOfLatestToast());
		List<Infobus> sent = server.received("jxt_leaspeech_reply");
		assertEquals("ls01", sent.get(0).get("leaspeech_id"));
		Map<String, String> kept = server.getStore().where("leaspeech_reply", "leaspeech_id", "ls01").get(0);
		assertEquals("每天睡前读一遍课文，我会在课上多请他朗读。", kept.get("content_text"));
		// 重新加载的详情显示这条回复，回复框收起
		assertEquals(View.VISIBLE, detail.findViewById(R.id.lyReply).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.lyBtnReply).getVisibility());
		assertEquals("每天睡前读一遍课文，我会在课上多请他朗读。", text(detail, R.id.txtReplyContent));
		// Dropping the first five characters and keeping eleven matches the MM-dd HH:mm shape of
		// the other time on this page.
		assertEquals(kept.get("reply_time").substring(5, 16), text(detail, R.id.txtReplyTime));
		shoot(detail, "leaspeech_detail");

		// 回到列表：结果 1 让列表重新加载
		detail.onBackPressed();
		// The result is delivered by hand: the list gets the intent it started for a result and
		// the code the detail set when going back.
		shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivityForResult().intent, shadowOf(detail).getResultCode(), null);
		idle();
		// After the reload, the first row carries the replied marker.
		assertTrue(texts(list.findViewById(R.id.listLeaspeech)).startsWith("张小明|03-11 19:20　　已回复|小明朗读不流利|"));
		shoot(list, "leaspeech_list");
	}

	@Test
	public void anEmptyReplyIsRefusedAndAFailedOneIsReported() throws Exception {
		Activity detail = detail();
		reply(detail, "");
		assertEquals("请输入回复内容", ShadowToast.getTextOfLatestToast());
		// Input made only of spaces is refused the same way as empty input, and neither attempt
		// sends a request.
		reply(detail, "   ");
		assertEquals("请输入回复内容", ShadowToast.getTextOfLatestToast());
		assertTrue(server.received("jxt_leaspeech_reply").isEmpty());

		// 服务器连不上
		server.stop();
		reply(detail, "收到");
		assertEquals("回复失败，请稍后再试。", ShadowToast.getTextOfLatestToast());
		// After the failure the button is enabled again, so the reply can be retried.
		assertTrue(detail.findViewById(R.id.btnReply).isEnabled());
		server.start();
	}
}
