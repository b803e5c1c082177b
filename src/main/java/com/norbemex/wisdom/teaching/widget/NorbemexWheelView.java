/*
 * Vertical picker showing five rows of adapter text, with the current item in the middle band.
 * currentItem plus scrollingOffset give the position. doScroll adds pixel movement to the offset
 * and moves currentItem once per whole item height passed, clamping at both ends. Touches feed
 * doScroll directly; scroll, fling and justify run a Scroller whose steps scrollTask replays on
 * the Handler every 10 ms. When a non-justify animation ends, scrollTask calls justify, which
 * animates to the nearest row, so the wheel settles on a row. Row height is a fifth of the padded
 * height.
 */
package com.norbemex.wisdom.teaching.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Scroller;

import com.norbemex.wisdom.teaching.util.NorbemexAppUtil;

/**
 * 滚轮选择器：竖排显示适配器给出的项，中间一项为当前项；拖动、甩动或scroll后停下时，
 * 总是回正到离中间最近的一项.
 */
public class NorbemexWheelView extends View {

	// 字号（像素）
	public int TEXT_SIZE;

	// 可见项数
	private static final int VISIBLE_ITEMS = 5;

	// 回正时长，毫秒
	private static final int JUSTIFY_DURATION = 400;

	/**
	 * Null until setAdapter; drawing, touch and animation steps check for it or for an empty
	 * adapter before using it.
	 */
	private WheelAdapter adapter;

	// 当前项
	private int currentItem = 0;

	// 滚动偏移，正值为内容下移（露出前面的项），总在一项高度以内
	private int scrollingOffset = 0;

	/**
	 * Scroller positions start at 0 for each animation; lastScrollY keeps the last position read,
	 * so scrollTask applies only the change since the previous step.
	 */
	private Scroller scroller;
	private int lastScrollY;
	// 正在进行的动画是回正
	private boolean bJustify;

	private float lastTouchY;
	private VelocityTracker velocityTracker;

	/**
	 * Bound to the looper of the thread that builds the view, so scrollTask and doScroll run
	 * there.
	 */
	private Handler handler = new Handler();
	private Paint paint = new Paint();
	private GradientDrawable topShadow;
	private GradientDrawable bottomShadow;

	public NorbemexWheelView(Context context) {
		super(context);
		initNorbemexWheelView(context);
	}

	public NorbemexWheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initNorbemexWheelView(context);
	}

	public NorbemexWheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initNorbemexWheelView(context);
	}

	private void initNorbemexWheelView(Context context) {
		// 20 sp in pixels; it also sets the fallback row height of twice this before layout.
		TEXT_SIZE = NorbemexAppUtil.spTopx(context, 20);
		scroller = new Scroller(context);
		paint.setAntiAlias(true);
		paint.setTextAlign(Paint.Align.CENTER);
		// 上下两端渐隐
		int[] colors = { 0xEEFFFFFF, 0x00FFFFFF };
		topShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
		bottomShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors);
	}

	/**
	 * 滚轮适配器.
	 */
	public interface WheelAdapter {
		/** 获取第index项的文字. */
		public String getItem(int index);

		/** 获取项数. */
		public int getItemsCount();

		/** 获取最大长度. */
		public int getMaximumLength();
	}

	/**
	 * Position resets for the new data; requestLayout is needed because the measured width depends
	 * on the item texts.
	 */
	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		currentItem = 0;
		scrollingOffset = 0;
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * 设置当前项，超出范围时取最近的一端.
	 */
	public void setCurrentItem(int index) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return;
		}
		scroller.forceFinished(true);
		// Clamps the index, so 12 with 10 items selects item 9 and -3 selects item 0.
		currentItem = Math.max(0, Math.min(adapter.getItemsCount() - 1, index));
		scrollingOffset = 0;
		invalidate();
	}

	/**
	 * 在time毫秒内向后滚动itemsToScroll项（负数向前），停下后回正.
	 */
	public void scroll(int itemsToScroll, int time) {
		// Negative offsets reveal later items, hence the minus sign; subtracting the current
		// offset makes the move end on a row boundary. With a 60 px row and offset 10, scroll(2,
		// 500) moves -130 px.
		startScroll(-itemsToScroll * getItemHeight() - scrollingOffset, time, false);
	}

	/**
	 * 回正：偏过半项且那边还有项时转到相邻项，否则回到当前项.
	 */
	public void justify() {
		if (adapter == null) {
			return;
		}
		int itemHeight = getItemHeight();
		// Default: move back so the offset returns to 0 on the current item.
		int distance = -scrollingOffset;
		// With 60 px rows, an offset of 35 gives distance 25, which brings the offset to 60, and
		// doScroll turns that into the previous item with offset 0. An offset of -35 gives -25 and
		// moves to the next item, unless that side has no more items.
		if (scrollingOffset > itemHeight / 2 && currentItem > 0) {
			distance = itemHeight - scrollingOffset;
		} else if (scrollingOffset < -itemHeight / 2 && currentItem < adapter.getItemsCount() - 1) {
			distance = -itemHeight - scrollingOffset;
		}
		if (distance != 0) {
			// Marked as a justify, so scrollTask does not call justify again when it ends.
			startScroll(distance, JUSTIFY_DURATION, true);
		}
	}

	private int getItemHeight() {
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		// Integer division drops the remainder: a 303 px padded height gives 60 px rows. Before
		// layout, 2 × TEXT_SIZE matches the row height onMeasure asks for.
		return height > 0 ? height / VISIBLE_ITEMS : TEXT_SIZE * 2;
	}

	private void startScroll(int distance, int time, boolean justify) {
		// Pending steps of the previous animation are removed first, so two animations never
		// interleave on the same Scroller.
		handler.removeCallbacks(scrollTask);
		scroller.forceFinished(true);
		lastScrollY = 0;
		bJustify = justify;
		scroller.startScroll(0, 0, 0, distance, time);
		handler.post(scrollTask);
	}

	/* 动画的每一步：按滚动器走过的距离滚动，停下后回正 */
	private Runnable scrollTask = new Runnable() {
		@Override
		public void run() {
			if (adapter == null || adapter.getItemsCount() == 0) {
				// An empty or missing adapter ends the loop without posting another step.
				return;
			}
			boolean bMore = scroller.computeScrollOffset();
			int currY = scroller.getCurrY();
			int delta = currY - lastScrollY;
			lastScrollY = currY;
			if (delta != 0) {
				doScroll(delta);
			}
			if (bMore) {
				handler.postDelayed(this, 10);
			} else if (!bJustify) {
				// Runs after a fling or scroll() finishes, snapping to the nearest row.
				justify();
			}
		}
	};

	/* 内容移动delta像素，每满一项高度就换一次当前项 */
	private void doScroll(int delta) {
		int itemHeight = getItemHeight();
		int count = adapter.getItemsCount();
		scrollingOffset += delta;
		// Java division truncates toward zero. With 60 px rows, offset 130 gives passed 2, two
		// items back, and offset 10; offset -70 gives passed -1, one item forward, and offset -10.
		int passed = scrollingOffset / itemHeight;
		int pos = currentItem - passed;
		// At the ends only the available items are passed, and the rest of the movement stays in
		// the offset for the check below.
		if (pos < 0) {
			passed = currentItem;
			pos = 0;
		} else if (pos > count - 1) {
			passed = currentItem - (count - 1);
			pos = count - 1;
		}
		scrollingOffset -= passed * itemHeight;
		currentItem = pos;
		// 两端最多拉出半项，甩动到头时停下
		if ((pos == 0 && scrollingOffset > itemHeight / 2) || (pos == count - 1 && scrollingOffset < -itemHeight / 2)) {
			// At item 0 with 60 px rows, an offset of 100 is cut to 30; stopping the Scroller ends
			// a fling there, and scrollTask then justifies back.
			scrollingOffset = scrollingOffset > 0 ? itemHeight / 2 : -itemHeight / 2;
			scroller.forceFinished(true);
		}
		invalidate();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (adapter == null || adapter.getItemsCount() == 0) {
			return true;
		}
		if (velocityTracker == null) {
			// Obtained at the start of a gesture and recycled on up or cancel, so each gesture
			// measures only its own movement.
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			handler.removeCallbacks(scrollTask);
			scroller.forceFinished(true);
			lastTouchY = event.getY();
			if (getParent() != null) {
				// Keeps parents such as scroll views from taking over the vertical drag.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Only the whole-pixel part is applied, and lastTouchY advances by that amount, so
			// fractional movement carries into the next move.
			int distance = (int) (event.getY() - lastTouchY);
			if (distance != 0) {
				doScroll(distance);
				lastTouchY += distance;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Velocity is computed in pixels per second.
			velocityTracker.computeCurrentVelocity(1000);
			int velocity = (int) velocityTracker.getYVelocity();
			velocityTracker.recycle();
			velocityTracker = null;
			// 够快就甩动，否则直接回正
			if (Math.abs(velocity) > ViewConfiguration.get(getContext()).getScaledMinimumFlingVelocity()) {
				handler.removeCallbacks(scrollTask);
				lastScrollY = 0;
				bJustify = false;
				// The fling starts at 0 with bounds far from the start, so only doScroll's end
				// clamp stops it early.
				scroller.fling(0, 0, 0, velocity, 0, 0, -Integer.MAX_VALUE / 2, Integer.MAX_VALUE / 2);
				handler.post(scrollTask);
			} else {
				// A slow release snaps straight to the nearest row.
				justify();
			}
			break;
		}
		return true;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		// 宽度取最长一项的文字宽度，高度取可见项数乘两倍字号
		int width = widthSize;
		if (widthMode != MeasureSpec.EXACTLY) {
			paint.setTextSize(TEXT_SIZE);
			float maxWidth = 0;
			for (int i = 0; adapter != null && i < adapter.getItemsCount(); i++) {
				maxWidth = Math.max(maxWidth, paint.measureText(adapter.getItem(i)));
			}
			// With a 100 px longest item and TEXT_SIZE 50 the wanted width is 200 plus padding:
			// one text size of space on each side.
			width = (int) maxWidth + TEXT_SIZE * 2 + getPaddingLeft() + getPaddingRight();
			if (widthMode == MeasureSpec.AT_MOST) {
				width = Math.min(width, widthSize);
			}
		}
		int height = heightSize;
		if (heightMode != MeasureSpec.EXACTLY) {
			// Five rows of 2 × TEXT_SIZE, so TEXT_SIZE 50 asks for 500 px plus padding and gives
			// 100 px rows.
			height = TEXT_SIZE * 2 * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
			if (heightMode == MeasureSpec.AT_MOST) {
				height = Math.min(height, heightSize);
			}
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int itemHeight = getItemHeight();
		int centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2;

		if (adapter != null) {
			paint.setTextSize(TEXT_SIZE);
			Paint.FontMetrics fm = paint.getFontMetrics();
			// half = 3, so seven rows are drawn: one more on each side than the five visible, so
			// rows sliding in at the edges show.
			int half = VISIBLE_ITEMS / 2 + 1;
			for (int i = currentItem - half; i <= currentItem + half; i++) {
				if (i < 0 || i >= adapter.getItemsCount()) {
					continue;
				}
				// With 60 px rows, centerY 150 and offset 20, the row after the current one is
				// centered at 230 and the current one at 170.
				float itemCenter = centerY + (i - currentItem) * itemHeight + scrollingOffset;
				// 落在中间框里的项用深色
				boolean bCenter = Math.abs(itemCenter - centerY) < itemHeight / 2;
				paint.setColor(bCenter ? Color.parseColor("#333333") : Color.parseColor("#999999"));
				// Ascent is negative, so subtracting half of ascent plus descent centers the
				// glyphs vertically on itemCenter.
				canvas.drawText(adapter.getItem(i), getWidth() / 2, itemCenter - (fm.ascent + fm.descent) / 2, paint);
			}
		}

		// 中间选中框的上下两条线
		paint.setColor(Color.parseColor("#d9d9d9"));
		paint.setStrokeWidth(2);
		canvas.drawLine(0, centerY - itemHeight / 2, getWidth(), centerY - itemHeight / 2, paint);
		canvas.drawLine(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2, paint);

		// The shadows are drawn last, over the text, and cover two rows at each end.
		topShadow.setBounds(0, 0, getWidth(), itemHeight * 2);
		topShadow.draw(canvas);
		bottomShadow.setBounds(0, getHeight() - itemHeight * 2, getWidth(), getHeight());
		bottomShadow.draw(canvas);
	}
}
