/*
 * Takes all its fields and methods from CacheListItemCsvInfo and declares none of its own.
 */
package com.norbemex.wisdom.teaching.message.info;

public class EduSubjectCsvInfo extends CacheListItemCsvInfo {

}
