package com.norbemex.wisdom.teaching;

import android.content.Context;
import android.content.ContextWrapper;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

/**
 * Until res/ exists, a string or drawable that the hand-written R names but no resource holds reads
 * as "@" + its hex id, or as a grey drawable; resources that exist are returned as they are.
 */
public final class PlaceholderResources {

	private PlaceholderResources() {
	}

	/** A context whose resources fall back to placeholders. */
	public static Context wrap(Context base) {
		final Resources resources = of(base.getResources());
		return new ContextWrapper(base) {
			@Override
			public Resources getResources() {
				return resources;
			}
		};
	}

	/** Resources that fall back to placeholders. */
	@SuppressWarnings("deprecation")
	public static Resources of(final Resources real) {
		return new Resources(real.getAssets(), real.getDisplayMetrics(), real.getConfiguration()) {
			@Override
			public CharSequence getText(int id) {
				try {
					return real.getText(id);
				} catch (NotFoundException e) {
					return "@" + Integer.toHexString(id);
				}
			}

			@Override
			public Drawable getDrawable(int id, Theme theme) {
				try {
					return real.getDrawable(id, theme);
				} catch (NotFoundException e) {
					return new ColorDrawable(Color.GRAY);
				}
			}
		};
	}
}
