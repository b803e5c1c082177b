/*
 * Extends ViewPager so that swipe interception can be switched and pages can advance as a
 * slideshow. In browser mode, interception is passed to ViewPager, and its
 * IllegalArgumentException and ArrayIndexOutOfBoundsException are turned into false. Otherwise the
 * pager intercepts only while sliding is allowed. The slideshow's Timer task posts message 0 to a
 * Handler, so the page change runs on the Handler's thread, not on the timer thread.
 */
package com.norbemex.wisdom.teaching.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.Timer;
import java.util.TimerTask;

public class NorbemexViewPager extends ViewPager {
	private Timer timer;
	private ImageSwitchHandler switchHandler;

	private boolean bBrowser;
	private boolean bCanSlide;

	public NorbemexViewPager(Context context) {
		super(context);

		initNorbemexViewPager();
	}

	public NorbemexViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);

		initNorbemexViewPager();
	}

	private void initNorbemexViewPager() {

		bBrowser = false;
		bCanSlide = true;
		// A Handler built with no Looper argument binds to the looper of the thread that
		// constructs this view.
		switchHandler = new ImageSwitchHandler();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean flag = false;
		if (bBrowser) {
			try {
				flag = super.onInterceptTouchEvent(ev);
			} catch (IllegalArgumentException e) {
				flag = false;
			} catch (ArrayIndexOutOfBoundsException e) {
				flag = false;
			}
		} else {
			if (bCanSlide)
				flag = super.onInterceptTouchEvent(ev);
		}
		return flag;
	}

	public void setBrowser(boolean value) {
		bBrowser = value;
	}

	public void setCanSlide(boolean value) {
		bCanSlide = value;
	}

	public void startSwitchImage() {
		if (timer == null) {
			timer = new Timer();
			// The first switch comes after 5000 ms and then every 5000 ms. A second call while a
			// timer exists is ignored.
			timer.schedule(new ImageSwitchTask(), 5000, 5000);
		}
	}

	public void stopSwitchImage() {
		if (timer != null) {
			timer.cancel();
			// Dropping the cancelled Timer lets startSwitchImage create a new one, because a
			// cancelled Timer cannot schedule again.
			timer = null;
		}
	}

	private class ImageSwitchTask extends TimerTask {
		@Override
		public void run() {
			switchHandler.sendEmptyMessage(0);
		}
	}

	private class ImageSwitchHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// Moves forward one page on each tick.
				setCurrentItem(getCurrentItem() + 1);
				break;
			default:
				break;
			}
		}
	}
}
