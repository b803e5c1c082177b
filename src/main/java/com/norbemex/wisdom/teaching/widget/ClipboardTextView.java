/*
 * Text view that copies its whole current text to the system clipboard as plain text on a long
 * press, then shows a long toast. Every constructor calls initial, so the listener is installed
 * however the view is created.
 */
package com.norbemex.wisdom.teaching.widget;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

public class ClipboardTextView extends TextView {

	public ImageView imageview;
	public PopupWindow popWindows;
	public ClipboardManager clipManager;
	public ClipData clipData;

	public ClipboardTextView(Context context) {
		super(context);
		initial(context);
	}

	public ClipboardTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initial(context);
	}

	public ClipboardTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initial(context);
	}

	@SuppressLint("NewApi")
	public void initial(final Context context) {
		// The clipboard service is looked up once here, and the long-click handler reuses it.
		clipManager = (ClipboardManager) context
				.getSystemService(Context.CLIPBOARD_SERVICE);
		setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				clipData = ClipData.newPlainText("text", getText().toString());
				clipManager.setPrimaryClip(clipData);
				Toast.makeText(getContext(), "拷贝成功！", Toast.LENGTH_LONG).show();
				// Returning false leaves the long click unconsumed, so the view's default
				// long-click handling can still run after the copy.
				return false;
			}
		});
	}

}
