/*
 * A phone-number recipient field built on MultiAutoCompleteTextView, where entries are separated
 * by commas. The text always holds raw numbers. A number for which ContactUtil returns a name
 * different from the number gets a NorbemexAttachmentChip span built from a bitmap of that name.
 * Typing a comma, picking a drop-down item or calling getNumberString splits the whole text,
 * rebuilds every entry through contactToToken, replaces the text and moves the cursor to the end.
 * The text watcher sends only the text after the last comma to the adapter's filter, and the
 * tokenizer lets the base class replace just the entry at the cursor.
 */
package com.norbemex.wisdom.teaching.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.MultiAutoCompleteTextView;

import com.norbemex.wisdom.teaching.util.ContactUtil;
import com.norbemex.wisdom.teaching.util.NorbemexAppUtil;

/**
 * 自定义收件人控件
 */
public class NorbemexRecipientsEditor extends MultiAutoCompleteTextView  {
    /**
     * The tokenizer and text watcher use this field, but populate and getNumberString split on a
     * literal comma, so the two must stay equal.
     */
    private char mSeparator = ',';
    /**
     * Set only by getNumberString, to the number of non-empty entries it found.
     */
    private int count;
    private int mSeparatorIndex;
    /**
     * Holds the most recent chip bitmap only; each createChipDrawable call overwrites it.
     */
    private Bitmap bmp;
    /**
     * Lets onSizeChanged set the drop-down width on the first size change only.
     */
    private boolean bInitView = true;
    /**
     * Shared by createChipDrawable for both measuring and drawing, so width, glyph bounds and
     * drawn text all use the same 18sp size.
     */
    private TextPaint txtPaint = new TextPaint();
    private Rect bounds;

    public NorbemexRecipientsEditor(Context context, AttributeSet attrs) {
        super(context, attrs);
        txtPaint.setAntiAlias(true);
        txtPaint.setAlpha(255);
        txtPaint.setTextSize(NorbemexAppUtil.spTopx(getContext(), 18));
        txtPaint.setColor(Color.parseColor("#2A2A2A"));
        bounds = new Rect();

        setImeOptions(EditorInfo.IME_ACTION_DONE);
        setTokenizer(new NorbemexCommaTokenizer());
        setDropDownBackgroundDrawable(new ColorDrawable(Color.parseColor("#0597FD")));
        setThreshold(1);        //从第一个字母开始搜索，默认是2
        // Runs before the text watcher is attached, so it does not reach afterTextChanged, which
        // needs the adapter.
        setText("");

        // 文本变化监听器
        addTextChangedListener(new NorbemexTextWatcher());

        // 下拉框项目点击监听器
        setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {

                // The base class has already replaced the current entry with the chosen item, and
                // terminateToken has appended a comma. Rebuilding the whole text gives the new
                // number its chip.
                populate(getText().toString());
            }
        });
    }

    // 将号码转换为token，有联系人名称时以ChipDrawable作为Span显示名称
    private CharSequence contactToToken(String num) {
        CharSequence sequence;

        /* 根据电话号码获取联系人姓名，没有数据时则联系人名称与号码一致 */
        String name = ContactUtil.getInstance(getContext()).getNameByNum(num);
        // The text stays the raw number, so getText().toString() still yields numbers. The name is
        // shown only through the span that covers the whole number.
        if (!name.equals(num)) {
            SpannableString string = new SpannableString(num);
            sequence = string;

            // 将文字转换为Bitmap，从而与chip对应
            NorbemexAttachmentChip attachmentChip = new NorbemexAttachmentChip(createChipDrawable(name), num);
            string.setSpan(attachmentChip, 0, string.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        } else {
            sequence = num;
        }

        return sequence;
    }
    // 创建ChipDrawable对象
    private Drawable createChipDrawable(String text) {
        int width = (int) Math.floor(txtPaint.measureText(text, 0, text.length()));
        // Fixed line height: 18sp in pixels plus 5. At a 2.0 scale that is 36 + 5 = 41.
        int height = NorbemexAppUtil.spTopx(getContext(), 18) + 5;

        // 设置文字居中
        txtPaint.getTextBounds(text, 0, text.length(), bounds);
        int textHeight = bounds.bottom - bounds.top;
        bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmp);
        // Centres the glyph box vertically and lifts the baseline by the descent. For example,
        // with height 41, text height 26 and descent 7: 41 − (15 / 2 = 7) − 7 = 27.
        canvas.drawText(text, 0, height - (height - textHeight) / 2- (int)txtPaint.descent(), txtPaint);
        Drawable drawable = new BitmapDrawable(getResources(), bmp);

        // A new BitmapDrawable has empty bounds, so the size is set explicitly for whoever
        // measures the span.
        drawable.setBounds(0, 0, width, height);

        return drawable;
    }

    // 将电话号码填充到输入框
    public void populate(String sNum) {
        // String.split drops trailing empty strings, so "123,456," gives ["123","456"] and ","
        // gives an empty array. Empty entries left by ",," are skipped below. Spaces are not
        // trimmed.
        String[] nums = sNum.split(",");
        SpannableStringBuilder sb = new SpannableStringBuilder();

        for (int i = 0; i < nums.length; i++) {
            if (nums[i].length() == 0)
                continue;

            sb.append(contactToToken(nums[i]));

            // A comma follows every entry except the last, unless the input ended with a comma.
            // "123,,456" becomes "123,456", while "123,456," keeps its trailing comma so the user
            // can type the next entry.
            if (i != nums.length - 1 || sNum.endsWith(",")) {
                sb.append(",");
            }
        }

        setText(sb);
        setSelection(sb.length());
    }

    // 获取电话号码
    public String getNumberString() {
        count = 0;
        String[] nums = getText().toString().split(",");
        SpannableStringBuilder sb = new SpannableStringBuilder();

        for (int i = 0; i < nums.length; i++) {
            if (nums[i].length() == 0)
                continue;
            count++;
            sb.append(contactToToken(nums[i]));

            // Unlike populate, no trailing comma is kept: "123,456," becomes "123,456". The
            // field's text is also rewritten as a side effect.
            if (i != nums.length - 1) {
                sb.append(",");
            }
        }

        setText(sb);
        setSelection(sb.length());

        // Spans do not change the characters, so the result is the plain comma-joined numbers.
        return sb.toString();
    }

    /**
     * Returns 0 until getNumberString has been called, and is not updated by typing or populate.
     */
    public int getNumberCount() {
        return count;
    }

    /**
     *  输入框对多个号码用","分隔的Tokenizer
     *  1.token从游标前最后一个分隔符之后开始，忽略开头的空格
     *  2.token到游标后的第一个分隔符或文本末尾结束
     *  忽略token末尾的空格，未以分隔符结尾时补充一个分隔符
     */
    private class NorbemexCommaTokenizer implements Tokenizer {
        @Override
        public int findTokenStart(CharSequence text, int cursor) {
            // For example, with "12, 34" and the cursor at 6, the method walks back to index 3,
            // just after the comma, then skips the space and returns 4.
            int i = cursor;

            while (i > 0 && text.charAt(i - 1) != mSeparator) {
                i--;
            }
            while (i < cursor && text.charAt(i) == ' ') {
                i++;
            }

            return i;
        }

        @Override
        public int findTokenEnd(CharSequence text, int cursor) {
            int i = cursor;
            int len = text.length();

            // Returns the index of the first separator at or after the cursor. The separator
            // itself is excluded from the entry.
            while (i < len) {
                if (text.charAt(i) == mSeparator) {
                    return i;
                } else {
                    i++;
                }
            }

            return len;
        }

        @Override
        public CharSequence terminateToken(CharSequence text) {
            int i = text.length();

            // Trailing spaces are ignored only for the check. When a separator is added, it goes
            // after those spaces.
            while (i > 0 && text.charAt(i - 1) == ' ') {
                i--;
            }

            if (i > 0 && text.charAt(i - 1) == mSeparator) {
                return text;
            } else {
                if (text instanceof Spanned) {
                    SpannableString sp = new SpannableString(text + String.valueOf(mSeparator));
                    // Copies every span type onto the lengthened string, so a span on the chosen
                    // text survives the added separator.
                    TextUtils.copySpansFrom((Spanned) text, 0, text.length(), Object.class, sp, 0);

                    return sp;
                } else {
                    return text + String.valueOf(mSeparator);
                }
            }
        }
    }

    /**
     * 控制输入变化
     */
    private class NorbemexTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int after) {

            // Only a single typed comma triggers a rebuild; pasting text containing commas does
            // not.
            if (before == 0 && after == 1) { //直接从输入键盘中输入一个字符时
                char ch = s.charAt(start);
                if (ch == ',') {
                    // populate calls setText. That callback replaces at least the one typed
                    // character, so before is non-zero and this branch does not run again.
                    populate(s.toString());
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            String sNum = s.toString();
            // Only the text after the last separator is sent to the filter, so suggestions match
            // the entry being typed. The filter call assumes the adapter is a
            // NorbemexRecipientsAdapter and has been set, or the cast or call fails.
            mSeparatorIndex = sNum.lastIndexOf(mSeparator);

            if (mSeparatorIndex == -1) {
                ((NorbemexRecipientsAdapter) getAdapter()).getFilter().filter(sNum);
            } else {
                // For example, "123,45" filters on "45". A trailing comma filters on "", and a
                // space after the comma is kept, as in " 45".
                sNum = sNum.substring(mSeparatorIndex + 1, s.length());
                ((NorbemexRecipientsAdapter) getAdapter()).getFilter().filter(sNum);
            }

        }

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        if (bInitView) {
            bInitView = false;
            // Later resizes keep the first measured width.
            setDropDownWidth(w);
        }
        super.onSizeChanged(w, h, oldw, oldh);
    }
}
