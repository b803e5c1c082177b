package com.norbemex.wisdom.teaching.message.info;

/** 通知已读人员的一行. */
public class NoticeReadCsvInfo extends ExchangeHistoryCsvInfo {

}
