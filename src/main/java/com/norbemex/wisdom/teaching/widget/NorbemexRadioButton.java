/*
 * A RadioButton with no check mark and a selector background, whose touch handling can be switched
 * off. When handleEvent is true, every touch event is consumed before the standard handling runs,
 * so a touch can't toggle the button. The flag is read from NorbemexWidget attribute index 4 and
 * can be changed later with setHandleEvent.
 */
package com.norbemex.wisdom.teaching.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RadioButton;

import com.norbemex.wisdom.teaching.R;

/**
 * 默认只能选中一个的RadioButton，添加一个HandleEvent标签，实现对点击事件的处理
 *  HandleEvent 属性： true接管事件，false不接管事件
 */
public class NorbemexRadioButton extends RadioButton {

    private AttributeSet attrset;

    private boolean handleEvent;

    public NorbemexRadioButton(Context context) {
        super(context);
        initNorbemexRadioButton();
    }

    public NorbemexRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Must be stored before initNorbemexRadioButton runs, since that method reads the style
        // attributes from it.
        attrset = attrs;
        initNorbemexRadioButton();
    }

    public NorbemexRadioButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        attrset = attrs;
        initNorbemexRadioButton();
    }

    private void initNorbemexRadioButton() {
        // A transparent colour replaces the button drawable, so the background selector alone
        // shows the checked state.
        setButtonDrawable(getResources().getDrawable(R.color.transparent_00000000));
        setBackgroundDrawable(getResources().getDrawable(R.drawable.listview_item_radiobutton_bg_selector));

        // 初始化控件：4-是否接管事件
        TypedArray typedArray = getContext().obtainStyledAttributes(attrset, R.styleable.NorbemexWidget);
        // Index 4 of NorbemexWidget sets whether touches are taken over; it defaults to false.
        handleEvent = typedArray.getBoolean(4, false);
        typedArray.recycle();
    }

    /**
     * 获取是否接管触摸事件
     */
    public boolean getHandleEvent() {
        return handleEvent;
    }

    public void setHandleEvent(boolean handle) {
        handleEvent = handle;
    }


    /**
     * view收到touch事件，首先会调用dispatchTouchEvent(MotionEvent event)函数
     * 此函数的正常返回值表明event没有向此view的child下发，而是自行消化掉了。
     * 对此控件重定义此dispatchTouchEvent(Event event)方法，如果handleEvent为真就消化掉不传递
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Returning true here stops the event before it reaches onTouchEvent and any click or
        // check handling.
        if (handleEvent) {
            return true;
        }
        return super.dispatchTouchEvent(event);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Repeats the check for calls that reach onTouchEvent directly.
        if (handleEvent) {
            return true;
        }
        return super.onTouchEvent(event);
    }

}
