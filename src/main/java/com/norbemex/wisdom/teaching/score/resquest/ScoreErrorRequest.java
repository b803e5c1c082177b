/*
 * Request built on UIShowRequest that sends cmd, action and action_parameter elements; all three
 * start as empty strings.
 */
package com.norbemex.wisdom.teaching.score.resquest;

import android.content.Context;

import com.norbemex.wisdom.teaching.message.request.UIShowRequest;

public class ScoreErrorRequest extends UIShowRequest{
	
	String cmd = "";
	String action = "";
	String actionParameter = "";
	
	
	public String getCmd() {
		return cmd;
	}


	public void setCmd(String cmd) {
		this.cmd = cmd;
	}


	/**
	 * These overrides read and write this class's own action field, which is the value
	 * getExtraXMLString writes into the action element.
	 */
	@Override
	public String getAction() {
		return action;
	}


	@Override
	public void setAction(String action) {
		this.action = action;
	}


	public String getActionParameter() {
		return actionParameter;
	}


	public void setActionParameter(String actionParameter) {
		this.actionParameter = actionParameter;
	}


	/**
	 * Output order is cmd, action, action_parameter, each line indented four spaces and written
	 * without escaping.
	 */
	@Override
	public String getExtraXMLString(Context context) {
	      String sXML = "";
	        sXML += "    <cmd>" + this.cmd + "</cmd>\n";
	       
	        sXML += "    <action>" + this.action + "</action>\n";	        
	        sXML += "    <action_parameter>" + this.actionParameter + "</action_parameter>\n";
	        
	        return sXML;
	}
	
	
}
