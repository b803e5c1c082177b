package com.norbemex.wisdom.teaching.message.info;

/** 通知未读人员的一行. */
public class NoticeUnReadCsvInfo extends ExchangeHistoryCsvInfo {

}
