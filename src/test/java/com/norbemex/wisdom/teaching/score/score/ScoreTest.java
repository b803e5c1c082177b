/*
 * Walks the score screens from the home screen against the harness server: the paged, refreshable
 * exam list; one exam's student ranking; a student's details with the charts, score bands, ranking
 * and trend; the per-question list with the error book; and the knowledge points. The helpers
 * chain: scores() opens the list, exam() picks a row and button, details() reaches 张小明, and open()
 * opens one section of his details. Chart helpers read values straight from the chart data, and
 * drag() fakes pull gestures. Each exam, score and rank asserted comes from the server's score
 * data.
 */
package com.norbemex.wisdom.teaching.score.score;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.norbemex.wisdom.teaching.AppHarness;
import com.norbemex.wisdom.teaching.R;
import com.norbemex.wisdom.teaching.basic.main.MainActivity;
import com.norbemex.wisdom.teaching.score.KnowledgePointActivity;
import com.norbemex.wisdom.teaching.util.ActivityUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.view.ColumnChartView;
import lecho.lib.hellocharts.view.LineChartView;

/**
 * 成绩：班级的考试列表，一场考试的学生名次 → 学生的成绩详情与分数段、排名、走势、小题、错题本，
 * 知识点掌握. 班级三年级一班的分数见 stubs/server/data/score_*.csv.
 */
public class ScoreTest extends AppHarness {
	/** 从启动画面起：“我”标签（登录 wangli），点“成绩”. */
	private Activity scores() throws Exception {
		// home(4) starts on the "我" tab, where the score entry is.
		home(4).findViewById(R.id.lyScore).performClick();
		return next();
	}

	/** 在考试列表第 row 行点按钮 button. */
	private Activity exam(Activity scores, int row, int button) throws Exception {
		((ListView) scores.findViewById(R.id.content_view)).getChildAt(row).findViewById(button).performClick();
		return next();
	}

	/** 考试列表的语文期中考试 → 学生 → 张小明的成绩详情. */
	private Activity details(Activity scores) throws Exception {
		// In the score-ordered student list, child 1 is the second-ranked student, 张小明.
		Activity students = exam(scores, 1, R.id.ly_stu_btn);
		((ListView) students.findViewById(R.id.lvScoreList)).getChildAt(1).findViewById(R.id.lyItem).performClick();
		return next();
	}

	/** 点成绩详情的第 row 栏. */
	private Activity open(Activity details, int row) throws Exception {
		((ViewGroup) details.findViewById(R.id.lyContent)).getChildAt(row).performClick();
		return next();
	}

	/** 各行的考试名称. */
	private static String names(Activity scores) {
		StringBuilder names = new StringBuilder();
		// Only the laid-out rows are counted, so a loaded page must fit on screen to be seen.
		ListView list = scores.findViewById(R.id.content_view);
		for (int i = 0; i < list.getChildCount(); i++) {
			names.append(((TextView) list.getChildAt(i).findViewById(R.id.tv_exam_name)).getText()).append('|');
		}
		return names.toString();
	}

	/** 在列表上从 from 拖到 to 再松手（拉下刷新，拉上加载更多）. */
	private void drag(Activity scores, float from, float to) throws Exception {
		// A pull from 900 up to 300 loads the next page; a pull from 100 down to 700 refreshes.
		View layout = scores.findViewById(R.id.refresh_view);
		long t = SystemClock.uptimeMillis();
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, from, 0));
		// Four moves at quarter steps; for 900→300 they land at 750, 600, 450 and 300 before the
		// release.
		for (int i = 1; i <= 4; i++) {
			layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, from + (to - from) * i / 4, 0));
		}
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, to, 0));
		idle();
		// 结果显示一会儿后收回
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	/** 这些 TextView 显示的文字，以 | 分隔. */
	private static String shown(Activity activity, int... ids) {
		StringBuilder text = new StringBuilder();
		for (int id : ids) {
			text.append(((TextView) activity.findViewById(id)).getText()).append('|');
		}
		return text.toString();
	}

	/** view 下第一个 type 的视图. */
	private static <T extends View> T find(View view, Class<T> type) {
		// Searches depth-first in pre-order and returns the first match, or null when nothing in
		// the tree matches. Views that are not ViewGroups end the loop at once.
		if (type.isInstance(view)) {
			return type.cast(view);
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null) {
				return found;
			}
		}
		return null;
	}

	private static String columns(ColumnChartView chart) {
		StringBuilder values = new StringBuilder();
		for (Column column : chart.getColumnChartData().getColumns()) {
			// Each column's first value is cast to int, so the fractional part is dropped from the
			// joined string.
			values.append((int) column.getValues().get(0).getValue()).append(' ');
		}
		return values.toString().trim();
	}

	private static String points(LineChartView chart) {
		StringBuilder values = new StringBuilder();
		for (PointValue point : chart.getLineChartData().getLines().get(0).getValues()) {
			// Only the first line's points are read, and each y value is cast to int.
			values.append((int) point.getY()).append(' ');
		}
		return values.toString().trim();
	}

	@Test
	public void theScoreTileListsTheClassExamsPageByPage() throws Exception {
		home(4);
		MainActivity main = ActivityUtil.getInstance().getMainActivity();
		// Tab 0 holds the home grid with the tiles.
		tab(main, 0);
		Activity home = main.getLocalActivityManager().getCurrentActivity();
		// 格子的参数只是 App 认“成绩查询”的暗号，App 打开自己的成绩页，不去那个外部地址
		tile(home.findViewById(R.id.homePageView), "成绩查询").performClick();
		// peek leaves the intent in the queue, so next() still opens the score screen.
		Intent started = shadowOf(app).peekNextStartedActivity();
		assertEquals(ScoreActivity.class.getName(), started.getComponent().getClassName());
		assertNull(started.getData());
		Activity scores = next();
		// 本班的考试，新的在前，一页三场；其他班的不在
		assertEquals("数学期中考试|语文期中考试|英语第三单元测验|", names(scores));
		// 81.0 is (93 + 85 + 65) / 3 = 243 / 3, the class average from the three students shown
		// below.
		assertEquals("语|语文期中考试|2024-04-20|考试人数：|3|平均分：|81.0|试题|学生|知识点|",
				texts(((ListView) scores.findViewById(R.id.content_view)).getChildAt(1)));
		shoot(scores, "score_list");

		// Pulling up loads page 2 and appends two older exams.
		drag(scores, 900, 300);
		assertEquals("数学期中考试|语文期中考试|英语第三单元测验|语文第二单元测验|语文第一单元测验|", names(scores));
		// Pulling down reloads page 1 and drops the appended rows.
		drag(scores, 100, 700);
		assertEquals("数学期中考试|语文期中考试|英语第三单元测验|", names(scores));
		// Three list requests were sent: the first load with no parameters, page=2 for the next
		// page, and the refresh again with no parameters.
		assertEquals("[, page=2, ]", sent("emark_paper_list").toString());
	}

	@Test
	public void aStudentsDetailsShowTheClassNumbersInCharts() throws Exception {
		Activity students = exam(scores(), 1, R.id.ly_stu_btn);
		assertEquals("李华|030102|93|1|张小明|030101|85|2|陈晨|030103|65|3|", texts(students.findViewById(R.id.lvScoreList)));
		((ListView) students.findViewById(R.id.lvScoreList)).getChildAt(1).findViewById(R.id.lyItem).performClick();
		Activity details = next();
		assertEquals("[paper_uid=p01]", sent("emark_tqv_stu_list").toString());
		assertEquals("[paper_uid=p01&stu_uid=u-s01]", sent("idf_stu_score_detail").toString());
		View content = details.findViewById(R.id.lyContent);
		String text = texts(content);
		// 50% fits 85 beating one (65) of the two other students.
		assertTrue(text.contains("|张小明 语文期中考试|得分 85 / 100，班级第 2 名|班级均分 81.0，击败了 50% 的同学。|"));
		// 轮播：分数段人数（0~、60~、70~、80~、90~），前五名，张小明语文三场的击败率
		assertEquals("0 1 0 1 1", columns(find(content, ColumnChartView.class)));
		assertTrue(text.contains("第二名|张小明|85分|第一名|李华|93分|第三名|陈晨|65分|"));
		// The three points are beat rates: rank 3 of 3 beats 0%, rank 1 beats 100%, and rank 2
		// beats 50%.
		assertEquals("0 100 50", points(find(content, LineChartView.class)));
		assertTrue(text.endsWith("|小题分析|共 4 题|点击查看详情|"));
		shoot(details, "score_details");
	}

	@Test
	public void theDetailsOpenTheBandsTheRankingAndTheTrend() throws Exception {
		Activity details = details(scores());
		Activity bands = open(details, 2);
		assertEquals("语文期中考试|班级均分：81.0|个人得分：85|击败：50%|",
				shown(bands, R.id.tv_title_data, R.id.tv_pingJunFen, R.id.tv_deFen, R.id.tv_proportion));
		assertEquals("0 1 0 1 1", columns(bands.findViewById(R.id.line_chart)));
		// Each 33% is one student of three, rounded.
		assertEquals("0~|0人|占比0%|60~|1人|占比33%|70~|0人|占比0%|80~|1人|占比33%|90~|1人|占比33%|",
				texts(bands.findViewById(R.id.ll_examplechar)));

		// 比上一场语文（第二单元测验）：李华升一名，张小明降一名，陈晨不变
		Activity ranking = open(details, 3);
		// Each row shows the rank, name, student number and score; a movement value follows only
		// for students whose rank changed, so 陈晨 has none.
		assertEquals("1|李华|030102|93分|1|2|张小明|030101|85分|1|3|陈晨|030103|65分|",
				texts(ranking.findViewById(R.id.lyRanking)));

		Activity trend = open(details, 4);
		assertEquals("0 100 50", points(trend.findViewById(R.id.lineChart)));
		// 日期、考试、击败、平均分、得分、名次、升降
		assertEquals("2024-03-09|语文第一单元测验|0|平均分：|72.3|得分：|62|名次：|3|2024-03-30|语文第二单元测验|100|平均分：|77.3|得分：|90|名次：|1|+2|"
				+ "2024-04-20|语文期中考试|50|平均分：|81.0|得分：|85|名次：|2|-1|", texts(trend.findViewById(R.id.lv_list_jinbu)));
	}

	@Test
	public void aQuestionIsAddedToTheErrorBookOnce() throws Exception {
		Activity questions = open(details(scores()), 5);
		ListView rows = questions.findViewById(R.id.lyScoreQuest);
		assertEquals("3 阅读理解|视频|满分: 30|平均分: 22.3|", texts(rows.getChildAt(2)));
		// Passing position 2 opens question 3, matching the row checked above.
		rows.performItemClick(rows.getChildAt(2), 2, 2);
		Activity question = next();
		// The question screen is given window focus directly, and its content is asserted only
		// after idling once that focus has arrived.
		question.onWindowFocusChanged(true);
		idle();
		assertEquals("第3题 阅读理解（30分）\n读短文《秋天的雨》，说说秋天的雨为什么是一把钥匙。|参考答案：它打开了秋天的大门，带来了秋天的颜色和气味。|张小明 得分：22分，班级平均：22.3分|",
				texts(question.findViewById(R.id.lyContent)));

		question.findViewById(R.id.btnWabookAppendFillin).performClick();
		idle();
		assertEquals("添加成功。", ShadowToast.getTextOfLatestToast());
		Map<String, String> kept = server.getStore().rows("score_wabook").get(0);
		// The error-book row ties the fill-in question, exam, student and teacher identifiers
		// together.
		assertEquals("f0103-s01 p01 u-s01 u-t01", kept.get("fillin_ques_uid") + " " + kept.get("exam_uid") + " "
				+ kept.get("stu_uid") + " " + kept.get("teacher_uid"));
		// Adding the same question again is refused, so the server keeps one row.
		question.findViewById(R.id.btnWabookAppendFillin).performClick();
		idle();
		assertEquals("这道题已在错题本中", ShadowToast.getTextOfLatestToast());
		assertEquals(1, server.getStore().rows("score_wabook").size());
	}

	@Test
	public void theKnowledgePointsShowTheClassAndTheStudentsMastery() throws Exception {
		Activity scores = scores();
		Activity classPoints = exam(scores, 1, R.id.ly_know_btn);
		// Opened from the exam list, there is no student, so both personal columns are empty.
		assertEquals("K01|字词|满分：|20|平均分：|16.7|班级掌握率：|83%|个人得分：|个人掌握率：|",
				texts(((ListView) classPoints.findViewById(R.id.listview)).getChildAt(1)));
		shoot(classPoints, "score_knowledge");

		// 从成绩详情的知识点栏来：参数带上学生，有他的得分
		Activity points = open(details(scores), 6);
		assertEquals(KnowledgePointActivity.class, points.getClass());
		assertEquals("[paper_uid=p01]", sent("emark_tqv_kbn_list").toString());
		assertEquals("[paper_uid=p01&stu_uid=u-s01]", sent("idf_more_detail_kbn").toString());
		// 90% is 18 of 20. The class 83% agrees with an average of 16.7 over 20.
		assertEquals("K01|字词|满分：|20|平均分：|16.7|班级掌握率：|83%|个人得分：|18|个人掌握率：|90%|",
				texts(((ListView) points.findViewById(R.id.listview)).getChildAt(1)));
	}

	@Test
	public void anExamWithoutKnowledgePointsOrAnUnreachableServerShowsNothing() throws Exception {
		Activity scores = scores();
		// Row 2, 英语第三单元测验, has no knowledge points.
		Activity points = exam(scores, 2, R.id.ly_know_btn);
		assertEquals("暂无知识点数据", ShadowToast.getTextOfLatestToast());
		// Only one child remains, while the tests with data read their first data row from child
		// 1.
		assertEquals(1, ((ListView) points.findViewById(R.id.listview)).getChildCount());

		// The server stops after the list has loaded, so only the refresh fails.
		server.stop();
		drag(scores, 100, 700);
		assertEquals("网络连接异常，请稍后再试。", ShadowToast.getTextOfLatestToast());
		// A failed refresh keeps the rows already shown.
		assertEquals("数学期中考试|语文期中考试|英语第三单元测验|", names(scores));
		// The server is started again after the assertions so the harness gets it back running.
		server.start();
	}
}
