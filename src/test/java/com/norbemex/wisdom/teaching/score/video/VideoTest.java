/*
 * Records explanation videos through the camera screen, picks covers and uploads them, once for a
 * question of the paper and once as a class notice. The test stands in for the phone: record()
 * writes a three-box MP4 at the recorder's output path and registers frames with the metadata
 * retriever, and the orientation qualifiers are switched before each screen opens. After the
 * upload, the server store is checked for the video pieces and covers. The first test then plays
 * the video online and compares the downloaded bytes with the recorded file.
 */
package com.norbemex.wisdom.teaching.score.video;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaRecorder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import com.norbemex.wisdom.teaching.AppHarness;
import com.norbemex.wisdom.teaching.R;
import com.norbemex.wisdom.teaching.basic.main.MainActivity;
import com.norbemex.wisdom.teaching.score.VideoPlayOLActivity;
import com.norbemex.wisdom.teaching.util.ActivityUtil;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Map;

/**
 * 试卷 → 一道题 → 录讲解视频：录像（相机与录音是手机的，测试替它写下录好的文件，替媒体库给出各时刻的画面），
 * 选封面，上传；回到这道题，在线播放讲解视频.
 */
public class VideoTest extends AppHarness {
	/** 录好的视频时长（毫秒）. */
	private static final int DURATION = 6000;

	/** 从启动画面起：“我”标签（登录 wangli）→ 成绩 → 语文期中考试的“试题” → 第 3 题. */
	private Activity question() throws Exception {
		// Follows the exam list row 1, then paper row 2, to reach question 3.
		home(4).findViewById(R.id.lyScore).performClick();
		Activity scores = next();
		((ListView) scores.findViewById(R.id.content_view)).getChildAt(1).findViewById(R.id.ly_ques_btn).performClick();
		((ListView) next().findViewById(R.id.lv_data)).getChildAt(2).findViewById(R.id.ll_index).performClick();
		return next();
	}

	@Test
	public void anExplanationVideoIsRecordedGivenACoverUploadedAndPlayedOnline() throws Exception {
		Activity question = question();
		// The play button is hidden until the question has a video.
		assertEquals(View.GONE, question.findViewById(R.id.sitv_play).getVisibility());
		question.findViewById(R.id.iv_video).performClick();
		// 录像页要横屏，手机横过来；选封面页要竖屏，再竖回去
		RuntimeEnvironment.setQualifiers("+land");
		Activity camera = next();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, camera.getRequestedOrientation());

		// 倒数 5 秒后开始录；不到 5 秒停不下来
		camera.findViewById(R.id.ib_start).performClick();
		// Recording starts only after the countdown, so the looper is run until the recorder, read
		// by reflection, reports that it is recording.
		idleUntil(() -> recorder(camera) != null && recorder(camera).getState() == ShadowMediaRecorder.STATE_RECORDING);
		String path = recorder(camera).getOutputPath();
		// The file must be written after recording starts, because the output path is known only
		// then.
		byte[] movie = record(path);
		camera.findViewById(R.id.ib_start).performClick();
		assertEquals("录制视频太短啦，再录一下吧", ShadowToast.getTextOfLatestToast());
		// The timer text ends in "05" once five seconds have been recorded, and stopping is then
		// allowed.
		idleUntil(() -> ((TextView) camera.findViewById(R.id.tv_time)).getText().toString().endsWith("05"));
		camera.findViewById(R.id.ib_start).performClick();
		assertTrue(camera.isFinishing());

		// 选封面：播放器读出时长后取六个画面；不选不能上传，最多选三张
		RuntimeEnvironment.setQualifiers("+port");
		Activity covers = next();
		VideoView player = covers.findViewById(R.id.vv_play);
		assertEquals(path, shadowOf(player).getVideoPath());
		// The duration must be set before onPrepared is called, since the cover screen reads it
		// there to choose its six frame times.
		shadowOf(player).setDuration(DURATION);
		shadowOf(player).getOnPreparedListener().onPrepared(null);
		idle();
		covers.findViewById(R.id.upView).performClick();
		assertEquals("请先选择封面", ShadowToast.getTextOfLatestToast());
		// Four covers are tapped, but only three are kept, so the tap on cover 5 is refused.
		for (int i : new int[] { 0, 2, 4, 5 }) {
			cover(covers, i).performClick();
		}
		// The two rows number the kept covers 1, 2 and 3.
		assertEquals("1|2|3|", texts(covers.findViewById(R.id.ll_imgshow1)) + texts(covers.findViewById(R.id.ll_imgshow2)));
		shoot(covers, "video_covers");
		covers.findViewById(R.id.upView).performClick();
		idle();
		assertEquals("视频上传成功", ShadowToast.getTextOfLatestToast());
		assertTrue(covers.isFinishing());

		// 服务器记下这道题的讲解视频（分段上传的各段）和封面（选的最后一张）
		assertEquals(2, content("qvideo_video").split("\\|").length);
		byte[] jpeg = server.getStore().file(content("qvideo_screen_image"));
		int uploaded = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length).getPixel(10, 10);
		// Cover 4 is the last one accepted, since the tap on cover 5 was refused.
		int chosen = ((BitmapDrawable) ((ImageView) cover(covers, 4)).getDrawable()).getBitmap().getPixel(10, 10);
		// Red carries the frame time and blue is constant; a tolerance of 5 on each allows for the
		// encoding of the uploaded image.
		assertTrue(Math.abs(Color.red(uploaded) - Color.red(chosen)) < 5 && Math.abs(Color.blue(uploaded) - Color.blue(chosen)) < 5);

		// 回到这道题：有了讲解视频；点开在线播放，下载的各段拼回录好的视频
		new Instrumentation().callActivityOnStart(question);
		idle();
		assertEquals(View.VISIBLE, question.findViewById(R.id.sitv_play).getVisibility());
		question.findViewById(R.id.sitv_play).performClick();
		Activity online = next();
		assertEquals(VideoPlayOLActivity.class, online.getClass());
		online.findViewById(R.id.iv_play).performClick();
		VideoView view = online.findViewById(R.id.videoView);
		idleUntil(() -> shadowOf(view).getVideoPath() != null);
		// The pieces downloaded for online play must join back into the exact bytes record()
		// wrote.
		assertArrayEquals(movie, Files.readAllBytes(Paths.get(shadowOf(view).getVideoPath())));
		shadowOf(view).getOnPreparedListener().onPrepared(null);
		// Once prepared, the player has been told to start.
		assertEquals(ShadowVideoView.START, shadowOf(view).getCurrentVideoState());
	}

	@Test
	public void aRecordedVideoIsPublishedAsAnExplanationNoticeToAChosenClass() throws Exception {
		// 首页“录制视频”格（登录 wangli）：录像，选封面，类型默认“讲解”
		home(4);
		MainActivity main = ActivityUtil.getInstance().getMainActivity();
		tab(main, 0);
		RuntimeEnvironment.setQualifiers("+land");
		// tile() opens the 录制视频 tile and returns the camera screen.
		Activity camera = tile(main.getLocalActivityManager().getCurrentActivity(), "录制视频");
		camera.findViewById(R.id.ib_start).performClick();
		idleUntil(() -> recorder(camera) != null && recorder(camera).getState() == ShadowMediaRecorder.STATE_RECORDING);
		byte[] movie = record(recorder(camera).getOutputPath());
		idleUntil(() -> ((TextView) camera.findViewById(R.id.tv_time)).getText().toString().endsWith("05"));
		camera.findViewById(R.id.ib_start).performClick();
		RuntimeEnvironment.setQualifiers("+port");
		Activity covers = next();
		// On this path the cover screen also shows the type selector.
		assertEquals(View.VISIBLE, covers.findViewById(R.id.ll_spinner).getVisibility());
		VideoView player = covers.findViewById(R.id.vv_play);
		shadowOf(player).setDuration(DURATION);
		shadowOf(player).getOnPreparedListener().onPrepared(null);
		idle();
		cover(covers, 0).performClick();
		cover(covers, 3).performClick();
		covers.findViewById(R.id.upView).performClick();
		Activity config = next();

		// 没有标题：提示，什么也不发
		config.findViewById(R.id.upView).performClick();
		idle();
		assertEquals("请输入视频标题", ShadowToast.getTextOfLatestToast());
		// With no title, neither the notice nor the video upload is sent.
		assertTrue(server.received("ngnotify_publish").isEmpty() && server.received("pucta_video_upload").isEmpty());

		// 选三年级二班，填标题与详情，发布
		assertEquals("三年级一班", text(config, R.id.tv_class));
		config.findViewById(R.id.ll_class).performClick();
		Activity classes = next();
		ListView rows = classes.findViewById(R.id.listView);
		assertEquals("全选|三年级一班|三年级二班|", texts(rows));
		// 当前班级已选着：去掉它，选二班
		rows.performItemClick(rows.getChildAt(1), 1, 1);
		rows.performItemClick(rows.getChildAt(2), 2, 2);
		classes.findViewById(R.id.bt_ok).performClick();
		back(classes, config);
		assertEquals("三年级二班", text(config, R.id.tv_class));
		type(config, R.id.et_title, "古诗朗读讲解");
		type(config, R.id.et_contentText, "第三课两首古诗的朗读");
		config.findViewById(R.id.upView).performClick();
		idle();
		assertEquals("视频上传成功", ShadowToast.getTextOfLatestToast());
		assertTrue(config.isFinishing());

		// 服务器记下发给三年级二班的通知，和通知下的视频与两张封面：视频第一段是头尾，其后各段拼起来是录好的 mdat
		Map<String, String> notice = last(server.getStore().rows("notices"));
		assertEquals("古诗朗读讲解|第三课两首古诗的朗读|d0302", notice.get("title") + "|" + notice.get("content_text") + "|"
				+ notice.get("target_class_id_list"));
		Map<String, String> video = server.getStore().find("pucta_videos", "pucta_uid", notice.get("notify_id"));
		// A duration of 6 is DURATION's 6000 ms counted in seconds.
		assertEquals("d0302|6", video.get("target_class_id_list") + "|" + video.get("video_duration"));
		assertEquals(2, video.get("screens").split("\\|").length);
		// The first uploaded piece is named temp.sig.
		assertEquals("temp.sig", last(server.received("pucta_video_upload")).get("upload_video_file_name"));
		String[] pieces = video.get("video").split("\\|");
		ByteArrayOutputStream mdat = new ByteArrayOutputStream();
		// pieces[0] holds the file's head and tail, so the mdat is joined from index 1 onward.
		for (int i = 1; i < pieces.length; i++) {
			mdat.write(server.getStore().file(pieces[i]));
		}
		// The mdat box starts after the 24-byte ftyp box and spans its 8-byte header plus 5000
		// bytes of payload, which is bytes 24 to 5032 of the file.
		assertArrayEquals(Arrays.copyOfRange(movie, 24, 24 + 8 + 5000), mdat.toByteArray());
	}

	/** 录像页的录像机（手机的）. */
	private static ShadowMediaRecorder recorder(Activity camera) {
		// The camera screen's recorder field is read by reflection; it is null until recording has
		// been set up.
		MediaRecorder recorder = ReflectionHelpers.getField(camera, "recorder");
		return recorder == null ? null : shadowOf(recorder);
	}

	/** 封面候选的第 i 张. */
	private static View cover(Activity covers, int i) {
		// Covers 0–2 sit in the first row and covers 3–5 in the second; cover 4, for example, is
		// child 1 of the second row.
		ViewGroup row = covers.findViewById(i < 3 ? R.id.ll_imgshow1 : R.id.ll_imgshow2);
		return ((ViewGroup) row.getChildAt(i % 3)).getChildAt(0);
	}

	/** 服务器记下的第 3 题该部分的文件. */
	private String content(String key) {
		for (Map<String, String> row : server.getStore().where("score_contents", "ques_uid", "q0103")) {
			if (row.get("ques_content_key").equals(key)) {
				// Returns the file value of the first q0103 row with that key, or null when there
				// is none.
				return row.get("file");
			}
		}
		return null;
	}

	/**
	 * 像手机的相机与录音那样把录好的 MP4（ftyp、mdat、moov 三段）写进画面要的文件，像媒体库那样给出它每 100 毫秒的
	 * 画面（颜色随时刻变）；返回文件的内容.
	 */
	private static byte[] record(String path) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream mp4 = new DataOutputStream(bytes);
		// The ftyp box is 24 bytes: a 4-byte size, the 4-byte type, and 16 bytes of brand fields.
		mp4.writeInt(24);
		mp4.writeBytes("ftypisom");
		mp4.writeInt(0x200);
		mp4.writeBytes("isomiso2");
		// The mdat size counts its own 8-byte header plus 5000 payload bytes.
		mp4.writeInt(8 + 5000);
		mp4.writeBytes("mdat");
		for (int i = 0; i < 5000; i++) {
			// The payload bytes cycle from 0 to 250, so the content is not uniform and a misplaced
			// piece shows up.
			mp4.write(i % 251);
		}
		// The moov box is 108 bytes, which makes the whole file 24 + 5008 + 108 = 5140 bytes.
		mp4.writeInt(8 + 100);
		mp4.writeBytes("moov");
		mp4.write(new byte[100]);
		FileOutputStream file = new FileOutputStream(path);
		file.write(bytes.toByteArray());
		file.close();
		// A frame is registered every 100 ms from 0 to 6000 inclusive, 61 in all.
		for (int t = 0; t <= DURATION; t += 100) {
			Bitmap frame = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
			// Red rises with time, from 0 at t = 0 to 127 at 3000 ms and 255 at 6000 ms, so each
			// cover can be told apart by colour.
			frame.eraseColor(Color.rgb(t * 255 / DURATION, 0x80, 0xc0));
			// Frame times are given in microseconds, hence t × 1000.
			ShadowMediaMetadataRetriever.addFrame(path, t * 1000L, frame);
		}
		return bytes.toByteArray();
	}
}
