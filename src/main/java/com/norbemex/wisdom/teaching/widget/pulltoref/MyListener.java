/*
 * Handles pull-to-refresh and load-more by waiting five seconds on a Handler, then reporting
 * completion with status 0 so the layout leaves its busy state.
 */
package com.norbemex.wisdom.teaching.widget.pulltoref;

import android.os.Handler;
import android.os.Message;

/*
 * 处理事件
 */
public class MyListener implements PullToRefreshLayout.OnRefreshListener {

	@Override
	public void onRefresh(final PullToRefreshLayout pullToRefreshLayout) {
		// 下拉刷新操作
		// 在5秒哟关闭刷新
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// 千万别忘了告诉控件刷新完毕了哦！
				pullToRefreshLayout.refreshFinish(0);
			}
		}.sendEmptyMessageDelayed(0, 5000);
	}

	@Override
	public void onLoadMore(final PullToRefreshLayout pullToRefreshLayout) {
		// The Handler binds to the calling thread's Looper, so the finish call later runs on that
		// thread.
		new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// 千万别忘了告诉控件加载完毕了哦！
				pullToRefreshLayout.loadmoreFinish(0);
			}
		}.sendEmptyMessageDelayed(0, 5000);
	}

}
