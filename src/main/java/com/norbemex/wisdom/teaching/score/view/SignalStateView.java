/*
 * Draws a signal-strength badge: four bars of rising height coloured by the signal state, followed
 * by the current speed as text. setSpeed is the intended entry point: it stores the speed, maps it
 * to a state from 1 to 4 and schedules a redraw. onDraw then colours the first signalState bars
 * with chooseColor and greys the rest. The text is placed by drawTextCenter, just past the right
 * edge of the bars.
 */
package com.norbemex.wisdom.teaching.score.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

public class SignalStateView extends NorbemexBaseView {

    /**
     * Starts at 2, so the view shows two green bars before setSpeed is first called; setSpeed
     * itself only assigns values from 1 to 4.
     */
    int signalState = 2;
    float speed = 0.0f;

    /**
     * Passed straight to Paint.setTextSize, so it is a raw pixel size and is not scaled by
     * density.
     */
    int textSize = 16;
    int textColor = Color.WHITE;

    public SignalStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public SignalStateView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }

    public SignalStateView(Context context) {
        super(context);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(chooseColor());
        paint.setStyle(Paint.Style.FILL);

        // Bar i is 3dp wide and starts (i-1)*4dp from the left, leaving 1dp gaps; its top is at
        // viewHeight/4*(4-i). For example, a height of 40 gives tops of 30, 20, 10 and 0, so bar 4
        // fills the full height.
        for (int i = 1; i <= 4; i++) {
            // The paint is never switched back to the state colour, so every bar after signalState
            // stays grey. With state 2, bars 1 and 2 are coloured and bars 3 and 4 are grey.
            if (i > signalState)
                paint.setColor(Color.parseColor("#313131"));

            canvas.drawRect(((i - 1) * (dpToPx(3) + dpToPx(1))),
                    (viewHeight / 4) * (4 - i),
                    ((i - 1) * (dpToPx(3) + dpToPx(1))) + dpToPx(3),
                    viewHeight,
                    paint);
        }

        // The offset is the right edge of the fourth bar, (3dp+1dp)*3+3dp = 15dp, so the text
        // starts beyond the bars.
        drawTextCenter(canvas, this.speed + "kb/s", (dpToPx(3) + dpToPx(1)) * 3 + dpToPx(3));
    }

    /**
     * 把字画到画布中间
     */
    private void drawTextCenter(Canvas canvas, String text, int left) {
        Paint mPaint = new Paint();
        mPaint.setAntiAlias(true);
        mPaint.setStrokeWidth(3);
        mPaint.setTextSize(textSize);
        mPaint.setColor(textColor);
        mPaint.setTextAlign(Paint.Align.LEFT);

        //获取文字区域大小
        Rect bounds = new Rect();
        mPaint.getTextBounds(text, 0, text.length(), bounds);

        //获取基线坐标
        Paint.FontMetricsInt fontMetrics = mPaint.getFontMetricsInt();
        // Centres the font's top-to-bottom box vertically. fontMetrics.top is negative, so
        // subtracting it moves the baseline down from the box's top to where the glyphs sit.
        int baseline = (getMeasuredHeight() - fontMetrics.bottom + fontMetrics.top) / 2 - fontMetrics.top;

        // With Align.LEFT, x is where the glyphs start: the text is centred on the view's width
        // and then shifted right by left.
        canvas.drawText(text, getMeasuredWidth() / 2 - bounds.width() / 2 + left, baseline, mPaint);
    }

    /**
     * States 0 to 3 map to their own colour, and 4, the best from setSpeed, shares 3's; -1 and any
     * other value fall back to grey.
     */
    private int chooseColor() {
        int color = Color.parseColor("#313131");

        switch (signalState) {
            case 0:
                color = Color.parseColor("#c01f1f");
                break;
            case 1:
                color = Color.parseColor("#d28d00");
                break;
            case 2:
                color = Color.parseColor("#45b500");
                break;
            case 3:
            case 4:
                color = Color.parseColor("#0061d6");
                break;
            case -1:
                color = Color.parseColor("#313131");
                break;
            default:
                break;
        }
        return color;
    }

    /**
     * The thresholds are: below 10 gives 1, below 60 gives 2, below 150 gives 3, and anything else
     * gives 4. For example, 75 gives state 3, which draws three blue bars, and the label reads
     * "75.0kb/s".
     */
    public void setSpeed(float speed) {
        this.speed = speed;

        if (speed < 10)
            this.signalState = 1;
        else if (speed < 60)
            this.signalState = 2;
        else if (speed < 150)
            this.signalState = 3;
        else
            this.signalState = 4;

        // Going through postInvalidateDelayed queues the redraw on the UI thread, so setSpeed may
        // be called from other threads.
        postInvalidateDelayed(1);
    }
}
