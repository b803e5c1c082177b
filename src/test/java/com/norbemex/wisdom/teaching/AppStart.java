package com.norbemex.wisdom.teaching;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;

import com.norbemex.wisdom.teaching.basic.main.LauncherActivity;
import com.norbemex.wisdom.teaching.basic.main.MainActivity;

import org.junit.Test;

/**
 * 启动（mvn -q test -Dtest=AppStart，不在平常的测试里）：替代学校服务器与测试模式设置之下，
 * 从 LauncherActivity 起跟随 App 启动的 Activity 到主界面，第一个标签页显示首页格子；
 * 每一屏存一张 PNG 到 target/screens/.
 */
public class AppStart extends AppHarness {
	@Test
	public void start() throws Exception {
		// Only the launcher and the main screen are shot. Each PNG path is printed so the run
		// shows where it went.
		Activity launcher = start(new Intent(app, LauncherActivity.class));
		System.out.println("screen " + shoot(launcher, "1-launcher"));
		Activity main = next();
		System.out.println("screen " + shoot(main, "2-main"));
		assertEquals(MainActivity.class, main.getClass());
	}
}
