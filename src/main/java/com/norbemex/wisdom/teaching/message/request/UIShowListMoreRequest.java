/*
 * Carries a command, an action and an action parameter under the UIShow transaction code, each
 * empty until set. It writes them as cmd, action and action_parameter elements, the same XML
 * UIShowRequest produces for equal values.
 */
package com.norbemex.wisdom.teaching.message.request;

import android.content.Context;

import com.norbemex.wisdom.teaching.util.NorbemexEnumUtil;

public class UIShowListMoreRequest extends BaseRequest
{
	private String command = "";
	private String action = "";
	private String parameter = "";

	public UIShowListMoreRequest()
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

		// The command field maps to the shorter element name cmd, and all three values are
		// inserted verbatim.
		sXML += "    <cmd>" + command + "</cmd>\n";
		sXML += "    <action>" + action + "</action>\n";
		sXML += "    <action_parameter>" + parameter + "</action_parameter>\n";

		return sXML;
	}
}
