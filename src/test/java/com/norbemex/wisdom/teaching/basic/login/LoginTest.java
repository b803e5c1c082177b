/*
 * Logs in through the screens that the main tabs open, then checks what reaches the server, what
 * gets saved, and which tab shows afterwards. loginScreen starts the launcher and taps a tab that
 * needs a login. It records the main screen as the login group's caller, so back(tabs, main) can
 * hand the result back. Account login, phone-code login and the account switch in settings all end
 * in saved preferences and push tags, and each test compares these after the server has recorded
 * the request.
 */
package com.norbemex.wisdom.teaching.basic.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import com.norbemex.wisdom.teaching.AppHarness;
import com.norbemex.wisdom.teaching.R;
import com.norbemex.wisdom.teaching.basic.main.LauncherActivity;
import com.norbemex.wisdom.teaching.basic.main.MainActivity;
import com.norbemex.wisdom.teaching.server.Infobus;
import com.norbemex.wisdom.teaching.util.SharedPreferencesUtil;
import com.norbemex.wisdom.teaching.widget.NorbemexCountDownButton;
import com.norbemex.wisdom.teaching.widget.NorbemexWheelView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/**
 * 登录：点要登录的标签后用账号密码登录或用手机验证码登录再选账号，回到该标签；
 * 设置里换到同一手机号的另一个账号.
 */
public class LoginTest extends AppHarness {
	/**
	 * A number that the test server knows two accounts for; its codes are read back with lastCode.
	 */
	private static final String PHONE = "13912345678";

	/**
	 * Set by loginScreen and used afterwards to deliver the login result and to switch tabs, so
	 * every test calls loginScreen before touching it.
	 */
	private MainActivity main;

	/** 从启动画面起点主界面第 index 个标签：未登录，主界面等结果地打开登录页（Android 给登录页记下调用者）. */
	private ActivityGroup loginScreen(int index) throws Exception {
		start(new Intent(app, LauncherActivity.class));
		main = (MainActivity) next();
		tab(main, index);
		ActivityGroup tabs = (ActivityGroup) next();
		// Only an activity started for a result knows its caller. Recording main here gives the
		// login group that link, which back(tabs, main) relies on.
		shadowOf((Activity) tabs).setCallingActivity(main.getComponentName());
		return tabs;
	}

	/** 在“手机登录”页收验证码（服务器最后发给该号的码，像手机收到的短信）并登录，返回选账号的对话框. */
	private Dialog mobileLogin(ActivityGroup tabs) throws Exception {
		// The current child of the login group opened from tab 4 is the phone login page.
		Activity mobile = tabs.getLocalActivityManager().getCurrentActivity();
		type(mobile, R.id.edtMobile, PHONE);
		mobile.findViewById(R.id.getVerifrcation).performClick();
		// The code request finishes asynchronously, so this idles until the success toast appears
		// rather than for a fixed number of passes.
		idleUntil(() -> "发送成功,请留意短信。".equals(ShadowToast.getTextOfLatestToast()));
		// 重发的 60 秒倒计时不用等满
		((NorbemexCountDownButton) mobile.findViewById(R.id.getVerifrcation)).interruptThread();
		// The typed code is the last one the server issued for this number, as the phone would
		// receive it by text.
		type(mobile, R.id.edtVerifaction, server.lastCode(PHONE));
		mobile.findViewById(R.id.btnLogin).performClick();
		idle();
		return ShadowDialog.getLatestDialog();
	}

	/** 选账号对话框的滚轮上的各项与选中的一项（在最后）. */
	private static String wheel(Dialog picker) {
		NorbemexWheelView wheel = (NorbemexWheelView) picker.findViewById(R.id.wheelView);
		NorbemexWheelView.WheelAdapter adapter = ReflectionHelpers.getField(wheel, "adapter");
		StringBuilder items = new StringBuilder();
		for (int i = 0; i < adapter.getItemsCount(); i++) {
			items.append(adapter.getItem(i)).append("|");
		}
		// The selected item is appended after the list; for example, items A and B with item 0
		// current give "A|B|A".
		return items + adapter.getItem(wheel.getCurrentItem());
	}

	private String saved(String key) {
		return SharedPreferencesUtil.getString(app, key, "");
	}

	@Test
	public void accountLoginOpensTheTabThatAskedForIt() throws Exception {
		ActivityGroup tabs = loginScreen(1);
		accountLogin(tabs, "wangli", "wl123456");
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		// 不另开主界面：登录页把结果交回打开它的主界面，主界面转到 家校互动 并读它自己的首页
		assertNull(shadowOf(app).getNextStartedActivity());
		back(tabs, main);
		assertEquals("subhome", main.getTabHost().getCurrentTabTag());
		List<Infobus> shows = server.received("ui_show");
		// The newest page request is the one sent after the switch to subhome, so it must name the
		// subhome layout and the logged-in uid.
		Infobus show = shows.get(shows.size() - 1);
		assertEquals("zxdx_teacher_subhome", show.param("layout_id"));
		assertEquals("u-t01", show.get("yc_user_account_uid"));
		// 登录前开着的 首页：回到它时班级条显示登录的班级和课程
		tab(main, 0);
		// The class bar is the empty-titled entry on the home tab, and its text is read from the
		// "text" field by reflection.
		assertEquals("三年级一班 语文", ReflectionHelpers.getField(tiles(main.getLocalActivityManager().getCurrentActivity()).get(""), "text"));

		Infobus login = server.received("user_login").get(0);
		assertEquals("wangli", login.get("user_account"));
		assertEquals("wl123456", login.get("user_password"));
		assertEquals("1", saved("USER_LOGIN_TYPE"));
		assertEquals("wl123456", saved("USER_LOGIN_PASSWORD"));
		// Four saved profile fields are joined with spaces so that one assertion covers them all.
		assertEquals("王丽 明德实验小学 三年级一班 语文", saved("USER_LOGIN_NAME") + " " + saved("USER_LOGIN_SCHOOL_NAME")
				+ " " + saved("USER_LOGIN_DEPT_NAME") + " " + saved("USER_LOGIN_TEACH_COURSE_NAME"));
		assertEquals("s01 s01d0301 ut01", pushTags());
	}

	@Test
	public void accountLoginNeedsBothFieldsAndTheRightPassword() throws Exception {
		// From tab 4 on a logged-out start, an empty password is refused before any request is
		// sent.
		ActivityGroup tabs = loginScreen(4);
		Activity account = accountLogin(tabs, "wangli", "");
		assertEquals("账号和密码不能为空", ShadowToast.getTextOfLatestToast());
		assertTrue(server.received("user_login").isEmpty());

		// Only the password is typed this time; the account comes from the earlier attempt.
		type(account, R.id.edtPassword, "wl654321");
		account.findViewById(R.id.btnLogin).performClick();
		idle();
		assertEquals("登录失败：密码错误", ShadowToast.getTextOfLatestToast());
		// A failed login leaves the login group open and records nobody as logged in.
		assertFalse(tabs.isFinishing());
		assertFalse(SharedPreferencesUtil.getBoolean(app, "USER_HAS_LOGIN", false));
	}

	@Test
	public void mobileCodeLoginWithOneOfTheAccountsOnTheNumber() throws Exception {
		ActivityGroup tabs = loginScreen(4);
		Dialog picker = mobileLogin(tabs);
		assertEquals("请选择登录账号", text(picker, R.id.switch_text));
		// The picker lists both accounts on the number, with the first one selected.
		assertEquals("wangli 王丽|wangli_en 王丽|wangli 王丽", wheel(picker));
		picker.findViewById(R.id.btnOk).performClick();
		idle();
		assertEquals("登录成功！", ShadowToast.getTextOfLatestToast());
		back(tabs, main);

		// 主界面转到 我，显示这个账号
		Activity me = main.getLocalActivityManager().getCurrentActivity();
		// Each texts() result ends in "|", giving name, then school and class, then account.
		assertEquals("王丽|明德实验小学 三年级一班|wangli|", texts(me.findViewById(R.id.setting_username))
				+ texts(me.findViewById(R.id.setting_userclass)) + texts(me.findViewById(R.id.setting_useraccount)));
		Infobus login = server.received("vcode_user_login").get(0);
		assertEquals(PHONE, login.get("user_msisdn"));
		assertEquals(server.lastCode(PHONE), login.get("verification_code"));
		// The second page request carries the number as its action parameter.
		assertEquals("msisdn=" + PHONE, server.received("ui_show").get(1).get("action_parameter"));
		assertEquals("wangli", server.received("vcode_user_switch_account").get(0).get("user_account"));
		// Phone login is saved as type 2 with the chosen account's uid.
		assertEquals("2", saved("USER_LOGIN_TYPE"));
		assertEquals("u-t01", saved("USER_LOGIN_ACCOUNT_UID"));
		assertEquals("s01 s01d0301 ut01", pushTags());
	}

	@Test
	public void mobileLoginChecksTheNumberAndTheCode() throws Exception {
		ActivityGroup tabs = loginScreen(4);
		Activity mobile = tabs.getLocalActivityManager().getCurrentActivity();
		View getCode = mobile.findViewById(R.id.getVerifrcation);
		getCode.performClick();
		assertEquals("手机号码不能为空", ShadowToast.getTextOfLatestToast());
		mobile.findViewById(R.id.btnLogin).performClick();
		assertEquals("手机号码或验证码不能为空", ShadowToast.getTextOfLatestToast());

		// 没有账号的号码：不发码，倒计时停下，按钮可再点
		type(mobile, R.id.edtMobile, "13800000000");
		getCode.performClick();
		idle();
		assertEquals("发送失败:该手机号没有绑定账号", ShadowToast.getTextOfLatestToast());
		assertTrue(getCode.isEnabled());
		assertNull(server.lastCode("13800000000"));

		// 没收到的码
		type(mobile, R.id.edtMobile, PHONE);
		// A code the server never issued is refused; only the first page request exists, so
		// nothing loaded after the failure.
		type(mobile, R.id.edtVerifaction, "000000");
		mobile.findViewById(R.id.btnLogin).performClick();
		idle();
		assertEquals("登录失败：验证码错误", ShadowToast.getTextOfLatestToast());
		assertEquals(1, server.received("ui_show").size());
		assertFalse(tabs.isFinishing());
	}

	@Test
	public void switchToTheOtherAccountOfThePhoneInSettings() throws Exception {
		// 用账号密码登录：App 没记下手机号，发空的 msisdn，服务器答请求头用户手机上的账号
		ActivityGroup tabs = loginScreen(4);
		accountLogin(tabs, "wangli", "wl123456");
		back(tabs, main);
		main.getLocalActivityManager().getCurrentActivity().findViewById(R.id.setting_setting).performClick();
		Activity settings = next();
		settings.findViewById(R.id.switch_account).performClick();
		idle();
		Dialog picker = ShadowDialog.getLatestDialog();
		// The account query carries an empty msisdn because account login stored no phone number.
		assertEquals("[msisdn=]", sent("vcode_query_user_account_list").toString());
		// 选着当前账号；向上拖一项选到另一个账号
		assertEquals("wangli 王丽|wangli_en 王丽|wangli 王丽", wheel(picker));
		NorbemexWheelView wheel = (NorbemexWheelView) picker.findViewById(R.id.wheelView);
		// One row's height is taken as a fifth of the wheel's height. Pressing at row two and
		// moving to row one drags the wheel up one row before the finger lifts at the same place.
		int item = wheel.getHeight() / 5;
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 2 * item, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_MOVE, 10, item, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 900, MotionEvent.ACTION_MOVE, 10, item, 0));
		wheel.dispatchTouchEvent(MotionEvent.obtain(0, 900, MotionEvent.ACTION_UP, 10, item, 0));
		idle();
		// After the drag, the current item is the second account.
		assertEquals("wangli 王丽|wangli_en 王丽|wangli_en 王丽", wheel(picker));
		picker.findViewById(R.id.btnOk).performClick();
		idle();
		assertEquals("登录成功！", ShadowToast.getTextOfLatestToast());
		// A successful switch finishes settings with RESULT_OK.
		assertTrue(settings.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(settings).getResultCode());

		assertEquals("wangli_en", server.received("vcode_user_switch_account").get(0).get("user_account"));
		// The saved uid and class now belong to the second account, and the push tags follow it.
		assertEquals("u-t02 四年级一班", saved("USER_LOGIN_ACCOUNT_UID") + " " + saved("USER_LOGIN_DEPT_NAME"));
		assertEquals("s01 s01d0401 ut02", pushTags());
		// 此后的请求是另一个账号的：家校互动 的首页
		tab(main, 1);
		List<Infobus> shows = server.received("ui_show");
		assertEquals("u-t02", shows.get(shows.size() - 1).get("yc_user_account_uid"));
		assertEquals("d0401", shows.get(shows.size() - 1).get("yc_dept_id"));
	}
}
