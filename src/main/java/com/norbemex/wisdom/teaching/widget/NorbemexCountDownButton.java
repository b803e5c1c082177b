/*
 * Button that, after startCountDown, disables itself while a background thread posts the remaining
 * seconds, from 60 down to 0, once a second. A 0 message, sent at the end or after
 * interruptThread, clears both flags, re-enables the button and restores its label.
 */
package com.norbemex.wisdom.teaching.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.Button;

public class NorbemexCountDownButton extends Button {

	public boolean isCounting = false;
	public boolean isBreakThread = false;

	public NorbemexCountDownButton(Context context) {
		super(context);
	}

	public NorbemexCountDownButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NorbemexCountDownButton(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Created with the view, so it runs on the constructing thread's Looper; the thread only posts
	 * numbers, and all view changes happen here.
	 */
	@SuppressLint("HandlerLeak")
	public Handler handle = new Handler() {
		@Override
		public void dispatchMessage(Message msg) {
			super.dispatchMessage(msg);
			int current = msg.what;
			if (current >= 1) {
				setText(new StringBuilder(String.valueOf(current)).append("秒")
						.toString());
			} else {
				isCounting = false;
				isBreakThread = false;
				setEnabled(true);
				setText("获取");
			}
		}

	};

	public void startCountDown() {

		setEnabled(false);

		// Calls made while counting only disable the button again and start no second thread.
		if (!isCounting) {
			isCounting = true;

			new Thread() {
				@Override
				public void run() {
					for (int i = 60; i >= 0; i--) {
						// The flag is checked once per second, so interruptThread takes effect
						// within about a second.
						if (isBreakThread) {
							handle.sendEmptyMessage(0);
							break;
						} else {
							handle.sendEmptyMessage(i);
							try {
								Thread.sleep(1000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
						}
					}
					super.run();
				}

				@Override
				public void interrupt() {
					super.interrupt();
				}
			}.start();
		}

	}

	public void interruptThread() {
		isBreakThread = true;
	}

}
