/*
 * Adds a vertical index strip along the right edge of a ListView, where each section label maps to
 * an adapter position. setSection stores the labels and positions, and once onSizeChanged has
 * sized the strip, it is split into equal-height touch areas. When the strip is enabled, a fling
 * sends message 1 to the handler, which shows the strip and queues message 0 to hide it 2.5
 * seconds later unless a finger is still on a label. While the strip shows, onInterceptTouchEvent
 * claims touches inside it and onTouchEvent turns each press or drag on a label into setSelection
 * on that label's position.
 */
package com.norbemex.wisdom.teaching.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ListView;

import com.norbemex.wisdom.teaching.util.NorbemexAppUtil;

/**
 * 列表侧导航字母列表框
 */
public class NorbemexNavListView extends ListView{

	/**
	 * Strip bounds are fNavBarWidth wide and inset by fNavBarMargin from the right, top and bottom
	 * edges; the field stays null until the first onSizeChanged.
	 */
	private RectF rectNavBar;
	/**
	 * Strip height divided by the number of labels; a 520 px strip with 26 labels gives 20 px per
	 * label.
	 */
	private float fSectionHeight;
	private Paint paintSection;
	private Paint paintNavBar;

	private float fNavBarWidth;
	private float fNavBarMargin;
	private float fCornerRadius;	// 圆角半径

	/**
	 * Holds one touch rectangle per label, in the same order as sectionTextList and
	 * sectionPositionList; entries stay null until the strip size is known.
	 */
	private RectF[] sectionAreaList;
	/**
	 * Height of one line of label text, used to stack a label's characters one below another.
	 */
	private float fSectionTextHeight;

	private boolean bEnableNavBar;	// 控制开关
	private boolean bShowNavBar;	// 是否显示
	/**
	 * True while a press that began on a label lasts; it keeps message 0 from hiding the strip and
	 * lets ACTION_MOVE keep selecting.
	 */
	private boolean bInside;

	private GestureDetector gestureDetector;

	// 快速滚动的索引，如A、B、C等等
	private String[] sectionTextList;
	// 索引对应的位置
	private int[] sectionPositionList;
	
	// 消息 0：隐藏侧导航  1：显示侧导航
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				// 不在控件内时才消失
				if (!bInside) {
					bShowNavBar = false;
					invalidate();
				}
				break;

			case 1:
				bShowNavBar = true;
				invalidate();
				// Each show restarts the hide countdown; senders remove pending 0 and 1 messages
				// first, so only one countdown is queued.
				handler.sendEmptyMessageDelayed(0, 2500);
				break;

			default:
				break;
			}
		}
	};
	
	public NorbemexNavListView(Context context) {
		super(context);
		initNorbemexNavListView(context);
	}

	public NorbemexNavListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initNorbemexNavListView(context);
	}

	public NorbemexNavListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initNorbemexNavListView(context);
	}

	/**
	 * 初始化其他属性
	 * @param context 上下文
	 */
	private void initNorbemexNavListView(Context context) {

		fNavBarWidth = NorbemexAppUtil.dpTopx(context, 25.0f);
		fNavBarMargin = NorbemexAppUtil.dpTopx(context, 10.0f);
		fCornerRadius = NorbemexAppUtil.dpTopx(context, 5.0f);

		bEnableNavBar = false;
		bShowNavBar = false;
		bInside = false;

		paintNavBar = new Paint();
		paintNavBar.setColor(Color.BLACK);
		paintNavBar.setAlpha(128);
		paintNavBar.setAntiAlias(true);
		
        paintSection = new Paint();
        paintSection.setColor(Color.WHITE);
        paintSection.setAlpha(255);
        paintSection.setAntiAlias(true);

        paintSection.setTextSize(NorbemexAppUtil.spTopx(context, 12.0f));
        // Full line height from ascent to descent, so stacked characters don't overlap.
        fSectionTextHeight = paintSection.descent() - paintSection.ascent();

        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (bEnableNavBar) {
					// Clearing pending messages before sending 1 keeps an earlier hide from firing
					// during the new display period.
					handler.removeMessages(0);
					handler.removeMessages(1);
					handler.sendEmptyMessage(1);
				}

				return super.onFling(e1, e2, velocityX, velocityY);
			}
		});

	}

	/**
	 * 当本View（控件）大小发生改变，就会调用
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		rectNavBar = new RectF(w - fNavBarMargin - fNavBarWidth, fNavBarMargin,
				w - fNavBarMargin, h - fNavBarMargin);

		// Without labels there is nothing to lay out, but the strip rectangle is still kept for
		// hit testing in onInterceptTouchEvent.
		if (null != sectionTextList && 0 < sectionTextList.length) {
			fSectionHeight = rectNavBar.height() / sectionTextList.length;
			
			for (int i = 0; i < sectionTextList.length; i++) {
				// Label i covers top + i * height to top + (i + 1) * height; with 20 px rows and a
				// top of 10, label 2 spans 50 to 70.
				sectionAreaList[i] = new RectF(rectNavBar.left, rectNavBar.top + fSectionHeight * i,
						rectNavBar.right, rectNavBar.top + fSectionHeight * (i+1));
			}
		}
	}

	/**
	 * 设置快速滚动的索引（如A、B、C）及对应的位置
	 * @param sectionTextList 索引数组
	 * @param sectionPositionList 索引对应的位置数组
	 */
	public void setSection(String[] sectionTextList, int[] sectionPositionList) {

		if (null == sectionTextList) {
			return;
		}

		// An empty array is ignored, so the previous labels stay in effect.
		if (0 < sectionTextList.length) {
			this.sectionTextList = sectionTextList;
			sectionAreaList = new RectF[sectionTextList.length];
			this.sectionPositionList = sectionPositionList;

			// Before the first layout the strip has no size, so onSizeChanged fills the areas
			// later.
			if (null == rectNavBar) {
				return;
			}

			fSectionHeight = rectNavBar.height() / sectionTextList.length;

			for (int i = 0; i < sectionTextList.length; i++) {
				sectionAreaList[i] = new RectF(rectNavBar.left, rectNavBar.top + fSectionHeight * i,
						rectNavBar.right, rectNavBar.top + fSectionHeight * (i+1));
			}
		}
	}

	/**
	 * 获取快速滚动是否有效
	 * @return 快速滚动是否有效：有效-true  无效-false
	 */
	public boolean getEnableNavBar() {
		return bEnableNavBar;
	}

	/**
	 * 设置快速滚动是否有效
	 * @param enable 快速滚动是否有效：有效-true  无效-false
	 */
    public void setEnableNavBar(boolean enable) {
    	bEnableNavBar = enable;

		if (!bEnableNavBar) {
			bShowNavBar = false;
			invalidate();
		}
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);

		if (!bEnableNavBar ||   // 快速滚动无效
				!bShowNavBar || // 侧导航不显示
				null == sectionTextList || 0 >= sectionTextList.length) {
			return;
		}
		
		canvas.drawRoundRect(rectNavBar, fCornerRadius, fCornerRadius, paintNavBar);
		
		for (int i = 0; i < sectionTextList.length; i++) {
			// Centres a label's column of characters in its row: a 40 px row holding a
			// two-character label with 16 px text height gets (40 - 32) / 2 = 4 px above it.
			float fPaddingTop = (fSectionHeight - fSectionTextHeight * sectionTextList[i].length()) / 2;

			for (int j = 0; j < sectionTextList[i].length(); j++) {
				// Each character is centred horizontally on its own measured width.
				float fPaddingLeft = (fNavBarWidth - paintSection.measureText(sectionTextList[i]
						.substring(j, j + 1))) / 2;
				
				// 画字
				canvas.drawText(sectionTextList[i].substring(j, j + 1),
						rectNavBar.left + fPaddingLeft,
						rectNavBar.top + fSectionHeight * i + fPaddingTop + fSectionTextHeight * j,
						paintSection);
			}
		}

	}

	/* 当控件收到touch事件时的回调函数，此回调函数在UI线程中被调用
	 * 两次事件节点回调之间的时间间隔不固定，但典型的在所有view矩阵转换结束之后立即调用，并且没有缺失
	 * 此控件有关的事件节点将被分配给所有的touch event。
	 * 通过合理的运用onTouchEvent(event)，和onInterceptTouchEvent(event)这两个函数，在父子控件中实现对事件区域的处理和共享，
	 * 从而能够设计性能更好的容器控件。*/
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (bEnableNavBar) {	// 快速滚动有效
        	if (bShowNavBar) {	// 显示
        		switch (ev.getAction()) {
				case MotionEvent.ACTION_DOWN:
					if (null == sectionTextList || 0 >= sectionTextList.length) {
						break;
					}
					
					// Returns the list position mapped to the touched label, or -1 when the touch
					// misses every label.
					int nPosition = getPositionByPoint(ev.getX(), ev.getY());
					
					if (-1 != nPosition) {
						bInside = true;
						setSelection(nPosition);
						// Consuming the down event keeps the list from scrolling during this
						// gesture.
						return true;
					}
					break;

				case MotionEvent.ACTION_UP:
					if (bInside) {
						bInside = false;
					}
					// Any release while the strip shows restarts its 2.5 second display.
					handler.removeMessages(0);
					handler.removeMessages(1);
					handler.sendEmptyMessage(1);
					break;

				case MotionEvent.ACTION_MOVE:
					if (bInside) {
						int nMovePosition = getPositionByPoint(ev.getX(), ev.getY());
						if (-1 != nMovePosition) {
							setSelection(nMovePosition);
						}
					 	// A move that began on a label is consumed even after it leaves every
					 	// label, so the list itself does not scroll.
					 	return true;
					}
					break;
				}
        	}
        	
        	// The gesture detector sees every event not consumed above, which is how a fling
        	// brings the strip up.
        	gestureDetector.onTouchEvent(ev);
		}
		
		return super.onTouchEvent(ev);
	}

	/**
	 * @see android.view.View.onInterceptTouchEvent()
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// 如果侧边栏显示，且触屏点在侧边栏内
		if (bShowNavBar && inNavBar(ev.getX(), ev.getY())) {
			// Intercepting sends the whole gesture to this view's onTouchEvent instead of to the
			// list's child rows.
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	/**
	 * 判断此点是否在侧导航内
	 * @param x 点的x坐标
	 * @param y 点的y坐标
	 * @return 此点是否在侧导航内：是-true   否-false
	 */
	private boolean inNavBar(float x, float y) {
		// Points on the edges count as inside.
		return (x >= rectNavBar.left && x <= rectNavBar.right &&
				y >= rectNavBar.top && y <= rectNavBar.bottom);
	}

	/**
	 * 获取触摸到哪个索引
	 * @param x 点的x坐标
	 * @param y 点的y坐标
	 * @return 触摸到的索引号：成功-返回对应索引   失败-返回-1
	 */
	private int getPositionByPoint(float x, float y) {
		int position = -1;
		
		// Areas are checked in order and the first hit wins, so a point on a shared edge goes to
		// the upper label.
		for (int i = 0; i < sectionAreaList.length; i++) {
			if (x >= sectionAreaList[i].left && x <= sectionAreaList[i].right &&
					y >= sectionAreaList[i].top && y <= sectionAreaList[i].bottom) {
				// Returns the mapped adapter position, not the label index.
				position = sectionPositionList[i];
				break;
			}
		}
		return position;
	}
	
}
