/*
 * Adds a prompt text and an ignoreVncode boolean to the fields of BaseResponse; they start as
 * empty and false, so a response that never sets the flag reports false.
 */
package com.norbemex.wisdom.teaching.message.response;

/**
 * 开始实物兑换的应答.
 */
public class ExchangeWaitProductStartResponse extends BaseResponse{
	
	/**
	 * 提示信息
	 */
	private String prompt = "";
	
	/**
	 * 是否不需要验证码
	 */
	private boolean ignoreVncode = false;

	public String getPrompt() {
		return prompt;
	}

	public void setPrompt(String prompt) {
		this.prompt = prompt;
	}

	public boolean getIgnoreVncode() {
		return ignoreVncode;
	}

	public void setIgnoreVncode(boolean ignoreVncode) {
		this.ignoreVncode = ignoreVncode;
	}
}
