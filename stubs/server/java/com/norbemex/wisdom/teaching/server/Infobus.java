package com.norbemex.wisdom.teaching.server;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.SAXParserFactory;

/**
 * 替代学校服务器（测试用）：客户端发来的一份 infobus 请求，按元素名取叶子元素的文本.
 */
public class Infobus {
	private final Map<String, List<String>> fields = new LinkedHashMap<String, List<String>>();

	/** 解析请求 XML；格式不对时抛出异常. */
	static Infobus parse(String xml) throws Exception {
		final Infobus in = new Infobus();
		SAXParserFactory.newInstance().newSAXParser().parse(new InputSource(new StringReader(xml)), new DefaultHandler() {
			private String open;
			private final StringBuilder text = new StringBuilder();

			@Override
			public void startElement(String uri, String localName, String qName, Attributes attributes) {
				open = qName;
				text.setLength(0);
			}

			@Override
			public void characters(char[] ch, int start, int length) {
				text.append(ch, start, length);
			}

			@Override
			public void endElement(String uri, String localName, String qName) {
				// 只有没有子元素的元素才是字段
				if (qName.equals(open)) {
					in.add(qName, unescape(text.toString()));
				}
				open = null;
			}
		});
		return in;
	}

	/** 客户端有的字段先转义再整体把 & 转成 &amp;，解析后再还原一次. */
	private static String unescape(String s) {
		return s.replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
	}

	private void add(String name, String value) {
		if (!fields.containsKey(name)) {
			fields.put(name, new ArrayList<String>());
		}
		fields.get(name).add(value);
	}

	/** 获取字段的值，没有时为 "". */
	public String get(String name) {
		List<String> values = fields.get(name);
		return values == null ? "" : values.get(0);
	}

	/** 获取同名字段的全部值（如 image_list 里的每张图）. */
	public List<String> all(String name) {
		List<String> values = fields.get(name);
		return values == null ? Collections.<String>emptyList() : values;
	}

	/** 获取 action_parameter（k=v&k=v）里的一个值，没有时为 "". */
	public String param(String key) {
		for (String item : get("action_parameter").split("&")) {
			int n = item.indexOf('=');
			if (n > 0 && item.substring(0, n).equals(key)) {
				return item.substring(n + 1);
			}
		}
		return "";
	}

	@Override
	public String toString() {
		return fields.toString();
	}
}
