package com.norbemex.wisdom.teaching.server;

import java.net.URLDecoder;
import java.util.Map;

/**
 * 替代 ASAF 资源平台（第三方，测试用）的网页：AsafService 经 DNS 查 h5_show 得到服务地址，带上
 * asafService=页面代码&asaf_token=… 打开；答出 asaf_pages 表里该页面的标题与内容，没有这页时 404.
 */
class AsafFeature {
	static void register(final SchoolServer server) {
		server.onWebPage(query -> {
			String code = "";
			for (String item : (query == null ? "" : query).split("&")) {
				if (item.startsWith("asafService=")) {
					code = URLDecoder.decode(item.substring(12), "UTF-8");
				}
			}
			Map<String, String> page = server.getStore().find("asaf_pages", "code", code);
			return page == null ? null : "<html><head><meta charset=\"utf-8\"><title>" + page.get("title")
					+ "</title></head><body><h1>" + page.get("title") + "</h1><p>" + page.get("content") + "</p></body></html>";
		});
	}
}
