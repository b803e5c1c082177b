package com.norbemex.wisdom.teaching.getui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;

import com.igexin.sdk.PushManager;
import com.igexin.sdk.PushService;
import com.igexin.sdk.Tag;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** 个推推送经替身到达 DemoIntentService. */
@RunWith(RobolectricTestRunner.class)
public class DemoIntentServiceTest {

	/** 依次运行应用启动的服务, 返回运行的个数. */
	@SuppressWarnings("unchecked")
	static int runStartedServices(Application app) throws Exception {
		int count = 0;
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
			Robolectric.buildService(type, intent).create().startCommand(0, ++count);
		}
		return count;
	}

	@Test
	public void clientIdPushDataAndTagResultArriveThroughThePushService() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		PushManager push = PushManager.getInstance();
		// 与 LauncherActivity 相同的启动顺序
		push.initialize(app, DemoPushService.class);
		push.registerPushIntentService(app, DemoIntentService.class);
		assertEquals(2, runStartedServices(app));
		assertNotNull(DemoIntentService.ClientId);
		assertEquals(push.getClientid(app), DemoIntentService.ClientId);

		// 透传消息: 推送服务 -> DemoIntentService -> 首页读取的 PushData, 随后上行回执
		String data = "cmd=ui_show|action=show_notice_list|action_parameter=";
		app.startService(new Intent(app, DemoPushService.class).putExtra(PushService.EXTRA_PAYLOAD, data.getBytes()));
		assertEquals(3, runStartedServices(app));
		assertEquals(data, DemoIntentService.PushData);
		DemoIntentService.PushData = "";

		// 设置标签: 登录代码检查的 0, 回执 10009 经 setTagResult
		Tag tag = new Tag();
		tag.setName("S1");
		assertEquals(0, push.setTag(app, new Tag[] { tag }, "1"));
		assertEquals(1, runStartedServices(app));
	}
}
