package com.norbemex.wisdom.teaching.server;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 替代学校服务器（测试用）：我的账户。金币与钻石余额 user_account_info_get（accounts 表）；兑换专区
 * show_exchange_rule_list、商品说明 exchange_open_detail、兑换 exchange_yp_submit（按 products 表的价格扣余额，
 * 余额不足时拒绝；记下兑换与明细，电子券商品再发一张电子券）；兑换历史 exchange_self_history、金币明细
 * show_yp_history；我的权益 ecard_show_my_product_list、ecard_show_my_ecard_list、ecard_show_ecard_detail
 * 与使用电子券 ecard_consume.
 */
class AccountFeature {
	static void register(final SchoolServer server) {
		final Store store = server.getStore();
		server.on("user_account_info_get", in -> {
			Map<String, String> account = account(store, in);
			return Reply.ok().put("current_yp", account.get("gold")).put("current_valid_yp", account.get("gold"))
					.put("current_diamond", account.get("diamond")).put("current_valid_diamond", account.get("diamond"))
					.put("is_show_diamond", account.get("show_diamond"));
		});
		server.onUIShow("show_exchange_rule_list", in -> rules(server, in));
		server.on("exchange_open_detail", in -> {
			Map<String, String> product = product(store, in.get("product_id"));
			return Reply.ok().put("product_exchange_desc", product.get("desc"))
					.put("product_present_url", server.url(product.get("present")))
					.put("need_msisdn_while_exchange", product.get("need_msisdn"));
		});
		server.on("exchange_yp_submit", in -> exchange(store, in));
		server.onUIShow("exchange_self_history", in -> {
			Csv csv = new Csv("icon", "title", "sub_title");
			for (Map<String, String> row : newestFirst(store, "exchanges", in)) {
				csv.row(server.url(product(store, row.get("product_id")).get("icon")), row.get("product"),
						"消耗" + row.get("yp") + unit(row) + " " + row.get("time").substring(0, 16)
						+ (row.get("msisdn").equals("") ? "" : " " + row.get("msisdn")));
			}
			return new Page().data(csv);
		});
		server.onUIShow("show_yp_history", in -> {
			Csv csv = new Csv("icon", "title", "sub_title");
			for (Map<String, String> row : newestFirst(store, "yp_history", in)) {
				csv.row("", row.get("title"), row.get("amount") + unit(row) + " " + row.get("time").substring(0, 16));
			}
			return new Page().data(csv);
		});
		server.onUIShow("ecard_show_my_product_list", in -> {
			List<Map<String, String>> ecards = store.where("ecards", "uid", StartFeature.user(store, in).get("uid"));
			Csv csv = new Csv("group", "icon", "title", "sub_title", "card_left", "product_id");
			for (Map<String, String> product : store.rows("products")) {
				int held = 0, left = 0;
				for (Map<String, String> ecard : ecards) {
					if (ecard.get("product_id").equals(product.get("product_id"))) {
						held++;
						left += ecard.get("status").equals("unused") ? 1 : 0;
					}
				}
				if (held > 0) {
					csv.row("", server.url(product.get("icon")), product.get("product"), "共" + held + "张",
							String.valueOf(left), product.get("product_id"));
				}
			}
			return new Page().data(csv);
		});
		server.onUIShow("ecard_show_my_ecard_list", in -> {
			Csv csv = new Csv("group", "icon", "title", "sub_title", "cmd", "action", "action_parameter");
			for (Map<String, String> ecard : newestFirst(store, "ecards", in)) {
				if (ecard.get("product_id").equals(in.param("product_id"))) {
					csv.row("", server.url(product(store, ecard.get("product_id")).get("icon")), "序列号 " + ecard.get("ecard_no"),
							status(ecard), "ui_show", "ecard_show_ecard_detail", "ecard_no=" + ecard.get("ecard_no"));
				}
			}
			return new Page().data(csv);
		});
		server.onUIShow("ecard_show_ecard_detail", in -> {
			Map<String, String> ecard = ecard(store, in, in.param("ecard_no"));
			Map<String, String> product = product(store, ecard.get("product_id"));
			boolean unused = ecard.get("status").equals("unused");
			return new Page().attr("大图", server.url(product.get("present")))
					.attr("状态文字", "状态：" + status(ecard) + "<br>序列号：" + ecard.get("ecard_no"))
					.attr("说明文字", product.get("desc")).attr("显示使用按钮", unused ? "Y" : "N")
					.attr("二次确认文字", "确定使用这张" + product.get("product") + "电子券吗？使用后不能恢复。")
					.attr("confirm_action_parameter", "ecard_no=" + ecard.get("ecard_no") + "&product_id=" + product.get("product_id"));
		});
		server.on("ecard_consume", in -> {
			synchronized (store) {
				Map<String, String> ecard = ecard(store, in, in.get("ecard_no"));
				if (!ecard.get("product_id").equals(in.get("product_id"))) {
					throw new Reply.Failure("E34", "没有这张电子券");
				}
				if (!ecard.get("status").equals("unused")) {
					throw new Reply.Failure("E35", "这张电子券已经用过了");
				}
				ecard.put("status", "used");
				ecard.put("used_time", now());
			}
			return Reply.ok();
		});
	}

	/** 兑换一件商品：余额够才扣，记下兑换与明细，电子券商品发一张电子券. */
	private static Reply exchange(Store store, Infobus in) throws Reply.Failure {
		Map<String, String> product = product(store, in.get("product_id"));
		String msisdn = in.get("msisdn_while_exchange");
		if (product.get("need_msisdn").equals("Y") && !msisdn.matches("1\\d{10}")) {
			throw new Reply.Failure("E32", "请填写正确的手机号码");
		}
		boolean diamond = product.get("yp_type").equals("diamond");
		String column = diamond ? "diamond" : "gold";
		int price = Integer.parseInt(product.get("yp"));
		synchronized (store) {
			Map<String, String> account = account(store, in);
			int balance = Integer.parseInt(account.get(column));
			if (balance < price) {
				throw new Reply.Failure("E31", unit(product) + "不足：需要" + price + "，现有" + balance);
			}
			account.put(column, String.valueOf(balance - price));
			String time = now();
			store.insert("exchanges", row("uid", account.get("uid"), "time", time, "product_id", product.get("product_id"),
					"product", product.get("product"), "yp", product.get("yp"), "yp_type", product.get("yp_type"), "msisdn", msisdn));
			store.insert("yp_history", row("uid", account.get("uid"), "time", time, "title", "兑换" + product.get("product"),
					"amount", "-" + price, "yp_type", product.get("yp_type")));
			String tip = "已兑换" + product.get("product") + "，消耗" + price + unit(product) + "。";
			if (product.get("ecard").equals("Y")) {
				store.insert("ecards", row("ecard_no", store.nextId("EC"), "uid", account.get("uid"),
						"product_id", product.get("product_id"), "status", "unused", "time", time, "used_time", ""));
				tip += "电子券已放入“我的权益”。";
			}
			return Reply.ok().put(diamond ? "current_diamond" : "yp_current", String.valueOf(balance - price))
					.put("exchange_succ_tip", tip);
		}
	}

	/** 兑换专区：参数 yp_type=diamond 时是钻石商品，否则金币商品；同组的商品只在第一行写组名. */
	private static Page rules(SchoolServer server, Infobus in) {
		String type = in.param("yp_type").equals("diamond") ? "diamond" : "golden_coin";
		Csv csv = new Csv("group", "icon", "yp", "product", "product_id", "yp_type");
		String group = null;
		for (Map<String, String> product : server.getStore().where("products", "yp_type", type)) {
			Map<String, String> row = new HashMap<String, String>(product);
			row.put("icon", server.url(product.get("icon")));
			row.put("group", product.get("group").equals(group) ? "" : product.get("group"));
			group = product.get("group");
			csv.row(row);
		}
		return new Page().data(csv);
	}

	/** 获取请求头用户的账户；没有时开一个零余额的账户. */
	static Map<String, String> account(Store store, Infobus in) throws Reply.Failure {
		String uid = StartFeature.user(store, in).get("uid");
		synchronized (store) {
			Map<String, String> account = store.find("accounts", "uid", uid);
			return account != null ? account : store.insert("accounts", row("uid", uid, "gold", "0", "diamond", "0", "show_diamond", "N"));
		}
	}

	private static Map<String, String> product(Store store, String productId) throws Reply.Failure {
		Map<String, String> product = store.find("products", "product_id", productId);
		if (product == null) {
			throw new Reply.Failure("E30", "没有这件商品");
		}
		return product;
	}

	/** 获取请求头用户的一张电子券. */
	private static Map<String, String> ecard(Store store, Infobus in, String ecardNo) throws Reply.Failure {
		Map<String, String> ecard = store.find("ecards", "ecard_no", ecardNo);
		if (ecard == null || !ecard.get("uid").equals(StartFeature.user(store, in).get("uid"))) {
			throw new Reply.Failure("E34", "没有这张电子券");
		}
		return ecard;
	}

	/** 获取请求头用户在表里的行，按时间新的在前. */
	private static List<Map<String, String>> newestFirst(Store store, String table, Infobus in) throws Reply.Failure {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>(store.where(table, "uid", StartFeature.user(store, in).get("uid")));
		Collections.sort(rows, (a, b) -> b.get("time").compareTo(a.get("time")));
		return rows;
	}

	private static String status(Map<String, String> ecard) {
		return ecard.get("status").equals("unused") ? "未使用" : "已使用 " + ecard.get("used_time").substring(0, 16);
	}

	private static String unit(Map<String, String> row) {
		return row.get("yp_type").equals("diamond") ? "钻石" : "金币";
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static Map<String, String> row(String... pairs) {
		Map<String, String> row = new LinkedHashMap<String, String>();
		for (int i = 0; i < pairs.length; i += 2) {
			row.put(pairs[i], pairs[i + 1]);
		}
		return row;
	}
}
