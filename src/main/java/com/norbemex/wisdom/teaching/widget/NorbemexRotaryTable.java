/*
 * Draws a background bitmap scaled to the view width and turned about the view centre, and spins
 * it on a worker thread until it settles at a requested pointer angle. startRotate launches run on
 * a new thread. stopRotate makes run slow down and then snap onto the stop angle, while forceStop
 * ends the loop at its next check. The rotation and flag fields are shared between the caller's
 * thread and that worker, which reports progress through RotateListener and redraws with
 * postInvalidate. onSizeChanged can reshape the view once to a width-to-height ratio.
 */
package com.norbemex.wisdom.teaching.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.norbemex.wisdom.teaching.R;

/*************************************
 * 智慧台老师端转盘组件
 *************************************/
public class NorbemexRotaryTable extends RelativeLayout implements Runnable {

	/** 变量：不自适应 **/
	public static final int NONE = 0;
	/** 变量：自适应宽度并保持高度 **/
	public static final int KEEPWIDTH = 1;
	/** 变量：自适应高度并保持宽度 **/
	public static final int KEEPHEIGHT = 2;

	/** 变量：自适应方式 **/
	private int nAutoSize;
	/** 变量：自适应宽度 **/
	private float fAutoWidth;
	/** 变量：自适应高度 **/
	private float fAutoHeight;
	/** 变量：是否初始化View **/
	private boolean bInitView;

	/** 变量：是否强制停止 **/
	private boolean bForceStop;
	/** 变量：是否旋转中 **/
	private boolean bRotating;
	/** 变量：是否预停止 **/
	private boolean bPrepareStopRotate;
	/** 变量：是否停止 **/
	private boolean bSameDegrees;
	/** 变量：旋转角度 **/
	private float fRotateDegrees;
	/** 变量：当前指针角度 **/
	private float fCurrentDegrees;
	/** 变量：停止指针角度 **/
	private float fStopDegrees;
	/** 变量：旋转间隔时间 **/
	private int nInterval;
	/** 常数：最大间隔时间 **/
	private final int MAX_INTERVAL = 125;
	/** 常数：间隔时间步长 **/
	private final int INTERVAL_STEP = 4;
	/** 常数：初始间隔时间 **/
	private final int INITIAL_INTERVAL = 25;
	/** 常数：每旋转几次改变一次速度 **/
	private final int CHANGE_STEP = 2;
	/** 常数：每次旋转角度 **/
	private final int ROTATE_DEGREE = 10;
	/** 接口：旋转监听器 **/
	private RotateListener rotateListener;
	/** 变量：背景图像 **/
	private Bitmap bmpBg;
	/** 变量：背景图像矩阵 **/
	private Matrix matrixBg;
	/** 变量：指针矩阵 **/
	private Matrix matrixPointer;
	/** 变量：旋转线程 **/
	private Thread threadRotate;
	/** 变量：控件属性 **/
	private AttributeSet attrset;

	/**
	 * 方法：构造方法
	 * @param context 上下文
	 */
	public NorbemexRotaryTable(Context context) {
		super(context);
		initNorbemexRotaryTable();
	}

	/**
	 * 方法：构造方法
	 * @param context 上下文
	 * @param attrs 控件属性
	 */
	public NorbemexRotaryTable(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Stored before initNorbemexRotaryTable runs, because that method reads attrset.
		attrset = attrs;
		initNorbemexRotaryTable();
	}

	/**
	 * 方法：构造方法
	 * @param context 上下文
	 * @param attrs 控件属性
	 * @param defStyle 默认样式
	 */
	public NorbemexRotaryTable(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initNorbemexRotaryTable();
	}

	/**
	 * 方法：获取View的Width和Height
	 */
	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// bInitView makes the resize one-shot, because setLayoutParams causes another layout and
		// onSizeChanged call, which then does nothing. With KEEPWIDTH, w=300 and a 4:3 ratio give
		// height 225.
		if (bInitView) {
			bInitView = false;
			ViewGroup.LayoutParams lp = getLayoutParams();
			if (nAutoSize == KEEPWIDTH) {
				lp.width = w;
				lp.height = (int) (w * fAutoHeight / fAutoWidth);
				setLayoutParams(lp);
			} else if (nAutoSize == KEEPHEIGHT) {
				// KEEPHEIGHT keeps h: h=200 with 4:3 gives width 266, because the cast truncates
				// 266.67.
				lp.width = (int) (h * fAutoWidth / fAutoHeight);
				lp.height = h;
				setLayoutParams(lp);
			}
		}
	}

	/**
	 * 方法：初始化老师转盘组件
	 */
	private void initNorbemexRotaryTable() {
		bInitView = true;
		bForceStop = false;
		bRotating = false;
		bPrepareStopRotate = false;
		bSameDegrees = false;
		fRotateDegrees = 0;
		fCurrentDegrees = 0;
		fStopDegrees = 0;
		nInterval = INITIAL_INTERVAL;
		// 初始化AttributeSet的属性
		TypedArray typedArray = getContext().obtainStyledAttributes(attrset, R.styleable.NorbemexWidget);
		// Attribute indices 5, 6 and 7 of NorbemexWidget are read by position. The defaults of 1 and
		// 1 give a 1:1 ratio.
		nAutoSize = typedArray.getInt(5, NONE);
		fAutoWidth = typedArray.getDimension(6, 1);
		fAutoHeight = typedArray.getDimension(7, 1);
		typedArray.recycle();
		bmpBg = BitmapFactory.decodeResource(getResources(), R.drawable.rotarytable_bg);
		matrixBg = new Matrix();
		matrixPointer = new Matrix();
		// A layout draws itself only when told to, so onDraw runs with or without a background.
		setWillNotDraw(false);
	}

	/**
	 * 方法：设置背景图标
	 * @param bmp 图标
	 */
	public void setBackgroundBitmap(Bitmap bmp) {
		bmpBg = bmp;
		postInvalidate();
	}

	/**
	 * 方法：获取方式指针度数
	 * @return 方式指针度数
	 */
	public float getCurrentDegrees() {
		return fCurrentDegrees;
	}

	/**
	 * 方法：设置是否自适应
	 * @param auto 是否自适应
	 */
	public void setAutoSize(int auto) {
		if (nAutoSize != auto) {
			nAutoSize = auto;
			// This re-arms the one-shot resize, and the width and height setters do the same.
			// invalidate only redraws, so the ratio applies at the next onSizeChanged.
			bInitView = true;
			invalidate();
		}
	}

	/**
	 * 方法：设置自适应宽度
	 * @param width 自适应宽度
	 */
	public void setAutoWidth(float width) {
		if (fAutoWidth != width) {
			fAutoWidth = width;
			bInitView = true;
			invalidate();
		}
	}

	/**
	 * 方法：设置自适应高度
	 * @param height 自适应高度
	 */
	public void setAutoHeight(float height) {
		if (fAutoHeight != height) {
			fAutoHeight = height;
			bInitView = true;
			invalidate();
		}
	}

	/**
	 * 方法：重写Draw方法
	 */
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (!isInEditMode()) {
			// The scale comes from the width alone, so a 600-pixel bitmap in a 300-pixel view is
			// halved on both axes. The rotation is applied after scaling, about the view centre.
			float fScaleBg = getWidth() / (float) bmpBg.getWidth();
			matrixBg.setScale(fScaleBg, fScaleBg);
			matrixBg.postRotate(fRotateDegrees, getWidth() / 2.0f, getHeight() / 2.0f);
			canvas.drawBitmap(bmpBg, matrixBg, null);
		}
	}

	/**
	 * 方法：开始旋转
	 */
	public void startRotate() {
		bForceStop = false;
		bRotating = true;
		bPrepareStopRotate = false;
		bSameDegrees = false;
		nInterval = INITIAL_INTERVAL;
		// Each call starts a new thread running run.
		threadRotate = new Thread(this);
		threadRotate.start();
	}

	/**
	 * 方法：停止旋转
	 * @param degrees 停止角度
	 */
	public void stopRotate(float degrees) {
		// The spin does not stop here. run keeps stepping and slowing, and ends only at the
		// maximum interval with the pointer on degrees.
		bRotating = false;
		fStopDegrees = degrees;
	}

	/**
	 * 方法：强制停止
	 */
	public void forceStop() {
		bForceStop = true;
	}

	/**
	 * 方法：重写Run方法
	 * 解释：旋转的效果其实本质上是对图标进行不停地刷新，只不过是以一定的角度值来刷新
	 */
	public void run() {
		// Every listener callback runs on the rotation thread, not the UI thread.
		if (rotateListener != null) {
			rotateListener.onStartRotate();
		}
		int nChangeStep = 0;
		while ((bRotating || nInterval < MAX_INTERVAL || !bSameDegrees) && !bForceStop) {
			float fDegrees = fCurrentDegrees - fStopDegrees;
			// This is the final approach after stopRotate at full slowdown. Pointer 35 and stop 30
			// give a gap of 5, so rotation goes from 325 to 330 and the pointer lands on 30.
			// Otherwise each step adds 10 to the rotation, which lowers the pointer by 10.
			if (!bRotating && nInterval >= MAX_INTERVAL && Math.abs(fDegrees) < ROTATE_DEGREE && fDegrees <= ROTATE_DEGREE) {
				fRotateDegrees += fDegrees;
			} else {
				fRotateDegrees = fRotateDegrees + ROTATE_DEGREE;
			}
			if (fRotateDegrees >= 360) {
				fRotateDegrees = fRotateDegrees - 360;
			}
			// The pointer mirrors the rotation. Rotation 0 gives 360, which wraps to 0, so the
			// pointer stays in [0, 360).
			fCurrentDegrees = 360 - fRotateDegrees;
			if (fCurrentDegrees >= 360) {
				fCurrentDegrees = fCurrentDegrees - 360;
			}
			if (rotateListener != null) {
				rotateListener.onRotating(fCurrentDegrees);
			}
			postInvalidate();
			try {
				Thread.sleep(nInterval);
				if (!bRotating) {
					// nChangeStep counts 0, 1, 2 and then resets and adds 4 ms, so the spin slows
					// on every third tick. Going from 25 to 125 ms takes 25 increases, which is 75
					// ticks or about 750 degrees.
					if (nInterval < MAX_INTERVAL) {
						if (nChangeStep < CHANGE_STEP) {
							nChangeStep++;
						} else {
							nChangeStep = 0;
							nInterval += INTERVAL_STEP;
						}
					} else {
						// bPrepareStopRotate makes onPrepareStopRotate fire once, on the first
						// tick at the maximum interval.
						if (!bPrepareStopRotate) {
							if (rotateListener != null) {
								rotateListener.onPrepareStopRotate();
							}
							bPrepareStopRotate = true;
						}
						if (fCurrentDegrees == fStopDegrees) {
							bSameDegrees = true;
						}
					}
				}
			} catch (Exception ex) {
				// Do nothing...
			}
		}
		// This also runs when forceStop ended the loop.
		if (rotateListener != null) {
			rotateListener.onStopRotate();
		}
	}

	/**
	 * 方法：获取旋转监听器
	 * @return 旋转监听器
	 */
	public RotateListener getRotateListener() {
		return rotateListener;
	}

	/**
	 * 方法：设置旋转监听器
	 * @param rotateListener 旋转监听器
	 */
	public void setRotateListener(RotateListener rotateListener) {
		// Null is ignored, so this method cannot clear a listener.
		if (rotateListener != null) {
			this.rotateListener = rotateListener;
		}
	}

	/**
	 * 方法：释放内存
	 */
	public void recycle() {
		// bmpBg stays null until setBackgroundBitmap supplies another bitmap.
		if (bmpBg != null && !bmpBg.isRecycled()) {
			bmpBg.recycle();
			bmpBg = null;
		}
		System.gc();
	}

	/**
	 * 接口：旋转监听器接口
	 */
	public interface RotateListener {
		
		/**
		 * 方法：开始旋转
		 */
		public void onStartRotate();

		/**
		 * 方法：正在旋转
		 * @param degrees 当前指针角度
		 */
		public void onRotating(float degrees);

		/**
		 * 方法：准备停止旋转
		 */
		public void onPrepareStopRotate();

		/**
		 * 方法：结束旋转
		 */
		public void onStopRotate();
	}
}
