/*
 * Tests the daily roll call: the history list, a new roll call, and editing today's roll call.
 * takePhoto answers the camera intent by writing a JPEG to the URI the app asked for. A roster
 * page marks each student, and publishing creates or updates rows in the store's rollc and
 * rollc_results tables. A content provider is registered under the media authority before each
 * test, so the app's media calls resolve to local files. The second test seeds today's record
 * first, so the list and submit paths take the edit branch.
 */
package com.norbemex.wisdom.teaching.jxt.work;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norbemex.wisdom.teaching.AppHarness;
import com.norbemex.wisdom.teaching.R;
import com.norbemex.wisdom.teaching.server.Infobus;
import com.norbemex.wisdom.teaching.server.Store;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** 家校互动 → 每日点名：点名记录 → 新点一次名（拍班级照片、逐个点名、发布）或改当天的一次. */
public class RollcTest extends AppHarness {
	/**
	 * Computed once when the class loads, in the default time zone; stored roll call times are
	 * checked against it as a date prefix.
	 */
	private static final String TODAY = new SimpleDateFormat("yyyy-MM-dd").format(new Date());

	@Before
	public void mediaStore() {
		// Registers MediaStand before each test, so media-authority calls made during the photo
		// step reach it.
		Robolectric.setupContentProvider(MediaStand.class, MediaStore.AUTHORITY);
	}

	@Test
	public void aNewRollCallTakesTheClassPhotoMarksTheStudentsAndIsListedWithItsCounts() throws Exception {
		Activity list = rollcList();
		ListView history = (ListView) list.findViewById(R.id.rollcHistory);
		assertEquals("三年级一班点名", text(list, R.id.txtTitle));
		// The two seeded records are listed newest first, each with a summary of its counts or the
		// full-attendance marker.
		assertEquals("2024-09-03 08:02 全勤|2024-09-02 08:05 缺勤 1人 迟到 1人|", rows(history));

		list.findViewById(R.id.btnAdd).performClick();
		Activity detail = next();
		detail.findViewById(R.id.work_upload).performClick();
		// Publishing without a photo is refused with a toast.
		assertEquals("拍张照片再发布吧!", ShadowToast.getTextOfLatestToast());
		detail.findViewById(R.id.work_center_photo).performClick();
		// The photo tap must be the last activity start before takePhoto, because takePhoto reads
		// the next started intent.
		byte[] photo = takePhoto(detail);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.work_upload_head).getVisibility());
		assertNotNull(((ImageView) detail.findViewById(R.id.view_bg)).getDrawable());

		// 点名页：全班学生，默认都出勤；李华迟到、陈晨缺勤
		detail.findViewById(R.id.work_arrow_right).performClick();
		Activity roster = next();
		// The default order follows the surname initials C, L, Z.
		assertEquals("陈晨|李华|张小明|", names(roster));
		mark(roster, "李华", R.id.work_late);
		mark(roster, "陈晨", R.id.work_unexist);
		roster.findViewById(R.id.work_confirm).performClick();
		back(roster, detail);
		// The order is present, late, early, absent: of three students, one each is present, late
		// and absent, and none left early.
		assertEquals("1人 1人 0人 1人", counts(detail));
		// Only students who are not present are listed, absent ones first.
		assertEquals("陈晨 030103 缺勤|李华 030102 迟到|", rows((ListView) detail.findViewById(R.id.user_lated)));
		shoot(detail, "rollc_detail");

		detail.findViewById(R.id.work_upload).performClick();
		idle();
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		back(detail, list);

		// 服务器记下三年级一班新的一次点名：拍的照片，李华迟到、陈晨缺勤；列表里它排在最前
		Store store = server.getStore();
		List<Map<String, String>> calls = store.where("rollc", "dept_id", "d0301");
		// The last matching row is taken as the new one; the two seeded records make the count 3.
		Map<String, String> call = calls.get(calls.size() - 1);
		assertEquals(3, calls.size());
		assertEquals("u-t01", call.get("uid"));
		assertTrue(call.get("rollc_time").startsWith(TODAY));
		// The stored upload must equal, byte for byte, the JPEG that takePhoto wrote.
		assertArrayEquals(photo, store.file(call.get("photo")));
		assertEquals("[u-s03 miss, u-s02 late]", results(call.get("rollc_uid")));
		// A new roll call is submitted with an empty rollc_uid; an edit sends the existing id
		// instead.
		assertEquals("", server.received("rollc_submit_rollc_result").get(0).get("rollc_uid"));
		// The summary puts absences before lateness, and the new record comes first.
		assertEquals(call.get("rollc_time") + " 缺勤 1人 迟到 1人|2024-09-03 08:02 全勤|2024-09-02 08:05 缺勤 1人 迟到 1人|",
				rows(history));
		shoot(list, "rollc_list");
	}

	@Test
	public void aPastRollCallIsOnlyViewedAndTodaysOwnIsChangedInPlace() throws Exception {
		// 今天早上王丽在三年级一班点过名：张小明早退
		Map<String, String> today = new HashMap<String, String>();
		today.put("rollc_uid", "rollc_today");
		today.put("dept_id", "d0301");
		today.put("uid", "u-t01");
		today.put("rollc_time", TODAY + " 07:50");
		today.put("photo", "a9cce3.png");
		server.getStore().insert("rollc", today);
		Map<String, String> mark = new HashMap<String, String>();
		mark.put("rollc_uid", "rollc_today");
		mark.put("user_account_uid", "u-s01");
		// equit marks the seeded student as leaving early, which the detail shows for today's
		// record.
		mark.put("rollc_result", "equit");
		server.getStore().insert("rollc_results", mark);
		Activity list = rollcList();
		ListView history = (ListView) list.findViewById(R.id.rollcHistory);

		// 过去的一次只能看：没有发布，也不能再点名
		click(history, 3);
		Activity past = next();
		assertEquals("2024-09-02 08:05 点名", text(past, R.id.txtTitle));
		assertEquals("李华 030102 迟到|陈晨 030103 缺勤|", rows((ListView) past.findViewById(R.id.user_lated)));
		// Past records hide both the publish area and the roster arrow.
		assertEquals(View.GONE, past.findViewById(R.id.work_upload_linearlayout).getVisibility());
		assertEquals(View.GONE, past.findViewById(R.id.work_arrow_right).getVisibility());
		past.findViewById(R.id.btnBack).performClick();

		// 今天的带着照片和结果打开；点名页按学号排、按姓名或学号搜索；改成张小明出勤、陈晨缺勤
		click(history, 1);
		Activity detail = next();
		assertEquals("张小明 030101 早退|", rows((ListView) detail.findViewById(R.id.user_lated)));
		assertEquals(View.VISIBLE, detail.findViewById(R.id.work_upload_head).getVisibility());
		detail.findViewById(R.id.work_arrow_right).performClick();
		Activity roster = next();
		// Sorting by student number gives 030101, 030102, 030103.
		roster.findViewById(R.id.work_number).performClick();
		assertEquals("张小明|李华|陈晨|", names(roster));
		// The search box filters by name; the 030101 search below filters by student number.
		type(roster, R.id.work_edit, "陈");
		assertEquals("陈晨|", names(roster));
		mark(roster, "陈晨", R.id.work_unexist);
		type(roster, R.id.work_edit, "030101");
		assertEquals("张小明|", names(roster));
		mark(roster, "张小明", R.id.work_exist);
		roster.findViewById(R.id.work_confirm).performClick();
		back(roster, detail);
		// Marking the early leaver present leaves 2 present and 1 absent.
		assertEquals("2人 0人 0人 1人", counts(detail));
		assertEquals("陈晨 030103 缺勤|", rows((ListView) detail.findViewById(R.id.user_lated)));
		detail.findViewById(R.id.work_upload).performClick();
		idle();
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		back(detail, list);

		// 改写的是同一次：没有新的点名，结果与照片换成新上传的
		Infobus submit = server.received("rollc_submit_rollc_result").get(0);
		assertEquals("rollc_today", submit.get("rollc_uid"));
		// Still three records, so the edit did not insert a new one.
		assertEquals(3, server.getStore().where("rollc", "dept_id", "d0301").size());
		assertEquals("[u-s03 miss]", results("rollc_today"));
		// The photo recorded for the upload receipt must be the one now held in today's record.
		assertEquals(server.getStore().uploadedFile(submit.get("upload_receipt_photo")), today.get("photo"));
		assertTrue(rows(history).startsWith(TODAY + " 07:50 缺勤 1人|"));
	}

	/** 从启动画面起：登录（账号 wangli，三年级一班），点 家校互动 的“每日点名”格子，返回点名记录. */
	private Activity rollcList() throws Exception {
		return tile(home(1), "每日点名");
	}

	/** 像相机应用那样答拍照的 Intent：把照片写进画面要的文件，答 RESULT_OK；返回照片的字节. */
	private byte[] takePhoto(Activity screen) throws Exception {
		// This must be the capture intent, so no other activity may start between the photo tap
		// and this call.
		Intent camera = shadowOf(app).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The output URI is opened through the content resolver; for content: URIs under the media
		// authority, MediaStand.openFile maps it back to a file.
		Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		// A 320×240 single-colour bitmap is compressed to JPEG at quality 90; the same bytes are
		// written and returned for later comparison.
		Bitmap picture = Bitmap.createBitmap(320, 240, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.rgb(0x55, 0x8b, 0x2f));
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		picture.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		OutputStream file = app.getContentResolver().openOutputStream(output);
		file.write(jpeg.toByteArray());
		file.close();
		// The RESULT_OK reply is delivered to the screen by hand.
		shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
		idle();
		return jpeg.toByteArray();
	}

	/**
	 * 媒体库的替身：App 的 targetSdk 低于 30，Android 11 起启动拍照 Intent 时把 file: 的 EXTRA_OUTPUT 交媒体库
	 * 扫描（scan_file）换成 content: 地址，相机经这个地址写进 App 要的文件.
	 */
	public static class MediaStand extends ContentProvider {
		/**
		 * The URI id for a file is its list index plus one.
		 */
		private final List<File> files = new ArrayList<File>();

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			// Each call adds its arg path, and the URI number is the list size after the add, so
			// the first call yields .../media/1.
			files.add(new File(arg));
			Bundle out = new Bundle();
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/" + files.size()));
			return out;
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
			// The last path segment minus one is the list index, so "2" opens files.get(1); an
			// unknown id throws instead.
			return ParcelFileDescriptor.open(files.get(Integer.parseInt(uri.getLastPathSegment()) - 1), ParcelFileDescriptor.parseMode(mode));
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			// Every URI is reported as a JPEG.
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] selectionArgs) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
			return 0;
		}
	}

	/** 点名页里名字为 name 的一行点 button（出勤、迟到、早退、缺勤）. */
	private void mark(Activity roster, String name, int button) throws Exception {
		ListView list = (ListView) roster.findViewById(R.id.listContacts);
		// Only laid-out rows are searched, and the button is clicked in every row whose name
		// matches.
		for (int i = 0; i < list.getChildCount(); i++) {
			if (((TextView) list.getChildAt(i).findViewById(R.id.txtName)).getText().toString().equals(name)) {
				list.getChildAt(i).findViewById(button).performClick();
			}
		}
		idle();
	}

	private void click(ListView list, int position) throws Exception {
		// The adapter position, which includes header views, becomes a child index by subtracting
		// the first visible position.
		list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, 0);
		idle();
	}

	/** 点名页列表的名字. */
	private String names(Activity roster) throws Exception {
		// idle() first, so the latest sort or search is laid out before the names are read.
		idle();
		String names = "";
		ListView list = (ListView) roster.findViewById(R.id.listContacts);
		for (int i = 0; i < list.getChildCount(); i++) {
			names += ((TextView) list.getChildAt(i).findViewById(R.id.txtName)).getText() + "|";
		}
		return names;
	}

	/** 详情表头的出勤、迟到、早退、缺勤人数. */
	private static String counts(Activity detail) {
		// Reads the header's count text views, each shown as a number followed by 人.
		return text(detail, R.id.work_exist) + " " + text(detail, R.id.work_late) + " "
				+ text(detail, R.id.work_early) + " " + text(detail, R.id.work_unexist);
	}

	/** 服务器记下的一次点名的结果（学生 结果）. */
	private String results(String rollcUid) {
		List<String> results = new ArrayList<String>();
		// One entry per result row, in the order where() returns them.
		for (Map<String, String> row : server.getStore().where("rollc_results", "rollc_uid", rollcUid)) {
			results.add(row.get("user_account_uid") + " " + row.get("rollc_result"));
		}
		return results.toString();
	}

	/** 列表的数据行（不含表头）：一行里显示的文字以空格、各行以 | 分隔. */
	private static String rows(ListView list) {
		StringBuilder rows = new StringBuilder();
		// Loops over the data positions between the headers and the footers; for example, 1
		// header, 2 data rows and no footers read positions 1 and 2. Each position needs a
		// laid-out child, or getChildAt returns null.
		for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
			rows.append(rowText(list.getChildAt(i - list.getFirstVisiblePosition()))).append("|");
		}
		return rows.toString();
	}
}
