/*
 * Drives the shake page end to end against the test server. The `shake` helper adds an
 * accelerometer and opens the page, and `move` feeds it two readings. The first test checks the
 * winners banner, then shows that a small movement sends nothing while a large one records a draw.
 * It also checks that the account gold and the locally saved gold both grow by the prize's yp. The
 * second test covers a refusal when no free shakes are left and a dialog when the server is down.
 */
package com.norbemex.wisdom.teaching.campaign.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.norbemex.wisdom.teaching.AppHarness;
import com.norbemex.wisdom.teaching.R;
import com.norbemex.wisdom.teaching.util.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

import java.util.List;
import java.util.Map;

/** 我 → 摇一摇：摇动手机（加速度计）或点手机图，显示服务器摇出的结果. */
public class ShakeActivityTest extends AppHarness {

	/** 有加速度计的手机，从启动画面起登录 wangli，在“我”页点摇一摇. */
	private Activity shake() throws Exception {
		// The accelerometer is added before the click that opens the shake page, so the sensor is
		// already present when that page starts.
		shadowOf((SensorManager) app.getSystemService(Context.SENSOR_SERVICE)).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		home(4).findViewById(R.id.lyShake).performClick();
		return next();
	}

	/** 加速度计先报 from，200 毫秒后报 to. */
	private void move(float from, float to) throws Exception {
		SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
		// Each reading is sent after a real 200 ms pause, with the same value on all three axes.
		// `idle()` then runs whatever the listener posted.
		for (float value : new float[] { from, to }) {
			Thread.sleep(200);
			shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
					.setSensor(sensors.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)).setValues(new float[] { value, value, value }).build());
		}
		idle();
	}

	private static String message() {
		return text(ShadowDialog.getLatestDialog(), R.id.txtMessage);
	}

	@Test
	public void aShakeShowsWhatTheServerDrew() throws Exception {
		Activity shake = shake();
		// 新的在前，各条之间是 6 个 &nbsp;
		assertEquals("恭喜陈军（136****0003）摇中100金币      恭喜李娜（136****0002）摇中20金币      ",
				text(shake, R.id.txtWinPrize).replace('\u00a0', ' '));
		// 轻轻一动不算摇
		move(9.8f, 10f);
		// A change from 9.8 to 10 moves each axis by only 0.2, so no shake_over request may be
		// sent.
		assertTrue(server.received("shake_over").isEmpty());

		move(0f, 30f);
		List<Map<String, String>> wins = server.getStore().where("prize_wins", "uid", "u-t01");
		// The last prize_wins row for u-t01 is the draw the big movement just caused.
		Map<String, String> win = wins.get(wins.size() - 1);
		assertEquals("shake_phone", win.get("area"));
		assertEquals(win.get("prize").equals("") ? "很遗憾，没有摇中，再摇一次吧。" : "恭喜您摇中了" + win.get("prize") + "！", message());
		// Expected gold is the seeded 300 plus the drawn prize's yp; for example, a yp of 20 gives
		// "320".
		String gold = String.valueOf(300 + Integer.parseInt(server.getStore().find("prizes", "prize_id", win.get("prize_id")).get("yp")));
		assertEquals(gold, server.getStore().find("accounts", "uid", "u-t01").get("gold"));
		assertEquals(gold, SharedPreferencesUtil.getString(app, "USER_LOGIN_YP", ""));
		shoot(shake, "shake");
	}

	@Test
	public void noShakesLeftTodayAndALostServerAreShown() throws Exception {
		server.getStore().find("prize_games", "area", "shake_phone").put("free_times", "0");
		Activity shake = shake();
		shake.findViewById(R.id.imgShakePhone).performClick();
		idle();
		assertEquals("今天的摇一摇次数已用完，明天再来吧。", message());
		// The refused shake leaves the gold at 300 and the user's one existing prize_wins row
		// unchanged.
		assertEquals("300", server.getStore().find("accounts", "uid", "u-t01").get("gold"));
		assertEquals(1, server.getStore().where("prize_wins", "uid", "u-t01").size());

		// The refusal dialog is closed first, so the next `message()` reads the dialog raised
		// after the server stops.
		ShadowDialog.getLatestDialog().findViewById(R.id.btnBack1).performClick();
		idle();
		server.stop();
		shake.findViewById(R.id.imgShakePhone).performClick();
		idle();
		assertEquals("网络连接异常，请稍后再试", message());
		server.start();
	}
}
