/*
 * Builds a BaseRequest with trans code "idf_ques_score_append_into_wabook" whose extra XML carries
 * an exam uid and a fill-in question uid, matching IDFQuesScoreAppendIntoWabook element for
 * element.
 */
package com.norbemex.wisdom.teaching.score.info;

import android.content.Context;

import com.norbemex.wisdom.teaching.message.request.BaseRequest;

public class QuesErrorAppendInfo extends BaseRequest {
	private String examUid = "";
	private String fillinUid = "";

	public QuesErrorAppendInfo() {
		setTransCode("idf_ques_score_append_into_wabook");
	}

	@Override
	public String getExtraXMLString(Context context) {
		// With both fields at "", this returns two empty elements; set values are inserted without
		// escaping.
		String sXML = "";
		sXML += "    <exam_uid>" + getExamUid() + "</exam_uid>\n";
		sXML += "    <fillin_ques_uid>" + getFillinUid() + "</fillin_ques_uid>\n";

		return sXML;
	}

	public String getExamUid() {
		return examUid;
	}

	public void setExamUid(String examUid) {
		this.examUid = examUid;
	}

	public String getFillinUid() {
		return fillinUid;
	}

	public void setFillinUid(String fillinUid) {
		this.fillinUid = fillinUid;
	}
}
