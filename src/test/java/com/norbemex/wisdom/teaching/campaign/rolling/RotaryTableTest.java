/*
 * Covers the lucky wheel reached from the online-activities tile. It checks the free-spin and cost
 * labels and the winners list. It then checks a free spin whose server-drawn prize sets the
 * wheel's final angle, the gold and the result dialog. Claiming a waiting prize goes through
 * `claimFirst`, which taps the first row's claim button, and then through the SMS code dialog. The
 * second test checks three refusals: a local one when gold is below the spin cost, a claim with a
 * missing or wrong code, and a server refusal once the wheel is made free-only.
 */
package com.norbemex.wisdom.teaching.campaign.rolling;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.norbemex.wisdom.teaching.AppHarness;
import com.norbemex.wisdom.teaching.R;
import com.norbemex.wisdom.teaching.widget.NorbemexRotaryTable;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.Map;

/** 在线活动 → 幸运转盘：转一次，中的奖与花的金币；未领取的奖品凭短信验证码领取. */
public class RotaryTableTest extends AppHarness {

	/** 从启动画面起：登录 wangli，点 在线活动 的“幸运转盘”格子，返回转盘. */
	private Activity wheel() throws Exception {
		return tile(home(3), "幸运转盘");
	}

	/** 打开未领取的奖品，像手指一样点第一行的“领取”，返回填验证码的对话框. */
	private Dialog claimFirst(Activity wheel) throws Exception {
		// Opening the not-yet-received list raises a dialog. That dialog's `lvPrize` is the list
		// tapped below.
		wheel.findViewById(R.id.txtNotReceive).performClick();
		idle();
		ViewGroup list = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.lvPrize);
		View button = list.findViewById(R.id.btnItem);
		// x is the button's parent's left edge plus half the button width, and y is half the
		// button height. This centres the tap on the first row's button in list coordinates, on
		// the assumption that the first row starts at the top.
		float x = ((View) button.getParent()).getLeft() + button.getWidth() / 2f, y = button.getHeight() / 2f;
		// A DOWN and an UP are sent to the list instead of calling `performClick` on the button,
		// so the tap goes through the list's own touch handling.
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
		idle();
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void aSpinLandsOnTheDrawnPrizeAndAWaitingPrizeIsClaimedWithTheSmsCode() throws Exception {
		Activity wheel = wheel();
		assertEquals("今天还有1次免费抽奖", text(wheel, R.id.GoldText));
		assertEquals("本次消耗金币20个", text(wheel, R.id.tv_consumeYP));
		assertEquals(View.VISIBLE, wheel.findViewById(R.id.txtNotReceive).getVisibility());
		assertTrue(texts(wheel.findViewById(R.id.showListView)).startsWith("恭喜王丽（139****5678）抽中钢笔|恭喜赵刚（137****0003）抽中笔记本|恭喜张伟（136****0001）抽中50金币|"));
		shoot(wheel, "rotary_table");

		// 今天第一次免费：服务器按权重抽奖，转盘停在那个奖品的角度
		wheel.findViewById(R.id.btnRotate).performClick();
		idle();
		List<Map<String, String>> wins = server.getStore().where("prize_wins", "uid", "u-t01");
		Map<String, String> win = wins.get(wins.size() - 1);
		// The prize row for the win just recorded supplies the expected angle, yp, name and
		// product.
		Map<String, String> prize = server.getStore().find("prizes", "prize_id", win.get("prize_id"));
		assertEquals("0", win.get("cost"));
		// A delta of 0 requires the wheel to stop at exactly the prize's stored angle.
		assertEquals(Float.parseFloat(prize.get("angle")), ((NorbemexRotaryTable) wheel.findViewById(R.id.rotaryTable)).getCurrentDegrees(), 0);
		// Gold starts at 300 and the free spin costs 0, so only the prize's yp is added.
		String gold = String.valueOf(300 + Integer.parseInt(prize.get("yp")));
		assertEquals(gold, server.getStore().find("accounts", "uid", "u-t01").get("gold"));
		assertEquals("您的金币:" + gold + "个", text(wheel, R.id.txtYpValue));
		assertEquals("今天的免费次数已用完", text(wheel, R.id.GoldText));
		Dialog result = ShadowDialog.getLatestDialog();
		// An empty prize name means a losing message. Otherwise the message congratulates the
		// user, and it adds a hint to claim later only when the prize has a product_id.
		assertEquals(prize.get("prize").equals("") ? "很遗憾，这次没有抽中，下次好运！" : "恭喜您抽中了" + prize.get("prize") + "！"
				+ (prize.get("product_id").equals("") ? "" : "请在“有未领取的奖品”里领取。"), text(result, R.id.txtMessage));
		result.findViewById(R.id.btnBack).performClick();

		// 领取先前抽中的钢笔：验证码发到王丽的手机（服务器记下的最后一个验证码代替短信）
		Dialog confirm = claimFirst(wheel);
		assertEquals("领取钢笔：请获取发到手机139****5678的验证码。", text(confirm, R.id.txtMessage));
		confirm.findViewById(R.id.btnSendVNCode).performClick();
		idle();
		assertEquals("发送验证码成功", ShadowToast.getTextOfLatestToast());
		// The code request is sent with the login name "wangli" as msisdn, not the phone number
		// shown in the dialog.
		assertEquals("wangli", server.received("send_verification_code").get(0).get("msisdn"));
		((EditText) confirm.findViewById(R.id.edtVNCode)).setText(server.lastCode("13912345678"));
		confirm.findViewById(R.id.btnOk).performClick();
		idle();
		assertEquals("已领取钢笔，电子券已放入“我的权益”。", text(ShadowDialog.getLatestDialog(), R.id.txtMessage));
		// W9005 is the seeded waiting pen win; a correct code moves it to received and creates one
		// ecard for its product.
		assertEquals("received", server.getStore().find("prize_wins", "record_id", "W9005").get("status"));
		assertEquals(1, server.getStore().where("ecards", "product_id", "p102").size());
	}

	@Test
	public void aSmallBalanceStopsTheSpinTheServerRefusesAnUsedUpWheelAndAWrongCodeFails() throws Exception {
		// 今天没有免费次数，只有 10 金币：转盘页自己拦下，不发请求
		server.getStore().find("prize_games", "area", "game_rolling").put("free_times", "0");
		server.getStore().find("accounts", "uid", "u-t01").put("gold", "10");
		Activity wheel = wheel();
		assertEquals("今天的免费次数已用完", text(wheel, R.id.GoldText));
		wheel.findViewById(R.id.btnRotate).performClick();
		// With 10 gold against a cost of 20, the page blocks the spin itself. That is why no
		// rolling_start request appears.
		assertEquals("您的金币已不足，每次游戏需要20枚金币", text(ShadowDialog.getLatestDialog(), R.id.txtMessage));
		assertTrue(server.received("rolling_start").isEmpty());

		// 验证码没填、填错
		Dialog confirm = claimFirst(wheel);
		confirm.findViewById(R.id.btnOk).performClick();
		// An empty code is rejected locally by a toast, before any request is sent.
		assertEquals("必须填写6位数字的验证码", ShadowToast.getTextOfLatestToast());
		((EditText) confirm.findViewById(R.id.edtVNCode)).setText("000000");
		confirm.findViewById(R.id.btnOk).performClick();
		idle();
		assertEquals("领取失败：验证码不正确", text(ShadowDialog.getLatestDialog(), R.id.txtMessage));
		// The wrong code leaves W9005 waiting.
		assertEquals("wait", server.getStore().find("prize_wins", "record_id", "W9005").get("status"));

		// 转盘改成只能免费玩：页面放行，服务器拒绝，转盘停下显示原因
		server.getStore().find("prize_games", "area", "game_rolling").put("cost", "0");
		// A fresh wheel activity is started so it reads the changed cost.
		wheel = start(new Intent(app, RotaryTable.class));
		wheel.findViewById(R.id.btnRotate).performClick();
		idle();
		Dialog refusal = ShadowDialog.getLatestDialog();
		assertEquals("今天的幸运转盘次数已用完，明天再来吧。", text(refusal, R.id.txtMessage));
		assertEquals(View.GONE, refusal.findViewById(R.id.lyBox).getVisibility());
		assertEquals("10", server.getStore().find("accounts", "uid", "u-t01").get("gold"));
		// After the refusal the wheel stops, the gold stays at 10 and the spin button can be
		// pressed again.
		assertTrue(wheel.findViewById(R.id.btnRotate).isEnabled());
	}
}
