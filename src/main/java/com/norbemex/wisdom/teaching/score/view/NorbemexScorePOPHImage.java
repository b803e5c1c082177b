/*
 * Draws a horizontal proportional bar, where each segment's width is its share of the summed
 * weights, clipped into a grey pill shape, with an optional downward triangle marker above one
 * segment. loadData parses the segment spec into radios and the marker color, onMeasure stores the
 * size in viewWidth and viewHeight, and onDraw reads both, so data must be loaded and the view
 * measured before the drawing is meaningful. Colors are hex strings without a leading #, which
 * onDraw adds before parsing.
 */
package com.norbemex.wisdom.teaching.score.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.norbemex.wisdom.teaching.campaign.article.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class NorbemexScorePOPHImage extends View {
	
	/**
	 * Each entry holds a hex color under "color" and an integer weight under "radio"; loadData
	 * clears and refills this same list.
	 */
	public ArrayList<Map<String, String>> radios = new ArrayList<Map<String, String>>();
	private Context context;
	private int viewWidth, viewHeight;
	/**
	 * Hex color, without #, of the segment that gets the marker; an empty string hides the marker
	 * and moves the bar up to the top edge.
	 */
	private String inround_color = "f00f0f";
	
	public NorbemexScorePOPHImage(Context context) {
		super(context);
		this.context = context;
	}
	
	public NorbemexScorePOPHImage(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}
	
	/**
	 * Expects sRadio as "color,weight" pairs joined by "|", e.g. "ff0000,2|00ff00,1" gives two
	 * segments. An empty sRadio keeps both the old segments and the old marker color.
	 */
	public void loadData(String sRadio, String inRadio, String isRight) {
		if (!sRadio.equals("")) {
			radios.clear();
			// split takes a regex, so the pipe must be escaped; an entry without a comma throws
			// ArrayIndexOutOfBoundsException at redio_arr[1].
			String[] redio_parms = sRadio.split("\\|");
			for (String s : redio_parms) {
				Map<String, String> map = new HashMap<String, String>();
				String[] redio_arr = s.split(",");
				map.put("color", redio_arr[0]);
				map.put("radio", redio_arr[1]);
				radios.add(map);
			}
			inround_color = inRadio;
		}
	}
	
	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		canvas.drawColor(Color.WHITE);
		int radioAll = 0;
		int paddingLeft = Tools.dpToPx(5);
		int padddingTop = Tools.dpToPx(10);
		if (radios != null) {
			for (Map<String, String> map : radios) {
				// Weights are parsed as int here but as float below, so a weight like "1.5" throws
				// NumberFormatException here.
				radioAll += Integer.valueOf(map.get("radio"));
			}
			// The bar spans the width minus 5dp on each side, and runs down to the full view
			// height.
			int tmpViewWidth = viewWidth - paddingLeft * 2;
			int tmpViewHeight = viewHeight;
			float lastWidth = paddingLeft;
			if (!inround_color.equals("")) {
				int triangleHeight = padddingTop;
				int triangleWidth = paddingLeft * 2;
				int i = 0;
				for (Map<String, String> map : radios) {
					String color = map.get("color");
					// Segment width is its weight share of the inner width: weights 2 and 1 over
					// 300 px give 200 and 100 px. A total weight of 0 gives infinite or NaN widths
					// from the float division.
					float mWidth = Float.valueOf(map.get("radio")) * tmpViewWidth / radioAll;
					// The marker goes above the first segment whose color equals inround_color, or
					// above the last segment when none matches. It is a downward triangle 10dp
					// wide and 10dp high, with its apex at that segment's center; a 200 px first
					// segment puts the apex at paddingLeft + 100.
					if (color.equals(inround_color) || i == radios.size() - 1) {
						float start = lastWidth + mWidth / 2;
						// The marker uses inround_color rather than the segment's own color, so
						// the two differ only when no segment matched.
						paint.setColor(Color.parseColor("#" + inround_color));
						Path path1 = new Path();
						path1.moveTo(start - triangleWidth / 2, 0);
						path1.lineTo(start + triangleWidth / 2, 0);
						path1.lineTo(start, triangleHeight);
						path1.close();
						paint.setStyle(Paint.Style.FILL);
						canvas.drawPath(path1, paint);
						break;
					}
					lastWidth += mWidth;
					i++;
				}
				// The bar starts 5dp below the triangle's base, 15dp from the top.
				padddingTop += Tools.dpToPx(5);
			} else {
				padddingTop = 0;
			}
			lastWidth = paddingLeft;
			// An offscreen layer, so the SRC_IN mode below composites only against the grey shape
			// drawn into this layer and not against the white background.
			canvas.saveLayer(paddingLeft, padddingTop, tmpViewWidth + paddingLeft, tmpViewHeight, null, Canvas.MATRIX_SAVE_FLAG | Canvas.CLIP_SAVE_FLAG
					| Canvas.HAS_ALPHA_LAYER_SAVE_FLAG | Canvas.FULL_COLOR_LAYER_SAVE_FLAG | Canvas.CLIP_TO_LAYER_SAVE_FLAG);
			RectF src = new RectF(paddingLeft, padddingTop, tmpViewWidth + paddingLeft, tmpViewHeight);
			paint.setColor(Color.parseColor("#EAEAEA"));
			// Corner radius is half the view height, which gives rounded ends; this grey shape is
			// the mask for the segments.
			canvas.drawRoundRect(src, tmpViewHeight / 2, tmpViewHeight / 2, paint);
			// SRC_IN keeps each segment's pixels only where the grey shape has pixels, so the
			// square outer segment ends take the rounded outline.
			PorterDuffXfermode porterDuffXfermode = new PorterDuffXfermode(PorterDuff.Mode.SRC_IN);
			paint.setXfermode(porterDuffXfermode);
			for (Map<String, String> map : radios) {
				float mWidth = Float.valueOf(map.get("radio")) * tmpViewWidth / radioAll;
				paint.setColor(Color.parseColor("#" + map.get("color"))); 
				canvas.drawRect(lastWidth, padddingTop, lastWidth + mWidth, tmpViewHeight, paint);
				lastWidth += mWidth;
			}
		}
	}
	
	private int dipToPx(int dip) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dip * scale + 0.5f);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Stores the measured size for onDraw, which computes every position from these two
		// fields.
		viewWidth = measureWidth(widthMeasureSpec);
		viewHeight = measureHeight(heightMeasureSpec);
		setMeasuredDimension(viewWidth, viewHeight);
	}
	
	private int measureWidth(int measureSpec) {
		int result = 0;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		// AT_MOST and EXACTLY both take the full offered size; UNSPECIFIED falls back to 500 px.
		if (specMode == MeasureSpec.AT_MOST) {
			result = specSize;
		} else if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		} else {
			result = 500;
		}
		return result;
	}
	
	private int measureHeight(int measureSpec) {
		int result = 0;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);
		// Same rule as measureWidth: the offered size, or 500 px when unconstrained.
		if (specMode == MeasureSpec.AT_MOST) {
			result = specSize;
		} else if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		} else {
			result = 500;
		}
		return result;
	}
	
}
