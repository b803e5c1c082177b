/*
 * Asks to switch to another teacher's class and course. The target teacher uid, empty until
 * setSwitchToTeacherUid is called, is the only body value.
 */
package com.norbemex.wisdom.teaching.message.request;

import android.content.Context;

import com.norbemex.wisdom.teaching.util.NorbemexEnumUtil;

public class UserSwitchTeacherClassCourseRequest extends BaseRequest
{
	private String switchToTeacherUid = "";
	
	public UserSwitchTeacherClassCourseRequest()
	{
		setTransCode(NorbemexEnumUtil.TransCode.UserSwitchTeacherClassCourse.toString());
	}
	
	public String getSwitchToTeacherUid()
	{
		return switchToTeacherUid;
	}
	
	public void setSwitchToTeacherUid(String value)
	{
		switchToTeacherUid = value;
	}

	@Override
	public String getExtraXMLString(Context context)
	{
		String sXML = "";
		
		// The uid is inserted verbatim, so an unset value gives
		// "<switch_to_teacher_uid></switch_to_teacher_uid>".
		sXML += "    <switch_to_teacher_uid>" + switchToTeacherUid + "</switch_to_teacher_uid>\n";
		
		return sXML;
	}

}
