package com.norbemex.wisdom.teaching.message.info;

/** 教育资讯版块的一行. */
public class EduBlockCsvInfo extends BBSBlockInfo {

}
