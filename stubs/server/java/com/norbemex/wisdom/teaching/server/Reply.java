package com.norbemex.wisdom.teaching.server;

/**
 * 替代学校服务器（测试用）：回给客户端的 infobus 应答。error_code 为空即成功.
 */
public class Reply {
	private final StringBuilder body = new StringBuilder();

	/** 成功的应答. */
	public static Reply ok() {
		return new Reply();
	}

	/** 失败的应答，客户端显示 error_string. */
	public static Reply error(String code, String text) {
		return new Reply().put("error_code", code).put("error_string", text);
	}

	/** 加一个元素；值为 null 时不加. */
	public Reply put(String name, String value) {
		if (value != null) {
			body.append("<").append(name).append(">")
					.append(value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"))
					.append("</").append(name).append(">\n");
		}
		return this;
	}

	@Override
	public String toString() {
		return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<infobus>\n" + body + "</infobus>";
	}

	/**
	 * 交易或页面不能完成时抛出，服务器把它答成错误应答.
	 */
	public static class Failure extends Exception {
		final String code;

		public Failure(String code, String text) {
			super(text);
			this.code = code;
		}
	}
}
