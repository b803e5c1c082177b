package com.norbemex.wisdom.teaching.message.info;

/** 我的权益的一行. */
public class EquityDataCsvInfo extends BBSBlockInfo {

}
