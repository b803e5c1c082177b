package com.norbemex.wisdom.teaching.widget.pulltoref;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norbemex.wisdom.teaching.PlaceholderResources;
import com.norbemex.wisdom.teaching.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Pull down to refresh and pull up to load, as ScoreActivity and the article fragments use the layout. */
@RunWith(RobolectricTestRunner.class)
public class PullToRefreshLayoutTest {

	private static final int HEAD = 100;
	private static final int FOOT = 80;

	private Context res;
	private PullToRefreshLayout ptrl;
	private PullableListView listView;
	private View head;
	private TextView stateTv;
	private TextView loadstateTv;
	private final List<String> calls = new ArrayList<String>();

	@Before
	public void setUp() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		res = PlaceholderResources.wrap(activity);
		head = part(R.id.pull_icon, R.id.refreshing_icon, R.id.state_tv, R.id.state_iv);
		View foot = part(R.id.pullup_icon, R.id.loading_icon, R.id.loadstate_tv, R.id.loadstate_iv);
		stateTv = (TextView) head.findViewById(R.id.state_tv);
		loadstateTv = (TextView) foot.findViewById(R.id.loadstate_tv);
		listView = new PullableListView(activity);
		listView.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
				new String[] { "语文 92", "数学 88", "英语 95" }));
		ptrl = new PullToRefreshLayout(activity);
		ptrl.addView(head, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, HEAD));
		ptrl.addView(listView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		ptrl.addView(foot, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, FOOT));
		activity.setContentView(ptrl);
		// the screens' own listener: MyListener with both callbacks overridden to start a load
		ptrl.setOnRefreshListener(new MyListener() {
			@Override
			public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
				calls.add("refresh");
			}

			@Override
			public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
				calls.add("loadMore");
			}
		});
		idle();
	}

	private View part(int icon, int busyIcon, int text, int result) {
		LinearLayout part = new LinearLayout(res);
		part.addView(image(icon));
		part.addView(image(busyIcon));
		TextView tv = new TextView(res);
		tv.setId(text);
		part.addView(tv);
		part.addView(image(result));
		return part;
	}

	private ImageView image(int id) {
		ImageView iv = new ImageView(res);
		iv.setId(id);
		return iv;
	}

	private String text(int id) {
		return res.getText(id).toString();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
	}

	/** Finger down at from, moved through the given points (pulled distance is half of it), not lifted. */
	private void drag(float from, float... to) {
		long t = SystemClock.uptimeMillis();
		ptrl.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, from, 0));
		for (float y : to) {
			ptrl.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
		}
	}

	private void lift() {
		long t = SystemClock.uptimeMillis();
		ptrl.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 0, 0));
	}

	@Test
	public void pullPastTheHeadRefreshesShowsTheResultThenCloses() {
		drag(100, 200);
		assertEquals(text(R.string.pull_to_refresh), stateTv.getText().toString());
		drag(200, 320);
		assertEquals(text(R.string.release_to_refresh), stateTv.getText().toString());
		lift();
		assertEquals("[refresh]", calls.toString());
		assertEquals(text(R.string.refreshing), stateTv.getText().toString());
		idle();
		// held open at the head's height while the load runs
		assertEquals(HEAD, listView.getTop());

		// the task's onSuccess calls both, as ScoreActivity does
		ptrl.refreshFinish(0);
		ptrl.loadmoreFinish(0);
		assertEquals(text(R.string.refresh_succeed), stateTv.getText().toString());
		assertEquals(text(R.string.pullup_to_load), loadstateTv.getText().toString());
		idle();
		assertEquals(0, listView.getTop());
		assertEquals(text(R.string.pull_to_refresh), stateTv.getText().toString());
		assertEquals("[refresh]", calls.toString());
	}

	@Test
	public void aShortPullSpringsBackWithoutRefreshing() {
		drag(100, 150, 250);
		idle();
		assertTrue(listView.getTop() > 0);
		lift();
		idle();
		assertEquals(0, listView.getTop());
		assertTrue(calls.isEmpty());
	}

	@Test
	public void pullUpAtTheEndLoadsMoreAndAFailureIsShown() {
		drag(600, 500, 400);
		assertEquals(text(R.string.release_to_load), loadstateTv.getText().toString());
		lift();
		assertEquals("[loadMore]", calls.toString());
		assertEquals(text(R.string.loading), loadstateTv.getText().toString());

		// onFail of ScoreActivity's task
		ptrl.refreshFinish(1);
		ptrl.loadmoreFinish(1);
		assertEquals(text(R.string.load_fail), loadstateTv.getText().toString());
		assertEquals(text(R.string.pull_to_refresh), stateTv.getText().toString());
		idle();
		assertEquals(0, listView.getTop());
		assertEquals(text(R.string.pullup_to_load), loadstateTv.getText().toString());
	}

	@Test
	public void aListThatCannotPullUpOnlyScrolls() {
		// ArticleExamineFragment turns loading more off
		listView.setCanPullUp(false);
		drag(600, 500, 400);
		lift();
		idle();
		assertTrue(calls.isEmpty());
		assertEquals(0, listView.getTop());
	}
}
