package com.norbemex.wisdom.teaching.widget;

import static org.junit.Assert.assertNotEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** The wheel and the snow are layouts that draw their own picture, with no background set. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NorbemexLayoutWidgetsTest {

	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	/** Draws the widget, 100 px square, through its parent as the window does. */
	private static Bitmap drawn(View widget) {
		FrameLayout parent = new FrameLayout(widget.getContext());
		parent.addView(widget, new FrameLayout.LayoutParams(100, 100));
		int exactly = View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY);
		parent.measure(exactly, exactly);
		parent.layout(0, 0, 100, 100);
		Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		parent.draw(new Canvas(bitmap));
		return bitmap;
	}

	@Test
	public void theWheelIsDrawn() {
		assertNotEquals(0, Color.alpha(drawn(new NorbemexRotaryTable(activity)).getPixel(50, 50)));
	}

	@Test
	public void aFlakeIsDrawnWhileItSnows() {
		NorbemexSnowView snow = new NorbemexSnowView(activity);
		Bitmap flake = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
		flake.eraseColor(Color.WHITE);
		snow.setSnowBitmap(flake);
		snow.setSnowFlapWidth(1);
		snow.setSnowFlapHeight(100);
		snow.setSnowCount(1);
		snow.startFlapSnow();
		try {
			// the flake starts at the top left and moves a few px on each draw
			assertNotEquals(0, Color.alpha(drawn(snow).getPixel(10, 10)));
		} finally {
			snow.stopFlapSnow();
		}
	}
}
