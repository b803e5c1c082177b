/*
 * Builds a roll-call submit request whose setters fill a uid, a photo string and a csv string,
 * which getExtraXMLString then writes as three XML elements.
 */
package com.norbemex.wisdom.teaching.score.info;

import android.content.Context;

import com.norbemex.wisdom.teaching.message.request.BaseRequest;
import com.norbemex.wisdom.teaching.util.NorbemexEnumUtil;

public class RollCalCsvlSubmitRequest extends BaseRequest {
	/**
	 * The fields are public as well as reachable through setters, so either path changes what
	 * getExtraXMLString emits.
	 */
	public String rollc_uid = "";
	public String receipt_photo = "";
	public String receipt_csv = "";

	/**
	 * The trans code comes from NorbemexEnumUtil.TransCode.RollCallSubmit.
	 */
	public RollCalCsvlSubmitRequest() {

		setTransCode(NorbemexEnumUtil.TransCode.RollCallSubmit.toString());
	}

	public String getRollcUid() {
		return rollc_uid;
	}

	public void setRollcUid(String rollc) {
		this.rollc_uid = rollc;
	}
	public String getReceipt_photo() {
		return receipt_photo;
	}

	public void setReceipt_photo(String receipt_photo) {
		this.receipt_photo = receipt_photo;
	}
	public String getReceipt_csv() {
		return receipt_csv;
	}

	public void setReceipt_csv(String receipt_csv) {
		this.receipt_csv = receipt_csv;
	}

	@Override
	public String getExtraXMLString(Context context) {
		String sXML = "";
		// The fields are read directly rather than through the getters; each defaults to "", so an
		// unset value gives an empty element, and values are concatenated without escaping.
		sXML += "    <rollc_uid>" + rollc_uid + "</rollc_uid>\n";		
		sXML += "    <upload_receipt_photo>" + receipt_photo + "</upload_receipt_photo>\n";
		sXML += "    <upload_receipt_csv>" + receipt_csv + "</upload_receipt_csv>\n";
		return sXML;
	}

}
