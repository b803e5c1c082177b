package com.norbemex.wisdom.teaching.score.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.norbemex.wisdom.teaching.PlaceholderResources;
import com.norbemex.wisdom.teaching.R;
import com.norbemex.wisdom.teaching.score.tools.UpLoadHeadImgUtil;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The popup list as UpLoadHeadImgUtil opens it: a chosen item reaches its owner and the list closes. */
@RunWith(RobolectricTestRunner.class)
public class PoPBL01WindowTest {

	/** A screen with the ll_index anchor that the popup's owners name. */
	public static class AnchorActivity extends Activity {
		private Resources resources;

		@Override
		public Resources getResources() {
			if (resources == null) {
				resources = PlaceholderResources.of(super.getResources());
			}
			return resources;
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			LinearLayout root = new LinearLayout(this);
			root.setId(R.id.ll_index);
			setContentView(root);
		}
	}

	/** The head-image helper's own screen supplies what to do with the image. */
	private static void open(Activity activity) {
		new UpLoadHeadImgUtil(activity) {
			@Override
			public void refersh() {
			}

			@Override
			public void saveHendImg(String sHeadPhotoPath) {
			}
		};
	}

	@Test
	public void choosingTheGalleryOpensThePickerAndClosesTheList() {
		AnchorActivity activity = Robolectric.buildActivity(AnchorActivity.class).setup().get();
		open(activity);
		PopupWindow popup = shadowOf(activity.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());

		ArrayList<View> found = new ArrayList<View>();
		popup.getContentView().findViewsWithText(found, "本地图库", View.FIND_VIEWS_WITH_TEXT);
		assertEquals(1, found.size());
		((View) found.get(0).getParent()).performClick();

		assertFalse(popup.isShowing());
		ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(1, started.requestCode);
		assertEquals(Intent.ACTION_PICK, started.intent.getAction());
	}
}
