package com.norbemex.wisdom.teaching.tool.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.norbemex.wisdom.teaching.TestingMode;
import com.norbemex.wisdom.teaching.basic.me.MeActivity;
import com.norbemex.wisdom.teaching.server.Infobus;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** Back twice on Me starts ExitAppService, which tells the server the app exits and stops itself. */
@RunWith(RobolectricTestRunner.class)
public class ExitAppServiceTest {
	@Rule
	public TestingMode testing = new TestingMode();

	@Test
	public void doubleBackSendsAppExitAndTheServiceStops() throws Exception {
		MeActivity me = Robolectric.buildActivity(MeActivity.class).setup().get();
		me.onBackPressed();
		assertTrue(testing.server.received("app_exit").isEmpty());
		me.onBackPressed();

		Intent started;
		do {
			started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		} while (!started.getComponent().getClassName().equals(ExitAppService.class.getName()));
		final ServiceController<ExitAppService> service = Robolectric.buildService(ExitAppService.class, started)
				.create().startCommand(0, 7);
		TestingMode.idleUntil(() -> shadowOf(service.get()).isStoppedBySelf());

		assertEquals(1, testing.server.received("app_exit").size());
		Infobus exit = testing.server.received("app_exit").get(0);
		assertFalse(exit.get("mac").equals(""));
		assertEquals(7, shadowOf(service.get()).getStopSelfId());
	}
}
