/*
 * Plays the idiom quiz against the fake server: the game home, a timed five-question round with
 * its helper buttons, the previous round's review and two rankings. The quiz screens keep timing,
 * so open() builds each started activity itself with Robolectric and records its controller in
 * running. stopTimers() then pauses, stops and destroys every recorded controller after each test.
 * answer() finds the correct option in the server's hdict_questions table from the displayed
 * question, so the tests carry no answer key. Submitted rounds are checked in the hdict_exams and
 * hdict_answers tables.
 */
package com.norbemex.wisdom.teaching.campaign.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.ImageView;

import com.norbemex.wisdom.teaching.AppHarness;
import com.norbemex.wisdom.teaching.R;
import com.norbemex.wisdom.teaching.tool.common.CommonWebViewActivity;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 在线活动 → 我爱成语：首页与限时答题（交卷后服务器算分），上一轮的答题，排行榜. */
public class HdictGameTest extends AppHarness {
	/** 倒计时线程与答题计时一直在跑的画面，测试后关掉. */
	private final List<ActivityController<? extends Activity>> running = new ArrayList<ActivityController<? extends Activity>>();

	/** 从启动画面起：在线活动标签（登录 wangli），点“我爱成语”格子，返回游戏首页. */
	private HdictHomeActivity gameHome() throws Exception {
		// Clicking the tile only records the start intent; open() then builds the game home from
		// it.
		tile(home(3).findViewById(R.id.homePageView), "我爱成语").performClick();
		HdictHomeActivity home = (HdictHomeActivity) open(HdictHomeActivity.class);
		idle();
		return home;
	}

	/** 运行 App 刚启动的画面（不等后台：它可能一直在计时）. */
	private Activity open(Class<? extends Activity> type) {
		// Takes the next intent started from the application and checks that it targets the
		// expected class before building that activity through create, start and resume with
		// setup().
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent).setup();
		// Recorded so that stopTimers() tears the activity down after the test.
		running.add(controller);
		return controller.get();
	}

	/** 点“开始答题”，等第一题出来. */
	private HdictExamActivity startExam(HdictHomeActivity home) throws Exception {
		home.findViewById(R.id.start_play).performClick();
		final HdictExamActivity exam = (HdictExamActivity) open(HdictExamActivity.class);
		// idleUntil keeps running queued work until the counter reads 1/5, meaning the first
		// question has loaded.
		idleUntil(() -> text(exam, R.id.txtCurrentIndex).equals("1/5"));
		return exam;
	}

	@After
	public void stopTimers() throws Exception {
		for (ActivityController<? extends Activity> controller : running) {
			// Lifecycle calls run in order: pause, then stop, then destroy.
			controller.pause().stop().destroy();
		}
		idle();
	}

	/** 当前一题的选项行. */
	private static ViewGroup options(Activity exam) {
		// The options row is the first child of lyContent.
		return (ViewGroup) ((ViewGroup) exam.findViewById(R.id.lyContent)).getChildAt(0);
	}

	/** 按题库的答案点对的选项（right）或第一个错的. */
	private void answer(Activity exam, boolean right) {
		// The question row is found by its displayed text; its 答案 column holds the 1-based number
		// of the correct option.
		int answer = Integer.parseInt(server.getStore().find("hdict_questions", "试题内容", text(exam, R.id.txtQuestion)).get("答案"));
		// A right answer clicks index answer − 1. A wrong one clicks index 0, or index 1 when the
		// answer is option 1; e.g. answer 3 gives index 2 for right and index 0 for wrong.
		options(exam).getChildAt(right ? answer - 1 : answer == 1 ? 1 : 0).performClick();
	}

	private static void next(Activity exam) {
		exam.findViewById(R.id.btnNextQuestion).performClick();
	}

	private static String today() {
		// Formats the current local time so that an inserted round counts as played today.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	@Test
	public void aRoundWithTheHelpersIsScoredByTheServer() throws Exception {
		final HdictHomeActivity home = gameHome();
		assertEquals("姓名：王丽", text(home, R.id.user_name_text));
		assertEquals("成语新手", text(home, R.id.neckname_text));
		assertEquals("学校：明德实验小学", text(home, R.id.user_school_text));
		assertEquals("答题得分：5", text(home, R.id.user_integral_text));
		assertEquals("今天的5道题等你来答！", text(home, R.id.user_top_text));
		shoot(home, "hdict_home");
		home.findViewById(R.id.game_rule).performClick();
		Intent rule = shadowOf(app).getNextStartedActivity();
		assertEquals(CommonWebViewActivity.class.getName(), rule.getComponent().getClassName());
		// The rules link must open the common web view on the server's rules page.
		assertEquals(server.url("hdict_rule.html"), rule.getStringExtra("weburl"));

		HdictExamActivity exam = startExam(home);
		assertEquals("王丽", text(exam, R.id.txtName));
		// 没答过的题在前：第一题 q06，去掉一半错误选项后答对
		assertEquals("“井底之蛙”比喻什么人？", text(exam, R.id.txtQuestion));
		assertEquals("A|爱干净的人|B|住在井边的人|C|见识狭窄的人|D|喜欢安静的人|", texts(options(exam)));
		// The remove-wrong helper is disabled after its first use.
		exam.findViewById(R.id.btnRemoveWrong).performClick();
		assertFalse(exam.findViewById(R.id.btnRemoveWrong).isEnabled());
		answer(exam, true);
		next(exam);
		exam.findViewById(R.id.btnDelay).performClick();
		answer(exam, true);
		next(exam);
		// 换题：第 3 题换成备用题，题号不变
		exam.findViewById(R.id.btnReplaceQues).performClick();
		assertEquals("3/5", text(exam, R.id.txtCurrentIndex));
		assertEquals("下面哪个成语写对了？", text(exam, R.id.txtQuestion));
		answer(exam, true);
		next(exam);
		answer(exam, true);
		next(exam);
		answer(exam, true);
		// 连续答对 3 题起每题 2 分：1+1+2+2+2
		assertEquals("8", text(exam, R.id.txtScore));
		next(exam);
		final Activity done = exam;
		// The fifth next() submits the round, and the test waits until the exam screen finishes.
		idleUntil(done::isFinishing);
		assertEquals("上传成功", ShadowToast.getTextOfLatestToast());
		// 服务器按题库重算：全对再加通关 5 分
		assertTrue(ShadowToast.showedToast("本轮答对5题，得13分"));
		assertEquals(1, server.received("hdict_fillin_submit").size());
		// Row 1 is this round, following an earlier u-t01 row.
		Map<String, String> round = server.getStore().where("hdict_exams", "uid", "u-t01").get(1);
		assertEquals("13 5 5", round.get("score") + " " + round.get("right") + " " + round.get("total"));
		String answers = "";
		for (Map<String, String> row : server.getStore().where("hdict_answers", "exam_id", round.get("exam_id"))) {
			answers += row.get("标识") + ":" + row.get("特殊功能") + ":" + row.get("积分") + " ";
		}
		// Each answer row is question id, helper code and points. q06 used helper 2 (remove
		// wrong), q07 helper 1 (delay) and q02 helper 3 (replace); the last two used none, and the
		// points are 1, 1, 2, 2, 2.
		assertEquals("q06:2:1 q07:1:1 q02:3:2 q09::2 q01::2 ", answers);

		// 回到首页：重新读取，总分加上这一轮，今天不能再答
		shadowOf(home).receiveResult(new Intent(app, HdictExamActivity.class), shadowOf(exam).getResultCode(), null);
		idleUntil(() -> text(home, R.id.user_integral_text).equals("答题得分：18"));
		assertEquals("今天的题已经答完，明天再来挑战吧！", text(home, R.id.user_top_text));
		assertFalse(home.findViewById(R.id.start_play).isEnabled());
		idleUntil(() -> ((ImageView) home.findViewById(R.id.Asecond_view)).getDrawable() != null);
	}

	@Test
	public void theLastQuestionReplacedIsSentAsTheReserveAnswered() throws Exception {
		HdictExamActivity exam = startExam(gameHome());
		// Four right answers reach question 5, which is then replaced, keeping the counter at 5/5.
		for (int i = 0; i < 4; i++) {
			answer(exam, true);
			next(exam);
		}
		exam.findViewById(R.id.btnReplaceQues).performClick();
		assertEquals("5/5", text(exam, R.id.txtCurrentIndex));
		answer(exam, true);
		next(exam);
		idleUntil(exam::isFinishing);
		Map<String, String> round = server.getStore().where("hdict_exams", "uid", "u-t01").get(1);
		assertEquals("5 5", round.get("right") + " " + round.get("total"));
		List<Map<String, String>> answers = server.getStore().where("hdict_answers", "exam_id", round.get("exam_id"));
		Map<String, String> replaced = answers.get(answers.size() - 1);
		// The last answer row is the reserve question q02, marked with replace code 3.
		assertEquals("q02:3", replaced.get("标识") + ":" + replaced.get("特殊功能"));
	}

	@Test
	public void theHelpersRulesTheDoubleBackAndARefusedSecondRound() throws Exception {
		HdictExamActivity exam = startExam(gameHome());
		// Moving on without answering reaches a two-option question.
		next(exam);
		// 两个选项的题不能去掉错误选项
		assertEquals(2, options(exam).getChildCount());
		exam.findViewById(R.id.btnRemoveWrong).performClick();
		assertEquals("该功能不适用本题", ShadowToast.getTextOfLatestToast());
		// A refused helper stays enabled, so it can still be used later.
		assertTrue(exam.findViewById(R.id.btnRemoveWrong).isEnabled());
		// One back press only shows a toast; a second press is needed to leave.
		exam.onBackPressed();
		assertEquals("再按一下返回键退出答题。", ShadowToast.getTextOfLatestToast());
		assertFalse(exam.isFinishing());

		// 其间在另一台手机上答完了今天的题：交卷被拒绝，什么也不记
		Map<String, String> elsewhere = new HashMap<String, String>(server.getStore().find("hdict_exams", "exam_id", "hx01"));
		// A copy of round hx01 gets a new id and today's time, so the server sees a round already
		// played today.
		elsewhere.put("exam_id", "hx99");
		elsewhere.put("time", today());
		server.getStore().insert("hdict_exams", elsewhere);
		// Four more answers finish questions 2 to 5 and trigger the submit.
		for (int i = 0; i < 4; i++) {
			answer(exam, true);
			next(exam);
		}
		idleUntil(() -> ShadowToast.getTextOfLatestToast().startsWith("上传失败"));
		assertEquals("上传失败。今天的题已经答过了，明天再来吧", ShadowToast.getTextOfLatestToast());
		assertFalse(exam.isFinishing());
		// 可以再交一次
		assertTrue(exam.findViewById(R.id.btnNextQuestion).isEnabled());
		// No answer rows are added, so the table keeps its five.
		assertEquals(5, server.getStore().rows("hdict_answers").size());
		exam.onBackPressed();
		exam.onBackPressed();
		assertTrue(exam.isFinishing());
	}

	@Test
	public void theLastRoundWithTheAnswersGiven() throws Exception {
		HdictHomeActivity home = gameHome();
		home.findViewById(R.id.history_answer).performClick();
		Activity history = next();
		assertEquals("2025-11-17 的答题", text(history, R.id.txtTitle));
		// 5 题答对 4 题，没有通关分
		assertEquals("答对：4", text(history, R.id.txtRightAnswerCount));
		assertEquals("得分：5", text(history, R.id.txtTotalScore));
		assertEquals("1/5", text(history, R.id.txtCurrentIndex));
		assertEquals("“画蛇添足”的意思是？", text(history, R.id.txtQuestion));
		// Three next clicks move from question 1 to question 4.
		for (int i = 0; i < 3; i++) {
			history.findViewById(R.id.btnNextQuestion).performClick();
		}
		// 第 4 题选了 A，对的是 D
		assertEquals("“（ ）牛充栋”括号里填哪个字？", text(history, R.id.txtQuestion));
		ViewGroup options = (ViewGroup) ((ViewGroup) history.findViewById(R.id.lyContent)).getChildAt(0);
		// The chosen wrong option A shows the wrong mark, B stays normal, and the correct D shows
		// the check mark.
		assertEquals(R.drawable.hdict_exam_radiobutton_wrong, mark(options, 0));
		assertEquals(R.drawable.hdict_exam_radiobutton_normal, mark(options, 1));
		assertEquals(R.drawable.hdict_exam_radiobutton_check, mark(options, 3));

		// 服务器连不上
		history.finish();
		// With the server stopped the download fails and the review screen closes; the server is
		// restarted at the end.
		server.stop();
		home.findViewById(R.id.history_answer).performClick();
		history = next();
		assertEquals("下载题目失败。", ShadowToast.getTextOfLatestToast());
		assertTrue(history.isFinishing());
		server.start();
	}

	private static int mark(ViewGroup options, int index) {
		// The shadow of the checkbox background reports the drawable resource it was created from,
		// which tells the marks apart.
		return shadowOf(options.getChildAt(index).findViewById(R.id.imgCheckbox).getBackground()).getCreatedFromResId();
	}

	@Test
	public void rankingsByScoreAndByPassesAllTimeAndThisWeek() throws Exception {
		HdictHomeActivity home = gameHome();
		home.findViewById(R.id.student_remark).performClick();
		Activity menu = next();
		assertEquals("积分榜|通关榜|", texts(menu.findViewById(R.id.list)));

		Activity detail = ranking(menu, 0, "总排行");
		assertEquals("积分榜·总排行", text(detail, R.id.txtTitle));
		assertEquals("王丽", text(detail, R.id.game_user_text));
		assertEquals("第3名　积分：5", text(detail, R.id.game_userintegral_text));
		assertEquals("1|王丽|成语能手|明德实验小学|积分：24|2|赵刚|成语新手|明德实验小学|积分：13|"
				+ "3|王丽|成语新手|明德实验小学|积分：5|", texts(detail.findViewById(R.id.game_ranking_list)));
		shoot(detail, "hdict_ranking");

		// 通关次数多的在前，相同时比积分
		detail = ranking(menu, 1, "总排行");
		assertEquals("通关榜·总排行", text(detail, R.id.txtTitle));
		assertEquals("1|赵刚|成语新手|明德实验小学|通关：1|2|王丽|成语能手|明德实验小学|通关：0|"
				+ "3|王丽|成语新手|明德实验小学|通关：0|", texts(detail.findViewById(R.id.game_ranking_list)));

		// 本周只算本周一起答的轮次
		Map<String, String> round = new HashMap<String, String>(server.getStore().find("hdict_exams", "exam_id", "hx03"));
		// A copy of round hx03 gets today's time, so this week holds exactly that one round.
		round.put("exam_id", "hx99");
		round.put("time", today());
		server.getStore().insert("hdict_exams", round);
		detail = ranking(menu, 0, "本周排行");
		assertEquals("积分榜·本周排行", text(detail, R.id.txtTitle));
		// The user has no round this week, so no rank is shown.
		assertEquals("还没有上榜，快去答题吧", text(detail, R.id.game_userintegral_text));
		assertEquals("1|赵刚|成语能手|明德实验小学|积分：13|", texts(detail.findViewById(R.id.game_ranking_list)));
	}

	/** 在排行目录里只展开第 group 组，点它的 child 项，返回打开的排行. */
	private Activity ranking(Activity menu, int group, String child) throws Exception {
		ExpandableListView list = (ExpandableListView) menu.findViewById(R.id.list);
		// Collapsing every group first leaves only group headers as list children, so child index
		// group is that group's header; clicking it expands the group before the named child is
		// clicked.
		for (int i = 0; i < list.getExpandableListAdapter().getGroupCount(); i++) {
			list.collapseGroup(i);
		}
		idle();
		list.performItemClick(list.getChildAt(group), group, group);
		idle();
		click(list, child);
		return next();
	}
}
