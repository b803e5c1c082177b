package com.norbemex.wisdom.teaching.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * 替代学校服务器（测试用）：幸运转盘与摇一摇。进入转盘 rolling_enter，转一次 rolling_start，摇一次 shake_over：
 * 当天还有 prize_games 表的免费次数时不花金币，否则花 cost 金币（cost 为 0 的只能免费玩），从 prizes 表按权重抽奖；
 * 金币记在我的账户（accounts 表与金币明细 yp_history），每次记入 prize_wins 表。中奖名单 win_prize_query，
 * 未领取的奖品 show_wait_product_list，领奖 exchange_wait_product_start，发验证码 send_verification_code，
 * 凭验证码领取 exchange_wait_product_submit（奖品的电子券放入我的权益）.
 */
class PrizeFeature {
	private static final String ROLLING = "game_rolling";
	private static final String SHAKE = "shake_phone";
	private static final Random RANDOM = new Random();

	static void register(final SchoolServer server) {
		final Store store = server.getStore();
		server.on("rolling_enter", in -> {
			synchronized (store) {
				Map<String, String> game = store.find("prize_games", "area", ROLLING);
				int free = freeLeft(store, in, ROLLING);
				return Reply.ok().put("rolling_plate_image_url", server.url(game.get("plate")))
						.put("rolling_rule_page", server.url(game.get("rule")))
						.put("yp_current", AccountFeature.account(store, in).get("gold"))
						.put("no_pay_rolling_times_left", String.valueOf(free))
						.put("consume_yp_every_rolling", game.get("cost"))
						.put("showing_text", showing(free));
			}
		});
		server.on("rolling_start", in -> {
			synchronized (store) {
				Map<String, String> prize = play(store, in, ROLLING);
				int free = freeLeft(store, in, ROLLING);
				boolean product = !prize.get("product_id").equals("");
				return Reply.ok().put("stop_angle", prize.get("angle"))
						.put("no_pay_rolling_times_left", String.valueOf(free))
						.put("bonus_title_text", prize.get("prize").equals("") ? "很遗憾，这次没有抽中，下次好运！"
								: "恭喜您抽中了" + prize.get("prize") + "！" + (product ? "请在“有未领取的奖品”里领取。" : ""))
						.put("yp_current", AccountFeature.account(store, in).get("gold"))
						.put("new_wait_prod_list", product ? "Y" : null)
						.put("showing_text", showing(free));
			}
		});
		// 摇一摇的页面不看 error_code，只显示 bonus_title_text 或 hint_message_text：不能摇时把原因放进 hint
		server.on("shake_over", in -> {
			synchronized (store) {
				Reply reply;
				try {
					Map<String, String> prize = play(store, in, SHAKE);
					reply = prize.get("prize").equals("") ? Reply.ok().put("hint_message_text", "很遗憾，没有摇中，再摇一次吧。")
							: Reply.ok().put("bonus_title_text", "恭喜您摇中了" + prize.get("prize") + "！");
				} catch (Reply.Failure failure) {
					reply = Reply.error(failure.code, failure.getMessage()).put("hint_message_text", failure.getMessage());
				}
				return reply.put("yp_current", AccountFeature.account(store, in).get("gold"));
			}
		});
		server.onUIShow("win_prize_query", in -> winners(server, in));
		server.onUIShow("show_wait_product_list", in -> {
			Csv csv = new Csv("group", "icon", "product", "record_id", "exchange_time");
			for (Map<String, String> win : store.where("prize_wins", "uid", StartFeature.user(store, in).get("uid"))) {
				if (win.get("status").equals("wait")) {
					csv.row("", "", win.get("prize"), win.get("record_id"), win.get("time"));
				}
			}
			return new Page().attr("标题", "未领取的奖品").attr("说明页面", server.url("prize_rule.html")).data(csv);
		});
		server.on("exchange_wait_product_start", in -> Reply.ok().put("prompt", "领取" + waiting(store, in).get("prize")
				+ "：请获取发到手机" + masked(StartFeature.user(store, in).get("phone")) + "的验证码。"));
		// msisdn 是登录的账号（手机号登录时是手机号），验证码发到它绑定的手机
		server.on("send_verification_code", in -> {
			Map<String, String> user = store.find("users", "account", in.get("msisdn"));
			user = user != null ? user : store.find("users", "phone", in.get("msisdn"));
			if (user == null || user.get("phone").equals("")) {
				throw new Reply.Failure("E44", "该账号没有绑定手机号");
			}
			store.newCode(user.get("phone"));
			return Reply.ok();
		});
		server.on("exchange_wait_product_submit", in -> {
			synchronized (store) {
				Map<String, String> win = waiting(store, in);
				if (!in.get("verify_code").equals(store.lastCode(StartFeature.user(store, in).get("phone")))) {
					throw new Reply.Failure("E45", "验证码不正确");
				}
				String time = AccountFeature.now();
				win.put("status", "received");
				win.put("claim_time", time);
				store.insert("ecards", AccountFeature.row("ecard_no", store.nextId("EC"), "uid", win.get("uid"),
						"product_id", store.find("prizes", "prize_id", win.get("prize_id")).get("product_id"),
						"status", "unused", "time", time, "used_time", ""));
				return Reply.ok().put("succ_string", "已领取" + win.get("prize") + "，电子券已放入“我的权益”。");
			}
		});
	}

	/** 玩一次：扣钱、按权重抽一个奖品、加中的金币，记下这一次；不能玩时拒绝. */
	private static Map<String, String> play(Store store, Infobus in, String area) throws Reply.Failure {
		Map<String, String> game = store.find("prize_games", "area", area);
		Map<String, String> account = AccountFeature.account(store, in);
		boolean free = freeLeft(store, in, area) > 0;
		int cost = free ? 0 : Integer.parseInt(game.get("cost"));
		int gold = Integer.parseInt(account.get("gold"));
		if (!free && cost <= 0) {
			throw new Reply.Failure("E41", "今天的" + game.get("title") + "次数已用完，明天再来吧。");
		}
		if (gold < cost) {
			throw new Reply.Failure("E42", "金币不足：每次需要" + cost + "金币，现有" + gold + "。");
		}
		List<Map<String, String>> prizes = store.where("prizes", "area", area);
		int n = 0;
		for (Map<String, String> prize : prizes) {
			n += Integer.parseInt(prize.get("weight"));
		}
		n = RANDOM.nextInt(n);
		Map<String, String> prize = null;
		for (int i = 0; prize == null; i++) {
			n -= Integer.parseInt(prizes.get(i).get("weight"));
			prize = n < 0 ? prizes.get(i) : null;
		}
		int yp = Integer.parseInt(prize.get("yp"));
		account.put("gold", String.valueOf(gold - cost + yp));
		String time = AccountFeature.now();
		if (cost > 0) {
			store.insert("yp_history", AccountFeature.row("uid", account.get("uid"), "time", time, "title", game.get("title"),
					"amount", "-" + cost, "yp_type", "golden_coin"));
		}
		if (yp > 0) {
			store.insert("yp_history", AccountFeature.row("uid", account.get("uid"), "time", time, "title", game.get("title") + "中奖",
					"amount", "+" + yp, "yp_type", "golden_coin"));
		}
		store.insert("prize_wins", AccountFeature.row("record_id", store.nextId("W"), "uid", account.get("uid"), "area", area,
				"time", time, "prize_id", prize.get("prize_id"), "prize", prize.get("prize"), "cost", String.valueOf(cost),
				"status", prize.get("product_id").equals("") ? "" : "wait", "claim_time", ""));
		return prize;
	}

	/** 获取请求头用户今天还有的免费次数. */
	private static int freeLeft(Store store, Infobus in, String area) throws Reply.Failure {
		String today = AccountFeature.now().substring(0, 10);
		int played = 0;
		for (Map<String, String> win : store.where("prize_wins", "uid", StartFeature.user(store, in).get("uid"))) {
			played += win.get("area").equals(area) && win.get("time").startsWith(today) ? 1 : 0;
		}
		return Math.max(0, Integer.parseInt(store.find("prize_games", "area", area).get("free_times")) - played);
	}

	/** 获取转盘上显示的今天还有的免费次数. */
	private static String showing(int free) {
		return free > 0 ? "今天还有" + free + "次免费抽奖" : "今天的免费次数已用完";
	}

	/**
	 * 中奖名单：参数 area 的中奖记录（没中的不算），新的在前，最多 result_size 条。转盘在 show_text 后接着显示
	 * prize_name，摇一摇只显示 show_text.
	 */
	private static Page winners(SchoolServer server, Infobus in) {
		List<Map<String, String>> wins = new ArrayList<Map<String, String>>();
		for (Map<String, String> win : server.getStore().where("prize_wins", "area", in.param("area"))) {
			if (!win.get("prize").equals("")) {
				wins.add(win);
			}
		}
		Collections.sort(wins, (a, b) -> b.get("time").compareTo(a.get("time")));
		String size = in.param("result_size");
		Csv csv = new Csv("icon", "msisdn", "user_name", "prize_name", "prize_time", "win_caption", "show_text");
		for (Map<String, String> win : wins.subList(0, size.equals("") ? wins.size() : Math.min(wins.size(), Integer.parseInt(size)))) {
			Map<String, String> user = server.getStore().find("users", "uid", win.get("uid"));
			String caption = "恭喜" + user.get("name") + "（" + masked(user.get("phone")) + "）" + (in.param("area").equals(ROLLING) ? "抽中" : "摇中");
			csv.row(server.url(user.get("photo")), masked(user.get("phone")), user.get("name"), win.get("prize"), win.get("time"),
					caption, in.param("area").equals(ROLLING) ? caption : caption + win.get("prize"));
		}
		return new Page().data(csv);
	}

	/** 获取请求头用户一条待领取的中奖记录. */
	private static Map<String, String> waiting(Store store, Infobus in) throws Reply.Failure {
		Map<String, String> win = store.find("prize_wins", "record_id", in.get("record_id"));
		if (win == null || !win.get("uid").equals(StartFeature.user(store, in).get("uid"))) {
			throw new Reply.Failure("E43", "没有这个中奖记录");
		}
		if (!win.get("status").equals("wait")) {
			throw new Reply.Failure("E46", "这个奖品已经领取过了");
		}
		return win;
	}

	private static String masked(String phone) {
		return phone.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2");
	}
}
