/*
 * Tests the training quiz screens reached from the home tile or the wrong-answer book. The helpers
 * chain: trainings() → menu() → open() or student(), then a dialog button, with each step taking
 * the activity returned by next(). The tests check the paper's question navigation and option
 * marks, the class and per-student scores, the lecture video download, cache and stream, and the
 * class analyses. sent() gives the parameters of each server message that was received. The
 * failure cases remove store rows or stop the server after a screen has opened.
 */
package com.norbemex.wisdom.teaching.learning.txt.train;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.VideoView;

import com.norbemex.wisdom.teaching.AppHarness;
import com.norbemex.wisdom.teaching.R;
import com.norbemex.wisdom.teaching.basic.main.MainActivity;
import com.norbemex.wisdom.teaching.util.ActivityUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;

/**
 * 培训测验：班级的测验列表与菜单，试卷，学生成绩 → 一名学生的成绩、各题、知识点讲解与视频，
 * 班级的知识点与试题分析. 三年级一班的测验与答题见 stubs/server/data/train_*.csv.
 */
public class TrainTest extends AppHarness {
	/** 从启动画面起：“我”标签（登录 wangli），回首页点“培训考试”. */
	private Activity trainings() throws Exception {
		// home(4) goes through the "me" tab; the main activity then comes from the ActivityUtil
		// singleton, and tab 0 holds the training tile.
		home(4);
		MainActivity main = ActivityUtil.getInstance().getMainActivity();
		tab(main, 0);
		return tile(main.getLocalActivityManager().getCurrentActivity(), "培训考试");
	}

	/** 点测验列表的第 row 行（0 是古诗词小测验，1 是第三单元课后练习），打开其菜单. */
	private Activity menu(Activity trainings, int row) throws Exception {
		ListView list = trainings.findViewById(R.id.listTrain);
		// The row index doubles as the adapter position and the id, so the list is taken to have
		// no header.
		list.performItemClick(list.getChildAt(row), row, row);
		return next();
	}

	/** 点菜单里第 list 个子视图（试卷列表为 1，班级成绩列表为 3）的第 row 行. */
	private Activity open(Activity menu, int list, int row) throws Exception {
		// tapRow works on the child at that index of lyContent, so the child order of the menu
		// layout decides which list is tapped.
		tapRow(((ViewGroup) menu.findViewById(R.id.lyContent)).getChildAt(list), row);
		return next();
	}

	/** 学生成绩里点当前列表的第 row 行，再点弹出的按钮. */
	private Activity student(Activity students, int list, int row, int button) throws Exception {
		ListView rows = students.findViewById(list);
		rows.performItemClick(rows.getChildAt(row), row, row);
		// The row click must show a dialog; the button is looked up in the most recently shown
		// one.
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
		return next();
	}

	/** 试卷当前题被标出的选项字母. */
	private static String marked(Activity exam) {
		StringBuilder marked = new StringBuilder();
		ViewGroup group = (ViewGroup) ((ViewGroup) exam.findViewById(R.id.lyContent)).getChildAt(0);
		int blue = exam.getResources().getColor(R.color.blue_07b5c0);
		for (int i = 0; i < group.getChildCount(); i++) {
			// An option counts as marked only if its background is a ColorDrawable of exactly this
			// blue; the letters join in child order, so marks on A and C give "AC".
			if (group.getChildAt(i).getBackground() instanceof ColorDrawable && ((ColorDrawable) group.getChildAt(i).getBackground()).getColor() == blue) {
				marked.append(text(group.getChildAt(i), R.id.txtOrder));
			}
		}
		return marked.toString();
	}

	/** 点试卷的上一题或下一题. */
	private static void go(Activity exam, int button) {
		exam.findViewById(button).performClick();
	}

	/** 视频页播放的本地文件（下载观看）的内容. */
	private static byte[] playing(Activity play) throws Exception {
		// The video URI string is read as a local file path, so it must not be a network URL here.
		return Files.readAllBytes(Paths.get(shadowOf((VideoView) play.findViewById(R.id.trainVideoView)).getVideoURIString()));
	}

	@Test
	public void theTrainingTileListsTheClassTrainingsAndOpensAMenu() throws Exception {
		Activity trainings = trainings();
		ListView list = trainings.findViewById(R.id.listTrain);
		// 本班的测验，截止晚的在前；二班的不在
		assertEquals("古诗词小测验|语文|已交 1/3 人|截止：2024-05-20 18:00|第三单元课后练习|语文|已全部交卷|截止：2024-05-10 18:00|", texts(list));
		// Only the first test, which is still open, has a status icon.
		assertTrue(((ImageView) list.getChildAt(0).findViewById(R.id.imgStatusIcon)).getDrawable() != null);
		assertNull(((ImageView) list.getChildAt(1).findViewById(R.id.imgStatusIcon)).getDrawable());
		shoot(trainings, "train_list");

		Activity menu = menu(trainings, 1);
		assertEquals("试卷|查看试卷|班级成绩|学生答题情况|知识点分析|试题分析|", texts(menu.findViewById(R.id.lyContent)));
		assertEquals("[exam_uid=te01]", sent("txt_exam_enter").toString());
	}

	@Test
	public void thePaperShowsEachQuestionWithItsAnswerMarked() throws Exception {
		// 从“我”的错题本进来
		home(4).findViewById(R.id.lyMyWabook).performClick();
		// next() here is the training list opened from the wrong-answer book; menu row 1 is
		// opened, then the first paper.
		Activity exam = open(menu(next(), 1), 1, 0);
		assertEquals("te01", server.received("txt_exam_download_paper").get(0).get("exam_uid"));
		assertEquals("1/5", text(exam, R.id.txtCurrentQuestion));
		assertEquals("下列词语中，描写秋天景色的有（　）。", text(exam, R.id.txtParentQuestion));
		assertEquals("A|秋高气爽|B|春暖花开|C|硕果累累|D|烈日炎炎|", texts(exam.findViewById(R.id.lyContent)));
		assertEquals("AC", marked(exam));
		// The first question disables the previous-question button, and the last disables the
		// next-question button.
		assertFalse(exam.findViewById(R.id.btnPreQuestion).isEnabled());
		shoot(exam, "train_exam");

		go(exam, R.id.btnNextQuestion);
		assertEquals("2/5 A", text(exam, R.id.txtCurrentQuestion) + " " + marked(exam));
		go(exam, R.id.btnNextQuestion);
		// The true/false question offers √ and × as its two options.
		assertEquals("A|√|B|×|", texts(exam.findViewById(R.id.lyContent)));
		assertEquals("A", marked(exam));
		// 阅读题：题干和它的图在上，小题在下
		go(exam, R.id.btnNextQuestion);
		assertEquals("阅读短文《秋天的雨》，回答问题：秋天的雨，是一把钥匙。它把黄色给了银杏树，把红色给了枫树。", text(exam, R.id.txtParentQuestion));
		assertEquals("秋天的雨把什么颜色给了银杏树？（　）", text(exam, R.id.txtQuestion));
		assertEquals(View.VISIBLE, exam.findViewById(R.id.imgParentQuestion).getVisibility());
		assertEquals("4/5 B", text(exam, R.id.txtCurrentQuestion) + " " + marked(exam));
		go(exam, R.id.btnNextQuestion);
		assertFalse(exam.findViewById(R.id.btnNextQuestion).isEnabled());
		go(exam, R.id.btnPreQuestion);
		assertEquals("4/5", text(exam, R.id.txtCurrentQuestion));
	}

	@Test
	public void theClassResultsLeadToAStudentsScoreAndAnswers() throws Exception {
		Activity students = open(menu(trainings(), 1), 3, 0);
		assertEquals("学生答题情况", text(students, R.id.txtTitle));
		assertEquals("1|李华|10分|2|张小明|6分|3|陈晨|3分|", texts(students.findViewById(R.id.lvScoreRanking)));
		click(students.findViewById(android.R.id.content), "姓名排序");
		// Sorting by name keeps each student's score rank number beside the name.
		assertEquals("3|陈晨|3分|1|李华|10分|2|张小明|6分|", texts(students.findViewById(R.id.lvNameRanking)));
		shoot(students, "train_students");

		Activity result = student(students, R.id.lvNameRanking, 2, R.id.btnMyTrainResult);
		// replaceFirst drops everything before the first occurrence of the student's surname
		// character. The class average comes from (10 + 6 + 3) / 3 = 6.33, shown as 6.3.
		assertEquals("张小明的成绩|第三单元课后练习：6 / 10 分|答对 3 题，答错 2 题；班级第 2 名，班级平均 6.3 分|",
				texts(result.findViewById(android.R.id.content)).replaceFirst("^.*?张", "张"));

		Activity questions = student(students, R.id.lvNameRanking, 2, R.id.btnThemeResult);
		ListView rows = questions.findViewById(R.id.listThemeResult);
		// Question 2 averages 0.7 because one of the three students scored its 2 points: 2 / 3 =
		// 0.67.
		assertEquals("题目|总分|你的得分|平均分|第1题（多选）|3|3|2.0|第2题（单选）|2|0|0.7|第3题（判断）|1|1|1.0|"
				+ "第4题（单选）|2|0|1.3|第5题（判断）|2|2|1.3|", texts(rows));
		// Position 2 is question 2, because the header row sits at position 0.
		rows.performItemClick(rows.getChildAt(2), 2, 2);
		Activity answer = next();
		assertEquals("单选（2分）\n下列词语中，书写正确的一项是（　　）。\nA. 丰收\nB. 风收\nC. 丰受\nD. 凤收|正确答案：A|张小明的答案：B，得 0 分；全班答对 1/3 人|",
				texts(answer.findViewById(R.id.lyContent)));
		assertEquals("[exam_uid=te01] [exam_uid=te01]", sent("txt_class_score_rank") + " " + sent("txt_class_score_by_name"));
		assertEquals("[exam_uid=te01&stu_uid=u-s01&ques_uid=tq02]", sent("txt_fillin_ques_detail").toString());
	}

	@Test
	public void aLecturesVideoIsDownloadedOnceThenPlayedFromTheCacheOrStreamed() throws Exception {
		Activity students = open(menu(trainings(), 1), 3, 0);
		// Row 1 of the score ranking is the second-highest scorer.
		Activity points = student(students, R.id.lvScoreRanking, 1, R.id.btnTrainExplain);
		ListView rows = points.findViewById(R.id.lvKnowledge);
		assertEquals("张小明的知识点|字词|得分 4/6|阅读理解|得分 2/4|", text(points, R.id.txtTitle) + "|" + texts(rows));
		assertEquals(3, ((RatingBar) rows.getChildAt(0).findViewById(R.id.rbItemEval)).getRating(), 0);
		assertEquals(2, ((RatingBar) rows.getChildAt(1).findViewById(R.id.rbItemEval)).getRating(), 0);
		rows.performItemClick(rows.getChildAt(0), 0, 0);
		Activity lecture = next();
		assertEquals("字词|辨字识词|会认、会写、会用课文里的词语。|先读准字音，再看清字形，最后放进句子里体会词语的意思。",
				text(lecture, R.id.txtTitle) + "|" + text(lecture, R.id.txtTrainTitle) + "|" + text(lecture, R.id.txtSubTitle) + "|"
						+ text(lecture, R.id.txtDesc).trim());
		shoot(lecture, "train_lecture");

		// 下载观看：整个视频下载后播放本地文件，看完报告播放时长
		byte[] video = server.getStore().file("tl01.mp4");
		lecture.findViewById(R.id.btnPlayVideo).performClick();
		Activity play = next();
		assertEquals("辨字识词", text(play, R.id.txtTitle));
		assertArrayEquals(video, playing(play));
		ShadowVideoView player = shadowOf((VideoView) play.findViewById(R.id.trainVideoView));
		// The prepared and completion listeners are called directly in place of real playback.
		player.getOnPreparedListener().onPrepared(null);
		player.getOnCompletionListener().onCompletion(null);
		idle();
		Map<String, String> report = server.getStore().rows("train_plays").get(0);
		assertEquals("tl01 u-t01", report.get("lecture_uid") + " " + report.get("user_uid"));
		// Only a non-negative duration is checked, since playback takes almost no time here.
		assertTrue(Long.parseLong(report.get("play_seconds")) >= 0);

		// 在线观看：直接播放服务器上的地址
		lecture.findViewById(R.id.btnPlayVideoLine).performClick();
		assertEquals(server.url("tl01.mp4"), shadowOf((VideoView) next().findViewById(R.id.trainVideoView)).getVideoURIString());

		// 没有网络：下载过的视频从缓存播放，没下载过的不能播放
		rows.performItemClick(rows.getChildAt(1), 1, 1);
		Activity other = next();
		server.stop();
		lecture.findViewById(R.id.btnPlayVideo).performClick();
		assertArrayEquals(video, playing(next()));
		other.findViewById(R.id.btnPlayVideo).performClick();
		play = next();
		assertEquals("网络异常，请稍后再试。", ShadowToast.getTextOfLatestToast());
		assertTrue(play.isFinishing());
		server.start();
	}

	@Test
	public void theClassAnalysesShowEachKnowledgePointAndQuestion() throws Exception {
		Activity menu = menu(trainings(), 1);
		Activity knowledge = open(menu, 3, 1);
		assertEquals("[exam_uid=te01]", sent("txt_class_score_kbnode").toString());
		// Each rate matches the unrounded mean: 61% is 3.67 of 6, whereas the shown 3.7 of 6 would
		// give 62%.
		assertEquals("第三单元课后练习|知识点|总分|平均分|得分率|字词|6|3.7|61%|阅读理解|4|2.7|67%|",
				text(knowledge, R.id.txtTitle) + "|" + texts(knowledge.findViewById(R.id.lvAnalysis)));
		shoot(knowledge, "train_knowledge_analysis");

		Activity questions = open(menu, 3, 2);
		// In the same way, question 2 gives 0.67 of 2, which is 33%.
		assertEquals("题目|总分|平均分|得分率|第1题（多选）|3|2.0|67%|第2题（单选）|2|0.7|33%|第3题（判断）|1|1.0|100%|"
				+ "第4题（单选）|2|1.3|67%|第5题（判断）|2|1.3|67%|", texts(questions.findViewById(R.id.lvAnalysis)));
	}

	@Test
	public void missingAnswersVideosAndPapersOpenNothing() throws Exception {
		// Row 0 is the test that is still open, where some students have not handed in.
		Activity menu = menu(trainings(), 0);
		Activity students = open(menu, 3, 0);
		click(students.findViewById(android.R.id.content), "未答题");
		ListView missing = students.findViewById(R.id.lvNotAnswer);
		// 没交卷的学生没有箭头，点了也不打开什么
		assertEquals("李华|陈晨|", texts(missing));
		assertEquals(View.GONE, missing.getChildAt(0).findViewById(R.id.imgItemArrow).getVisibility());
		int dialogs = ShadowDialog.getShownDialogs().size();
		missing.performItemClick(missing.getChildAt(0), 0, 0);
		// An unchanged dialog count shows that the row click opened nothing.
		assertEquals(dialogs, ShadowDialog.getShownDialogs().size());

		// 古诗的讲解没有视频：两个播放按钮都不打开视频页
		Activity points = student(students, R.id.lvScoreRanking, 0, R.id.btnTrainExplain);
		((ListView) points.findViewById(R.id.lvKnowledge)).performItemClick(null, 0, 0);
		Activity lecture = next();
		assertEquals("古诗的朗读与背诵", text(lecture, R.id.txtTrainTitle));
		lecture.findViewById(R.id.btnPlayVideo).performClick();
		lecture.findViewById(R.id.btnPlayVideoLine).performClick();
		// No activity was started by either play button.
		assertNull(shadowOf(app).getNextStartedActivity());

		// 服务器上已没有这次测验：试卷下载失败，试卷页关闭
		server.getStore().rows("train_exams").remove(server.getStore().find("train_exams", "exam_uid", "te02"));
		Activity exam = open(menu, 1, 0);
		assertEquals("下载试题失败，请稍后再试。", ShadowToast.getTextOfLatestToast());
		assertTrue(exam.isFinishing());
	}
}
