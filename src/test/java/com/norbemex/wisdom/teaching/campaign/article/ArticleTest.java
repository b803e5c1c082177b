/*
 * Drives the essay campaign screens through the harness: the rules page leads to the article
 * screen, which holds two fragments tagged "vote" and "examine", and each list row opens a detail
 * screen for voting or auditing. A teacher account votes through a rating dialog. The login in the
 * later tests also sees the examine tab and can pass or fail works. Each test checks the on-screen
 * text, the latest toast, the requests the fake server received and the rows in its store. Actions
 * that reach the server are followed by idle() before anything is asserted.
 */
package com.norbemex.wisdom.teaching.campaign.article;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

/** 在线活动 → 征文规则、征文投票：读规则，给作品投票；校长审核作品，通过或不通过. */
public class ArticleTest extends AppHarness {

	@Test
	public void aTeacherReadsTheRulesAndVotesForAnArticle() throws Exception {
		Activity rules = tile(home(3), "征文规则");
		assertEquals("规则介绍", text(rules, R.id.txtTitle));
		// The rules screen shows a web page whose address arrives in the "weburl" intent extra, so
		// the test compares it with the fake server's address for the rules file.
		assertEquals(server.url("article_rules.html"), rules.getIntent().getStringExtra("weburl"));
		rules.findViewById(R.id.btnOk).performClick();
		Activity articles = next();
		assertEquals("教师节征文：我的教育故事", text(articles, R.id.tv_activity_title));
		assertEquals(View.GONE, articles.findViewById(R.id.tv_tag_examine).getVisibility());
		// 审核通过的作品；王丽已给“第一次家访”投了 5 票，不能再投
		ListView list = list(articles, "vote");
		// The third field of each row is the vote count, so the work this user has already voted
		// for shows 5.
		assertEquals("第一次家访|赵刚|5|向日葵班的春天|孙红|0|", titles(list));
		Activity detail = open(list, 0);
		// That work already has this user's vote, so its detail opens with the vote button not
		// clickable.
		assertFalse(detail.findViewById(R.id.btn_vote).isClickable());
		detail.finish();

		detail = open(list, 1);
		// Collects every text under the title's grandparent container, so the author and vote
		// count carry their "作者:" and "票数:" prefixes and the body keeps its trailing blank lines.
		assertEquals("向日葵班的春天|作者:孙红|票数:0|2025-09-03 10:15|我们在教室窗台上种下了二十八颗向日葵种子。\n\n|",
				texts((View) detail.findViewById(R.id.tv_artice_title).getParent().getParent()));
		vote(detail, 4);
		assertEquals("投票成功", ShadowToast.getTextOfLatestToast());
		assertEquals("票数:4", text(detail, R.id.tv_ticket_nums));
		assertFalse(detail.findViewById(R.id.btn_vote).isClickable());
		Infobus sent = server.received("works_submit_vote").get(0);
		// The number of stars chosen in the dialog is sent as vote_cnt: 4 stars becomes "4".
		assertEquals("w02 4", sent.get("works_uid") + " " + sent.get("vote_cnt"));
		// The new vote is the second row stored for w02, so get(1) is read rather than get(0).
		assertEquals("u-t01 4", server.getStore().where("works_votes", "works_uid", "w02").get(1).get("uid") + " "
				+ server.getStore().where("works_votes", "works_uid", "w02").get(1).get("vote_cnt"));

		// 回到列表：窗口重新得到焦点时两张列表重新加载
		detail.finish();
		articles.onWindowFocusChanged(true);
		idle();
		// The same ListView reference is asserted again, so its adapter must be refilled in place
		// rather than swapped for a new list view.
		assertEquals("第一次家访|赵刚|5|向日葵班的春天|孙红|4|", titles(list));
		shoot(articles, "article_list");
	}

	@Test
	public void theVoteListComesBackWhenTheScreenIsRecreated() throws Exception {
		tile(home(3), "征文规则").findViewById(R.id.btnOk).performClick();
		// The started intent is built into an ActivityController rather than fetched with next(),
		// because recreate() needs the controller.
		ActivityController<ArticleAcitivity> articles = Robolectric.buildActivity(ArticleAcitivity.class,
				shadowOf(app).getNextStartedActivity()).setup();
		idle();
		// 如转屏，或进程被回收后回到此页
		articles.recreate();
		idle();
		// After recreate() the controller's get() returns the new instance, whose "vote" fragment
		// must load its rows again.
		assertEquals("第一次家访|赵刚|5|向日葵班的春天|孙红|0|", titles(list(articles.get(), "vote")));
	}

	@Test
	public void theHeadmasterPassesOneWorkAndFailsAnother() throws Exception {
		Activity articles = tile(home(3, "zhengjun", "zj888888"), "征文投票");
		assertEquals(View.VISIBLE, articles.findViewById(R.id.tv_tag_examine).getVisibility());
		articles.findViewById(R.id.tv_tag_examine).performClick();
		idle();
		ListView examine = list(articles, "examine");
		assertEquals("第一次家访|赵刚|审核通过|向日葵班的春天|孙红|审核通过|粉笔灰里的童年|王丽|待审核|"
				+ "我和小明的约定|周敏|待审核|一节失败的公开课|吴涛|审核不通过|", titles(examine));

		Activity detail = open(examine, 2);
		// A detail opened from the examine list hides the vote button and offers pass and fail
		// instead.
		assertEquals(View.GONE, detail.findViewById(R.id.btn_vote).getVisibility());
		detail.findViewById(R.id.btn_pass).performClick();
		idle();
		assertEquals("审核通过", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.img_status).getVisibility());
		assertFalse(detail.findViewById(R.id.btn_no_pass).isClickable());
		assertEquals("w03 Y", audit(0));
		assertEquals("审核通过", server.getStore().find("works", "works_uid", "w03").get("status"));

		detail.finish();
		detail = open(examine, 3);
		detail.findViewById(R.id.btn_no_pass).performClick();
		idle();
		assertEquals("审核不通过", ShadowToast.getTextOfLatestToast());
		assertEquals("w04 N", audit(1));
		assertEquals("审核不通过", server.getStore().find("works", "works_uid", "w04").get("status"));

		// 回到作品页：两张列表重新加载，通过的作品进了投票列表
		detail.finish();
		articles.onWindowFocusChanged(true);
		idle();
		// contains() is used because only the two audited rows are pinned, not the whole list.
		assertTrue(titles(examine).contains("粉笔灰里的童年|王丽|审核通过|我和小明的约定|周敏|审核不通过|"));
		// The newly passed work joins the end of the vote list with 0 votes.
		assertTrue(titles(list(articles, "vote")).endsWith("|粉笔灰里的童年|王丽|0|"));
	}

	@Test
	public void aVoteOrAuditTheServerRefusesIsReportedAndAnEmptySearchShowsTheTip() throws Exception {
		Activity articles = tile(home(3, "zhengjun", "zj888888"), "征文投票");
		// 作品页打开时，校长已在另一台手机上给“第一次家访”投了票
		Activity detail = open(list(articles, "vote"), 0);
		Map<String, String> elsewhere = new HashMap<String, String>();
		elsewhere.put("works_uid", "w01");
		elsewhere.put("uid", "u-h01");
		elsewhere.put("vote_cnt", "2");
		// The vote row is written to the store after the detail has opened, so the screen still
		// offers voting and only the server refuses it.
		server.getStore().insert("works_votes", elsewhere);
		vote(detail, 3);
		assertEquals("投票失败：您已经给这个作品投过票了", ShadowToast.getTextOfLatestToast());
		assertTrue(detail.findViewById(R.id.btn_vote).isClickable());
		// Two rows: the one already stored for w01 plus the one inserted above, so the refused
		// vote added nothing.
		assertEquals(2, server.getStore().where("works_votes", "works_uid", "w01").size());
		detail.finish();

		// 另一位校长已审核了“我和小明的约定”
		articles.findViewById(R.id.tv_tag_examine).performClick();
		idle();
		detail = open(list(articles, "examine"), 3);
		// Changing the stored status after the detail opened makes the server reject the audit
		// that follows.
		server.getStore().find("works", "works_uid", "w04").put("status", "审核通过");
		detail.findViewById(R.id.btn_no_pass).performClick();
		idle();
		assertEquals("审核失败：该作品已经审核过了", ShadowToast.getTextOfLatestToast());
		assertTrue(detail.findViewById(R.id.btn_pass).isClickable());
		assertEquals("审核通过", server.getStore().find("works", "works_uid", "w04").get("status"));
		detail.finish();

		// 找不到作品时列表换成提示图
		articles.findViewById(R.id.tv_tag_vote).performClick();
		((TextView) articles.findViewById(R.id.article_search)).setText("不存在的作品");
		articles.findViewById(R.id.btnSearch).performClick();
		idle();
		// With no match the "vote" fragment shows its tip image and hides the list itself.
		View vote = articles.getFragmentManager().findFragmentByTag("vote").getView();
		assertEquals(View.VISIBLE, vote.findViewById(R.id.iv_tip).getVisibility());
		assertEquals(View.GONE, vote.findViewById(R.id.content_view).getVisibility());
	}

	/** 作品页里 tag（vote 或 examine）那张列表. */
	private static ListView list(Activity articles, String tag) {
		return (ListView) articles.getFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.content_view);
	}

	/** 点列表的第 row 行，返回作品详情. */
	private Activity open(ListView list, int row) throws Exception {
		// Only laid-out child views can be clicked, so the row must be visible; next() returns the
		// detail screen the click started.
		list.getChildAt(row).performClick();
		return next();
	}

	/** 在详情页点投票，评 stars 星，点对话框的投票. */
	private void vote(Activity detail, int stars) throws Exception {
		detail.findViewById(R.id.btn_vote).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((RatingBar) dialog.findViewById(R.id.ratingBar1)).setRating(stars);
		// btnAction2 is the dialog's confirming button, and idle() lets the vote request finish
		// before the caller reads the toast.
		dialog.findViewById(R.id.btnAction2).performClick();
		idle();
	}

	/** 第 i 个审核请求的作品与结果. */
	private String audit(int i) {
		Infobus sent = server.received("works_submit_audit").get(i);
		return sent.get("works_uid") + " " + sent.get("audit_status");
	}

	/** 列表每行的标题、作者与票数或审核状态. */
	private static String titles(ListView list) {
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Rows are built through getView(i, null, list), so rows scrolled out of view count as
			// well. Each row needs at least three "|"-separated texts, and only the first three
			// are kept, e.g. "title|author|5|".
			String[] row = texts(list.getAdapter().getView(i, null, list)).split("\\|");
			text.append(row[0]).append("|").append(row[1]).append("|").append(row[2]).append("|");
		}
		return text.toString();
	}
}
