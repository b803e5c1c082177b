/*
 * Draws a line of text centred over a standard ProgressBar. The text, colour and size come from
 * NorbemexWidget style attributes at construction, defaulting to empty text, opaque black and 15
 * sp, and each setter redraws the bar after a change.
 */
package com.norbemex.wisdom.teaching.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.norbemex.wisdom.teaching.R;
import com.norbemex.wisdom.teaching.util.NorbemexAppUtil;

/**
 * 带文字的进度条
 */
public class NorbemexProgressBar extends ProgressBar {

    private String text;
    private AttributeSet attrset;
    private ColorStateList textColor;
    private TextPaint textPaint;
    private int textSize;
    private Rect rect = new Rect();

    public NorbemexProgressBar(Context context) {
        super(context);
        initNorbemexProgressBar();
    }

    public NorbemexProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Must be stored before initNorbemexProgressBar runs, since that method reads the style
        // attributes from it.
        attrset = attrs;
        initNorbemexProgressBar();
    }

    public NorbemexProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        attrset = attrs;
        initNorbemexProgressBar();
    }

    /**
     * 初始化其他属性
     */
    private void initNorbemexProgressBar() {

        // 初始化控件：0-文字 1-文字颜色 2-字体大小
        TypedArray typedArray = getContext().obtainStyledAttributes(attrset, R.styleable.NorbemexWidget);

        text = typedArray.getString(0);
        if (null == text) {
            text = "";
        }

        textColor = typedArray.getColorStateList(1);
        if (null == textColor) {
            textColor = ColorStateList.valueOf(0xFF000000);
        }

        textSize = typedArray.getDimensionPixelSize(2, NorbemexAppUtil.spTopx(getContext(), 15.0f));

        typedArray.recycle();

        textPaint = new TextPaint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(textSize);
        // The colour is resolved for the view's drawable state at construction time.
        textPaint.setColor(textColor.getColorForState(getDrawableState(), 0));

    }

    /**
     * 获取文字
     * @return text 文字
     */
    public String getText() {
        return text;
    }

    /**
     * 设置文字
     * @param text 文字
     */
    public void setText(String text) {
        // Strings are compared by reference, so an equal string held in a different object still
        // triggers a redraw; null is ignored.
        if (null != text && this.text != text) {
            this.text = text;
            invalidate();
        }
    }

    /**
     * 获取字体大小
     * @return textSize 字体大小
     */
    public float getTextSize() {
        // Returns the size in pixels, not the sp value passed to setTextSize.
        return textSize;
    }

    /**
     * 设置字体大小
     * @param size 字体大小
     */
    public void setTextSize(float size) {
        // Negative sizes are ignored, and a size that converts to the current pixel size causes no
        // redraw.
        if (size >= 0 && textSize != NorbemexAppUtil.spTopx(getContext(), size)) {
            textSize = NorbemexAppUtil.spTopx(getContext(), size);
            textPaint.setTextSize(textSize);
            invalidate();
        }
    }

    /**
     * 获取文字颜色
     * @return textColor 文字颜色
     */
    public ColorStateList getTextColors() {
        return textColor;
    }

    /**
     * 设置文字颜色
     * @param color 文字颜色
     */
    public void setTextColor(int color) {
        if (textColor != ColorStateList.valueOf(color)) {
            textColor = ColorStateList.valueOf(color);
            // Resolves the single colour for the current drawable state.
            textPaint.setColor(textColor.getColorForState(getDrawableState(), 0));
            invalidate();
        }
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // With empty text, only the progress bar is drawn.
        if (null == text || text.equals("")) {
            return;
        }

        textPaint.drawableState = getDrawableState();

        textPaint.getTextBounds(text, 0, text.length(), rect);

        // Bounds are measured from the baseline origin, so subtracting their centre centres the
        // glyph box; in a 200 x 40 px bar with bounds 0 to 60 across and -12 to 0 down, the text
        // is drawn at x = 100 - 30 = 70 and y = 20 + 6 = 26.
        int x = (getWidth() / 2) - rect.centerX();
        int y = (getHeight() / 2) - rect.centerY();

        canvas.drawText(text, x, y, textPaint);
    }

}
