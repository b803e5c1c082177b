/*
 * Adds nothing; the class carries only the inherited error and dialog fields.
 */
package com.norbemex.wisdom.teaching.message.response;

public class EquityUseSubmitResponse extends BaseResponse {
	
}
