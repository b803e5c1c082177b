package com.norbemex.wisdom.teaching.widget;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.norbemex.wisdom.teaching.R;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The wheel picker as NorbemexWheelViewHelper binds it: the item it settles on after a drag or a fling. */
@RunWith(RobolectricTestRunner.class)
public class NorbemexWheelViewTest {

	/**
	 * Nine items, so indices run 0–8.
	 */
	private static final String[] GRADES = { "一年级", "二年级", "三年级", "四年级", "五年级", "六年级", "七年级", "八年级", "九年级" };

	private NorbemexWheelViewHelper helper;
	private NorbemexWheelView wheel;

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		FrameLayout view = new FrameLayout(activity);
		wheel = new NorbemexWheelView(activity);
		wheel.setId(R.id.wheelView);
		// five visible items of 100 px each
		view.addView(wheel, new FrameLayout.LayoutParams(300, 500));
		activity.setContentView(view);
		helper = new NorbemexWheelViewHelper(activity, view);
		// Starts on index 3, 四年级.
		helper.initData(GRADES, 3);
		idle();
	}

	private static void idle() {
		// Runs the main looper 10 s ahead so the wheel's settling scroll finishes before the
		// selection is read.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
	}

	/** Moves the finger through the points, step ms apart, rests pause ms and lifts it. */
	private void drag(long step, long pause, float... ys) {
		// Event times advance by step ms so the wheel can measure speed. 100 ms steps with a 500
		// ms rest read as a slow drag; 10 ms steps with no rest read as a fling.
		long t = 1000;
		wheel.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 150, ys[0], 0));
		for (int i = 1; i < ys.length; i++) {
			t += step;
			wheel.dispatchTouchEvent(MotionEvent.obtain(1000, t, MotionEvent.ACTION_MOVE, 150, ys[i], 0));
		}
		if (pause > 0) {
			// the finger rests before it is lifted
			t += pause;
			wheel.dispatchTouchEvent(MotionEvent.obtain(1000, t, MotionEvent.ACTION_MOVE, 150, ys[ys.length - 1], 0));
		}
		wheel.dispatchTouchEvent(MotionEvent.obtain(1000, t, MotionEvent.ACTION_UP, 150, ys[ys.length - 1], 0));
		idle();
	}

	@Test
	public void aSlowDragSettlesOnTheItemNearestTheMiddle() {
		assertEquals("四年级", helper.getSelectStr());
		// 260 px up: two items passed, and the third is 60 px, more than half, from the middle
		drag(100, 500, 400, 300, 200, 140);
		assertEquals(6, helper.getSelectItem());
		assertEquals("七年级", helper.getSelectStr());
		// 40 px down is less than half an item: back to the same one
		drag(100, 500, 200, 240);
		assertEquals(6, helper.getSelectItem());
		// far past the first item: it stops on the first one
		drag(100, 500, 0, 300, 600, 900, 1200);
		assertEquals(0, helper.getSelectItem());
	}

	@Test
	public void aFlingStopsAtTheEndOfTheList() {
		// From index 3, 400 px up alone would reach index 7. The fling's speed carries the wheel
		// further, and it stops at the last item, 8.
		drag(10, 0, 450, 350, 250, 150, 50);
		assertEquals(8, helper.getSelectItem());
		assertEquals("九年级", helper.getSelectStr());
		// From 8, 400 px down alone would reach 4; the fling carries it to the first item, 0.
		drag(10, 0, 50, 150, 250, 350, 450);
		assertEquals(0, helper.getSelectItem());
	}
}
