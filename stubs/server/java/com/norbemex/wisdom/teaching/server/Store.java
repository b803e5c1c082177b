package com.norbemex.wisdom.teaching.server;

import com.csvreader.CsvReader;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * 替代学校服务器（测试用）的数据：启动时读入 data 目录里的每个 CSV 文件（UTF-8，表头一行）成为同名的表，
 * 运行中再记下客户端写入的内容：新行、上传的文件、发出的验证码.
 */
public class Store {
	private final File dir;
	private final Map<String, List<Map<String, String>>> tables = new HashMap<String, List<Map<String, String>>>();
	private final Map<String, String> codes = new HashMap<String, String>();
	private final Map<String, String> uploads = new HashMap<String, String>();
	private final Map<String, byte[]> files = new HashMap<String, byte[]>();
	private final Random random = new Random();
	private int seq;

	Store(File dir) {
		this.dir = dir;
		File[] csvFiles = dir.listFiles();
		if (csvFiles == null) {
			throw new IllegalArgumentException("no data folder: " + dir);
		}
		for (File file : csvFiles) {
			if (file.getName().endsWith(".csv")) {
				tables.put(file.getName().replace(".csv", ""), read(file));
			}
		}
	}

	private static List<Map<String, String>> read(File file) {
		List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
		try {
			CsvReader reader = new CsvReader(file.getPath(), ',', Charset.forName("UTF-8"));
			reader.readHeaders();
			while (reader.readRecord()) {
				Map<String, String> row = new LinkedHashMap<String, String>();
				for (String column : reader.getHeaders()) {
					row.put(column, reader.get(column));
				}
				rows.add(row);
			}
			reader.close();
		} catch (IOException e) {
			throw new IllegalStateException(file.getPath(), e);
		}
		return rows;
	}

	/** 获取一张表的全部行（没有这张表时为空表）. */
	public synchronized List<Map<String, String>> rows(String table) {
		if (!tables.containsKey(table)) {
			tables.put(table, new ArrayList<Map<String, String>>());
		}
		return tables.get(table);
	}

	/** 获取某列等于 value 的第一行，没有时为 null. */
	public synchronized Map<String, String> find(String table, String column, String value) {
		List<Map<String, String>> found = where(table, column, value);
		return found.isEmpty() ? null : found.get(0);
	}

	/** 获取某列等于 value 的全部行. */
	public synchronized List<Map<String, String>> where(String table, String column, String value) {
		List<Map<String, String>> found = new ArrayList<Map<String, String>>();
		for (Map<String, String> row : rows(table)) {
			if (value != null && value.equals(row.get(column))) {
				found.add(row);
			}
		}
		return found;
	}

	/** 在表尾加一行（客户端写入的内容）. */
	public synchronized Map<String, String> insert(String table, Map<String, String> row) {
		rows(table).add(row);
		return row;
	}

	/** 获取一个新的编号，如 prefix 加序号. */
	public synchronized String nextId(String prefix) {
		return prefix + (++seq);
	}

	/** 给手机号发一个新的 6 位验证码并记下. */
	public synchronized String newCode(String msisdn) {
		String code = String.valueOf(100000 + random.nextInt(900000));
		codes.put(msisdn, code);
		return code;
	}

	/** 获取最后发给该手机号的验证码，没有时为 null. */
	public synchronized String lastCode(String msisdn) {
		return codes.get(msisdn);
	}

	/** 保存一个上传的文件，返回回执. */
	public synchronized String addUpload(String fileName, byte[] bytes) {
		String receipt = nextId("up");
		int dot = fileName.lastIndexOf('.');
		String name = receipt + (dot >= 0 ? fileName.substring(dot) : "");
		files.put(name, bytes);
		uploads.put(receipt, name);
		return receipt;
	}

	/** 获取回执对应的文件名（用于 SchoolServer.url），没有时为 null. */
	public synchronized String uploadedFile(String receipt) {
		return uploads.get(receipt);
	}

	/** 获取一个文件：上传的，或 data/files 里的；没有时为 null. */
	public synchronized byte[] file(String name) throws IOException {
		File file = new File(dir, "files/" + name);
		if (files.containsKey(name)) {
			return files.get(name);
		}
		return file.isFile() ? Files.readAllBytes(file.toPath()) : null;
	}
}
