/*
 * Draws a badge made of a white rounded frame with a small shadow, a red rounded fill inset inside
 * it, and a line of text centred on top. The text, colour and size are read from NorbemexWidget
 * style attributes at construction, and each setter redraws the view when it changes something.
 */
package com.norbemex.wisdom.teaching.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.View;

import com.norbemex.wisdom.teaching.R;
import com.norbemex.wisdom.teaching.util.NorbemexAppUtil;

/**
 * 侧向的未读消息或者未读信件的红色提示框
 */
public class NorbemexNewTip extends View {

    private String text;
    private AttributeSet attrset;
    private ColorStateList textColor;
    private TextPaint pText;
    private Rect rect = new Rect();
    private int textSize;
    private Paint pBg, pBorder;
    private int nBorderWidth, nRoundRadius;

    public NorbemexNewTip(Context context) {
        super(context);
        initNorbemexNewTip();
    }

    public NorbemexNewTip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Must be stored before initNorbemexNewTip runs, since that method reads the style
        // attributes from it.
        attrset = attrs;
        initNorbemexNewTip();
    }

    public NorbemexNewTip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        attrset = attrs;
        initNorbemexNewTip();
    }

    /**
     * 初始化其他属性
     */
    private void initNorbemexNewTip() {

        // 背景属性
        pBg = new Paint();
        pBg.setColor(this.getResources().getColor(R.color.red_FF0000));
        pBg.setAntiAlias(true);
        pBg.setStyle(Paint.Style.FILL);

        // 外框属性
        nBorderWidth = NorbemexAppUtil.dpTopx(getContext(), 3.0f);
        nRoundRadius = NorbemexAppUtil.dpTopx(getContext(), 10.0f);
        pBorder = new Paint();
        pBorder.setColor(this.getResources().getColor(R.color.white));
        pBorder.setAntiAlias(true);
        pBorder.setStyle(Paint.Style.FILL);
        // The shadow has a 1 px radius and is offset 1 px downward.
        pBorder.setShadowLayer(1, 0, 1, this.getResources().getColor(R.color.black));

        // 初始化控件：0-文字 1-文字颜色 2-字体大小
        TypedArray typedArray = getContext().obtainStyledAttributes(attrset, R.styleable.NorbemexWidget);

        // Index 0 is the text; a missing value becomes an empty string, so onDraw skips drawing
        // text.
        text = typedArray.getString(0);
        if (null == text) {
            text = "";
        }

        // Index 1 is the text colour, which defaults to opaque black.
        textColor = typedArray.getColorStateList(1);
        if (null == textColor) {
            textColor = ColorStateList.valueOf(0xFF000000);
        }

        // Index 2 is the text size in pixels, which defaults to 15 sp converted by spTopx.
        textSize = typedArray.getDimensionPixelSize(2, NorbemexAppUtil.spTopx(getContext(), 15.0f));

        typedArray.recycle();

        pText = new TextPaint();
        pText.setAntiAlias(true);
        pText.setTextSize(textSize);
        pText.setColor(textColor.getColorForState(getDrawableState(), 0));

    }

    /**
     * 设置文字
     * @param text 文字
     */
    public void setText(String text) {
        // Null or empty input is ignored, so this setter can't clear the text.
        if (null != text && !text.equals("")) {
            this.text = text;
            invalidate();
        }
    }

    /**
     * 设置字体大小
     * @param size 字体大小
     */
    public void setTextSize(float size) {
        // The comparison uses converted pixels, so a size that maps to the current one causes no
        // redraw; negative sizes are ignored.
        if (size >= 0 && textSize != NorbemexAppUtil.spTopx(getContext(), size)) {
            textSize = NorbemexAppUtil.spTopx(getContext(), size);
            pText.setTextSize(textSize);
            invalidate();
        }
    }

    /**
     * 设置文字颜色
     * @param color 文字颜色
     */
    public void setTextColor(int color) {
        if (textColor != ColorStateList.valueOf(color)) {
            textColor = ColorStateList.valueOf(color);
            pText.setColor(textColor.getColorForState(getDrawableState(), 0));
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The frame is inset by half the border width and the fill by the full width, leaving a
        // white ring half the border wide; with a 6 px border the frame starts at 3 px and the
        // fill at 6 px.
        super.onDraw(canvas);

        // 外框
        canvas.drawRoundRect(new RectF(nBorderWidth / 2.0f, nBorderWidth / 2.0f, getWidth() - nBorderWidth / 2.0f, getHeight() - nBorderWidth / 2.0f), nRoundRadius, nRoundRadius, pBorder);

        // 背景
        canvas.drawRoundRect(new RectF(nBorderWidth, nBorderWidth, getWidth() - nBorderWidth, getHeight() - nBorderWidth), nRoundRadius, nRoundRadius, pBg);

        if (null == text || text.equals("")) {
            return;
        }

        // Copies the view's drawable state into the paint before measuring and drawing.
        pText.drawableState = getDrawableState();

        pText.getTextBounds(text, 0, text.length(), rect);

        // Text bounds are measured from the baseline origin, so subtracting their centre puts the
        // glyph box at the view centre; a 40 px wide view with bounds from 1 to 21 gets x = 20 -
        // 11 = 9.
        int x = (getWidth() / 2) - rect.centerX();
        // Bounds above the baseline are negative: bounds from -14 to 0 in a 30 px tall view give a
        // baseline at y = 15 - (-7) = 22.
        int y = (getHeight() / 2) - rect.centerY();

        canvas.drawText(text, x, y, pText);
    }
}
