package com.norbemex.wisdom.teaching;

import android.app.TabActivity;
import android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * 让 MainActivity 的真标签页运行的影子：Robolectric 自带的 TabActivity、TabHost、TabSpec 影子只记下标签页，
 * 不启动其中的 Activity；这里的三个空影子换下它们，框架自己的代码经 LocalActivityManager 启动标签页。
 * SDK 35 启动 Activity 时查沙箱 Activity 要用系统 Context，测试里没有，第四个影子答“不是”.
 */
public class TabShadows {
	/** TabActivity 走框架代码. */
	@Implements(TabActivity.class)
	public static class PlainTabActivity extends ShadowActivityGroup {
	}

	/** TabHost 走框架代码. */
	@Implements(TabHost.class)
	public static class PlainTabHost extends ShadowViewGroup {
	}

	/** TabHost.TabSpec 走框架代码. */
	@Implements(TabHost.TabSpec.class)
	public static class PlainTabSpec {
	}

	/** 启动的 Activity 都不是 SDK 沙箱的. */
	@Implements(value = SdkSandboxActivityAuthority.class, isInAndroidSdk = false)
	public static class NoSandboxActivity {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			return false;
		}
	}
}
