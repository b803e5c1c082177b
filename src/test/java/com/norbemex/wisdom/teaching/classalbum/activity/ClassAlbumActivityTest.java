/*
 * Tests the class album against the test server's store: albums and photos, praise and comments
 * with replies, posting from the picker, deleting photos and albums, the praise rankings, and one
 * person's paged album. Rows are built straight from the unwrapped adapter with `getView`, so
 * every album row can be read and clicked whether or not it is on screen. Clicks on row views are
 * passed to the activity's own `onClick`. `shown` flattens a row into its visible text, with each
 * tagged photo written as ▢. Server-side effects are read back from the store rows for albums,
 * album_photos and album_comments.
 */
package com.norbemex.wisdom.teaching.classalbum.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norbemex.wisdom.teaching.AppHarness;
import com.norbemex.wisdom.teaching.R;
import com.norbemex.wisdom.teaching.classalbum.ranking.FriendRanking;
import com.norbemex.wisdom.teaching.message.info.CacheAlbumPhotoInfo;
import com.norbemex.wisdom.teaching.widget.NorbemexRefreshListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 家校互动 → 班级相册：相册、照片、点赞和评论，发布与删除，大图与获赞排行；资料卡 → 个人相册. */
public class ClassAlbumActivityTest extends AppHarness {

	/** 点家校互动的“班级相册”格子. */
	private ClassAlbumActivity classAlbum() throws Exception {
		return (ClassAlbumActivity) tile(home(1), "班级相册");
	}

	@Test
	public void theClassAlbumsFromTheTileWithCommentsAndReplies() throws Exception {
		ClassAlbumActivity album = classAlbum();
		// The header shows the user's class, and the ranking line shows the praise count and rank
		// for u-t01.
		assertEquals("三年级一班相册", text(album, R.id.albumName));
		assertEquals("我的获赞：2  排名：第1名", text(album, R.id.txtUserRanking));
		assertEquals("王丽 运动会 ▢ ▢ ▢ 2024-04-20 10:15 删除 王丽|李娜 李华的画 ▢ 2024-04-15 08:00 赵刚|"
				+ "赵刚 数学课上的小实验 ▢ 2024-04-12 14:00|王丽 春游合影 ▢ ▢ ▢ ▢ 2024-04-10 09:30 删除 赵刚 "
				+ "赵刚：孩子们玩得真开心 王丽回复赵刚：是的，天气也好|", rows(album));
		shoot(album, "class_album");

		// 评论赵刚的相册，回复赵刚在春游合影下的评论
		album.onClick(row(album, 2).findViewById(R.id.btn_comment));
		// The comment item in the popup opens the comment box with a plain hint. Tapping an
		// existing comment instead sets a hint naming whom the reply goes to.
		popup(R.id.ly_comment1);
		assertEquals("评论", ((EditText) album.findViewById(R.id.edt_comment)).getHint().toString());
		send(album, "实验很有意思");
		album.onClick(comment(album, 3, 0));
		assertEquals("回复赵刚", ((EditText) album.findViewById(R.id.edt_comment)).getHint().toString());
		send(album, "下次还去");
		assertEquals("赵刚 数学课上的小实验 ▢ 2024-04-12 14:00 王丽：实验很有意思", rows(album).split("\\|")[2]);
		assertEquals("王丽 春游合影 ▢ ▢ ▢ ▢ 2024-04-10 09:30 删除 赵刚 赵刚：孩子们玩得真开心 王丽回复赵刚：是的，天气也好 "
				+ "王丽回复赵刚：下次还去", rows(album).split("\\|")[3]);
		// A plain comment stores an empty to_user_uid, which is why there are two spaces before
		// the next field. The reply stores u-t03 as its target.
		assertEquals("a02 comment 实验很有意思  a01 comment 下次还去 u-t03",
				comments("a02", 0) + " " + comments("a01", 3));

		// 删除自己的评论
		album.onClick(comment(album, 2, 0));
		// Tapping the user's own comment asks for deletion instead of starting a reply.
		confirm("要删除这条评论吗");
		assertEquals("赵刚 数学课上的小实验 ▢ 2024-04-12 14:00", rows(album).split("\\|")[2]);
		// After the deletion, a02 has no comment rows left.
		assertEquals(0, server.getStore().where("album_comments", "photoalbum_uid", "a02").size());
		assertEquals("删除评论成功！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void praiseFromMeThenCancelItAndTheRanking() throws Exception {
		// The same album also opens from the 我 page's class-photo entry.
		home(4).findViewById(R.id.myclassphoto).performClick();
		ClassAlbumActivity album = (ClassAlbumActivity) next();
		album.onClick(row(album, 2).findViewById(R.id.btn_comment));
		popup(R.id.ly_praise);
		assertEquals("赵刚 数学课上的小实验 ▢ 2024-04-12 14:00 王丽", rows(album).split("\\|")[2]);
		// A praise is stored as an album_comments row of type praise, with no text and no target.
		assertEquals("a02 praise  ", comments("a02", 0));

		// 赞过的相册，弹出框里是“取消”
		album.onClick(row(album, 2).findViewById(R.id.btn_comment));
		assertEquals("取消", ((TextView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.txt_praise)).getText().toString());
		popup(R.id.ly_praise);
		assertEquals("已取消赞", ShadowToast.getTextOfLatestToast());
		assertEquals("赵刚 数学课上的小实验 ▢ 2024-04-12 14:00", rows(album).split("\\|")[2]);
		// Cancelling removes that praise row from the store.
		assertEquals(0, server.getStore().where("album_comments", "photoalbum_uid", "a02").size());

		album.findViewById(R.id.lyToRanking).performClick();
		FriendRanking ranking = (FriendRanking) next();
		// Each ranking row reads rank, name, class or school, and praise count.
		assertEquals("1 李华 三年级一班 1|", rows((ListView) ranking.findViewById(R.id.lvStudentRanking)));
		ranking.findViewById(R.id.btnTeacherRanking).performClick();
		idle();
		// Two teachers with 0 praise share rank 2.
		assertEquals("1 王丽 明德实验小学 2|2 赵刚 明德实验小学 0|2 王丽 明德实验小学 0|",
				rows((ListView) ranking.findViewById(R.id.lvTeacherRanking)));
		ranking.findViewById(R.id.btnDepartmentRanking).performClick();
		idle();
		assertEquals("1 三年级一班 明德实验小学 3|2 四年级一班 明德实验小学 0|",
				rows((ListView) ranking.findViewById(R.id.lvDepartmentRanking)));
		// 点头图看活动规则
		ranking.findViewById(R.id.imgPicture).performClick();
		// The rules page is only checked through the weburl extra of the next started activity.
		assertEquals(server.url("album_rule.html"), shadowOf(app).getNextStartedActivity().getStringExtra("weburl"));
	}

	@Test
	public void postAnAlbumOfTwoPhotos() throws Exception {
		ClassAlbumActivity album = classAlbum();
		album.findViewById(R.id.btnAddPhoto).performClick();
		// The pick intent is taken from the started activity, and a result is fed back below.
		Intent pick = shadowOf(album).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		// 在图库里选了两张照片
		File dir = app.getCacheDir();
		byte[][] photos = { { 1, 2, 3 }, { 4, 5, 6, 7 } };
		Intent picked = new Intent();
		for (int i = 0; i < photos.length; i++) {
			File file = new File(dir, "photo" + i + ".jpg");
			Files.write(file.toPath(), photos[i]);
			if (i == 0) {
				// The first file creates the ClipData, and each later file is added as a further
				// item, so the result carries two URIs.
				picked.setClipData(ClipData.newRawUri("", Uri.fromFile(file)));
			} else {
				picked.getClipData().addItem(new ClipData.Item(Uri.fromFile(file)));
			}
		}
		shadowOf(album).receiveResult(pick, Activity.RESULT_OK, picked);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The title counts the picked photos: 2 here.
		assertEquals("发布相册（2张照片）", shadowOf(dialog).getTitle().toString());
		((EditText) shadowOf(dialog).getView()).setText("秋游 ");
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();

		// The description "秋游 " is typed with a trailing space, but it is stored as "秋游".
		assertEquals("发布相册成功！", ShadowToast.getTextOfLatestToast());
		List<Map<String, String>> albums = server.getStore().rows("albums");
		Map<String, String> posted = albums.get(albums.size() - 1);
		assertEquals("u-t01 d0301 秋游", posted.get("user_uid") + " " + posted.get("dept_id") + " " + posted.get("photoalbum_desc"));
		List<Map<String, String>> files = server.getStore().where("album_photos", "photoalbum_uid", posted.get("photoalbum_uid"));
		for (int i = 0; i < photos.length; i++) {
			// The uploaded bytes must match the picked files in order: the first upload holds
			// {1,2,3} and the second {4,5,6,7}.
			assertArrayEquals(photos[i], server.getStore().file(files.get(i).get("picture")));
		}
		// 新相册取回后在最前面
		assertTrue(rows(album), rows(album).startsWith("王丽 秋游 ▢ ▢ " + posted.get("create_time").substring(0, 16) + " 删除|王丽 运动会"));
	}

	@Test
	public void deleteAPhotoInTheBrowserThenTheWholeAlbum() throws Exception {
		ClassAlbumActivity album = classAlbum();
		// 春游合影四张照片排成 2x2，image4 是第三张
		row(album, 3).findViewById(R.id.image4).performClick();
		Intent open = shadowOf(album).getNextStartedActivityForResult().intent;
		// The browser is started with the same intent the album asked for, and it starts at photo
		// 3 of 4.
		AlbumImageBrowser browser = (AlbumImageBrowser) start(open);
		assertEquals("3/4", text(browser, R.id.txtIndicator));
		assertEquals("春游合影", text(browser, R.id.txtPhotoalbumDesc));
		browser.findViewById(R.id.btnDelPhoto).performClick();
		confirm("要删除这张照片吗");
		assertEquals("删除图片成功！", ShadowToast.getTextOfLatestToast());
		// The browser's indicator text changes after the delete, and the server keeps p01, p02 and
		// p04.
		assertEquals(" 3 / 3", text(browser, R.id.txtIndicator));
		assertEquals("p01 p02 p04 ", pictures("a01"));

		browser.findViewById(R.id.btnExit).performClick();
		// The browser's result code and intent are handed back to the album by hand, because the
		// album expects a result.
		shadowOf(album).receiveResult(open, shadowOf(browser).getResultCode(), shadowOf(browser).getResultIntent());
		// 列表马上去掉删了的照片（随后整页刷新）
		assertEquals(pictures("a01"), photos(album, 3));
		idle();
		assertEquals(pictures("a01"), photos(album, 3));

		// Row 0 is the user's own newest album, a03, so it has a delete control.
		album.onClick(row(album, 0).findViewById(R.id.canBeDel));
		confirm("要删除这个相册吗");
		assertEquals("删除相册成功！", ShadowToast.getTextOfLatestToast());
		assertTrue(rows(album), rows(album).startsWith("李娜 李华的画"));
		// Four albums minus the deleted one leaves 3 rows.
		assertEquals(3, rows(album).split("\\|").length);
		assertEquals("", pictures("a03"));
		assertEquals(null, server.getStore().find("albums", "photoalbum_uid", "a03"));
	}

	/** 服务器上相册的照片. */
	private String pictures(String albumUid) {
		// Picture uids are listed in store order, each followed by a space; the string is empty
		// when the album has none.
		String uids = "";
		for (Map<String, String> photo : server.getStore().where("album_photos", "photoalbum_uid", albumUid)) {
			uids += photo.get("picture_uid") + " ";
		}
		return uids;
	}

	/** 列表第 position 行的照片（按大图浏览时带的照片 uid）. */
	@SuppressWarnings("unchecked")
	private static String photos(ClassAlbumActivity album, int position) {
		ListView list = (ListView) album.findViewById(R.id.albumListView);
		// The item is the adapter's map for that row, and its photoInfos list holds the photos the
		// browser would show.
		Map<String, Object> item = (Map<String, Object>) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getItem(position);
		String uids = "";
		for (CacheAlbumPhotoInfo photo : (List<CacheAlbumPhotoInfo>) item.get("photoInfos")) {
			uids += photo.getPictureUid() + " ";
		}
		return uids;
	}

	@Test
	public void onePersonsAlbumFromTheCardInPages() throws Exception {
		// 赵刚之前还发过十本，同一天又发了一本
		for (int i = 0; i <= 10; i++) {
			Map<String, String> more = new HashMap<String, String>(server.getStore().find("albums", "photoalbum_uid", "a02"));
			more.put("photoalbum_uid", "z" + i);
			more.put("photoalbum_desc", i == 10 ? "小实验（二）" : "练习" + i);
			more.put("create_time", i == 10 ? "2024-04-12 16:00:00" : "2024-03-1" + i + " 08:00:00");
			server.getStore().insert("albums", more);
		}
		home(1);
		// 资料卡（UserInfoActivity）点“个人相册”时带的 cmd、action、parameter
		Intent card = new Intent(app, SelfAlbumActivity.class).putExtra("cmd", "ui_show")
				.putExtra("action", "jxt_cphoto_album_list").putExtra("parameter", "user_uid=u-t03");
		SelfAlbumActivity album = (SelfAlbumActivity) start(card);
		assertEquals("赵刚的相册", text(album, R.id.albumName));
		assertEquals(View.GONE, album.findViewById(R.id.btnAddPhoto).getVisibility());
		String rows = rows(album);
		// The first page holds 10 albums, newest first: z10, a02, then z9 down to z2.
		assertEquals(10, rows.split("\\|").length);
		// Only the first album of a day shows the day label, so a02's row has none.
		assertTrue(rows, rows.startsWith("12 04月 小实验（二）|数学课上的小实验 ▢|19 03月 练习9|"));
		((NorbemexRefreshListView) album.findViewById(R.id.albumListView)).footRefreshing();
		idle();
		// The next page asks for albums before z2, the last one shown, and brings in z1 and z0.
		assertEquals(12, rows(album).split("\\|").length);
		assertEquals("user_uid=u-t03&before=z2", server.received("ui_show").get(server.received("ui_show").size() - 1).get("action_parameter"));
	}

	@Test
	public void anEmptyCommentUnreadablePhotosAndAGoneAlbum() throws Exception {
		ClassAlbumActivity album = classAlbum();
		album.onClick(row(album, 2).findViewById(R.id.btn_comment));
		popup(R.id.ly_comment1);
		// A comment of only spaces is refused locally: the box stays open and no create request is
		// sent.
		type(album, R.id.edt_comment, "  ");
		album.findViewById(R.id.btn_sentComment).performClick();
		assertEquals("请输入评论内容", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, album.findViewById(R.id.ly_comment).getVisibility());
		assertEquals(0, server.received("jxt_cphoto_album_comment_create").size());

		// 赵刚这时删了这本相册
		server.getStore().rows("albums").remove(server.getStore().find("albums", "photoalbum_uid", "a02"));
		send(album, "还在吗");
		assertEquals("相册不存在", ShadowToast.getTextOfLatestToast());

		// 选的照片读不出来
		album.findViewById(R.id.btnAddPhoto).performClick();
		Intent pick = shadowOf(album).getNextStartedActivityForResult().intent;
		// The returned URI points to a file that was never written, so reading the photo fails.
		shadowOf(album).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(new File(app.getCacheDir(), "gone.jpg"))));
		assertEquals("读取照片失败", ShadowToast.getTextOfLatestToast());
	}

	private void send(ClassAlbumActivity album, String comment) throws Exception {
		type(album, R.id.edt_comment, comment);
		album.findViewById(R.id.btn_sentComment).performClick();
		idle();
		// A sent comment always hides the comment box, whether the server accepted it or not.
		assertEquals(View.GONE, album.findViewById(R.id.ly_comment).getVisibility());
	}

	/** 点弹出框里的一项. */
	private void popup(int id) throws Exception {
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(id).performClick();
		idle();
	}

	/** 确认框显示 message，点确定. */
	private void confirm(String message) throws Exception {
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals(message, text(dialog, R.id.txtMessage));
		dialog.findViewById(R.id.btnOk).performClick();
		idle();
	}

	/** 服务器存下的相册第 index 条评论：相册 类型 内容 回复谁. */
	private String comments(String albumUid, int index) {
		Map<String, String> c = server.getStore().where("album_comments", "photoalbum_uid", albumUid).get(index);
		return albumUid + " " + c.get("comment_type") + " " + c.get("comment_context") + " " + c.get("to_user_uid");
	}

	private static View row(ClassAlbumActivity album, int position) {
		ListView list = (ListView) album.findViewById(R.id.albumListView);
		// A new row view is built from the unwrapped adapter at that 0-based position, with no
		// header offset. It is not the on-screen child.
		return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getView(position, null, list);
	}

	/** 第 position 行的第 index 条评论. */
	private static View comment(ClassAlbumActivity album, int position, int index) {
		// Comments are the children of the row's comment container, in display order.
		return ((ViewGroup) row(album, position).findViewById(R.id.comment_container)).getChildAt(index);
	}

	private static String rows(Activity activity) {
		return rows((ListView) activity.findViewById(R.id.albumListView));
	}

	/** 列表各行显示的文字（照片记作 ▢），行间以 | 分隔. */
	private static String rows(ListView list) {
		ListAdapter albums = ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		StringBuilder rows = new StringBuilder();
		// Every adapter item is rendered, so the text covers the whole list, not only the laid-out
		// rows.
		for (int i = 0; i < albums.getCount(); i++) {
			rows.append(shown(albums.getView(i, null, list)).trim()).append("|");
		}
		return rows.toString();
	}

	private static String shown(View view) {
		String shown = "";
		// A view that is GONE or INVISIBLE adds nothing for itself or its children. Buttons and
		// empty TextViews add nothing either. An ImageView adds ▢ only when it carries a tag under
		// `tag_first`.
		if (view.getVisibility() != View.VISIBLE) {
			return shown;
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				shown += shown(((ViewGroup) view).getChildAt(i));
			}
		} else if (view instanceof TextView && !(view instanceof Button) && ((TextView) view).length() > 0) {
			shown = ((TextView) view).getText() + " ";
		} else if (view instanceof ImageView && view.getTag(R.id.tag_first) != null) {
			shown = "▢ ";
		}
		return shown;
	}
}
