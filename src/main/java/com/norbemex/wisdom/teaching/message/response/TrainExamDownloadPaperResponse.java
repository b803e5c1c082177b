/*
 * Holds one url string for a paper CSV, which stays empty until set.
 */
package com.norbemex.wisdom.teaching.message.response;

public class TrainExamDownloadPaperResponse extends BaseResponse {
	
	private String paperCsvUrl = "";

	public String getPaperCsvUrl() {
		return paperCsvUrl;
	}

	public void setPaperCsvUrl(String paperCsvUrl) {
		this.paperCsvUrl = paperCsvUrl;
	}
}
