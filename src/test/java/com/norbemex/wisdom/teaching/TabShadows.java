package com.norbemex.wisdom.teaching;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.TabActivity;
import android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;
import org.robolectric.util.ReflectionHelpers;

/**
 * 让 MainActivity 的真标签页运行的影子：Robolectric 自带的 ActivityGroup、TabActivity、TabHost、TabSpec 影子只记下标签页，
 * 不启动其中的 Activity；这里的空影子换下它们，框架自己的代码经 LocalActivityManager 启动标签页。
 * SDK 35 启动 Activity 时查沙箱 Activity 要用系统 Context，测试里没有，NoSandboxActivity 答“不是”.
 * ChildActivity 让标签页里的 Activity 像 Android 那样：getParent() 是它的标签页，finish() 结束标签页.
 */
public class TabShadows {
	/** TabActivity 走框架代码. */
	@Implements(TabActivity.class)
	public static class PlainTabActivity extends PlainActivityGroup {
	}

	/** ActivityGroup 走框架代码. */
	@Implements(ActivityGroup.class)
	public static class PlainActivityGroup extends ChildActivity {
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
			// This always answers false, so starting an Activity never needs the system Context.
			return false;
		}
	}

	/** 标签页里的 Activity：getParent() 答框架记下的 mParent，finish() 交给它的 finishFromChild. */
	@Implements(Activity.class)
	public static class ChildActivity extends ShadowActivity {
		/**
		 * PlainActivityGroup and PlainTabActivity extend this shadow, following Activity,
		 * ActivityGroup and TabActivity, so tab hosts get the same getParent and finish.
		 */
		@RealObject
		private Activity real;

		@Implementation
		@Override
		protected Activity getParent() {
			// mParent is set by LocalActivityManager for a tab's Activity and is null for a
			// top-level one.
			return ReflectionHelpers.getField(real, "mParent");
		}

		@Implementation
		@Override
		protected void finish() {
			if (getParent() != null) {
				// The group decides how its child ends, as on Android, instead of the child
				// finishing alone.
				getParent().finishFromChild(real);
			} else {
				super.finish();
			}
		}
	}
}
