/*
 * Request whose constructor fixes its transaction code to the UIShow value, then carries a
 * command, an action and a parameter that are written as XML elements.
 */
package com.norbemex.wisdom.teaching.score.resquest;

import android.content.Context;

import com.norbemex.wisdom.teaching.message.request.BaseRequest;
import com.norbemex.wisdom.teaching.util.NorbemexEnumUtil;

public class UIShowListMoreRequest extends BaseRequest {
	
	private String command = "";
	private String action = "";
	private String parameter = "";
	
	/**
	 * Setting the code here means each instance already has it before any setter runs; the value
	 * is the enum constant's toString result.
	 */
	public UIShowListMoreRequest(){
		this.setTransCode(NorbemexEnumUtil.TransCode.UIShow.toString());
	}

	public String getCommand() {
		return command;
	}

	public void setCommand(String command) {
		this.command = command;
	}

	public String getAction() {
		return action;
	}

	public void setAction(String action) {
		this.action = action;
	}

	public String getParameter() {
		return parameter;
	}

	public void setParameter(String parameter) {
		this.parameter = parameter;
	}
	
	@Override
	public String getExtraXMLString(Context context) {
		String sXML = "";
		// Field names differ from the tags: command is written as cmd and parameter as
		// action_parameter.
		sXML += "    <cmd>" + this.command + "</cmd>\n";
		sXML += "    <action>" + this.action + "</action>\n";
		sXML += "    <action_parameter>" + this.parameter + "</action_parameter>\n";
		return sXML;
	}
	
}
