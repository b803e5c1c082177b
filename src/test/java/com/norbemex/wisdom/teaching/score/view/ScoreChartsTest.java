package com.norbemex.wisdom.teaching.score.view;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;

import com.norbemex.wisdom.teaching.score.info.KnowledgePointRespone;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** What the score views draw: the signal bars for a speed, the radar in the colour it was given. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScoreChartsTest {

	private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

	private static Bitmap drawn(View view, int width, int height) {
		view.layout(0, 0, width, height);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	@Test
	public void theBestSpeedLightsTheFourthBar() {
		SignalStateView signal = new SignalStateView(activity);
		signal.setSpeed(200);
		// at density 1 the fourth bar runs from x 12 to 15
		assertEquals(Color.parseColor("#0061d6"), drawn(signal, 100, 40).getPixel(13, 39));
	}

	@Test
	public void theClassRegionIsDrawnInTheColourSetBeforeTheFirstDraw() {
		RadarView radar = new RadarView(activity);
		radar.setValuePaintColor(Color.RED);
		ArrayList<KnowledgePointRespone> points = new ArrayList<KnowledgePointRespone>();
		for (String percent : new String[] { "100", "50", "50" }) {
			KnowledgePointRespone point = new KnowledgePointRespone();
			point.setKnowledgePiontCode("知识点");
			point.setKnowledgePiontClassPercent(percent);
			points.add(point);
		}
		radar.loadData(points);
		// 200 px square: radius 90 about (100, 100), so the first point's dot sits at (100, 10)
		assertEquals(Color.RED, drawn(radar, 200, 200).getPixel(102, 10));
	}
}
