/*
 * Builds the XML envelope sent for every request in this package. Each subclass sets a transaction
 * code in its constructor and overrides getExtraXMLString. toXMLString writes the common header,
 * then that extra text, then the closing tag. toByteArray encodes the finished string, so callers
 * need a Context that can reach the shared preferences and the device details.
 */
package com.norbemex.wisdom.teaching.message.request;

import android.content.Context;
import android.content.SharedPreferences;

import com.norbemex.wisdom.teaching.util.ConstantUtil;
import com.norbemex.wisdom.teaching.util.DateTimeUtil;
import com.norbemex.wisdom.teaching.util.DeviceUtil;
import com.norbemex.wisdom.teaching.util.NorbemexEnumUtil;

public class BaseRequest
{
    /**
     * Written as-is into trans_code and empty until set.
     */
    private String transCode = "";

    public String getTransCode()
    {
        return transCode;
    }

    public void setTransCode(String transCode)
    {
        this.transCode = transCode;
    }

    /**
     * Returns nothing here, so a bare BaseRequest carries only the common fields; overrides return
     * indented child elements, each ending in a newline.
     */
    public String getExtraXMLString(Context context)
    {
        return "";
    }

    public String toXMLString(Context context)
    {
        String sXML = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";

        sXML += "<infobus>\n";
        sXML += "    <trans_code>" + transCode + "</trans_code>\n";
        sXML += "    <ptime>" + DateTimeUtil.getNowMsTime() + "</ptime>\n";
        sXML += "    <yc_user_role>" + NorbemexEnumUtil.UserRole.Teacher.toString() + "</yc_user_role>\n";

    	SharedPreferences setting = context.getSharedPreferences(ConstantUtil.getSharedPreferencesName(context), Context.MODE_PRIVATE);

    	// With the flag false or absent, the three identity elements are left out rather than sent
    	// empty; a missing key while logged in still gives an empty element.
    	if (setting.getBoolean("USER_HAS_LOGIN", false))
        {
    		sXML += "    <yc_user_account_uid>" + setting.getString("USER_LOGIN_ACCOUNT_UID", "") + "</yc_user_account_uid>\n";
    		sXML += "    <yc_school_id>" + setting.getString("USER_LOGIN_SCHOOL_ID", "") + "</yc_school_id>\n";
    		sXML += "    <yc_dept_id>" + setting.getString("USER_LOGIN_DEPT_ID", "") + "</yc_dept_id>\n";
        }

        // from_system and from_client_desc both carry the app name.
        sXML += "    <from_system>" + DeviceUtil.getAppName(context) + "</from_system>\n";
        sXML += "    <from_client_id>" + DeviceUtil.getMacAddress(context) + "</from_client_id>\n";
        sXML += "    <from_client_version>" + DeviceUtil.getAppVersion(context) + "</from_client_version>\n";
        sXML += "    <from_client_desc>" + DeviceUtil.getAppName(context) + "</from_client_desc>\n";

        sXML += this.getExtraXMLString(context);

        sXML += "</infobus>";

        // Runs last, over the whole document, subclass text included, so every "&" goes out as
        // "&amp;". A value already holding "&lt;" is sent as "&amp;lt;".
        sXML = sXML.replace("&", "&amp;");

        return sXML;
    }

    /**
     * getBytes() with no charset argument uses the platform default encoding.
     */
    public byte[] toByteArray(Context context)
    {
        String sXML = this.toXMLString(context);

        return sXML.getBytes();
    }
}
