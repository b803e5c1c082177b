/*
 * Drives the exam-paper screens from the home screen against the harness server: the per-question
 * list with its rates and colours, a question's details, editing its standard answer or content
 * with a photo, and the per-student tabs with video views. Each test reaches the paper through
 * paper() and then moves from screen to screen with next(). The assertions check both what the
 * screens show and the requests and rows the server keeps. takePhoto answers the camera and crop
 * apps, writing the photo through the content provider registered before each test.
 */
package com.norbemex.wisdom.teaching.score.paper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norbemex.wisdom.teaching.AppHarness;
import com.norbemex.wisdom.teaching.R;
import com.norbemex.wisdom.teaching.jxt.work.RollcTest;
import com.norbemex.wisdom.teaching.server.Infobus;
import com.norbemex.wisdom.teaching.server.Store;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 成绩 → 一场考试的“试题”：各题的得分情况 → 一道题的内容，改标准答案并配一张照片；一道题谁失了分、谁得满分，
 * 看没看讲解视频. 班级三年级一班的分数见 stubs/server/data/score_*.csv.
 */
public class PaperTest extends AppHarness {
	@Before
	public void mediaStore() {
		// takePhoto writes the photo through the content resolver to the Uri the screen hands the
		// camera, so the provider is registered under the media-store authority before each test.
		Robolectric.setupContentProvider(RollcTest.MediaStand.class, MediaStore.AUTHORITY);
	}

	/** 从启动画面起：“我”标签（登录 wangli）→ 成绩 → 语文期中考试的“试题”. */
	private Activity paper() throws Exception {
		// Child 1 of the exam list is the 语文期中考试 row.
		home(4).findViewById(R.id.lyScore).performClick();
		Activity scores = next();
		((ListView) scores.findViewById(R.id.content_view)).getChildAt(1).findViewById(R.id.ly_ques_btn).performClick();
		return next();
	}

	/** 试卷第 row 题的一行. */
	private static View row(Activity paper, int row) {
		// ListView.getChildAt counts only the children laid out on screen, so row indexes refer to
		// visible rows.
		return ((ListView) paper.findViewById(R.id.lv_data)).getChildAt(row);
	}

	@Test
	public void aQuestionsAnswerIsEditedWithAPhotoAndShownOnTheQuestion() throws Exception {
		Activity paper = paper();
		assertEquals("paper_uid=p01", last(sent("emark_tqv_ques_list")));
		assertEquals("语文期中考试", text(paper, R.id.txtTitle));
		// The rate is worked from the unrounded average. An average of 22.33… over a full mark of
		// 30 gives 74.4 on row 2, while the displayed 22.3 would give 74.3. Likewise 16.67 over 20
		// gives 83.3.
		assertEquals("1  看拼音写词语|满分：20|平均分：16.7|得分率|83.3|%|满分 1 人，共 3 人|学生得分 >|", texts(row(paper, 0)));
		assertEquals("3  阅读理解|满分：30|平均分：22.3|得分率|74.4|%|满分 0 人，共 3 人|学生得分 >|", texts(row(paper, 2)));
		// 得分率 80 以上绿色，35 到 80 蓝色
		assertEquals(Color.parseColor("#78bd49"), ((TextView) row(paper, 0).findViewById(R.id.tv_redio)).getCurrentTextColor());
		assertEquals(Color.parseColor("#377ece"), ((TextView) row(paper, 2).findViewById(R.id.tv_redio)).getCurrentTextColor());
		shoot(paper, "paper_questions");

		row(paper, 2).findViewById(R.id.ll_index).performClick();
		Activity details = next();
		assertEquals("paper_uid=p01&ques_uid=q0103", last(sent("emark_tqv_ques_content_query")));
		assertEquals("第3题 阅读理解", text(details, R.id.txtTitle));
		assertEquals("找出文中写雨像钥匙的句子，说说它打开了什么。", text(details, R.id.tv_guidance));
		assertEquals("它打开了秋天的大门，带来了秋天的颜色和气味。", text(details, R.id.tv_answe));

		details.findViewById(R.id.ll_title_anwser).performClick();
		Activity answer = next();
		assertEquals("标准答案 它打开了秋天的大门，带来了秋天的颜色和气味。", text(answer, R.id.tv_content) + " " + text(answer, R.id.et_content));
		answer.findViewById(R.id.iv_image_add).performClick();
		// Choosing 拍照 in the popup starts the capture intent, which takePhoto must answer next.
		click(shadowOf(app).getLatestPopupWindow().getContentView(), "拍照");
		File photo = takePhoto(answer);
		// This toast comes once the cropped photo has been uploaded, before any answer text is
		// saved.
		assertEquals("图片已保存", ShadowToast.getTextOfLatestToast());
		type(answer, R.id.et_content, "秋天的雨打开了秋天的大门，把颜色和香味带给大地。");
		answer.findViewById(R.id.bt_alter).performClick();
		idle();
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertTrue(answer.isFinishing());

		// 服务器记下新的答案和上传的照片；回到这道题，它们显示出来
		Store store = server.getStore();
		// This is the row the upload left for question 3. If no such row exists, content returns
		// null and the next lookups throw.
		Map<String, String> image = content("standard_answer_image");
		assertEquals("秋天的雨打开了秋天的大门，把颜色和香味带给大地。", store.find("score_questions", "ques_uid", "q0103").get("answer"));
		// The bytes the server stored must equal the crop output file the screen uploaded.
		assertArrayEquals(Files.readAllBytes(photo.toPath()), store.file(image.get("file")));
		// onStart is run again on the details screen so it fetches the question anew; idle lets
		// that request complete.
		new Instrumentation().callActivityOnStart(details);
		idle();
		assertEquals("秋天的雨打开了秋天的大门，把颜色和香味带给大地。", text(details, R.id.tv_answe));
		// The image view keeps the server URL of the uploaded file in its tag.
		assertEquals(server.url(image.get("file")), details.findViewById(R.id.ivCameAnswe).getTag());
	}

	@Test
	public void aQuestionListsWhoLostPointsAndWhoGotFullMarksWithTheirVideoViews() throws Exception {
		// 王丽早先给第 1 题录过讲解视频；张小明看过两次、陈晨一次（score_video_views.csv）
		Map<String, String> video = new LinkedHashMap<String, String>();
		// The video row is inserted before the paper opens, so the list request already finds it.
		// Its file value holds two pieces joined by |, the same form a real upload stores.
		video.put("ques_uid", "q0101");
		video.put("ques_content_key", "qvideo_video");
		video.put("content_text", "");
		video.put("file", "lecture.sig|lecture-1.dat");
		server.getStore().insert("score_contents", video);
		Activity paper = paper();
		// Only q0101 has a video row, so row 1 hides the video icon.
		assertEquals(View.VISIBLE, row(paper, 0).findViewById(R.id.iv_video).getVisibility());
		assertEquals(View.GONE, row(paper, 1).findViewById(R.id.iv_video).getVisibility());

		row(paper, 0).findViewById(R.id.ll_studen_details).performClick();
		FragmentActivity students = (FragmentActivity) next();
		assertEquals("paper_uid=p01&ques_uid=q0101", last(sent("emark_tqv_stu_score_list")));
		assertEquals("第1题 看拼音写词语", text(students, R.id.txtTitle));
		// The first tab lists students below full marks with watch time and view count. shown()
		// joins only visible fields, which is why each student contributes a different number of
		// entries.
		assertEquals("陈晨|12|3分20秒|1次观看|张小明|18|2分35秒|2次观看|", shown(students, 0));
		// text2 switches to the full-marks tab; idle lets its fragment fill the list.
		students.findViewById(R.id.text2).performClick();
		idle();
		assertEquals("李华|20|未观看|", shown(students, 1));
		shoot(students, "paper_question_students");
	}

	@Test
	public void anEditThatCannotReachTheServerSaysSoAndStaysOpen() throws Exception {
		row(paper(), 0).findViewById(R.id.ll_index).performClick();
		next().findViewById(R.id.ll_title_content).performClick();
		Activity content = next();
		// The server stops only after the content screen is open, so the screen loads but both the
		// photo upload and the save fail.
		server.stop();
		content.findViewById(R.id.iv_image_add).performClick();
		click(shadowOf(app).getLatestPopupWindow().getContentView(), "拍照");
		takePhoto(content);
		assertEquals("图片保存失败", ShadowToast.getTextOfLatestToast());
		type(content, R.id.et_content, "看拼音，写出四个词语。");
		content.findViewById(R.id.bt_alter).performClick();
		idle();
		assertEquals("网络连接异常，请稍后再试。", ShadowToast.getTextOfLatestToast());
		// A failed save leaves the screen open so the edit can be retried.
		assertFalse(content.isFinishing());
		// The server is started again before its store is read. The stored content is still the
		// original, so nothing from the failed edit reached the server.
		server.start();
		assertEquals("根据拼音写词语：fēng shōu、jiāo ào、yōu měi、kuān kuò。", server.getStore().find("score_questions", "ques_uid", "q0101").get("content"));
	}

	/** 第 tab 页（未得满分、满分）列表里显示着的文字. */
	private static String shown(FragmentActivity students, int tab) {
		// The fragment index is assumed to match the tab order. The fragment's view must already
		// exist, which for tab 1 needs the click on text2 first.
		ListView list = students.getSupportFragmentManager().getFragments().get(tab).getView().findViewById(R.id.vv_listView);
		String text = "";
		for (int i = 0; i < list.getChildCount(); i++) {
			for (int id : new int[] { R.id.name, R.id.score, R.id.date, R.id.time }) {
				TextView view = list.getChildAt(i).findViewById(id);
				// Views that are not VISIBLE add nothing, so hidden fields drop out instead of
				// leaving empty slots between separators.
				text += view.getVisibility() == View.VISIBLE ? view.getText() + "|" : "";
			}
		}
		return text;
	}

	/** 服务器记下的第 3 题该部分的内容. */
	private Map<String, String> content(String key) {
		// Returns the first q0103 row with the given content key, or null when there is none.
		for (Map<String, String> row : server.getStore().where("score_contents", "ques_uid", "q0103")) {
			if (row.get("ques_content_key").equals(key)) {
				return row;
			}
		}
		return null;
	}

	/**
	 * 像相机应用那样答拍照的 Intent（把照片写进画面要的文件），再像裁剪应用那样答裁剪（整张留用），都答 RESULT_OK；
	 * 返回画面要上传的照片文件.
	 */
	private File takePhoto(Activity screen) throws Exception {
		// This must be the activity started right after 拍照. Anything started in between would make
		// this assertion fail.
		Intent camera = shadowOf(app).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// A 320×240 picture in one flat colour is compressed to JPEG at quality 90 and written to
		// the Uri the screen put in EXTRA_OUTPUT.
		Bitmap picture = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.rgb(0xd3, 0x54, 0x00));
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		picture.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		OutputStream file = app.getContentResolver().openOutputStream((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		file.write(jpeg.toByteArray());
		file.close();
		// Answering the camera makes the screen start the crop intent. A RESULT_OK with no data
		// leaves the whole picture in the screen's crop output, and idle lets the upload that
		// follows run.
		shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
		Intent crop = shadowOf(app).getNextStartedActivity();
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		shadowOf(screen).receiveResult(crop, Activity.RESULT_OK, null);
		idle();
		// The crop intent's output Uri is a file path, and that file is what the screen uploads.
		return new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
	}
}
