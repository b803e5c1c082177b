package com.norbemex.wisdom.teaching.message.info;

/** 模板属性CSV文件的一个键值对. */
public class TemplateAttrCsvInfo extends GeneralCsvInfo {

}
