/*
 * Image span that draws an attachment's drawable aligned to the text's bottom and carries its
 * label text plus a selection flag, which is stored but does not change drawing.
 */
package com.norbemex.wisdom.teaching.widget;

import android.graphics.drawable.Drawable;
import android.text.style.ImageSpan;

public class NorbemexAttachmentChip extends ImageSpan {

	private boolean mSelected = false;
	private CharSequence text;

	public NorbemexAttachmentChip(Drawable drawable, String text) {
		super(drawable, ALIGN_BOTTOM);
		this.text = text;
	}

	public void setSelected(boolean selected) {
		mSelected = selected;
	}

	public boolean isSelected() {
		return mSelected;
	}

	public CharSequence getText() {
		return text;
	}

}
