/*
 * Draws its drawable clipped to a circle centered in the view, scaled to cover the circle, with an
 * optional ring border. onDraw converts the drawable to a bitmap, maps it into place through a
 * shader matrix, fills the inner circle, then strokes the border. The border width and color come
 * from the RadiusImageview attributes or from setmBorderThickness. The one-argument constructor
 * reads no attributes, so it keeps width 0 and white.
 */
package com.norbemex.wisdom.teaching.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.norbemex.wisdom.teaching.R;

/**
 * 圆形图片：把图片居中裁成圆形，外面画一圈宽borderWidth、颜色outsideColor的边框.
 */
public class NorbemexRadiusImageView extends ImageView {

	// 边框宽度（像素）
	private int mBorderThickness = 0;

	// 边框颜色
	private int mBorderOutsideColor = Color.WHITE;

	private Paint paint = new Paint();

	public NorbemexRadiusImageView(Context context) {
		super(context);
	}

	public NorbemexRadiusImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initNorbemexRadiusImageView(attrs);
	}

	public NorbemexRadiusImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initNorbemexRadiusImageView(attrs);
	}

	/* 读取边框属性：0-边框宽度 1-边框颜色 */
	private void initNorbemexRadiusImageView(AttributeSet attrs) {
		// Attributes missing from the layout fall back to width 0, which draws no ring, and white.
		TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.RadiusImageview);
		mBorderThickness = typedArray.getDimensionPixelSize(R.styleable.RadiusImageview_borderWidth, 0);
		mBorderOutsideColor = typedArray.getColor(R.styleable.RadiusImageview_outsideColor, Color.WHITE);
		typedArray.recycle();
	}

	/**
	 * 设置边框宽度.
	 */
	public void setmBorderThickness(int borderThickness) {
		this.mBorderThickness = borderThickness;
		// Redrawing is enough, since the border only shrinks the image circle inside the same view
		// size.
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		// Returning before layout avoids a zero diameter, which would give a zero scale below.
		if (drawable == null || getWidth() == 0 || getHeight() == 0) {
			return;
		}
		Bitmap bitmap = toBitmap(drawable);
		if (bitmap == null) {
			return;
		}
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float diameter = Math.min(getWidth(), getHeight());

		// 图片按短边铺满圆，居中裁切
		float scale = Math.max(diameter / bitmap.getWidth(), diameter / bitmap.getHeight());
		Matrix matrix = new Matrix();
		matrix.setScale(scale, scale);
		matrix.postTranslate(cx - bitmap.getWidth() * scale / 2, cy - bitmap.getHeight() * scale / 2);
		// CLAMP would stretch edge pixels outside the bitmap, but with cover scaling the circle
		// stays inside the scaled image.
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		shader.setLocalMatrix(matrix);

		// The same Paint is reused for the fill and the ring, so each use starts from a reset.
		paint.reset();
		paint.setAntiAlias(true);
		paint.setShader(shader);
		// The image radius is reduced by the border width; with diameter 100 and border 4 the
		// image fills radius 46, and the stroke centered at 48 covers 46 to 50.
		canvas.drawCircle(cx, cy, diameter / 2 - mBorderThickness, paint);

		if (mBorderThickness > 0) {
			paint.reset();
			paint.setAntiAlias(true);
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(mBorderThickness);
			paint.setColor(mBorderOutsideColor);
			canvas.drawCircle(cx, cy, diameter / 2 - mBorderThickness / 2f, paint);
		}
	}

	/* 图片转为位图 */
	private Bitmap toBitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Drawables without an intrinsic size, which report -1, are rendered at the view's size; a
		// new bitmap is made on every draw for these.
		int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : getWidth();
		int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : getHeight();
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, width, height);
		drawable.draw(canvas);
		return bitmap;
	}
}
