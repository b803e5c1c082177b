/*
 * Works the About, help and QR-code rows of the Me tab against the test school server. about()
 * opens About from tab 4. adminGate opens the hidden gate with two clicks and a password, and
 * config() passes it with the accepted password and opens the configuration row, so each helper
 * depends on the screen before it. The config test starts a second server and points the saved DNS
 * address at it, to show that the next start reaches only the new server.
 */
package com.norbemex.wisdom.teaching.basic.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import com.norbemex.wisdom.teaching.AppHarness;
import com.norbemex.wisdom.teaching.R;
import com.norbemex.wisdom.teaching.basic.main.LauncherActivity;
import com.norbemex.wisdom.teaching.basic.main.NorbemexApplication;
import com.norbemex.wisdom.teaching.server.SchoolServer;
import com.norbemex.wisdom.teaching.util.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** Me → 关于：版本、新版本检测、注意事项，隐藏的管理员配置；帮助与二维码. */
public class MeActivityTest extends AppHarness {

	/** Me → 关于. */
	private Activity about() throws Exception {
		home(4).findViewById(R.id.lyAbout).performClick();
		return next();
	}

	/** 连点两下管理员区，输入口令并确认. */
	private static void adminGate(Activity about, String password) {
		// Two clicks on the administrator area reveal the password gate.
		about.findViewById(R.id.viewAdministrator).performClick();
		about.findViewById(R.id.viewAdministrator).performClick();
		type(about, R.id.edtAdminGatePsw, password);
		about.findViewById(R.id.btnAdminGateConfirm).performClick();
	}

	/** 管理员入口 → 配置. */
	private Activity config(Activity about) throws Exception {
		adminGate(about, "psp");
		// Row 1 of the admin list opens the configuration screen.
		tapRow(next().findViewById(R.id.lvAdminGate), 1);
		return next();
	}

	@Test
	public void aboutShowsTheVersionFindsNoNewerOneAndShowsTheNotes() throws Exception {
		Activity about = about();
		View rows = about.findViewById(R.id.lvAbout);
		assertTrue(texts(rows), texts(rows).startsWith("当前版本|1.0|新版本检测|注意事项"));
		// Row 1 checks for a new version; the server offers nothing above 1.0.
		tapRow(rows, 1);
		assertEquals("当前已经是最新版本", ShadowToast.getTextOfLatestToast());
		assertEquals("1.0", last(server.received("app_startup")).get("app_version"));

		// Row 2 opens the notes.
		tapRow(rows, 2);
		assertTrue(texts(next().findViewById(R.id.txtDesc)).startsWith("1、目前，智慧教学系统使用范围为"));
	}

	@Test
	public void theAdminConfigPointsTheNextStartAtAnotherServer() throws Exception {
		Activity config = config(about());
		// The app starts in test mode with this server's DNS address.
		assertTrue(((RadioButton) config.findViewById(R.id.rbTest)).isChecked());
		assertEquals(server.getDnsUrl(), ((EditText) config.findViewById(R.id.edtDnsUrl)).getText().toString());
		SchoolServer other = new SchoolServer();
		other.start();
		try {
			type(config, R.id.edtDnsUrl, other.getDnsUrl());
			config.findViewById(R.id.btnSave).performClick();
			assertEquals("您已修改了系统配置，重启软件生效", ShadowToast.getTextOfLatestToast());
			config.findViewById(R.id.btnExitApp).performClick();

			// 重新启动：新进程里还没有查过的服务地址
			((NorbemexApplication) app).getServiceUrl().clear();
			int before = server.received("app_startup").size();
			start(new Intent(app, LauncherActivity.class));
			assertEquals("当前模式为测试模式，dns地址为：" + other.getDnsUrl(), ShadowToast.getTextOfLatestToast());
			assertEquals(1, other.received("app_startup").size());
			// The first server receives no further startup report.
			assertEquals(before, server.received("app_startup").size());
		} finally {
			other.stop();
		}
	}

	@Test
	public void theAdminGateWantsItsPasswordAndTheConfigADnsAddress() throws Exception {
		Activity about = about();
		adminGate(about, "abc");
		// A wrong password starts no activity.
		assertNull(shadowOf(app).peekNextStartedActivity());

		Activity config = config(about);
		// Whitespace-only input is refused, and the saved DNS address stays unchanged.
		type(config, R.id.edtDnsUrl, "  ");
		config.findViewById(R.id.btnSave).performClick();
		assertEquals("请输入DNS地址", ShadowToast.getTextOfLatestToast());
		assertEquals(server.getDnsUrl(), SharedPreferencesUtil.getString(app, "dns_url", ""));

		// Choosing normal use saves "using" and warns that the custom DNS address will not be
		// used.
		config.findViewById(R.id.rbUsing).performClick();
		config.findViewById(R.id.btnSave).performClick();
		assertEquals("您选择了正式使用，系统将使用默认配置，您修改的DNS地址将不生效。", ShadowToast.getTextOfLatestToast());
		assertEquals("using", SharedPreferencesUtil.getString(app, "config_type", ""));
	}

	@Test
	public void helpAndQrCodeRowsOpenTheirPages() throws Exception {
		Activity me = home(4);
		me.findViewById(R.id.lyHelp).performClick();
		String help = loadedUrl(next().findViewById(R.id.help_webview));
		assertEquals("file:///android_asset/help.htm", help);
		// The help asset must exist and be non-empty.
		assertTrue(app.getAssets().open("help.htm").available() > 0);
		me.findViewById(R.id.lyQrCode).performClick();
		assertTrue(texts(next().getWindow().getDecorView()).contains("扫描二维码"));
	}
}
