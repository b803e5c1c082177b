package com.norbemex.wisdom.teaching.server;

import com.csvreader.CsvWriter;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 替代学校服务器（测试用）：发给客户端的一个 CSV 文件，表头一行加数据行，GBK 编码.
 */
public class Csv {
	private final String[] header;
	private final List<String[]> rows = new ArrayList<String[]>();

	public Csv(String... header) {
		this.header = header;
	}

	/** 按表头的顺序加一行. */
	public Csv row(String... values) {
		rows.add(values);
		return this;
	}

	/** 按表头的列名从 map 里取值加一行，没有的列为 "". */
	public Csv row(Map<String, String> values) {
		String[] row = new String[header.length];
		for (int i = 0; i < header.length; i++) {
			String value = values.get(header[i]);
			row[i] = value == null ? "" : value;
		}
		return row(row);
	}

	/** 获取 GBK 编码的文件内容. */
	byte[] toBytes() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		CsvWriter writer = new CsvWriter(out, ',', Charset.forName("GBK"));
		writer.writeRecord(header);
		for (String[] row : rows) {
			writer.writeRecord(row);
		}
		writer.close();
		return out.toByteArray();
	}
}
