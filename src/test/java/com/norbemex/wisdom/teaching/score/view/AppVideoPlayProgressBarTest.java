package com.norbemex.wisdom.teaching.score.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The video player's seek bar: the percentage a drag reports to AppVideoPlayView. */
@RunWith(RobolectricTestRunner.class)
public class AppVideoPlayProgressBarTest {

	@Test
	public void aDragReportsThePercentUnderTheFingerWithinTheBarThenTheLift() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		AppVideoPlayProgressBar bar = new AppVideoPlayProgressBar(activity);
		// at density 1 the knob's 6 px radius is kept free at each end: the track runs from 6 to 206
		bar.layout(0, 0, 212, 20);
		final List<String> calls = new ArrayList<String>();
		bar.setOnBarChangerListener(new AppVideoPlayProgressBar.OnBarChangerListener() {
			public void onchanger(float now) {
				calls.add(String.valueOf(now));
			}

			@Override
			public void onUp() {
				calls.add("up");
			}
		});
		// Down at x=56 is 50 px into the 200 px track, so 50/200 = 25%. The moves to -20 and 300
		// clamp to 0 and 100.
		touch(bar, MotionEvent.ACTION_DOWN, 56);
		touch(bar, MotionEvent.ACTION_MOVE, -20);
		touch(bar, MotionEvent.ACTION_MOVE, 300);
		// The lift adds only "up". It reports no percentage of its own, even with x past the end.
		touch(bar, MotionEvent.ACTION_UP, 300);
		assertEquals("[25.0, 0.0, 100.0, up]", calls.toString());
	}

	private static void touch(AppVideoPlayProgressBar bar, int action, float x) {
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, 10, 0));
	}
}
