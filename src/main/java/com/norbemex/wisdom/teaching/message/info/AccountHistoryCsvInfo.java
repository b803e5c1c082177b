package com.norbemex.wisdom.teaching.message.info;

/** 云朵账户历史记录的一行. */
public class AccountHistoryCsvInfo extends ExchangeHistoryCsvInfo {

}
