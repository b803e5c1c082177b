/*
 * Holds a command, an action and an action parameter for the UIShow transaction, each an empty
 * string until its setter runs. getExtraXMLString renders them, in that order, as three child
 * elements.
 */
package com.norbemex.wisdom.teaching.message.request;

import android.content.Context;

import com.norbemex.wisdom.teaching.util.NorbemexEnumUtil;

public class UIShowRequest extends BaseRequest
{
	private String command = "";
	private String action = "";
	private String parameter = "";

	public UIShowRequest()
	{
		setTransCode(NorbemexEnumUtil.TransCode.UIShow.toString());
	}

	public String getCommand()
	{
		return command;
	}

	public void setCommand(String value)
	{
		command = value;
	}

	public String getAction()
	{
		return action;
	}

	public void setAction(String value)
	{
		action = value;
	}

	public String getParameter()
	{
		return parameter;
	}

	public void setParameter(String value)
	{
		parameter = value;
	}

	@Override
	public String getExtraXMLString(Context context)
	{
		String sXML = "";

		// Values are copied in without escaping; an unset field produces an empty element such as
		// "<cmd></cmd>".
		sXML += "    <cmd>" + command + "</cmd>\n";
		sXML += "    <action>" + action + "</action>\n";
		sXML += "    <action_parameter>" + parameter + "</action_parameter>\n";

		return sXML;
	}
}
