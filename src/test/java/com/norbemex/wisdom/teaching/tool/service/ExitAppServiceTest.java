/*
 * Checks the double-back exit on tab 4. The first back press must send nothing. The second must
 * start ExitAppService. The test then creates that service and runs it by hand through a
 * ServiceController, and checks that it posts one app_exit carrying a non-empty mac before
 * stopping itself.
 */
package com.norbemex.wisdom.teaching.tool.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.norbemex.wisdom.teaching.AppHarness;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

/** Me 标签上连按两次返回：启动 ExitAppService，它告诉服务器 App 退出（app_exit）并停下自己. */
public class ExitAppServiceTest extends AppHarness {

	@Test
	public void doubleBackSendsAppExitAndTheServiceStops() throws Exception {
		Activity me = home(4);
		services();
		me.onBackPressed();
		assertTrue(server.received("app_exit").isEmpty());
		me.onBackPressed();

		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(ExitAppService.class.getName(), started.getComponent().getClassName());
		// Start id 7 is passed in so that getStopSelfId can show the service stopped itself with
		// the id of this very start.
		ServiceController<ExitAppService> service = Robolectric.buildService(ExitAppService.class, started).create().startCommand(0, 7);
		idle();

		assertEquals(1, server.received("app_exit").size());
		// Only the mac field of the single app_exit request is checked, and only that it is not
		// empty.
		assertFalse(server.received("app_exit").get(0).get("mac").equals(""));
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		assertEquals(7, shadowOf(service.get()).getStopSelfId());
	}
}
