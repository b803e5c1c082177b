package com.norbemex.wisdom.teaching;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Environment;
import android.os.Looper;

import com.norbemex.wisdom.teaching.basic.main.LauncherActivity;
import com.norbemex.wisdom.teaching.server.SchoolServer;
import com.norbemex.wisdom.teaching.util.NorbemexEnumUtil.ConfigType;
import com.norbemex.wisdom.teaching.util.SharedPreferencesUtil;

import java.util.concurrent.Callable;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

/**
 * 测试模式：启动替代学校服务器，像管理员配置那样写入测试模式设置(config_type、dns_url)，
 * 由启动画面读入，App 的请求和上传从此都到本机的服务器；测试结束时停止服务器. 用作 JUnit 的 @Rule.
 */
public class TestingMode extends ExternalResource {

	/** 替代学校服务器. */
	public SchoolServer server;

	/** 启动服务器并让 App 指向它（外部存储已挂载）. */
	@Override
	protected void before() throws Exception {
		server = new SchoolServer();
		server.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Application app = RuntimeEnvironment.getApplication();
		SharedPreferencesUtil.putString(app, "config_type", ConfigType.Testing.toString());
		SharedPreferencesUtil.putString(app, "dns_url", server.getDnsUrl());
		Robolectric.buildActivity(LauncherActivity.class).create();
	}

	@Override
	protected void after() {
		server.stop();
	}

	/** 执行主线程的消息，直到条件成立（最多 10 秒）. */
	public static void idleUntil(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		shadowOf(Looper.getMainLooper()).idle();
		while (!condition.call()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
