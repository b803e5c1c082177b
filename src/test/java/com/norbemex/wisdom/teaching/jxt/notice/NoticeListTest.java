/*
 * Drives the class notice screens: the list, a notice's detail with its read and unread lists, and
 * publishing a text or picture notice to chosen classes. noticeList() logs in and opens the list,
 * add() presses "+" and then one button in its dialog, and chooseClasses() runs the class picker
 * and returns to the publish page. The tests check the screens, the toasts, the requests the fake
 * server received and the notices it stores; the refusal test expects the store to hold only the
 * three notices already there.
 */
package com.norbemex.wisdom.teaching.jxt.notice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.Html;
import android.view.View;
import android.widget.ListView;

import com.norbemex.wisdom.teaching.AppHarness;
import com.norbemex.wisdom.teaching.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

/** 家校互动 → 班级通知：列表、详情、已读/未读名单，发布文字或图片通知到所选班级. */
public class NoticeListTest extends AppHarness {

	/** 从启动画面起：家校互动标签要先登录（账号 wangli），登录后点 家校互动 的第一格“班级通知”. */
	private Activity noticeList() throws Exception {
		return tile(home(1), "班级通知");
	}

	/** 点 “+”，再点对话框里的按钮. */
	private static void add(Activity list, int button) {
		list.findViewById(R.id.btnAdd).performClick();
		// The button is R.id.btnText for a text notice or R.id.btnLocalPhoto to pick a picture
		// from the gallery.
		ShadowDialog.getLatestDialog().findViewById(button).performClick();
	}

	/** 在发布页选班级：全选（all）或什么也不选，再点 确定. */
	private void chooseClasses(Activity add, boolean all) throws Exception {
		add.findViewById(R.id.txtTargetClass).performClick();
		Activity classes = next();
		// The picker lists the select-all row first and then the two classes, so every publish
		// test breaks if the class fixtures change.
		assertEquals("全选|三年级一班|三年级二班|", texts(classes.findViewById(R.id.lvClassList)));
		if (all) {
			((ListView) classes.findViewById(R.id.lvClassList)).getChildAt(0).performClick();
		}
		classes.findViewById(R.id.btnSure).performClick();
		back(classes, add);
	}

	@Test
	public void readANoticeAndWhoHasAndHasNotReadIt() throws Exception {
		Activity list = noticeList();
		ListView notices = list.findViewById(R.id.lvNotice);
		String rows = texts(notices);
		// The list text is the assertion message so a failure shows what was listed; the newer
		// notice comes before the older one.
		assertTrue(rows, rows.contains("4月|9日|赵刚|16:05|数学作业展|4月|7日|王丽|09:30|春游通知|本周五上午8点"));
		assertTrue(rows, !rows.contains("英语口语比赛"));

		notices.performItemClick(notices.getChildAt(1), 1, 1);
		Activity detail = next();
		assertEquals("数学作业展", text(detail, R.id.txtNoticeTitle));
		assertEquals("2025-04-09 16:05", text(detail, R.id.txtPublishTime));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.rlContentImage).getVisibility());
		assertEquals("已读(3)", text(detail, R.id.btnReadCount));
		assertEquals("未读(2)", text(detail, R.id.btnUnReadCount));
		shoot(detail, "notice_detail");

		detail.findViewById(R.id.btnReadCount).performClick();
		String read = texts(next().findViewById(R.id.lvRead));
		// Each read row gives the parent's name with the child's name in brackets, followed by the
		// read time.
		assertTrue(read, read.contains("李娜（李华家长）|2025-04-09 18:30:00") && read.contains("周强（周婷家长）"));
		detail.findViewById(R.id.btnUnReadCount).performClick();
		String unread = texts(next().findViewById(R.id.lvUnRead));
		assertTrue(unread, unread.contains("张伟（张小明家长）|三年级一班|") && unread.contains("陈军（陈晨家长）"));
		assertTrue(unread, !unread.contains("李娜"));
		assertEquals("notify_id=n02", server.received("ui_show").get(server.received("ui_show").size() - 1).get("action_parameter"));
		shoot(list, "notice_list");
	}

	@Test
	public void publishATextNoticeToTheChosenClasses() throws Exception {
		Activity list = noticeList();
		add(list, R.id.btnText);
		Activity add = next();
		chooseClasses(add, true);
		assertEquals("三年级一班,三年级二班", text(add, R.id.txtTargetClass));
		type(add, R.id.edtNoticeTitle, "家长会（成绩<60分的必到）");
		type(add, R.id.edtNoticeContent, "周三下午3点在各班教室召开家长会。");
		// Ticking the checkbox is what makes the stored is_send_sms "Y".
		add.findViewById(R.id.checkBox).performClick();
		add.findViewById(R.id.btnAdd).performClick();
		idle();
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
		Map<String, String> notice = last(server.getStore().rows("notices"));
		// A text notice stores an empty image, and the chosen class ids are joined with "|".
		assertEquals("[家长会（成绩<60分的必到）, 周三下午3点在各班教室召开家长会。, , d0301|d0302, Y]", Arrays.asList(notice.get("title"),
				notice.get("content_text"), notice.get("image"), notice.get("target_class_id_list"), notice.get("is_send_sms")).toString());

		back(add, list);
		String rows = texts(list.findViewById(R.id.lvNotice));
		// 列表把标题当 HTML 显示
		assertTrue(rows, rows.contains("|王丽|" + notice.get("publish_time").substring(11, 16) + "|" + Html.fromHtml(notice.get("title")) + "|周三下午3点在各班教室召开家长会。|4月|9日|"));
	}

	@Test
	public void publishAPictureNoticeFromTheGallery() throws Exception {
		Activity list = noticeList();
		add(list, R.id.btnLocalPhoto);
		Intent pick = shadowOf(list).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		File picked = new File(app.getCacheDir(), "class_photo.jpg");
		// Only a URI is returned for the picked file; the file itself is never written.
		shadowOf(list).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
		// 裁剪程序把选的图裁好写到 App 给的文件里
		Intent crop = shadowOf(list).getNextStartedActivity();
		assertEquals(Uri.fromFile(picked), crop.getData());
		// The app hands the crop step an output file in EXTRA_OUTPUT, and the test writes a
		// 320×240 JPEG there before returning RESULT_OK with no data.
		File cropped = new File(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		Bitmap photo = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
		photo.eraseColor(Color.rgb(0x8e, 0x44, 0xad));
		FileOutputStream out = new FileOutputStream(cropped);
		photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		shadowOf(list).receiveResult(crop, Activity.RESULT_OK, null);

		Activity add = next();
		// A picture notice opens a publish page with the content field hidden, so only a title and
		// classes are needed.
		assertEquals(View.GONE, add.findViewById(R.id.edtNoticeContent).getVisibility());
		chooseClasses(add, true);
		type(add, R.id.edtNoticeTitle, "运动会合影");
		add.findViewById(R.id.btnAdd).performClick();
		idle();
		assertEquals("发布成功", ShadowToast.getTextOfLatestToast());
		Map<String, String> notice = last(server.getStore().rows("notices"));
		assertEquals("运动会合影", notice.get("title"));
		// The image the server stored must be byte-for-byte the cropped file, and it is uploaded
		// under that file's name.
		assertTrue(Arrays.equals(Files.readAllBytes(cropped.toPath()), server.getStore().file(notice.get("image"))));
		assertEquals(cropped.getName(), last(server.received("jxt_notify_publish")).get("upload_image_file"));

		back(add, list);
		assertTrue(texts(list.findViewById(R.id.lvNotice)).contains("|王丽|" + notice.get("publish_time").substring(11, 16) + "|运动会合影|4月|9日|"));
	}

	@Test
	public void anEmptyNoticeIsRefused() throws Exception {
		Activity list = noticeList();
		add(list, R.id.btnText);
		Activity add = next();
		add.findViewById(R.id.btnAdd).performClick();
		// The checks run in order: title, then content (spaces only count as empty), then classes.
		assertEquals("通知标题不能为空", ShadowToast.getTextOfLatestToast());
		type(add, R.id.edtNoticeTitle, "家长会");
		type(add, R.id.edtNoticeContent, "   ");
		add.findViewById(R.id.btnAdd).performClick();
		assertEquals("通知内容不能为空", ShadowToast.getTextOfLatestToast());
		type(add, R.id.edtNoticeContent, "周三下午3点");
		add.findViewById(R.id.btnAdd).performClick();
		assertEquals("接收通知班级不能为空", ShadowToast.getTextOfLatestToast());
		// 不选班级就点 确定，仍没有班级
		chooseClasses(add, false);
		add.findViewById(R.id.btnAdd).performClick();
		assertEquals("接收通知班级不能为空", ShadowToast.getTextOfLatestToast());
		idle();
		// idle() runs first so that any queued publish request would show up before the server's
		// received list is checked.
		assertTrue(server.received("jxt_notify_publish").isEmpty());
		assertEquals(3, server.getStore().rows("notices").size());
	}
}
