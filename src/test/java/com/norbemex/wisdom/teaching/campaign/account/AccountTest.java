/*
 * Exercises the account screens under online activities: balances and equities, using an e-card,
 * the gold exchange zone, the diamond VIP shop, and the exchange and points histories. Every test
 * begins with account() and moves between screens with next() and back(). The local rows() and
 * zone() helpers flatten the lists into strings. Those strings are compared with the fake server's
 * request log and its accounts, ecards and exchanges tables. One test edits the store directly to
 * simulate a balance spent elsewhere before submitting.
 */
package com.norbemex.wisdom.teaching.campaign.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.norbemex.wisdom.teaching.AppHarness;
import com.norbemex.wisdom.teaching.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** 在线活动 → 我的账户：金币与钻石、我的权益与使用电子券；兑换专区、兑换历史与金币明细. */
public class AccountTest extends AppHarness {

	/** 从启动画面起：点 在线活动，登录 wangli，再点 在线活动 的“我的账户”格子，返回账户页. */
	private Activity account() throws Exception {
		return tile(home(3), "我的账户");
	}

	@Test
	public void balancesAndAnECardUsed() throws Exception {
		Activity account = account();
		shoot(account, "account");
		// rows() yields one |-terminated entry per list item: the name plus two balance lines give
		// three segments.
		assertEquals("王丽|金币总数：300 可使用数：300|钻石总数：50 可使用数：50|", rows(account.findViewById(R.id.lvUser)));
		assertEquals("笔记本 1|图书借阅卡 1|", rows(account.findViewById(R.id.lvEquity)));

		// Opening the first equity row lists that product's e-cards, both unused and used.
		tapRow(account.findViewById(R.id.lvEquity), 0);
		Activity ecards = next();
		assertEquals("笔记本", text(ecards, R.id.txtTitle));
		assertEquals("序列号 EC9001 未使用|序列号 EC9002 已使用 2025-10-09 10:00|", rows(ecards.findViewById(R.id.lvEquity)));

		tapRow(ecards.findViewById(R.id.lvEquity), 0);
		Activity ecard = next();
		assertEquals("状态：未使用\n序列号：EC9001", text(ecard, R.id.txtStatus));
		ecard.findViewById(R.id.btnUse).performClick();
		// Using the card first asks for confirmation; only the dialog's OK button sends
		// ecard_consume.
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("确定使用这张笔记本电子券吗？使用后不能恢复。", text(confirm, R.id.txtMessage));
		confirm.findViewById(R.id.btnOk).performClick();
		idle();
		Dialog tip = ShadowDialog.getLatestDialog();
		assertEquals("提交成功", text(tip, R.id.txtMessage));
		assertEquals("EC9001", server.received("ecard_consume").get(0).get("ecard_no"));
		assertEquals("used", server.getStore().find("ecards", "ecard_no", "EC9001").get("status"));

		// 关上提示后电子券页重新读取：已使用，没有使用按钮
		tip.findViewById(R.id.btnOk).performClick();
		idle();
		// Only the prefix is compared, so the text after the used state is left unchecked.
		assertTrue(text(ecard, R.id.txtStatus).startsWith("状态：已使用 "));
		assertEquals(View.GONE, ecard.findViewById(R.id.btnUse).getVisibility());
	}

	@Test
	public void exchangeForGoldShowsInBothHistories() throws Exception {
		Activity account = account();
		account.findViewById(R.id.lyExchangeZone).performClick();
		Activity zone = next();
		// zone() joins group headings and their product rows into one |-separated string.
		assertEquals("文具|笔记本 100金币|钢笔 250金币|话费|话费10元 150金币|话费50元 600金币|", zone(zone));

		// Child 0 of lyContent is the first group's heading and child 1 its product list, whose
		// row 0 is the notebook.
		tapRow(((ViewGroup) zone.findViewById(R.id.lyContent)).getChildAt(1), 0);
		Activity detail = next();
		// The notebook costs 100 of 300 gold, and the phone-number field stays hidden because this
		// is not a phone-credit item.
		assertEquals("笔记本|数量 1|消耗金币 100|现有金币 300|", rows(detail.findViewById(R.id.lvDetail)));
		assertEquals(View.GONE, detail.findViewById(R.id.ll_phoneNum).getVisibility());
		detail.findViewById(R.id.btnSubmit).performClick();
		idle();
		assertEquals("已兑换笔记本，消耗100金币。电子券已放入“我的权益”。", text(ShadowDialog.getLatestDialog(), R.id.txtMessage));
		// Gold drops from 300 to 200, and one new p101 e-card joins the two already listed, making
		// three.
		assertEquals("200", server.getStore().find("accounts", "uid", "u-t01").get("gold"));
		assertEquals(3, server.getStore().where("ecards", "product_id", "p101").size());
		// 兑换后详情页的“现有金币”随之更新
		assertEquals("笔记本|数量 1|消耗金币 100|现有金币 200|", rows(detail.findViewById(R.id.lvDetail)));

		// 返回：兑换专区随详情页关闭，账户页先显示兑换后的金币，再从服务器重读
		detail.onBackPressed();
		back(detail, zone);
		zone.onBackPressed();
		back(zone, account);
		assertEquals("王丽|金币总数：200 可使用数：200|钻石总数：50 可使用数：50|", rows(account.findViewById(R.id.lvUser)));
		assertEquals("笔记本 2|图书借阅卡 1|", rows(account.findViewById(R.id.lvEquity)));

		account.findViewById(R.id.lyExchangeHistory).performClick();
		String exchanges = rows(next().findViewById(R.id.lvHistory));
		// The newest exchange is matched by pattern because its time is when the test ran; the
		// older diamond exchange has a fixed time.
		assertTrue(exchanges, exchanges.matches("笔记本 消耗100金币 20\\S+ \\S+\\|图书借阅卡 消耗20钻石 2025-11-20 16:45\\|.*"));
		account.findViewById(R.id.lyAccountHistory).performClick();
		String points = rows(next().findViewById(R.id.lvHistory));
		// The points history ends with the oldest entry, so the pattern anchors the shake reward
		// at the end and leaves the middle open with .*.
		assertTrue(points, points.matches("兑换笔记本 -100金币 20\\S+ \\S+\\|兑换图书借阅卡 -20钻石 2025-11-20 16:45\\|.*\\|摇一摇 \\+200金币 2025-09-15 08:10\\|"));
	}

	@Test
	public void diamondQuantityIsBoundByTheBalanceAndEachUnitIsExchanged() throws Exception {
		Activity account = account();
		account.findViewById(R.id.lyDiaVipZone).performClick();
		Activity zone = next();
		assertEquals("钻石VIP商城", text(zone, R.id.txtTitle));
		assertEquals("VIP专享|图书借阅卡 20钻石|科技馆门票 30钻石|", zone(zone));

		tapRow(((ViewGroup) zone.findViewById(R.id.lyContent)).getChildAt(1), 0);
		Activity detail = next();
		// current_num shows the diamond balance of 50 that limits the quantity.
		assertEquals("50", text(detail, R.id.current_num));
		// 50 钻石够换 2 份（3 份要 60）
		detail.findViewById(R.id.product_num_up).performClick();
		detail.findViewById(R.id.product_num_up).performClick();
		assertEquals("2", text(detail, R.id.product_num));
		assertEquals("40", text(detail, R.id.exchange_num));
		detail.findViewById(R.id.btndDiaSubmit).performClick();
		idle();
		// The main looper clock is advanced a further two seconds so delayed posts run before the
		// summary dialog is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertTrue(text(ShadowDialog.getLatestDialog(), R.id.txtMessage).startsWith("成功兑换2份!已兑换图书借阅卡，消耗20钻石。"));
		// Each unit is submitted separately, so two units mean two requests, 50 − 40 = 10 diamonds
		// left, and two new p301 e-cards making three.
		assertEquals(2, server.received("exchange_yp_submit").size());
		assertEquals("10", server.getStore().find("accounts", "uid", "u-t01").get("diamond"));
		assertEquals(3, server.getStore().where("ecards", "product_id", "p301").size());
	}

	@Test
	public void exchangeChecksThePhoneAndTheServerRefusesASmallBalance() throws Exception {
		Activity account = account();
		account.findViewById(R.id.lyExchangeZone).performClick();
		Activity zone = next();
		// 话费50元要 600 金币，只有 300：现有金币标红，不能兑换
		tapRow(((ViewGroup) zone.findViewById(R.id.lyContent)).getChildAt(3), 1);
		Activity detail = next();
		assertEquals("话费50元|数量 1|消耗金币 600|现有金币 300|", rows(detail.findViewById(R.id.lvDetail)));
		assertTrue(!detail.findViewById(R.id.btnSubmit).isEnabled());
		detail.onBackPressed();
		back(detail, zone);
		zone.onBackPressed();
		back(zone, account);

		account.findViewById(R.id.lyExchangeZone).performClick();
		zone = next();
		// Row 0 of the phone-credit list is the 150-gold item, which 300 gold can cover.
		tapRow(((ViewGroup) zone.findViewById(R.id.lyContent)).getChildAt(3), 0);
		detail = next();
		EditText phone = (EditText) detail.findViewById(R.id.et_phoneNum);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.ll_phoneNum).getVisibility());
		// An empty number and a 10-digit number are both refused locally with a toast, and no
		// request is sent.
		detail.findViewById(R.id.btnSubmit).performClick();
		assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
		phone.setText("1391234567");
		detail.findViewById(R.id.btnSubmit).performClick();
		assertEquals("请输入11位手机号码", ShadowToast.getTextOfLatestToast());
		assertEquals(0, server.received("exchange_yp_submit").size());

		// 其间在别处花掉了金币，只剩 100：服务器拒绝，什么也不记
		server.getStore().find("accounts", "uid", "u-t01").put("gold", "100");
		phone.setText("13912345678");
		detail.findViewById(R.id.btnSubmit).performClick();
		idle();
		// The server compares 150 with 100 and refuses. The request still logs the entered phone,
		// the gold stays at 100, and the user's exchange rows stay at three.
		assertEquals("兑奖失败：金币不足：需要150，现有100", text(ShadowDialog.getLatestDialog(), R.id.txtMessage));
		assertEquals("13912345678", server.received("exchange_yp_submit").get(0).get("msisdn_while_exchange"));
		assertEquals("100", server.getStore().find("accounts", "uid", "u-t01").get("gold"));
		assertEquals(3, server.getStore().where("exchanges", "uid", "u-t01").size());
	}

	/** 兑换专区：组名与各组的行，以 | 分隔. */
	private static String zone(Activity zone) {
		// TextView children are group headings, appended as text plus a separator; every other
		// child is read as a product list through rows().
		ViewGroup content = (ViewGroup) zone.findViewById(R.id.lyContent);
		String shown = "";
		for (int i = 0; i < content.getChildCount(); i++) {
			View child = content.getChildAt(i);
			shown += child instanceof TextView ? ((TextView) child).getText() + "|" : rows(child);
		}
		return shown;
	}

	/** 列表显示的行：一行里显示的文字以空格、各行以 | 分隔. */
	private static String rows(View list) {
		// The list's first child holds the rendered items. Children 0, 2, 4 … are read as rows, so
		// a container with five children yields three rows.
		StringBuilder rows = new StringBuilder();
		ViewGroup items = (ViewGroup) ((ViewGroup) list).getChildAt(0);
		for (int i = 0; i < items.getChildCount(); i += 2) {
			rows.append(rowText(items.getChildAt(i))).append("|");
		}
		return rows.toString();
	}
}
