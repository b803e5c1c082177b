package com.norbemex.wisdom.teaching.server;

/**
 * 替代学校服务器（测试用）：程序退出 app_exit。终端(mac、imei、imsi)的退出由服务器记下（received），
 * 应答没有字段.
 */
class ExitFeature {
	static void register(final SchoolServer server) {
		server.on("app_exit", in -> Reply.ok());
	}
}
