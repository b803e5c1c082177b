/*
 * Turns a server reply XML into a TongzhiAddResponse: a new TongzhiAddHandler is passed to
 * XMLHandlerUtil.parse, and the handler's result is read only when that parse returns true.
 */
package com.norbemex.wisdom.teaching.score.tools;

import com.norbemex.wisdom.teaching.message.handler.TongzhiAddHandler;
import com.norbemex.wisdom.teaching.score.respone.TongzhiAddResponse;
import com.norbemex.wisdom.teaching.util.XMLHandlerUtil;

/**
 * 成绩模块的应答报文解析工具类.
 */
public class AppXMLHandlerUtil {

	/** 获取发布讲解通知或新闻的应答, 无法解析时返回 null. */
	public static TongzhiAddResponse getTongzhiResponse(String xml) {
		TongzhiAddHandler handler = new TongzhiAddHandler();
		return XMLHandlerUtil.parse(xml, handler) ? handler.getTongzhiAddResponse() : null;
	}
}
