/*
 * Holds the fields that every response type shares: an error code and text, a redirect url, a pop
 * message, and a dialog made of a show flag, a title, a message and two buttons. Every String
 * starts as an empty string and the flag starts as false. A response whose fields were never set
 * therefore reads back as empty values, not null.
 */
package com.norbemex.wisdom.teaching.message.response;

/**
 * <p>返回消息的基类</p>
 */
public class BaseResponse {
	
	/**
	 * 错误代码
	 */
	private String code = "";
	
	/**
	 * 错误信息
	 */
	private String string = "";
	
	/**
	 * 后台转化的空消息自动跳转URL
	 */
	private String redirectUrl = "";
	
	/**
	 * 对话框要显示的信息
	 */
	private String popMsg = "";
	
	/**
	 * 用来判断是否显示对话框
	 */
	private boolean showDialog = false;
	
	/**
	 * 对话框的标题
	 */
	private String dialogTitle = "";
	
	/**
	 * 对话框的信息
	 */
	private String dialogMessage = "";
	
	/**
	 * 第一个按钮的文字信息
	 */
	private String button1Text = "";
	
	/**
	 * 第一个按钮的功能
	 */
	private String button1Action = "";
	
	/**
	 * 第一个按钮的参数
	 */
	private String button1Parameter = "";
	
	/**
	 * 第二个按钮的文字信息
	 */
	private String button2Text = "";
	
	/**
	 * 第二个按钮的功能
	 */
	private String button2Action = "";
	
	/**
	 * 第二个按钮的参数
	 */
	private String button2Parameter = "";

	/**
	 * Reads the private field code. The error accessors are named apart from their fields, so
	 * getErrorString reads the field named string.
	 */
	public String getErrorCode() {
		return code;
	}

	/**
	 * Stores the argument as given, including null, which would replace the empty-string default
	 * that callers otherwise see.
	 */
	public void setErrorCode(String errorCode) {
		this.code = errorCode;
	}

	public String getErrorString() {
		return string;
	}

	public void setErrorString(String errorString) {
		this.string = errorString;
	}

	public String getRedirectUrl() {
		return redirectUrl;
	}

	public void setRedirectUrl(String redirectUrl) {
		this.redirectUrl = redirectUrl;
	}

	public String getPopMsg() {
		return popMsg;
	}

	public void setPopMsg(String popMsg) {
		this.popMsg = popMsg;
	}

	/**
	 * Stays false unless setShowDialog(true) is called. The dialog title, message and button
	 * fields keep their values whatever this flag holds.
	 */
	public boolean getShowDialog() {
		return showDialog;
	}
	
	public void setShowDialog(boolean showDialog) {
		this.showDialog = showDialog;
	}
	
	public String getDialogTitle() {
		return dialogTitle;
	}
	
	public void setDialogTitle(String dialogTitle) {
		this.dialogTitle = dialogTitle;
	}
	
	public String getDialogMessage() {
		return dialogMessage;
	}
	
	public void setDialogMessage(String dialogMessage) {
		this.dialogMessage = dialogMessage;
	}
	
	/**
	 * Each of the two buttons has three independent String fields. Setting the text does not touch
	 * the action or the parameter, so a caller that changes a button must set all three.
	 */
	public String getButton1Text() {
		return button1Text;
	}
	
	public void setButton1Text(String button1Text) {
		this.button1Text = button1Text;
	}
	
	public String getButton1Action() {
		return button1Action;
	}
	
	public void setButton1Action(String button1Action) {
		this.button1Action = button1Action;
	}
	
	public String getButton1Parameter() {
		return button1Parameter;
	}
	
	public void setButton1Parameter(String button1Parameter) {
		this.button1Parameter = button1Parameter;
	}
	
	public String getButton2Text() {
		return button2Text;
	}
	
	public void setButton2Text(String button2Text) {
		this.button2Text = button2Text;
	}
	
	public String getButton2Action() {
		return button2Action;
	}
	
	public void setButton2Action(String button2Action) {
		this.button2Action = button2Action;
	}
	
	public String getButton2Parameter() {
		return button2Parameter;
	}
	
	public void setButton2Parameter(String button2Parameter) {
		this.button2Parameter = button2Parameter;
	}
	
}
