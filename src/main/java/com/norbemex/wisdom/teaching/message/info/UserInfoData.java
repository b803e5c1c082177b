package com.norbemex.wisdom.teaching.message.info;

/** 用户信息的一个键值对. */
public class UserInfoData extends GeneralCsvInfo {

}
