/*
 * Turns plain-text line breaks into HTML br tags and then runs a second br substitution, each step
 * switchable off by its flag; both flags default to false, so both steps run.
 */
package com.norbemex.wisdom.teaching.util;

public class ATHtmlRegular {
	// 是否忽略清除重复的br标签
	private boolean ignoreBrTag = false;
	// 是否忽略换行符转换至br标签
	private boolean ignoreEnterTag = false;
	
	public boolean isIgnoreBrTag() {
		return ignoreBrTag;
	}
	public void setIgnoreBrTag(boolean ignoreBrTag) {
		this.ignoreBrTag = ignoreBrTag;
	}
	public boolean isIgnoreEnterTag() {
		return ignoreEnterTag;
	}
	public void setIgnoreEnterTag(boolean ignoreEnterTag) {
		this.ignoreEnterTag = ignoreEnterTag;
	}
	
	public String doRegulate(String message) {
		String regularMessage = message;
		// CRLF is folded to LF first so a Windows line break yields one <br> instead of a leftover
		// carriage return before it, e.g. "a\r\nb" becomes "a<br>b".
		if (!ignoreEnterTag) regularMessage = regularMessage.replace("\r\n", "\n").replace("\n", "<br>");
		if (!ignoreBrTag) regularMessage = regularMessage.replace("<br><\n>", "<br>");
		return regularMessage;
	}
}
