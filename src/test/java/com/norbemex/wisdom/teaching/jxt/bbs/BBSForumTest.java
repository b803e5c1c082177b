/*
 * Exercises the home-school forum from the home screen. It reads boards, subject pages and a
 * thread, posts a subject and a reply with images behind a forced login, and checks that empty
 * fields or a wrong password are refused. Helpers carry the shared steps. forum() enters without
 * logging in. open() taps a row containing a text. login() completes the login screen and returns
 * the screen started after it. photo() fakes a gallery pick by writing a JPEG into the file the
 * app supplies. Assertions combine visible text with rows in the server's store and its request
 * log.
 */
package com.norbemex.wisdom.teaching.jxt.bbs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.norbemex.wisdom.teaching.AppHarness;
import com.norbemex.wisdom.teaching.R;
import com.norbemex.wisdom.teaching.basic.main.LoginActivity;
import com.norbemex.wisdom.teaching.widget.NorbemexListView;
import com.norbemex.wisdom.teaching.widget.NorbemexScrollView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.Map;

/** 家校论坛：从首页的“家校论坛”进版块、主题、帖子；发帖与回帖（未登录时先登录），带图. */
public class BBSForumTest extends AppHarness {

	@Test
	public void readsBoardsSubjectsAndThread() throws Exception {
		Activity blocks = forum();
		assertTrue(shownTexts(blocks.findViewById(R.id.lvBlock)).contains("父母课堂"));
		Activity subjects = open(blocks.findViewById(R.id.lvBlock), "班主任交流");
		assertEquals("班主任交流", text(subjects, R.id.txtTitle));
		// The first page holds 国庆假期安全教育 but not 新学期班级公约怎么定, which must appear only after
		// footRefreshing loads the next page.
		String list = shownTexts(subjects.findViewById(R.id.svSubject));
		assertTrue(list, list.contains("|国庆假期安全教育|王丽 2024-09-29 16:00 回复 0|") && !list.contains("新学期班级公约怎么定"));
		((NorbemexScrollView) subjects.findViewById(R.id.svSubject)).footRefreshing();
		idle();
		list = shownTexts(subjects.findViewById(R.id.svSubject));
		assertTrue(list, list.contains("值日表用什么形式排") && list.contains("|新学期班级公约怎么定|王丽 2024-09-02 08:10 回复 2|"));
		// The page request carries the board b01 and before=bs03 rather than a numeric offset.
		assertEquals("block_id=b01&before=bs03", server.received("ui_show").get(server.received("ui_show").size() - 1).get("action_parameter"));
		Activity thread = open(subjects.findViewById(R.id.svSubject), "新学期班级公约怎么定");
		String posts = shownTexts(thread.findViewById(R.id.svDetail));
		assertTrue(posts, posts.contains("楼主") && posts.contains("去年的班级公约") && posts.contains("公约贴在教室后面"));
		shoot(thread, "bbs_subject_detail");
	}

	@Test
	public void postsNewSubjectWithImageAfterLogin() throws Exception {
		Activity blocks = forum();
		Activity subjects = open(blocks.findViewById(R.id.lvBlock), "教学研讨");
		subjects.findViewById(R.id.btnAddSubject).performClick();
		// Adding a subject while logged out shows this toast and opens the login screen, which
		// login() then completes.
		assertEquals("您还未登录，请先登录", ShadowToast.getTextOfLatestToast());
		Activity add = login(subjects, "zhaogang", "zg111111");
		photo(add, R.id.rlSubjectImage1);
		type(add, R.id.edtSubjectTitle, "分层作业的尝试");
		type(add, R.id.edtSubjectContent, "把口算题分成基础和提高两组。");
		add.findViewById(R.id.btnAdd).performClick();
		idle();
		assertEquals("发表帖子成功！", ShadowToast.getTextOfLatestToast());
		// The newest bbs_subjects row must hold board b02 for 教学研讨, the typed title and message,
		// and the logged-in author uid u-t03. The newest image row is tied to it with publish
		// order 1.
		Map<String, String> subject = last(server.getStore().rows("bbs_subjects"));
		assertEquals("b02|分层作业的尝试|把口算题分成基础和提高两组。|u-t03", subject.get("block_id") + "|" + subject.get("title") + "|"
				+ subject.get("message") + "|" + subject.get("author_uid"));
		Map<String, String> image = last(server.getStore().rows("bbs_images"));
		assertEquals(subject.get("subject_id") + "|1", image.get("subject_id") + "|" + image.get("publish_order"));
		back(add, subjects);
		String list = shownTexts(subjects.findViewById(R.id.svSubject));
		// The regex accepts any timestamp for the new subject. It requires the new subject to show
		// zero replies and to sit immediately before 三年级口算练习怎么布置.
		assertTrue(list, list.matches(".*\\|分层作业的尝试\\|赵刚 [-0-9: ]+ 回复 0\\|三年级口算练习怎么布置\\|.*"));
	}

	@Test
	public void repliesWithImagesAfterLogin() throws Exception {
		Activity blocks = forum();
		Activity subjects = open(blocks.findViewById(R.id.lvBlock), "父母课堂");
		Activity thread = open(subjects.findViewById(R.id.svSubject), "孩子写作业拖拉怎么办");
		thread.findViewById(R.id.btnReply).performClick();
		Activity reply = login(thread, "wangli", "wl123456");
		photo(reply, R.id.rlSubjectImage1);
		String second = photo(reply, R.id.rlSubjectImage2);
		// Deleting the first image leaves only the second. So the upload must name the second
		// file, and exactly one image row exists for bs14.
		reply.findViewById(R.id.imgDelete1).performClick();
		type(reply, R.id.edtReplyContent, "先做最难的一科，效率会高一些。");
		reply.findViewById(R.id.btnReply).performClick();
		idle();
		assertEquals("提交回复成功！", ShadowToast.getTextOfLatestToast());
		Map<String, String> post = last(server.getStore().rows("bbs_replies"));
		// The stored reply belongs to bs14, has publish order 3 and has author uid u-t01.
		assertEquals("bs14|3|u-t01", post.get("subject_id") + "|" + post.get("publish_order") + "|" + post.get("author_uid"));
		assertEquals(second, server.received("bbs_new_reply").get(0).get("upload_image_file"));
		List<Map<String, String>> images = server.getStore().where("bbs_images", "subject_id", "bs14");
		assertEquals(1, images.size());
		back(reply, thread);
		String posts = shownTexts(thread.findViewById(R.id.svDetail));
		assertTrue(posts, posts.contains("|王丽|先做最难的一科，效率会高一些。|"));
		// Some view in the thread must carry the stored image's URL plus ?screen as its tag, which
		// ties the shown picture to the uploaded file.
		assertTrue(views(thread.findViewById(R.id.svDetail)).stream().anyMatch(v -> (server.url(images.get(0).get("image")) + "?screen").equals(v.getTag())));
	}

	/** 发帖与回帖时标题、内容为空不提交. */
	@Test
	public void refusesEmptyTitleAndText() throws Exception {
		Activity add = start(new Intent(app, BBSSubjectAdd.class).putExtra("block_id", "b01"));
		add.findViewById(R.id.btnAdd).performClick();
		assertEquals("请输入帖子标题！", ShadowToast.getTextOfLatestToast());
		// The title has surrounding spaces and the content is only spaces, so the second tap must
		// complain about the content, not the title.
		type(add, R.id.edtSubjectTitle, "  标题  ");
		type(add, R.id.edtSubjectContent, "   ");
		add.findViewById(R.id.btnAdd).performClick();
		assertEquals("请输入帖子内容！", ShadowToast.getTextOfLatestToast());
		Activity reply = start(new Intent(app, BBSSubjectReply.class).putExtra("subject_id", "bs01"));
		reply.findViewById(R.id.btnReply).performClick();
		assertEquals("请输入回复内容！", ShadowToast.getTextOfLatestToast());
		idle();
		// idle() runs any pending work so that a wrongly sent request would already be logged when
		// both logs are checked empty.
		assertTrue(server.received("bbs_new_subject").isEmpty() && server.received("bbs_new_reply").isEmpty());
	}

	/** 论坛要登录时的登录画面：账号或密码为空、密码错误都不登录. */
	@Test
	public void refusesEmptyOrWrongLogin() throws Exception {
		Activity blocks = forum();
		Activity subjects = open(blocks.findViewById(R.id.lvBlock), "班主任交流");
		subjects.findViewById(R.id.btnAddSubject).performClick();
		Activity login = next();
		type(login, R.id.edtAccount, "wangli");
		login.findViewById(R.id.btnLogin).performClick();
		assertEquals("账号和密码不能为空", ShadowToast.getTextOfLatestToast());
		type(login, R.id.edtPassword, "wl000000");
		login.findViewById(R.id.btnLogin).performClick();
		idle();
		assertEquals("登录失败：密码错误", ShadowToast.getTextOfLatestToast());
		// The wrong password still reaches the server exactly as typed, and the login screen stays
		// open for another try.
		assertEquals("wl000000", server.received("user_login").get(0).get("user_password"));
		assertFalse(login.isFinishing());
	}

	/** 从启动画面到首页，点“家校论坛”（不用登录）. */
	private Activity forum() throws Exception {
		return tile(home(0), "家校论坛");
	}

	/** 在 App 打开的登录画面登录，把结果交回 caller，返回 caller 接着打开的画面. */
	private Activity login(Activity caller, String account, String password) throws Exception {
		// Must be called right after the action that made the app start the login screen. back()
		// hands the login result to caller, which then starts the screen returned by next().
		Activity login = next();
		assertTrue(login instanceof LoginActivity);
		type(login, R.id.edtAccount, account);
		type(login, R.id.edtPassword, password);
		login.findViewById(R.id.btnLogin).performClick();
		idle();
		back(login, caller);
		return next();
	}

	/** 点图片格，选“从相册选”，相册把裁好的图写到 App 给的文件. */
	private String photo(Activity screen, int slot) throws Exception {
		screen.findViewById(slot).performClick();
		// The dialog's local-photo button starts an ACTION_PICK intent with an EXTRA_OUTPUT file.
		// The test writes a 720 by 960 JPEG there and returns RESULT_OK with no data, so the app
		// can only use that file. The file name is returned because uploads are checked against
		// it.
		ShadowDialog.getLatestDialog().findViewById(R.id.btnLocalPhoto).performClick();
		Intent gallery = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, gallery.getAction());
		File file = new File(((Uri) gallery.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(720, 960, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		shadowOf(screen).receiveResult(gallery, Activity.RESULT_OK, null);
		idle();
		return file.getName();
	}

	/** 点列表里含 text 的一行，等 App 启动下一个画面. */
	private Activity open(View container, String text) throws Exception {
		for (View view : views(container)) {
			if (view instanceof NorbemexListView) {
				// The list view's first child holds the rows. For each child whose visible text
				// contains the target, tapRow receives i / 2 rather than i.
				ViewGroup rows = (ViewGroup) ((ViewGroup) view).getChildAt(0);
				for (int i = 0; i < rows.getChildCount(); i++) {
					if (shownTexts(rows.getChildAt(i)).contains(text)) {
						tapRow(view, i / 2);
					}
				}
			}
		}
		return next();
	}

	/** 获取可见的文字，按顺序以 | 隔开. */
	private static String shownTexts(View view) {
		// EditText is excluded because it extends TextView and would otherwise add typed input to
		// the displayed text. isShown also drops views inside hidden parents.
		StringBuilder text = new StringBuilder();
		for (View child : views(view)) {
			if (child instanceof TextView && child.isShown() && !(child instanceof EditText)) {
				text.append(((TextView) child).getText()).append('|');
			}
		}
		return text.toString();
	}
}
