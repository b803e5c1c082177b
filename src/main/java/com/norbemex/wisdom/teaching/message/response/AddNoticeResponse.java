/*
 * Adds no fields; only the inherited error and dialog fields apply.
 */
package com.norbemex.wisdom.teaching.message.response;

public class AddNoticeResponse extends BaseResponse {

}
