/*
 * Reports how long a text lecture was viewed. It holds a lecture uid and a play time in seconds,
 * both kept as strings, and emits them in that order as lecture_uid and play_seconds elements.
 */
package com.norbemex.wisdom.teaching.message.request;

import android.content.Context;

import com.norbemex.wisdom.teaching.util.NorbemexEnumUtil;

/**
 * 文字学习播放记录.
 * 
 */
public class TxtLecturePlayReportRequest extends BaseRequest
{
	/**课件UID. */
    private String LectureUid;

	/**播放时长. */
    private String PlaySeconds;

	/**
	 * Neither field is initialised here, so both setters must be called before serialising, or the
	 * elements hold the text null.
	 */
	public TxtLecturePlayReportRequest()
	{
		
		setTransCode(NorbemexEnumUtil.TransCode.TxtLecturePlayReport.toString());
	}
	/**
	 * 得到播放时长
	 * 
	 * @return 播放时长
	 */
	public String getPlaySeconds() {
		return PlaySeconds;
	}
	/**
	 * 设置播放时长
	 * 
	 * @param value 播放时长
	 */
	public void setPlaySeconds(String value) {
		PlaySeconds = value;
	}
	
	/**
	 * 得到课件UID
	 * 
	 * @return 课件UID
	 */
	public String getLectureUid() {
		return LectureUid;
	}
	/**
	 * 设置课件UID
	 * 
	 * @param value 课件UID
	 */
	public void setLectureUid(String value) {
		LectureUid = value;
	}
	
	@Override
	public String getExtraXMLString(Context context)
	{
		String sXML = "";
		
		sXML += "    <lecture_uid>" + LectureUid + "</lecture_uid>\n";
		sXML += "    <play_seconds>" + PlaySeconds + "</play_seconds>\n";
		
		return sXML;
	}
}
