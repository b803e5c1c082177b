/*
 * Drives NorbemexSideBarView, laid out 40 by 520 px for 26 letters, with synthetic touches, and
 * records each letter its listener reports and the state of the text dialog it shows. While it is
 * not shown, a press is not consumed and nothing is reported. After setShow(true), a press or move
 * reports the letter in the 20 px band under y, only when the band changes; points outside the
 * height add nothing, and a lift hides the dialog.
 */
package com.norbemex.wisdom.teaching.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The contacts screen's A–Z index: which letter a touch reports. */
@RunWith(RobolectricTestRunner.class)
public class NorbemexSideBarViewTest {

	@Test
	public void aTouchReportsTheLetterUnderTheFingerOnceAndOnlyOnceShown() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		NorbemexSideBarView sideBar = new NorbemexSideBarView(activity);
		// 26 letters of 20 px each
		sideBar.layout(0, 0, 40, 520);
		TextView textDialog = new TextView(activity);
		// The dialog starts hidden, so the later VISIBLE check shows that the side bar itself made
		// it visible.
		textDialog.setVisibility(View.GONE);
		sideBar.setTextView(textDialog);
		final List<String> letters = new ArrayList<String>();
		sideBar.setOnTuchingLetterChangedListener(new NorbemexSideBarView.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				letters.add(s);
			}
		});

		// hidden until the contacts are loaded
		assertFalse(touch(sideBar, MotionEvent.ACTION_DOWN, 50));
		assertEquals(0, letters.size());

		sideBar.setShow(true);
		// y 50 falls in band 50 / 20 = 2, the third letter, C. The move to 59 (2.95) stays in the
		// same band and reports nothing more.
		touch(sideBar, MotionEvent.ACTION_DOWN, 50);
		touch(sideBar, MotionEvent.ACTION_MOVE, 59);
		assertEquals("[C]", letters.toString());
		assertEquals("C", textDialog.getText().toString());
		assertEquals(View.VISIBLE, textDialog.getVisibility());
		// 515 / 20 = 25 gives Z. Both 530 (past the 520 px height) and -3 (above the top) add
		// nothing. 0 gives A, and the lift at 0 reports nothing new but hides the dialog.
		touch(sideBar, MotionEvent.ACTION_MOVE, 515);
		touch(sideBar, MotionEvent.ACTION_MOVE, 530);
		touch(sideBar, MotionEvent.ACTION_MOVE, -3);
		touch(sideBar, MotionEvent.ACTION_MOVE, 0);
		touch(sideBar, MotionEvent.ACTION_UP, 0);
		assertEquals("[C, Z, A]", letters.toString());
		assertEquals(View.GONE, textDialog.getVisibility());
	}

	/**
	 * Sends a single-point event at x 20, the bar's horizontal middle, with times 0, and returns
	 * whether the view consumed it.
	 */
	private static boolean touch(View view, int action, float y) {
		return view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 20, y, 0));
	}
}
