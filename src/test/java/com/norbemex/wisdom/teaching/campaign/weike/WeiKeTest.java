/*
 * Exercises the micro-lesson contest screens against the test server's store: the lesson list, its
 * detail and player, voting, and the three ranking tabs. Helpers reach the list from the
 * online-activities tile and open a row by adapter position. They vote through the star dialog,
 * search, load the next page, and read back what the list shows, what the server received and what
 * it stored. Voting reloads the list when the detail closes, so vote counts and ranks in `rows`
 * are re-checked after `back`. One test stops the server and starts it again after its offline
 * checks.
 */
package com.norbemex.wisdom.teaching.campaign.weike;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.norbemex.wisdom.teaching.AppHarness;
import com.norbemex.wisdom.teaching.R;
import com.norbemex.wisdom.teaching.server.Infobus;
import com.norbemex.wisdom.teaching.widget.NorbemexWheelView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 在线活动 → 微课评选：筛选、搜索、翻页的微课列表，看一个微课、播放、投 1–5 票，三种排行. */
public class WeiKeTest extends AppHarness {
	/** 种子数据的排名：古诗 14 票、分数 12、方程 10、字母歌 8、光 3、磁铁 0（没有名次）. */
	private static final String RANKED = "古诗朗读的节奏 李静 语文 育英小学 14票 第1名|认识分数 王丽 数学 明德实验小学 12票 第2名|"
			+ "一元一次方程 周敏 数学 海淀中学 10票 第3名|字母歌里的元音 陈芳 英语 朝阳实验小学 8票 第4名|"
			+ "光的折射 赵磊 物理 朝阳中学 3票 第5名|有趣的磁铁 孙强 科学 明德实验小学 0票|";

	@Test
	public void aLessonIsPlayedAndVotedAndTheListShowsItsNewCountAndRank() throws Exception {
		Activity list = lessons();
		assertEquals("当前投票赛区：小学组", text(list, R.id.weike_subtitle));
		assertEquals("投票时间：2025-03-01 至 2025-06-30", text(list, R.id.weike_vote_time));
		assertEquals(RANKED, rows(list));
		shoot(list, "weike_list");

		// Position 0 is the pull-to-refresh header, so position 2 is the second lesson, 认识分数.
		Activity detail = open(list, 2);
		assertEquals("微课详情|认识分数|科目：数学|排名：|2|总票：12|用切披萨的办法认识几分之一。|投票|作者：王丽|明德实验小学|小学语文、数学教师，教龄十二年|",
				texts(detail.findViewById(android.R.id.content)));
		assertEquals(0, ((RatingBar) detail.findViewById(R.id.weikeratingbar)).getRating(), 0);
		shoot(detail, "weike_detail");

		// 播放：视频页拿到服务器给的视频地址（Robolectric 的 VideoView 不真的播放）
		detail.findViewById(R.id.weikePlayer).performClick();
		Activity play = next();
		assertEquals("认识分数", text(play, R.id.txtTitle));
		// The player is checked only for the URI handed to the VideoView, taken from the server's
		// wk01.mp4 URL.
		assertEquals(server.url("wk01.mp4"), shadowOf((VideoView) play.findViewById(R.id.trainVideoView)).getVideoURIString());

		// Four stars add 4 to the seeded 12 votes, making 16.
		assertEquals("提交成功", vote(detail, 4));
		Infobus sent = server.received("wkx_submit_vote").get(0);
		// The vote request carries the lesson uid and the star count as vote_cnt.
		assertEquals("wk01|4", sent.get("lesson_uid") + "|" + sent.get("vote_cnt"));
		assertEquals("4", myVote("wk01"));
		// A successful vote finishes the detail page.
		assertTrue(detail.isFinishing());

		// 回到列表：重新加载，认识分数 16 票升到第 1 名；再打开它显示我投的 4 星
		back(detail, list);
		assertTrue(rows(list).startsWith("认识分数 王丽 数学 明德实验小学 16票 第1名|古诗朗读的节奏 李静 语文 育英小学 14票 第2名|"));
		// After the reload, position 1 is 认识分数, and its rating bar shows the stored vote of 4.
		assertEquals(4, ((RatingBar) open(list, 1).findViewById(R.id.weikeratingbar)).getRating(), 0);
	}

	@Test
	public void theListIsPagedFilteredBySelectionAndSearched() throws Exception {
		// 小学组再报上 6 个没有票的微课：一页 10 个
		for (int i = 1; i <= 6; i++) {
			// Each copy of wk04 is a new map, so changing its uid and name does not alter the
			// seeded row.
			Map<String, String> lesson = new HashMap<String, String>(server.getStore().find("weike_lessons", "lesson_uid", "wk04"));
			lesson.put("lesson_uid", "wk1" + i);
			lesson.put("微课名称", "磁铁" + i);
			server.getStore().insert("weike_lessons", lesson);
		}
		Activity list = lessons();
		// Six seeded lessons plus six copies make 12, and the first page holds 10.
		assertEquals(10, count(list));
		more(list);
		assertEquals(12, count(list));
		// The second page is requested with start=10 and brings in the last 2 lessons.
		assertEquals("ui_show|wkx_lesson_list|area=&course=&start=10", request(-1));
		more(list);
		// A third load finds nothing more, shows a toast and leaves the count at 12.
		assertEquals("已经加载完了", ShadowToast.getTextOfLatestToast());
		assertEquals(12, count(list));

		// 赛区 小学组、地区 海淀区、科目 全部
		list.findViewById(R.id.choice_area).performClick();
		idle();
		Dialog wheels = ShadowDialog.getLatestDialog();
		((NorbemexWheelView) wheels.findViewById(R.id.wheelView)).setCurrentItem(1);
		((NorbemexWheelView) wheels.findViewById(R.id.wheelView1)).setCurrentItem(1);
		wheels.findViewById(R.id.btnOk).performClick();
		idle();
		assertEquals("小学组|海淀区|全部", text(list, R.id.vote_area_text) + "|" + text(list, R.id.region_text) + "|" + text(list, R.id.subject_text));
		// The filter request adds vote_area=va01 and the region, with an empty course.
		assertEquals("ui_show|wkx_lesson_list|vote_area=va01&area=海淀区&course=", request(-1));
		assertTrue(rows(list).startsWith("认识分数 王丽 数学 明德实验小学 12票 第2名|有趣的磁铁 孙强 科学 明德实验小学 0票|磁铁1 "));
		// After the filter, 8 lessons remain.
		assertEquals(8, count(list));

		// 按学校搜索“朝阳”：不限赛区；搜索框随后清空
		search(list, "朝阳");
		assertEquals("字母歌里的元音 陈芳 英语 朝阳实验小学 8票 第4名|光的折射 赵磊 物理 朝阳中学 3票 第5名|", rows(list));
		assertEquals("", text(list, R.id.weike_search));
		search(list, "音乐");
		assertEquals("没有数据", ShadowToast.getTextOfLatestToast());
		// A search that matches nothing shows "没有数据" and empties the adapter.
		assertEquals(0, count(list));
	}

	@Test
	public void theThreeRankingsCountTheStore() throws Exception {
		Activity list = lessons();
		list.findViewById(R.id.rankRelative).performClick();
		Activity ranks = next();
		assertEquals("育英小学|14|明德实验小学|12|海淀中学|10|朝阳实验小学|8|朝阳中学|3|", texts(ranks.findViewById(R.id.commonList)));
		shoot(ranks, "weike_rank");
		// 组织奖：各区县投票人次与参赛教师数
		ranks.findViewById(R.id.bestOrganizationRadio).performClick();
		idle();
		// Each row is a district, its vote count and its number of teachers taking part.
		assertEquals("海淀区|3|5|朝阳区|2|4|西城区|1|3|", texts(shown(ranks)));
		ranks.findViewById(R.id.bestIncorporationRadio).performClick();
		idle();
		assertEquals("明德实验小学|2|育英小学|1|朝阳实验小学|1|海淀中学|1|朝阳中学|1|", texts(shown(ranks)));
		// The last three ui_show requests are split on "|". Field 2 is action_parameter, which
		// shows that each tab asks for its own rank_type.
		assertEquals("rank_type=renqi|rank_type=zuzhi|rank_type=canyu", request(-3).split("\\|")[2] + "|"
				+ request(-2).split("\\|")[2] + "|" + request(-1).split("\\|")[2]);
	}

	@Test
	public void aVoteNeedsStarsIsOncePerLessonInAnOpenAreaAndIsKeptWhenTheListCannotReload() throws Exception {
		Activity list = lessons();
		// 已投过 5 票的古诗：显示我的 5 星；不选星不能提交，再投被服务器拒绝
		Activity detail = open(list, 1);
		assertEquals(5, ((RatingBar) detail.findViewById(R.id.weikeratingbar)).getRating(), 0);
		// Zero stars is caught locally, and the vote dialog stays open.
		assertEquals("您还未选择票数哦！", vote(detail, 0));
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("提交失败您已经给这个微课投过票了", vote(detail, 3));
		// The refused second vote leaves the stored 5 for wk02.
		assertEquals("5", myVote("wk02"));
		detail.findViewById(R.id.btnBack).performClick();

		// 初中组现在不投票
		detail = open(list, 3);
		// Position 3 is a lesson in an area not open for voting now, so no vote row is stored for
		// wk05.
		assertEquals("提交失败这个赛区现在不能投票", vote(detail, 3));
		assertEquals(null, myVote("wk05"));
		detail.findViewById(R.id.btnBack).performClick();

		// 给最后一行的磁铁投 2 票后断网：列表没能重新加载，但这一行记下了我的票
		detail = open(list, 6);
		assertEquals("提交成功", vote(detail, 2));
		assertEquals("2", myVote("wk04"));
		// The server is stopped after the vote is stored, so only the list reload on return fails.
		server.stop();
		back(detail, list);
		assertEquals("加载失败", ShadowToast.getTextOfLatestToast());
		detail = open(list, 6);
		// The list row kept the new vote of 2 even though the reload failed.
		assertEquals(2, ((RatingBar) detail.findViewById(R.id.weikeratingbar)).getRating(), 0);
		assertEquals("网络连接异常", vote(detail, 1));
		server.start();
	}

	/**
	 * 从启动画面起：登录后点 在线活动 的“微课评选”格子，返回微课列表. 手机上唯一的输入框搜索框有焦点，
	 * Robolectric 的 getCurrentFocus 只答测试设的视图.
	 */
	private Activity lessons() throws Exception {
		Activity list = tile(home(3), "微课评选");
		// The search box is set as the focused view, so the list can find it through
		// getCurrentFocus.
		shadowOf(list).setCurrentFocus(list.findViewById(R.id.weike_search));
		return list;
	}

	/** 点列表的第 position 行（0 是下拉刷新的头），返回打开的详情. */
	private Activity open(Activity list, int position) throws Exception {
		ListView view = (ListView) list.findViewById(R.id.weikeListView);
		// The adapter position is turned into a child index by subtracting the first visible
		// position. The position is also passed as the row id.
		view.performItemClick(view.getChildAt(position - view.getFirstVisiblePosition()), position, position);
		return next();
	}

	/** 在详情里点投票，在对话框里选 stars 颗星，点确定；返回提示. */
	private String vote(Activity detail, int stars) throws Exception {
		detail.findViewById(R.id.weike_vote).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((RatingBar) dialog.findViewById(R.id.weikeratingdailog)).setRating(stars);
		dialog.findViewById(R.id.btnOk).performClick();
		idle();
		return ShadowToast.getTextOfLatestToast();
	}

	/** 搜索框里填字，点搜索. */
	private void search(Activity list, String text) throws Exception {
		type(list, R.id.weike_search, text);
		list.findViewById(R.id.btnSearch).performClick();
		idle();
	}

	/** 滚到列表底，点“上拉加载更多”. */
	private void more(Activity list) throws Exception {
		ListView view = (ListView) list.findViewById(R.id.weikeListView);
		// Selecting the last item scrolls the footer into view, and `idle()` lays it out before it
		// is clicked by its text.
		view.setSelection(view.getCount() - 1);
		idle();
		click(view, "上拉加载更多");
	}

	/** 王丽给这个微课投的票数，没投时为 null. */
	private String myVote(String lessonUid) {
		// Only the first vote row by u-t01 for the lesson is returned; null is returned when that
		// user has no row.
		for (Map<String, String> vote : server.getStore().where("weike_votes", "lesson_uid", lessonUid)) {
			if (vote.get("uid").equals("u-t01")) {
				return vote.get("vote_cnt");
			}
		}
		return null;
	}

	/** 倒数第 n 个 ui_show 请求的 cmd|action|action_parameter. */
	private String request(int n) {
		List<Infobus> shows = server.received("ui_show");
		// n counts back from the end: -1 is the latest ui_show request and -3 the third latest.
		Infobus in = shows.get(shows.size() + n);
		return in.get("cmd") + "|" + in.get("action") + "|" + in.get("action_parameter");
	}

	/** 列表里的微课数. */
	private static int count(Activity list) {
		ListView view = (ListView) list.findViewById(R.id.weikeListView);
		// The header-wrapping adapter is unwrapped, so the refresh header and load-more footer are
		// not counted.
		return ((HeaderViewListAdapter) view.getAdapter()).getWrappedAdapter().getCount();
	}

	/** 列表显示的微课：一行显示的文字以空格、各行以 | 分隔. */
	private static String rows(Activity list) {
		ListView view = (ListView) list.findViewById(R.id.weikeListView);
		StringBuilder rows = new StringBuilder();
		// Only laid-out children are read, and the header and footer are skipped because they have
		// no `weiketitle`.
		for (int i = 0; i < view.getChildCount(); i++) {
			if (view.getChildAt(i).findViewById(R.id.weiketitle) != null) {
				rows.append(shownTexts(view.getChildAt(i)).trim()).append("|");
			}
		}
		return rows.toString();
	}

	/**
	 * Returns the text of every shown TextView under the view, depth-first, each followed by a
	 * space. Buttons count too, since they are TextViews. A hidden view adds nothing for itself or
	 * any of its children.
	 */
	private static String shownTexts(View view) {
		if (!view.isShown()) {
			return "";
		}
		if (view instanceof TextView) {
			return ((TextView) view).getText() + " ";
		}
		String text = "";
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			text += shownTexts(((ViewGroup) view).getChildAt(i));
		}
		return text;
	}

	/** 排行页显示着的那一页的列表. */
	private static View shown(Activity ranks) {
		// Returns the `commonList` of the first child of `fragmentChoice` that is shown, or null
		// if none is shown.
		ViewGroup pages = (ViewGroup) ranks.findViewById(R.id.fragmentChoice);
		for (int i = 0; i < pages.getChildCount(); i++) {
			if (pages.getChildAt(i).isShown()) {
				return pages.getChildAt(i).findViewById(R.id.commonList);
			}
		}
		return null;
	}
}
