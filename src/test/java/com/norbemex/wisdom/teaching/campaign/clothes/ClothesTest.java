/*
 * Walks the uniform-voting campaign as the logged-in teacher: the ranked design list, the style
 * and gender wheel filter, the search box, a design's detail page and the star-rating vote dialog.
 * designs() must run first in each test because it fills the list and rows fields that open(),
 * designRows() and the assertions read. last() returns the newest request of a transaction code,
 * and garment_votes rows show what the server stored.
 */
package com.norbemex.wisdom.teaching.campaign.clothes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.norbemex.wisdom.teaching.AppHarness;
import com.norbemex.wisdom.teaching.R;
import com.norbemex.wisdom.teaching.server.Infobus;
import com.norbemex.wisdom.teaching.widget.NorbemexWheelView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

/** 在线活动 → 校服投票：按款式与性别筛选设计，给一件设计投票. */
public class ClothesTest extends AppHarness {
	/**
	 * The voting list screen and its ListView, set by designs() and reused by every helper after
	 * that.
	 */
	private Activity list;
	private ListView rows;

	@Test
	public void aTeacherFiltersTheDesignsAndVotesForOne() throws Exception {
		designs();
		assertEquals("校服设计评选 决赛", text(list, R.id.clothes_title));
		assertEquals("投票时间：2025-09-01 至 2025-09-30", text(list, R.id.style_subtitle));
		// 按总得票数排名
		assertEquals("XF-02|运动款|女生|8票|XF-03|正装款|男生|4票|XF-01|运动款|男生|2票|XF-04|正装款|女生|0票|", designRows());
		shoot(list, "clothes_list");

		// The filter dialog has two wheels; index 1 on each selects the sports style and boys,
		// sent to the server as sport and m.
		list.findViewById(R.id.choice_area).performClick();
		idle();
		Dialog wheel = ShadowDialog.getLatestDialog();
		((NorbemexWheelView) wheel.findViewById(R.id.wheelView)).setCurrentItem(1);
		((NorbemexWheelView) wheel.findViewById(R.id.wheelView1)).setCurrentItem(1);
		wheel.findViewById(R.id.btnOk).performClick();
		idle();
		assertEquals("运动款 男生", text(list, R.id.style_text) + " " + text(list, R.id.gender_text));
		assertEquals("sport m", last("ui_show").param("style") + " " + last("ui_show").param("gender"));
		assertEquals("XF-01|运动款|男生|2票|", designRows());

		Activity detail = open(1);
		// All texts of the detail window are read through its root view; rank 3 matches the
		// design's third place in the unfiltered ranking.
		assertEquals("校服详情|XF-01|运动款|男生|排名：|3|票数：|2|总票:2|", texts(detail.findViewById(R.id.clothes_detail_title).getRootView()));
		vote(detail, 3);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		assertEquals("g01 3", last("gdc_submit_vote").get("garment_uid") + " " + last("gdc_submit_vote").get("vote_cnt"));
		// The test's vote is expected as the second g01 row, after one earlier row.
		List<Map<String, String>> votes = server.getStore().where("garment_votes", "garment_uid", "g01");
		assertEquals("u-t01 3", votes.get(1).get("uid") + " " + votes.get(1).get("vote_cnt"));

		// 详情页带着结果关闭，列表重新加载
		assertTrue(detail.isFinishing());
		// The detail's result is fed back to the list as the reply to its pending for-result
		// intent, and after the reload the design shows 2 + 3 = 5 votes.
		shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
		idle();
		assertEquals("XF-01|运动款|男生|5票|", designRows());
	}

	@Test
	public void anEmptyVoteAClosedVotingAndAFruitlessSearchAreReported() throws Exception {
		designs();
		Activity detail = open(1);
		// A zero-star vote is refused locally before any request is made.
		vote(detail, 0);
		assertEquals("您还未选择票数哦！", ShadowToast.getTextOfLatestToast());
		assertTrue(server.received("gdc_submit_vote").isEmpty());

		// 页面打开时投票结束了：服务器拒绝
		server.getStore().find("campaigns", "campaign", "garment").put("open", "N");
		// With the campaign closed the server refuses the vote, so g02 keeps its two rows.
		vote(detail, 2);
		assertEquals("提交失败投票已结束", ShadowToast.getTextOfLatestToast());
		assertEquals(2, server.getStore().where("garment_votes", "garment_uid", "g02").size());
		detail.finish();

		// 重新加载的列表里的设计不能再投
		list.findViewById(R.id.btnSearch).performClick();
		idle();
		detail = open(1);
		assertEquals("活动已结束，谢谢您的参与！", ShadowToast.getTextOfLatestToast());
		assertEquals(View.GONE, detail.findViewById(R.id.cothes_vote).getVisibility());
		detail.finish();

		((TextView) list.findViewById(R.id.clothes_search)).setText("XF-99");
		list.findViewById(R.id.btnSearch).performClick();
		idle();
		assertEquals("没有数据", ShadowToast.getTextOfLatestToast());
		assertEquals("XF-99 Y", last("ui_show").param("search_text") + " " + last("ui_show").param("rank_view"));
		assertEquals("", designRows());
	}

	/** 从启动画面起：登录 wangli，点在线活动的“校服投票”格子. */
	private void designs() throws Exception {
		list = tile(home(3), "校服投票");
		rows = (ListView) list.findViewById(R.id.clothesListView);
		// 像手机上那样，页面打开时输入框有焦点（Robolectric 不自己给焦点）
		shadowOf(list).setCurrentFocus(list.findViewById(R.id.clothes_search));
	}

	/** 点列表第 position 项（第 0 项是下拉刷新的头），返回设计详情. */
	private Activity open(int position) throws Exception {
		// The visible child at the same index is clicked, so position counts the header row at 0.
		rows.performItemClick(rows.getChildAt(position), position, position);
		return next();
	}

	/** 点投票，评 stars 星，点确定. */
	private void vote(Activity detail, int stars) throws Exception {
		detail.findViewById(R.id.cothes_vote).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((RatingBar) dialog.findViewById(R.id.weikeratingdailog)).setRating(stars);
		dialog.findViewById(R.id.btnOk).performClick();
		idle();
	}

	/** 列表每行的编码、款式、性别与总票数. */
	private String designRows() {
		StringBuilder text = new StringBuilder();
		// Walks the adapter rather than the visible children, skips null items and renders each
		// row fresh through getView.
		for (int i = 0; i < rows.getAdapter().getCount(); i++) {
			if (rows.getAdapter().getItem(i) != null) {
				text.append(texts(rows.getAdapter().getView(i, null, rows)));
			}
		}
		return text.toString();
	}

	private Infobus last(String transCode) {
		// Returns the newest request of that code; when none was received, get(-1) throws
		// IndexOutOfBoundsException.
		List<Infobus> sent = server.received(transCode);
		return sent.get(sent.size() - 1);
	}
}
