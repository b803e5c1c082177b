/*
 * Builds a request body carrying a command, a works id and an audit status as three elements.
 */
package com.norbemex.wisdom.teaching.message.request;

import android.content.Context;

public class AuditStatusRequest extends BaseRequest{
	String cmd;
	String works_uid;
	String audit_status;
	public String getCmd() {
		return cmd;
	}
	public void setCmd(String cmd) {
		this.cmd = cmd;
	}
	public String getWorks_uid() {
		return works_uid;
	}
	public void setWorks_uid(String works_uid) {
		this.works_uid = works_uid;
	}
	public String getAudit_status() {
		return audit_status;
	}
	public void setAudit_status(String audit_status) {
		this.audit_status = audit_status;
	}
	
	
	@Override
	public String getExtraXMLString(Context context) {
		 String sXml = "";
		 
		 // The three fields have no initializer, so any field left unset is concatenated as the
		 // text null rather than left empty.
		 sXml += "    <cmd>" + cmd + "</cmd>\n";
		 sXml += "    <works_uid>" + works_uid + "</works_uid>\n";
		 sXml += "        <audit_status>" + audit_status + "</audit_status>\n";
		return sXml;
	}

	
	
}
