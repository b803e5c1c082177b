/*
 * Drives the profile and settings screens for user u-t01 through the shared harness, checking what
 * the screens show, what the fake server received and stored, and what sits in shared preferences.
 * Each test starts from home(4) and moves on with next(). It then compares server.received(...)
 * request logs, store rows and preference values. The settings helper opens the settings screen
 * from the profile screen, head samples the avatar colour, and wangli reads the stored user row
 * that the change tests check against.
 */
package com.norbemex.wisdom.teaching.basic.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ImageView;

import com.norbemex.wisdom.teaching.AppHarness;
import com.norbemex.wisdom.teaching.R;
import com.norbemex.wisdom.teaching.basic.login.LoginTabActivity;
import com.norbemex.wisdom.teaching.basic.main.MainActivity;
import com.norbemex.wisdom.teaching.server.Infobus;
import com.norbemex.wisdom.teaching.util.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Map;

/**
 * 我：个人资料与头像，换头像；设置：改密码、联系电话、注销.
 */
public class ProfileTest extends AppHarness {

	/** 我 → 设置. */
	private Activity settings(Activity me) throws Exception {
		// next() is expected to return the activity that this click started, so the profile screen
		// must still be the current one when this runs.
		me.findViewById(R.id.setting_setting).performClick();
		return next();
	}

	/** 头像中间的颜色. */
	private static int head(Activity me) {
		// The casts assume the avatar view holds a BitmapDrawable; any other drawable type would
		// throw ClassCastException here.
		Bitmap head = ((BitmapDrawable) ((ImageView) me.findViewById(R.id.lySetHead)).getDrawable()).getBitmap();
		// Sampling the centre pixel checks a solid-colour image without comparing whole bitmaps,
		// e.g. a 96×96 image is read at (48, 48).
		return head.getPixel(head.getWidth() / 2, head.getHeight() / 2);
	}

	private Map<String, String> wangli() {
		// Reads the u-t01 row straight from the fake server store, so assertions see what the
		// app's requests actually changed.
		return server.getStore().find("users", "uid", "u-t01");
	}

	@Test
	public void profileShowsTheUserAndTheHeadImageFromTheServer() throws Exception {
		Activity me = home(4);
		shoot(me, "me");
		// Each texts() result ends in a separator, so the three views give three |-terminated
		// segments in the expected string.
		assertEquals("王丽|明德实验小学 三年级一班|wangli|", texts(me.findViewById(R.id.setting_username))
				+ texts(me.findViewById(R.id.setting_userclass)) + texts(me.findViewById(R.id.setting_useraccount)));
		// 服务器给王丽的头像是橙色（e67e22.png）
		assertEquals(0xffe67e22, head(me));
		// The profile load must send the logged-in uid, and the contact phone it returns is cached
		// in preferences under USER_CONTACT_PHONE.
		assertEquals("u-t01", server.received("user_info_get").get(0).get("yc_user_account_uid"));
		assertEquals("13912345678", SharedPreferencesUtil.getString(app, "USER_CONTACT_PHONE", ""));
	}

	@Test
	public void aNewHeadImageIsUploadedAndShown() throws Exception {
		Activity me = home(4);
		// Tapping the avatar opens a chooser dialog whose local-photo button starts a pick
		// activity for result.
		me.findViewById(R.id.lySetHead).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btnLocalPhoto).performClick();
		IntentForResult pick = shadowOf(me).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// The picked file is never written; only its URI is passed on and checked as the crop
		// request's data.
		Uri picked = Uri.fromFile(new File(app.getCacheDir(), "portrait.jpg"));
		shadowOf(me).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
		// 裁剪程序把选的图裁成 96×96 写到 App 给的文件里
		IntentForResult crop = shadowOf(me).getNextStartedActivityForResult();
		assertEquals(picked, crop.intent.getData());
		assertEquals(96, crop.intent.getIntExtra("outputX", 0));
		// The test writes the cropped image to the path the crop request named through
		// MediaStore.EXTRA_OUTPUT, as the crop app would.
		File cropped = new File(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		// A solid image in a distinct colour lets head() tell the new avatar apart from the
		// server's original one.
		Bitmap photo = Bitmap.createBitmap(96, 96, Bitmap.Config.ARGB_8888);
		photo.eraseColor(0xff2e86c1);
		FileOutputStream out = new FileOutputStream(cropped);
		photo.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		// The crop result carries no data, so the app must read the image from the output file it
		// chose itself.
		shadowOf(me).receiveResult(crop.intent, Activity.RESULT_OK, null);
		idle();

		assertEquals("保存头像成功！", ShadowToast.getTextOfLatestToast());
		assertEquals(0xff2e86c1, head(me));
		// The upload is checked end to end: the request names a head_ file with a receipt, the
		// receipt resolves to a stored file, that file becomes the user's photo, and its bytes
		// equal the cropped file.
		Infobus set = server.received("user_info_set").get(0);
		assertTrue(set.get("photo_file_name").startsWith("head_"));
		String file = server.getStore().uploadedFile(set.get("upload_receipt"));
		assertEquals(file, wangli().get("photo"));
		assertTrue(Arrays.equals(Files.readAllBytes(cropped.toPath()), server.getStore().file(file)));
	}

	@Test
	public void aNewPasswordIsKeptAndTheMainTabsOpenAgain() throws Exception {
		Activity me = home(4);
		settings(me).findViewById(R.id.setting_update_password).performClick();
		Activity password = next();
		type(password, R.id.edtNewPassword, "wl777777");
		password.findViewById(R.id.btnChange).performClick();
		idle();
		assertEquals("更改密码成功！", ShadowToast.getTextOfLatestToast());
		// A password change finishes both the password screen and the tab host holding the profile
		// screen (me.getParent()), then starts MainActivity again.
		assertTrue(password.isFinishing());
		assertTrue(me.getParent().isFinishing());
		assertEquals(MainActivity.class, next().getClass());
		assertEquals("wl777777", server.received("user_info_set").get(0).get("user_password"));
		assertEquals("wl777777", wangli().get("password"));
	}

	@Test
	public void theContactPhoneIsSetAndReadBack() throws Exception {
		Activity settings = settings(home(4));
		settings.findViewById(R.id.setting_update_contact).performClick();
		Activity contact = next();
		// The contact screen opens prefilled with the current number.
		assertEquals("13912345678", text(contact, R.id.edtNewPhoneNum));
		type(contact, R.id.edtNewPhoneNum, "13512340000");
		contact.findViewById(R.id.btnChange).performClick();
		idle();
		assertEquals("更改联系方式成功！", ShadowToast.getTextOfLatestToast());
		assertEquals("13512340000", wangli().get("contact_phone"));
		// 设置页再读一次个人信息
		back(contact, settings);
		// Returning to settings sends a second user_info_get, and the refreshed number replaces
		// the cached preference value.
		assertEquals(2, server.received("user_info_get").size());
		assertEquals("13512340000", SharedPreferencesUtil.getString(app, "USER_CONTACT_PHONE", ""));
	}

	@Test
	public void settingsRefuseAnEmptyPasswordOrPhone() throws Exception {
		Activity settings = settings(home(4));
		settings.findViewById(R.id.setting_update_password).performClick();
		Activity password = next();
		// The password field is left empty, so the change must be refused locally with a toast.
		password.findViewById(R.id.btnChange).performClick();
		assertEquals("密码不能为空！", ShadowToast.getTextOfLatestToast());
		settings.findViewById(R.id.setting_update_contact).performClick();
		Activity contact = next();
		// A phone made only of a space is refused just like an empty one.
		type(contact, R.id.edtNewPhoneNum, " ");
		contact.findViewById(R.id.btnChange).performClick();
		assertEquals("电话号码不能为空！", ShadowToast.getTextOfLatestToast());
		// idle() lets queued work run before checking that no user_info_set went out and the
		// seeded password is unchanged.
		idle();
		assertTrue(server.received("user_info_set").isEmpty());
		assertEquals("wl123456", wangli().get("password"));
	}

	@Test
	public void logoutReturnsToTheLoginScreen() throws Exception {
		Activity me = home(4);
		Activity settings = settings(me);
		settings.findViewById(R.id.setting_logout).performClick();
		idle();
		assertEquals(LoginTabActivity.class, next().getClass());
		assertTrue(settings.isFinishing());
		assertTrue(me.getParent().isFinishing());
		assertEquals("u-t01", server.received("user_logout").get(0).get("yc_user_account_uid"));
		// The defaults true and "?" make these checks strict: they pass only if the keys hold
		// false and empty strings, not if the keys were removed.
		assertEquals(false, SharedPreferencesUtil.getBoolean(app, "USER_HAS_LOGIN", true));
		assertEquals("", SharedPreferencesUtil.getString(app, "USER_LOGIN_NAME", "?") + SharedPreferencesUtil.getString(app, "school_id", "?"));
		// 推送标签清空
		assertEquals("", pushTags());
	}
}
