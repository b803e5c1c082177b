/*
 * Request with a title, content text and a target class list, rendered as XML with the title and
 * content escaped; the built fragment is logged before it is returned.
 */
package com.norbemex.wisdom.teaching.score.resquest;

import android.content.Context;

import com.norbemex.wisdom.teaching.campaign.article.Tools;
import com.norbemex.wisdom.teaching.message.request.BaseRequest;

public class TongzhiAddRequest extends BaseRequest{
	
	/**
	 * cmd, title and contentText have no initializer and start null; only targetClassIdList starts
	 * empty, so an unset list gives an empty element.
	 */
	String cmd;
	String title;
	String contentText;
	String targetClassIdList = "";
	
	
	public String getCmd() {
		return cmd;
	}
	public void setCmd(String cmd) {
		this.cmd = cmd;
	}
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getContentText() {
		return contentText;
	}
	public void setContentText(String contentText) {
		this.contentText = contentText;
	}
	
	
	public String getTargetClassIdList() {
		return targetClassIdList;
	}
	public void setTargetClassIdList(String targetClassIdList) {
		this.targetClassIdList = targetClassIdList;
	}
	@Override
    public String getExtraXMLString(Context context)
    {
        String sXML = "";
        sXML += "    <cmd>" + this.cmd + "</cmd>\n";
        sXML += "    <title>" + escapeXml(this.title) + "</title>\n";
        sXML += "    <content_text>" + escapeXml(this.contentText) + "</content_text>\n";
        // The class list is copied verbatim, without escaping.
        sXML += "    <target_class_id_list>" + this.targetClassIdList + "</target_class_id_list>\n";
        // The whole fragment, including the title and content after escaping, is passed to
        // Tools.printLog on each call.
        Tools.printLog("发布通知的消息:" + sXML);
        return sXML;
    }

	/**
	 * Ampersand goes first to avoid double escaping; for example "x & <y>" becomes "x &amp;
	 * &lt;y&gt;".
	 */
	private static String escapeXml(String value) {
		String text = String.valueOf(value);
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
	
}
