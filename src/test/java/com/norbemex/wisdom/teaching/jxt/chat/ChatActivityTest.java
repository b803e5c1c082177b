/*
 * Tests the chat screen through three entry routes: the class group from the me tab, a single chat
 * from a contact card intent, and a home tile. It covers the first page of history, sending text,
 * a picture and a voice note, and pulling down for earlier messages. It also covers polling for
 * new messages and refusing empty text or a too-short voice press. Screens are built with
 * Robolectric's ActivityController and kept in chat, because the screen's polling keeps running.
 * stopPolling tears the screen down after each test and interrupts the polling thread. Waits use
 * idleUntil on list contents or message status, because sending and polling complete off the main
 * thread.
 */
package com.norbemex.wisdom.teaching.jxt.chat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.norbemex.wisdom.teaching.AppHarness;
import com.norbemex.wisdom.teaching.R;
import com.norbemex.wisdom.teaching.message.info.ChatingInfo;
import com.norbemex.wisdom.teaching.server.Infobus;
import com.norbemex.wisdom.teaching.util.ConstantUtil;
import com.norbemex.wisdom.teaching.widget.NorbemexRefreshListView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * 聊天：从“我”进班级群、从联系人资料卡发消息进单聊、从家校互动页的格子进会话；文字、图片、语音，更早的消息分页，轮询收新消息.
 */
public class ChatActivityTest extends AppHarness {
	/**
	 * Set only by open(). stopPolling uses it to decide whether a screen must be torn down and
	 * clears it, so a second call does nothing.
	 */
	private ActivityController<ChatActivity> chat;

	/** 打开 App 刚启动的聊天画面（它一直轮询，不用 next()）. */
	private ChatActivity open(Intent intent) {
		// setup() drives the activity through create, start, resume and visible, so the history
		// load and polling begin at once.
		chat = Robolectric.buildActivity(ChatActivity.class, intent).setup();
		return chat.get();
	}

	/** 打开聊天画面，等第一页历史显示出来. */
	private ChatActivity openAndLoad(Intent intent) throws Exception {
		final ChatActivity activity = open(intent);
		idleUntil(() -> !messages(activity).isEmpty());
		return activity;
	}

	/** 列表里的消息，从上到下. */
	private static List<ChatingInfo> messages(ChatActivity activity) {
		List<ChatingInfo> found = new ArrayList<ChatingInfo>();
		// Adapter items that are not ChatingInfo are skipped, so sizes and indexes count messages
		// only.
		ListAdapter adapter = ((NorbemexRefreshListView) activity.findViewById(R.id.listview)).getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (adapter.getItem(i) instanceof ChatingInfo) {
				found.add((ChatingInfo) adapter.getItem(i));
			}
		}
		return found;
	}

	/** 列表画出的最后一行. */
	private static View lastRow(ChatActivity activity) {
		NorbemexRefreshListView list = activity.findViewById(R.id.listview);
		// Walks back from the last adapter position to the last ChatingInfo. It builds that row
		// afresh through getView with no recycled view, so the row reflects current data even if
		// it is not laid out.
		int position = list.getAdapter().getCount() - 1;
		while (!(list.getAdapter().getItem(position) instanceof ChatingInfo)) {
			position--;
		}
		return list.getAdapter().getView(position, null, list);
	}

	/** 等刚放进列表的最后一条消息发完（成功或失败），返回它. */
	private static ChatingInfo lastSent(final ChatActivity activity) throws Exception {
		// The message object is captured first, so the wait keeps watching that object until its
		// status leaves loading for success or failed.
		final ChatingInfo sending = last(activity);
		idleUntil(() -> !sending.getInfoStatus().equals("loading"));
		return sending;
	}

	private static ChatingInfo last(ChatActivity activity) {
		List<ChatingInfo> all = messages(activity);
		return all.get(all.size() - 1);
	}

	/** 服务器记下的该条消息. */
	private Map<String, String> recorded(ChatingInfo info) {
		return server.getStore().find("chat_pieces", "chat_log_detail_uid", info.getChatLogDetailUid());
	}

	/** 滑到顶，手指从列表上方往下拉 600 像素再松开. */
	private static void pullDown(NorbemexRefreshListView list) {
		// Idling around setSelection lets the list reach the top before the gesture. The finger
		// goes down 5 pixels from the right edge at y 10, then makes ten moves in 60-pixel steps
		// from 70 to 610, idling 20 ms after each. The up event at 610 releases it after a
		// 600-pixel pull.
		shadowOf(Looper.getMainLooper()).idle();
		list.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		int x = list.getWidth() - 5;
		list.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, x, 10, 0));
		for (int y = 70; y <= 610; y += 60) {
			list.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y, 0));
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
		}
		list.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, 610, 0));
	}

	/** 在“按住 说话”上按下或松开. */
	private static void touchVoice(ChatActivity activity, int action) {
		shadowOf(Looper.getMainLooper()).idle();
		View button = activity.findViewById(R.id.btnSendVoice);
		// The touch is dispatched to the activity at the button's centre in window coordinates, so
		// it takes the same path as a real press.
		int[] at = new int[2];
		button.getLocationInWindow(at);
		activity.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action,
				at[0] + button.getWidth() / 2, at[1] + button.getHeight() / 2, 0));
	}

	/** 资料卡“发消息”打开的单聊（同 UserInfoActivity 的 btnChat）：家长张伟. */
	private Intent card() {
		// Opening this intent leads to the stored session cs-t01p01 for peer uid u-p01, which the
		// picture and voice assertions check.
		return new Intent(app, ChatActivity.class).putExtra("session_type", "single_chat")
				.putExtra("sender_icon", server.url("2874a6.png")).putExtra("user_name", "张伟")
				.putExtra("user_role", "parent").putExtra("user_account_uid", "u-p01");
	}

	/** 轮询一直在跑：离开画面取消它，再叫醒它的等待，它看到取消就结束. */
	@After
	public void stopPolling() throws Exception {
		if (chat != null) {
			chat.pause().stop().destroy();
			chat = null;
			// The polling thread is found by scanning every thread's stack for a frame from a
			// class whose name ends in QuerySessionNewPiecesTask. The final idle() runs whatever
			// it posts back on finishing.
			for (Map.Entry<Thread, StackTraceElement[]> thread : Thread.getAllStackTraces().entrySet()) {
				for (StackTraceElement frame : thread.getValue()) {
					if (frame.getClassName().endsWith("QuerySessionNewPiecesTask")) {
						thread.getKey().interrupt();
					}
				}
			}
			idle();
		}
	}

	@Test
	public void classGroupFromMeSendsTextAndLoadsEarlierPages() throws Exception {
		home(4).findViewById(R.id.setting_chatting).performClick();
		ChatActivity activity = openAndLoad(shadowOf(app).getNextStartedActivity());
		assertEquals("班级群", text(activity, R.id.txtTitle));
		// 三年级一班的群有 12 条，先显示最新的 10 条
		assertEquals(10, messages(activity).size());
		assertEquals("收到。家长会几点开始？", messages(activity).get(0).getMessageText());
		assertEquals("李娜", messages(activity).get(0).getSenderName());

		type(activity, R.id.chat_editmessage, "明天春游，请带好水壶。");
		activity.findViewById(R.id.chat_send).performClick();
		ChatingInfo sent = lastSent(activity);
		assertEquals("success", sent.getInfoStatus());
		assertEquals("明天春游，请带好水壶。", ((TextView) lastRow(activity).findViewById(R.id.txtContentRight)).getText().toString());
		// The stored row must name the group session cs-g0301 and the sender uid u-t01.
		Map<String, String> row = recorded(sent);
		assertEquals("cs-g0301", row.get("session_uid"));
		assertEquals("u-t01", row.get("sender_uid"));
		assertEquals("明天春游，请带好水壶。", row.get("message_text"));

		// 轮询带回刚发的这条时（列表已有它）列表滚到底，会打断下拉：等轮询问过这条之后的消息再拉
		idleUntil(() -> polled(sent.getChatLogDetailUid()));
		pullDown((NorbemexRefreshListView) activity.findViewById(R.id.listview));
		final String oldest = "各位家长早上好，本周五下午开家长会。";
		idleUntil(() -> messages(activity).stream().anyMatch(info -> info.getMessageText().equals(oldest)));
		// Thirteen is the twelve group messages plus the one just sent, so the pull brought the
		// two older ones that the first page left out.
		assertEquals(13, messages(activity).size());
		assertEquals(oldest, messages(activity).get(0).getMessageText());
		assertEquals("明天春游，请带好水壶。", last(activity).getMessageText());
		// Polling is stopped before the screenshot. The @After call then finds chat null and does
		// nothing.
		stopPolling();
		shoot(activity, "chat_class_group");
	}

	@Test
	public void singleChatFromCardSendsPictureAndVoice() throws Exception {
		home(4);
		ChatActivity activity = openAndLoad(card());
		assertEquals("张伟", text(activity, R.id.txtTitle));
		assertEquals(2, messages(activity).size());
		assertEquals("王老师您好，张小明最近作文进步很大。", messages(activity).get(0).getMessageText());

		// 图片：从相册选一张，裁切（裁切程序写进给它的文件），发送
		activity.findViewById(R.id.btnAddPhoto).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnLocalPhoto).performClick();
		// The gallery pick returns a content URI, and the screen then starts a crop intent with an
		// EXTRA_OUTPUT file. The test writes a 320 by 240 single-colour JPEG there and returns
		// RESULT_OK without data, so the upload must come from that file.
		IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
		shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://media/external/images/media/7")));
		IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		File photo = new File(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		Bitmap bitmap = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.rgb(46, 134, 193));
		FileOutputStream out = new FileOutputStream(photo);
		bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		shadowOf(activity).receiveResult(crop.intent, Activity.RESULT_OK, null);
		ChatingInfo picture = lastSent(activity);
		assertEquals("success", picture.getInfoStatus());
		assertEquals(View.VISIBLE, lastRow(activity).findViewById(R.id.imgContentRight).getVisibility());
		Map<String, String> row = recorded(picture);
		assertEquals("cs-t01p01", row.get("session_uid"));
		assertEquals("image", row.get("message_type"));
		// The media bytes stored by the server must equal the cropped file byte for byte.
		assertArrayEquals(Files.readAllBytes(photo.toPath()), server.getStore().file(row.get("media")));

		// 语音：切到按住说话，按住一秒多（录音机写进给它的文件），松开
		activity.findViewById(R.id.btnChangeMode).performClick();
		touchVoice(activity, MotionEvent.ACTION_DOWN);
		// Pressing the button must have created exactly one .amr file in the temp image path; the
		// test overwrites it with its own bytes.
		File[] records = new File(ConstantUtil.getImageTempSavePath(activity)).listFiles((dir, name) -> name.endsWith(".amr"));
		assertEquals(1, records.length);
		byte[] voice = "#!AMR\n<voice of the teacher>".getBytes("UTF-8");
		Files.write(records[0].toPath(), voice);
		// Holding for 1100 ms makes the press last just over one second. So the stored duration is
		// 1 and the row shows 1", while an immediate release is refused, as the last test checks.
		Thread.sleep(1100);
		touchVoice(activity, MotionEvent.ACTION_UP);
		ChatingInfo note = lastSent(activity);
		assertEquals("success", note.getInfoStatus());
		assertEquals("1\"", ((TextView) lastRow(activity).findViewById(R.id.txtVoiceTimeRight)).getText().toString());
		row = recorded(note);
		assertEquals("voice", row.get("message_type"));
		assertEquals("1", row.get("voice_duration"));
		assertArrayEquals(voice, server.getStore().file(row.get("media")));
		// Four stored pieces for the session: the two shown at start, the picture and the voice
		// note.
		assertEquals(4, server.getStore().where("chat_pieces", "session_uid", "cs-t01p01").size());
	}

	@Test
	public void homeTileOpensClassGroupAndPollingBringsNewMessages() throws Exception {
		// 格子按 tiles 表里家校互动页的顺序排
		List<View> tiles = new ArrayList<View>(tiles(home(1)).values());
		// The tile map's order follows the tiles rows for zxdx_teacher_subhome. So the index of
		// the first row whose action is chat_query_session_pieces is the index of the tile to
		// click.
		List<Map<String, String>> rows = server.getStore().where("tiles", "layout_id", "zxdx_teacher_subhome");
		int n = 0;
		while (!rows.get(n).get("action").equals("chat_query_session_pieces")) {
			n++;
		}
		tiles.get(n).performClick();
		ChatActivity activity = open(shadowOf(app).getNextStartedActivity());
		// 历史取到后、显示之前，家长李娜在群里说了一句；画面的轮询把它带来
		ThreadPoolExecutor pool = (ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR;
		long deadline = System.currentTimeMillis() + 10000;
		while (historyRequests() == 0 || pool.getActiveCount() > 0) {
			assertTrue(System.currentTimeMillis() < deadline);
			Thread.sleep(20);
		}
		Map<String, String> piece = new LinkedHashMap<String, String>();
		piece.put("chat_log_detail_uid", "cl-new");
		piece.put("session_uid", "cs-g0301");
		piece.put("sender_uid", "u-p02");
		piece.put("send_time", "2025-03-06 20:00:00");
		piece.put("message_type", "text");
		piece.put("message_text", "谢谢老师，春游的通知收到了。");
		piece.put("media", "");
		piece.put("voice_duration", "");
		server.getStore().insert("chat_pieces", piece);
		// Eleven is the ten history messages plus the inserted piece.
		idleUntil(() -> messages(activity).size() == 11);
		assertEquals("谢谢老师，春游的通知收到了。", ((TextView) lastRow(activity).findViewById(R.id.txtContentLeft)).getText().toString());
		assertEquals("李娜", ((TextView) lastRow(activity).findViewById(R.id.txtUserNameLeft)).getText().toString());
		// Polling must have asked for pieces newer than cl-012.
		assertTrue(polled("cl-012"));
	}

	/** 轮询问过 scopii 这条之后的新消息. */
	private boolean polled(String scopii) {
		for (Infobus in : server.received("ui_show")) {
			// Any logged poll request with that scopii counts, not just the latest one.
			if (in.get("action").equals("chat_query_session_new_piece") && in.param("scopii").equals(scopii)) {
				return true;
			}
		}
		return false;
	}

	private int historyRequests() {
		int n = 0;
		for (Infobus in : server.received("ui_show")) {
			// Counts history requests. The home-tile test waits until at least one is logged
			// before checking that the pool is idle.
			n += in.get("action").equals("chat_query_session_pieces") ? 1 : 0;
		}
		return n;
	}

	@Test
	public void emptyTextAndShortVoiceAreNotSentAndAFailedSendIsMarked() throws Exception {
		home(4);
		ChatActivity activity = openAndLoad(card());
		int shown = messages(activity).size();
		// A send with an empty box and a voice press released at once must both leave the message
		// count unchanged and log no chat_new_piece. The too-short hint becomes visible for the
		// voice press.
		activity.findViewById(R.id.chat_send).performClick();
		activity.findViewById(R.id.btnChangeMode).performClick();
		touchVoice(activity, MotionEvent.ACTION_DOWN);
		touchVoice(activity, MotionEvent.ACTION_UP);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.voice_rcd_hint_tooshort).getVisibility());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(shown, messages(activity).size());
		assertTrue(server.received("chat_new_piece").isEmpty());

		activity.findViewById(R.id.btnChangeMode).performClick();
		// With the server stopped, the text is still added to the list and then marked failed, and
		// the right-side upload status icon becomes visible.
		server.stop();
		type(activity, R.id.chat_editmessage, "网络断了");
		activity.findViewById(R.id.chat_send).performClick();
		assertEquals("failed", lastSent(activity).getInfoStatus());
		assertEquals(View.VISIBLE, lastRow(activity).findViewById(R.id.imgUploadStatusRight).getVisibility());
	}
}
