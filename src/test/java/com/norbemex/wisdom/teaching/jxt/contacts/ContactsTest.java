/*
 * Drives the address book from the home screen under Robolectric. The tests seed extra students
 * into the server store, then switch between the teacher and student pages hosted as child
 * activities of one ActivityGroup. They read the row text, the letter side bar and the ui_show
 * reports the server received. Card tests open a person's card by clicking the matching visible
 * row, then check the call, chat and album intents. Each test starts from addressBook(), so the
 * login and tile tap come before any page is read.
 */
package com.norbemex.wisdom.teaching.jxt.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.norbemex.wisdom.teaching.AppHarness;
import com.norbemex.wisdom.teaching.R;
import com.norbemex.wisdom.teaching.classalbum.activity.SelfAlbumActivity;
import com.norbemex.wisdom.teaching.jxt.chat.ChatActivity;
import com.norbemex.wisdom.teaching.server.Infobus;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 家校互动 → 通讯录：教师与学生两页，按拼音首字母分组、侧边字母跳转；一个人的资料卡 → 打电话、发消息、个人相册. */
public class ContactsTest extends AppHarness {

	/** 从启动画面起：登录（账号 wangli，三年级一班），点 家校互动 的“通讯录”格子，返回通讯录的两页. */
	private ActivityGroup addressBook() throws Exception {
		// The cast needs the tile to open an ActivityGroup; its pages are then reached through
		// getLocalActivityManager().
		return (ActivityGroup) tile(home(1), "通讯录");
	}

	/** 点通讯录里名字为 name 的一行，返回打开的资料卡. */
	private Activity card(Activity contacts, String name) throws Exception {
		// Only laid-out children are searched, so the name must be on screen; if several rows
		// match, each one is clicked.
		ListView list = (ListView) contacts.findViewById(R.id.listContacts);
		for (int i = 0; i < list.getChildCount(); i++) {
			if (((TextView) list.getChildAt(i).findViewById(R.id.txtName)).getText().toString().equals(name)) {
				// The adapter position is the first visible position plus the child index, for
				// example first visible 3 and child 2 give position 5.
				list.performItemClick(list.getChildAt(i), list.getFirstVisiblePosition() + i, 0);
			}
		}
		return next();
	}

	@Test
	public void theClassTeachersAndStudentsByPinyinWithTheSideIndex() throws Exception {
		// 三年级一班再转来几个学生，名单长过一屏
		String[] names = { "孙悦", "白雪", "安琪", "马丁", "林立", "高远", "冯晓", "钱多多", "郭靖", "韩梅", "朱莉", "杨帆" };
		for (int i = 0; i < names.length; i++) {
			// The new HashMap copies an existing student row, so each new student keeps its class
			// and other fields; only uid and name change, and the stored row stays as it was.
			Map<String, String> student = new HashMap<String, String>(server.getStore().find("users", "uid", "u-s01"));
			student.put("uid", "u-x" + i);
			student.put("name", names[i]);
			server.getStore().insert("users", student);
		}
		ActivityGroup book = addressBook();
		Activity teachers = book.getLocalActivityManager().getCurrentActivity();
		assertEquals("三年级一班的老师", text(teachers, R.id.txtTitle));
		// The group letter appears only on the first row of a group, and rows are joined with a
		// trailing bar.
		assertEquals("W 王丽|Z 赵刚|", rows(teachers.findViewById(R.id.listContacts)));

		// Tab 1 is the student page; idle() runs before it is read as the current activity.
		tab(book, 1);
		idle();
		Activity students = book.getLocalActivityManager().getCurrentActivity();
		assertEquals("三年级一班的学生", text(students, R.id.txtTitle));
		ListView list = (ListView) students.findViewById(R.id.listContacts);
		// The 12 seeded students plus the 3 already stored give 15 adapter items, more than are
		// laid out.
		assertEquals(15, list.getCount());
		// startsWith is used because rows() only covers laid-out children; the message argument
		// prints the actual rows on failure. The two G rows share one heading, and E is skipped
		// because no name falls under it.
		assertTrue(rows(list), rows(list).startsWith("A 安琪|B 白雪|C 陈晨|F 冯晓|G 高远|郭靖|H 韩梅|"));
		shoot(book, "contacts");

		// 侧边栏按到 L，列表跳到第一个 L（李华）；没有人的字母 E 不动
		View sideBar = students.findViewById(R.id.sidebar);
		// Index 11 counted from A is L.
		touch(sideBar, 11);
		idle();
		assertEquals("李华", name(list, list.getFirstVisiblePosition()));
		assertEquals("L", text(students, R.id.text_dialog));
		// Index 4 is E, which has no rows, so the first visible row must not move.
		touch(sideBar, 4);
		idle();
		assertEquals("李华", name(list, list.getFirstVisiblePosition()));

		List<Infobus> shows = server.received("ui_show");
		// The last report is taken because the student page was the last one shown; it asks for
		// the parent role.
		Infobus last = shows.get(shows.size() - 1);
		assertEquals("chat_addr_book_query", last.get("action"));
		assertEquals("user_role=parent", last.get("action_parameter"));
		assertEquals("d0301", last.get("yc_dept_id"));
	}

	@Test
	public void aTeachersCardCallsChatsAndOpensTheAlbum() throws Exception {
		Activity card = card(addressBook().getLocalActivityManager().getCurrentActivity(), "赵刚");
		assertEquals("老师资料", text(card, R.id.txtTitle));
		assertEquals("赵刚", text(card, R.id.txtUserName));
		ListView fields = (ListView) card.findViewById(R.id.listUserInfo);
		// The card has four field rows, and the phone row is at index 3.
		assertEquals("学校 明德实验小学|任教 三年级一班 数学|任教 三年级二班 数学|手机 13700000003|", rows(fields));
		// Only the phone row shows the call icon; the school row at index 0 hides it.
		assertEquals(View.VISIBLE, fields.getChildAt(3).findViewById(R.id.imgCallPhone).getVisibility());
		assertEquals(View.GONE, fields.getChildAt(0).findViewById(R.id.imgCallPhone).getVisibility());
		shoot(card, "user_info");

		fields.getChildAt(3).performClick();
		// getNextStartedActivity removes intents from the queue in order, so each read takes the
		// next activity started after the previous read.
		Intent call = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, call.getAction());
		assertEquals("tel:13700000003", call.getDataString());

		// 照片条：赵刚的相册里的照片
		assertEquals(View.VISIBLE, card.findViewById(R.id.lyPhoto).getVisibility());
		// The first photo view carries the server URL of the album photo as its tag.
		assertEquals(server.url("e74c3c.png"), card.findViewById(R.id.image1).getTag());

		card.findViewById(R.id.btnChat).performClick();
		Intent chat = shadowOf(app).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals("single_chat", chat.getStringExtra("session_type"));
		assertEquals("u-t03", chat.getStringExtra("user_account_uid"));
		assertEquals("赵刚", chat.getStringExtra("user_name"));
		assertEquals("teacher", chat.getStringExtra("user_role"));

		card.findViewById(R.id.lyPhoto).performClick();
		Activity album = next();
		assertEquals(SelfAlbumActivity.class, album.getClass());
		assertEquals("user_uid=u-t03", album.getIntent().getStringExtra("parameter"));
		assertTrue(texts(album.getWindow().getDecorView()).contains("数学课上的小实验"));
		// The second-to-last ui_show report is read, so one more report arrives after the one
		// carrying the teacher parameter.
		assertEquals("teacher_uid=u-t03", server.received("ui_show").get(server.received("ui_show").size() - 2).get("action_parameter"));
	}

	@Test
	public void aStudentsCardIsTheParentsOwnCardCannotChatAndAGoneUserFails() throws Exception {
		ActivityGroup book = addressBook();
		// 自己的资料卡不能给自己发消息
		Activity own = card(book.getLocalActivityManager().getCurrentActivity(), "王丽");
		assertFalse(own.findViewById(R.id.btnChat).isEnabled());

		tab(book, 1);
		idle();
		Activity students = book.getLocalActivityManager().getCurrentActivity();
		// 学生一行打开的是其家长的资料卡，没有相册时不显示照片条
		Activity parent = card(students, "张小明");
		assertEquals("张小明的家长", text(parent, R.id.txtTitle));
		assertEquals("张伟", text(parent, R.id.txtUserName));
		assertTrue(rows(parent.findViewById(R.id.listUserInfo)).contains("学号 030101|班级 三年级一班|手机 13600000001|"));
		assertEquals(View.GONE, parent.findViewById(R.id.lyPhoto).getVisibility());
		assertTrue(parent.findViewById(R.id.btnChat).isEnabled());
		parent.findViewById(R.id.btnChat).performClick();
		// The chat target is the parent's account, not the student's.
		assertEquals("u-p01", shadowOf(app).getNextStartedActivity().getStringExtra("user_account_uid"));

		// 名单显示后该学生转走了：资料卡打不开
		server.getStore().rows("users").remove(server.getStore().find("users", "uid", "u-s03"));
		Activity gone = card(students, "陈晨");
		assertEquals("网络连接异常，请稍后再试。", ShadowToast.getTextOfLatestToast());
		// On failure the card hides its whole content area.
		assertEquals(View.GONE, gone.findViewById(R.id.lyContent).getVisibility());
	}

	/** 侧边栏按到第 letter 个字母（0 为 A）. */
	private static void touch(View sideBar, int letter) {
		// Splits the bar height into 26 equal slots and aims at the middle of one; with a height
		// of 520, letter 11 gives (11.5 × 520) / 26 = 230. Because 0.5f makes the sum a float, the
		// division keeps its fraction.
		float y = (letter + 0.5f) * sideBar.getHeight() / 26;
		// A down event and then an up event at the same point make one complete press.
		sideBar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
		sideBar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, y, 0));
	}

	/** 列表第 position 行的名字. */
	private static String name(ListView list, int position) {
		// The position must be on screen; otherwise getChildAt returns null and the next line
		// throws.
		View row = list.getChildAt(position - list.getFirstVisiblePosition());
		return ((TextView) row.findViewById(R.id.txtName)).getText().toString();
	}

	/** 列表显示的行：一行里显示的文字以空格、各行以 | 分隔（分组字母只在显示时出现）. */
	private static String rows(View list) {
		StringBuilder rows = new StringBuilder();
		// Only laid-out children are read, so rows scrolled out of view are left out.
		for (int i = 0; i < ((ViewGroup) list).getChildCount(); i++) {
			rows.append(rowText(((ViewGroup) list).getChildAt(i))).append("|");
		}
		return rows.toString();
	}
}
