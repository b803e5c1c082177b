package com.norbemex.wisdom.teaching.classalbum.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norbemex.wisdom.teaching.R;
import com.norbemex.wisdom.teaching.TestingMode;
import com.norbemex.wisdom.teaching.basic.login.LoginAccountActivity;
import com.norbemex.wisdom.teaching.basic.me.MeActivity;
import com.norbemex.wisdom.teaching.util.ConstantUtil;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Me → 班级相册: the class's albums from the server, newest first; a comment is sent and shows in its album. */
@RunWith(RobolectricTestRunner.class)
public class ClassAlbumActivityTest {
	@Rule
	public TestingMode testing = new TestingMode();

	private ListAdapter albums(ClassAlbumActivity album) {
		return ((HeaderViewListAdapter) ((ListView) album.findViewById(R.id.albumListView)).getAdapter()).getWrappedAdapter();
	}

	private View row(ClassAlbumActivity album, int position) {
		return albums(album).getView(position, null, (ListView) album.findViewById(R.id.albumListView));
	}

	@Test
	public void showsTheClassAlbumsAndSendsAComment() throws Exception {
		final LoginAccountActivity login = Robolectric.buildActivity(LoginAccountActivity.class).setup().get();
		((EditText) login.findViewById(R.id.edtAccount)).setText("wangli");
		((EditText) login.findViewById(R.id.edtPassword)).setText("wl123456");
		login.findViewById(R.id.btnLogin).performClick();
		TestingMode.idleUntil(() -> RuntimeEnvironment.getApplication()
				.getSharedPreferences(ConstantUtil.getSharedPreferencesName(login), 0).getBoolean("USER_HAS_LOGIN", false));

		MeActivity me = Robolectric.buildActivity(MeActivity.class).setup().get();
		me.findViewById(R.id.myclassphoto).performClick();
		Intent started = shadowOf(me).getNextStartedActivity();
		final ClassAlbumActivity album = Robolectric.buildActivity(ClassAlbumActivity.class, started).setup().get();
		TestingMode.idleUntil(() -> albums(album).getCount() > 0);

		// 三年级一班的三本相册，新的在前；我的获赞 2（春游合影、运动会各 1）
		assertEquals("三年级一班相册", ((TextView) album.findViewById(R.id.albumName)).getText().toString());
		assertEquals(3, albums(album).getCount());
		assertEquals("我的获赞：2  排名：第1名", ((TextView) album.findViewById(R.id.txtUserRanking)).getText().toString());
		View newest = row(album, 0);
		assertEquals("运动会", ((TextView) newest.findViewById(R.id.photoIntr)).getText().toString());
		assertEquals(View.VISIBLE, newest.findViewById(R.id.canBeDel).getVisibility());
		View oldest = row(album, 2);
		assertEquals(View.GONE, oldest.findViewById(R.id.image3).getVisibility());
		assertEquals(View.VISIBLE, oldest.findViewById(R.id.image5).getVisibility());
		assertEquals("赵刚", ((TextView) oldest.findViewById(R.id.txt_praise_user)).getText().toString());
		assertEquals("王丽回复赵刚：是的，天气也好",
				((TextView) ((LinearLayout) oldest.findViewById(R.id.comment_container)).getChildAt(1)).getText().toString());

		// 给赵刚的相册（数学课上的小实验）发评论
		View middle = row(album, 1);
		album.onClick(middle.findViewById(R.id.btn_comment));
		album.onClick(new View(album) {
			@Override
			public int getId() {
				return R.id.ly_comment1;
			}
		});
		((EditText) album.findViewById(R.id.edt_comment)).setText("实验很有意思");
		album.findViewById(R.id.btn_sentComment).performClick();
		TestingMode.idleUntil(() -> ((LinearLayout) row(album, 1).findViewById(R.id.comment_container)).getChildCount() == 1);

		assertEquals("a02", testing.server.received("jxt_cphoto_album_comment_create").get(0).get("photoalbum_uid"));
		assertEquals("王丽：实验很有意思", ((TextView) ((LinearLayout) row(album, 1).findViewById(R.id.comment_container))
				.getChildAt(0)).getText().toString());
		assertTrue(album.findViewById(R.id.ly_comment).getVisibility() == View.GONE);
	}
}
