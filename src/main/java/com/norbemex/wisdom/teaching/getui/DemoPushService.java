package com.norbemex.wisdom.teaching.getui;

import com.igexin.sdk.PushService;

/**
 * 个推推送服务, 由 LauncherActivity 交给 PushManager.initialize 启动, 务必要在 AndroidManifest中注册该服务.
 */
public class DemoPushService extends PushService {
}
