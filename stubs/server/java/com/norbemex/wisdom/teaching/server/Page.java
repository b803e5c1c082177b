package com.norbemex.wisdom.teaching.server;

import java.util.ArrayList;
import java.util.List;

/**
 * 替代学校服务器（测试用）：ui_show 的应答内容，general 与 template_attr 两个 key/value 文件，
 * 以及按顺序的 template_data 文件.
 */
public class Page {
	final Csv general = new Csv("key", "value");
	final Csv attr = new Csv("key", "value");
	final List<Csv> data = new ArrayList<Csv>();

	/** 加一个 general 键值（缓存时长、时长单位）. */
	public Page general(String key, String value) {
		general.row(key, value);
		return this;
	}

	/** 加一个 template_attr 键值. */
	public Page attr(String key, String value) {
		attr.row(key, value);
		return this;
	}

	/** 加下一个 template_data 文件. */
	public Page data(Csv csv) {
		data.add(csv);
		return this;
	}
}
