/*
 * Draws a radar chart of knowledge points: ten concentric rings, axis lines, one label per point,
 * a class polygon, and a personal polygon with its own legend entry when viewType is 2. loadData
 * stores the list and its size, and init turns that size into the angle between neighbouring axes.
 * onSizeChanged sets the center and radius, and onMeasure records the width and height that the
 * legend uses. Each onDraw paints the background, rings, axes, labels, regions and then the
 * legend, so later layers cover earlier ones. Percent strings are divided by maxValue to get a
 * fraction of the radius.
 */
package com.norbemex.wisdom.teaching.score.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.norbemex.wisdom.teaching.score.info.KnowledgePointRespone;

import java.util.ArrayList;

public class RadarView extends View {
	/**
	 * Set in onMeasure and read only by drawExplian, which places the legend at the bottom-right
	 * corner.
	 */
	private int viewWidth;
	private int viewHeight;
	private int centerX;
	private int centerY;
	private float radius;//网格最大半径  
	private Paint mainPaint;
	private Paint valuePaint;
	private Paint valuePaintPerson;
	private Paint textPaint;
	/**
	 * Number of axes, set by loadData.
	 */
	private int count = 0;
	/**
	 * Radians between neighbouring axes, 2π/count; with 5 points this is 72°.
	 */
	private float angle;
	private int circlesize = 5;
	/**
	 * 2 adds the personal polygon and its legend entry; any other value draws the class data only.
	 */
	private int viewType = 1;
	private int viewBgColor = Color.parseColor("#fbf7ef");

	private ArrayList<KnowledgePointRespone> list = new ArrayList<KnowledgePointRespone>();

	/**
	 * Percent strings are divided by this, so "50" with the default 100 lands at half the radius.
	 */
	private float maxValue = 100;

	public RadarView(Context context) {
		super(context);
		initPaint();
	}

	public RadarView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initPaint();
	}

	public RadarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initPaint();
	}

	/**
	 * Reads count, so it has to run after count is updated, as loadData does.
	 */
	private void init() {
		angle = (float) (Math.PI * 2 / count);
	}

	private void initPaint() {
		mainPaint = new Paint();
		mainPaint.setAntiAlias(true);
		mainPaint.setColor(Color.GRAY);
		mainPaint.setStyle(Paint.Style.STROKE);
		mainPaint.setAntiAlias(true);

		valuePaint = new Paint();
		valuePaint.setAntiAlias(true);
		valuePaint.setColor(Color.parseColor("#de7f22"));//值的颜色
		valuePaint.setStyle(Paint.Style.FILL_AND_STROKE);
		valuePaint.setStrokeWidth(5f);
		valuePaint.setAntiAlias(true);

		valuePaintPerson = new Paint();
		valuePaintPerson.setAntiAlias(true);
		valuePaintPerson.setColor(Color.parseColor("#ff33b5e5"));//值的颜色
		valuePaintPerson.setStyle(Paint.Style.FILL_AND_STROKE);
		valuePaintPerson.setAntiAlias(true);
		valuePaintPerson.setStrokeWidth(5f);

		textPaint = new Paint();
		textPaint.setTextSize(20f);
		textPaint.setStyle(Paint.Style.FILL);
		textPaint.setColor(Color.parseColor("#5e7ab2"));
		textPaint.setAntiAlias(true);
	}

	/**
	 * A null list keeps the previous list and count, but angle is still recomputed and a redraw
	 * still requested. The list is stored by reference, not copied.
	 */
	public void loadData(ArrayList<KnowledgePointRespone> list_data) {
		if (list_data != null) {
			this.list = list_data;
			this.count = list_data.size();
		}
		postInvalidate();
		init();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Integer division happens before scaling: w=720, h=481 gives 481/2=240, then 216 px,
		// which leaves a 10% margin for labels.
		this.radius = Math.min(h, w) / 2 * 0.9f;
		this.centerX = w / 2;
		this.centerY = h / 2;
		postInvalidate();
		super.onSizeChanged(w, h, oldw, oldh);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(viewBgColor);
		drawPolygon(canvas);
		drawLines(canvas);
		drawText(canvas);
		drawRegion(canvas);
		if (viewType == 2) {
			//表示个人
			drawRegionPerson(canvas);
		}
		drawExplian(canvas);//绘制边下文字说明
	}

	/**
	 * 绘制边下文字说明
	 */
	private void drawExplian(Canvas canvas) {
		// The swatches use the value paints as drawRegion and drawRegionPerson left them, with
		// alpha 70 and fill style, so they show in the same translucent tint as the polygons.
		if (viewType == 2) {
			//表示个人
			canvas.drawRect(viewWidth - 190, viewHeight - 65, viewWidth - 160, viewHeight - 50, valuePaintPerson);
			canvas.drawText("个人", viewWidth - 160 + 5, viewHeight - 65 + 10, textPaint);
		}
		canvas.drawRect(viewWidth - 190, viewHeight - 35, viewWidth - 160, viewHeight - 20, valuePaint);
		canvas.drawText("班级", viewWidth - 160 + 5, viewHeight - 35 + 15, textPaint);
	}

	/**
	 * 绘制同心圆网格
	 * @param canvas
	 */
	private void drawPolygon(Canvas canvas) {
		// Ring i has radius r*i, so ring 10 is the full radius; the 10%, 50% and 100% labels sit
		// on rings 1, 5 and 10 above the center.
		float r = radius / 10;
		for (int i = 1; i < 11; i++) {
			float curR = r * i;
			if (i == 1 || i == 5 || i == 10) {
				//在网格上显示百分比
				canvas.drawText(i * 10 + "%", centerX, centerY - r * i, textPaint);
			}

			// A new Paint is built for each ring, so after ring 10 mainPaint holds the normal ring
			// style. That replaces any color set with setMainPaintColor, and drawLines then draws
			// the axes in that style.
			if (i == 5) {
				//绘制组件中间部分的样式
				mainPaint = new Paint();
				mainPaint.setAntiAlias(true);
				mainPaint.setStyle(Paint.Style.STROKE);
				mainPaint.setAntiAlias(true);
				mainPaint.setStrokeWidth(1f);
				mainPaint.setColor(Color.parseColor("#f36d32"));
			} else {
				//绘制组件正常的样式
				mainPaint = new Paint();
				mainPaint.setAntiAlias(true);
				mainPaint.setColor(Color.parseColor("#5e7ab2"));
				mainPaint.setStyle(Paint.Style.STROKE);
				mainPaint.setAntiAlias(true);
				mainPaint.setStrokeWidth(1f);
			}
			canvas.drawCircle(centerX, centerY, curR, mainPaint);
		}
	}

	/**
	 * 绘制轴线
	 * @param canvas
	 */
	private void drawLines(Canvas canvas) {
		Path path = new Path();
		for (int i = 0; i < 11; i++) {
			path.reset();
			path.moveTo(centerX, centerY);
			// Offsetting by (i-1) puts the segment for i=1 at cos(π/2)=0 and sin(π/2)=1, which is
			// (centerX, centerY - radius), straight up. Because screen y grows downward, larger
			// angles go clockwise.
			float x = (float) (centerX - radius * Math.cos(angle * (i - 1) + Math.PI / 2));
			float y = (float) (centerY - radius * Math.sin(angle * (i - 1) + Math.PI / 2));
			path.lineTo(x, y);
			canvas.drawPath(path, mainPaint);
		}
	}

	/**
	 * 绘制轴线文字
	 * @param canvas
	 */
	private void drawText(Canvas canvas) {
		Paint.FontMetrics fm = textPaint.getFontMetrics();//得到文字的边界  
		// Labels are pushed half a text height beyond the outer ring.
		float textHeight = fm.descent - fm.ascent;//计算文字的高度  
		int i = 0;
		for (KnowledgePointRespone info : list) {
			// Uses the same angle formula as drawRegion, so each label sits on its value's axis;
			// with 4 points, i=0 is top, 1 right, 2 bottom and 3 left.
			float nowAngle = (float) (angle * i + Math.PI / 2);
			float x = (float) (Math.cos(nowAngle));
			float y = (float) (Math.sin(nowAngle));
			float pointX = centerX - (radius + textHeight / 2) * x;
			float pointY = centerY - (radius + textHeight / 2) * y;
			String title = info.getKnowledgePiontCode();
			// Only the last branch behaves differently: angles past 3π/2 lie on the left half,
			// where the text is shifted left by its width. With 4 points, i=3 (θ=2π) is shifted
			// and i=2 (θ=3π/2) is not.
			if (nowAngle <= (float) (Math.PI / 2)) {
				canvas.drawText(title, pointX, pointY, textPaint);
			} else if (nowAngle <= (float) Math.PI) {
				canvas.drawText(title, pointX, pointY, textPaint);
			} else if (nowAngle <= (float) (Math.PI * 3 / 2)) {
				canvas.drawText(title, pointX, pointY, textPaint);
			} else {
				//文字右对齐到该点
				float text_width = textPaint.measureText(title);
				pointX -= text_width;
				canvas.drawText(title, pointX, pointY, textPaint);
			}
			i++;
		}
	}

	/**
	 * 绘制区域
	 * @param canvas
	 */
	private void drawRegion(Canvas canvas) {
		Path path = new Path();
		// Resets the alpha of 70 left by the end of the previous draw, so the dots and outline are
		// opaque.
		valuePaint.setAlpha(255);
		int i = 0;
		for (KnowledgePointRespone info : list) {
			String percent_str = info.getKnowledgePiontClassPercent();
			// Empty percent strings are skipped, but i still advances so every point stays on its
			// own axis. A null string throws here, and non-numeric text makes parseDouble
			// throw.
			if (!percent_str.equals("")) {
				// "50" / 100 = 0.5, which puts the point on the fifth ring.
				double percent = (Double.parseDouble(percent_str)) / maxValue;//所占的比例
				float x = (float) (centerX - radius * Math.cos(angle * i + Math.PI / 2) * percent);
				float y = (float) (centerY - radius * Math.sin(angle * i + Math.PI / 2) * percent);
				// The first drawn point starts the path and each later one extends it; the path is
				// closed only when the point being drawn has the list's last index.
				if (path.isEmpty()) {
					path.moveTo(x, y);
				} else {
					if (i == list.size() - 1) {
						path.lineTo(x, y);
						path.close();
					} else {
						path.lineTo(x, y);
					}
				}
				canvas.drawCircle(x, y, circlesize, valuePaint);//绘制小圆点
			}
			i++;
		}
		// The opaque outline comes first, then the same path is filled at alpha 70. The paint is
		// left in FILL_AND_STROKE style, which the next draw's dots rely on.
		valuePaint.setStyle(Paint.Style.STROKE);
		canvas.drawPath(path, valuePaint);

		//绘制半透明的区域
		valuePaint.setAlpha(70);
		valuePaint.setStyle(Paint.Style.FILL_AND_STROKE);
		canvas.drawPath(path, valuePaint);
	}

	/**
	 * 绘制个人区域
	 * @param canvas
	 */
	private void drawRegionPerson(Canvas canvas) {
		Path path = new Path();
		// Resets the alpha of 70 left by the previous draw, as drawRegion does.
		valuePaintPerson.setAlpha(255);
		int i = 0;
		for (KnowledgePointRespone info : list) {
			String percent_str = info.getKnowledgePiontPersonPercent();
			// As in the class region, i advances on empty values here too, so every point stays
			// on its own axis.
			if (!percent_str.equals("")) {
				double percent = (Double.parseDouble(percent_str)) / maxValue;//所占的比例
				float x = (float) (centerX - radius * Math.cos(angle * i + Math.PI / 2) * percent);
				float y = (float) (centerY - radius * Math.sin(angle * i + Math.PI / 2) * percent);
				if (path.isEmpty()) {
					path.moveTo(x, y);
				} else {
					if (i == list.size() - 1) {
						path.lineTo(x, y);
						path.close();
					} else {
						path.lineTo(x, y);
					}
				}
				canvas.drawCircle(x, y, circlesize, valuePaintPerson);//绘制小圆点
			}
			i++;
		}

		valuePaintPerson.setStyle(Paint.Style.STROKE);
		canvas.drawPath(path, valuePaintPerson);

		//绘制半透明的区域
		valuePaintPerson.setAlpha(70);
		valuePaintPerson.setStyle(Paint.Style.FILL_AND_STROKE);
		canvas.drawPath(path, valuePaintPerson);

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}

	public float getMaxValue() {
		return maxValue;
	}

	/**
	 * Doesn't request a redraw; the new scale applies on the next draw.
	 */
	public void setMaxValue(float maxValue) {
		this.maxValue = maxValue;
	}

	public void setMainPaintColor(int color) {
		this.mainPaint.setColor(color);
	}

	public void setTextPaintColor(int color) {
		this.textPaint.setColor(color);
	}

	public void setValuePaintColor(int color) {
		this.valuePaint.setColor(color);
	}

	public void setValuePaintPersonColor(int color) {
		this.valuePaintPerson.setColor(color);
	}

	/**
	 * Unlike setViewBgColor, this doesn't call postInvalidate.
	 */
	public void setBGColor(int color) {
		this.viewBgColor = color;
	}

	public void setCircleSize(int size) {
		this.circlesize = size;
	}

	/**
	 * Read at draw time by onDraw and drawExplian, so it applies on the next redraw.
	 */
	public void setViewType(int type) {
		this.viewType = type;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		viewWidth = measureWidth(widthMeasureSpec);
		viewHeight = measureHeight(heightMeasureSpec);
		setMeasuredDimension(viewWidth, viewHeight);
	}

	/**
	  * Determines the width of this view
	  * @param measureSpec
	 *        A measureSpec packed into an int
	  * @return The width of the view, honoring constraints from measureSpec
	  */
	private int measureWidth(int measureSpec) {
		int result = 0;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		// AT_MOST and EXACTLY both take the full spec size, so wrap_content fills the space
		// offered; UNSPECIFIED falls back to 500 px.
		if (specMode == MeasureSpec.AT_MOST) {
			result = specSize;
		} else if (specMode == MeasureSpec.UNSPECIFIED) {
			result = 500;
		} else if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		}

		return result;
	}

	/**
	 * Determines the height of this view
	 * @param measureSpec
	 *        A measureSpec packed into an int
	 * @return The height of the view, honoring constraints from measureSpec
	 */
	private int measureHeight(int measureSpec) {
		int result = 0;
		int specMode = MeasureSpec.getMode(measureSpec);
		int specSize = MeasureSpec.getSize(measureSpec);

		// Same rules as measureWidth.
		if (specMode == MeasureSpec.AT_MOST) {
			result = specSize;
		} else if (specMode == MeasureSpec.UNSPECIFIED) {
			result = 500;
		} else if (specMode == MeasureSpec.EXACTLY) {
			result = specSize;
		}
		return result;
	}

	/**
	 * 设置背景颜色
	 * @param bgColor 背景颜色的值
	 */
	public void setViewBgColor(int bgColor) {
		this.viewBgColor = bgColor;
		postInvalidate();
	}
}
