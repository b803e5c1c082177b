/*
 * Lays out a refresh header, a pullable content view and a load-more footer in a vertical stack,
 * and shifts all three by the current pull distance so that dragging past the content's top or
 * bottom edge reveals the header or footer. dispatchTouchEvent turns finger movement into
 * pullDownY or pullUpY, and updatePullState switches the hint between the idle and release states.
 * Releasing past the header or footer height enters REFRESHING or LOADING and calls the listener.
 * The caller then calls refreshFinish or loadmoreFinish, which shows the result for DONE_DURATION
 * before hideTask and moveTask step the offset back on the Handler. Child views are looked up on
 * the first onLayout, so the state methods rely on a layout having happened.
 */
package com.norbemex.wisdom.teaching.widget.pulltoref;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norbemex.wisdom.teaching.R;

/*
 * 下拉刷新、上拉加载的布局：第一个子视图是刷新头（refresh_head），第二个是可拉动的内容（实现Pullable），
 * 第三个是加载更多（load_more）。拉过头部（或尾部）高度后松手开始刷新（或加载），
 * 完成后显示结果一秒再收起
 */
public class PullToRefreshLayout extends RelativeLayout {
	// 初始状态
	private static final int INIT = 0;
	// 释放刷新
	private static final int RELEASE_TO_REFRESH = 1;
	// 正在刷新
	private static final int REFRESHING = 2;
	// 释放加载
	private static final int RELEASE_TO_LOAD = 3;
	// 正在加载
	private static final int LOADING = 4;
	// 显示结果
	private static final int DONE = 5;
	// 成功
	private static final int SUCCEED = 0;
	// 拉动阻力系数：手指移动的距离除以它
	private static final float RESISTANCE = 2.0F;
	// 结果显示时长，毫秒
	private static final int DONE_DURATION = 1000;

	/**
	 * Holds one of the six state constants; DONE is entered only from the two finish methods and
	 * is left only when moveTask has brought both distances to their targets.
	 */
	private int state = INIT;
	/**
	 * May stay null: a release still enters REFRESHING or LOADING, and that state then ends only
	 * through the matching finish method.
	 */
	private OnRefreshListener mListener;

	/**
	 * ACTION_DOWN resets this and each MOVE updates it, so every move adds only the change since
	 * the previous event.
	 */
	private float lastY;
	// 下拉距离
	private float pullDownY = 0;
	// 上拉距离
	private float pullUpY = 0;
	// 回弹的目标距离
	private float targetDownY = 0;
	/**
	 * hide() sets both targets: the header or footer height while refreshing or loading, otherwise
	 * 0.
	 */
	private float targetUpY = 0;
	// 释放刷新、释放加载的距离，即头部、尾部的高度
	private float refreshDist = 0;
	/**
	 * onLayout re-reads both heights from the measured header and footer on every pass.
	 */
	private float loadmoreDist = 0;
	// 本次触摸正在拉动
	private boolean bPulling = false;
	/**
	 * Makes the child lookup in onLayout run once.
	 */
	private boolean bLayout = false;

	/**
	 * Children by index: 0 is the header, 1 is the content (cast to Pullable on every move), 2 is
	 * the footer.
	 */
	private View refreshView;
	private View pullableView;
	private View loadmoreView;
	/**
	 * Arrow icon in the header, flipped by rotateAnimation in RELEASE_TO_REFRESH.
	 */
	private View pullView;
	private View refreshingView;
	private View refreshStateImageView;
	private TextView refreshStateTextView;
	private View pullUpView;
	private View loadingView;
	private View loadStateImageView;
	private TextView loadStateTextView;

	/**
	 * One flip animation is shared by the header and footer arrows.
	 */
	private RotateAnimation rotateAnimation;
	private RotateAnimation refreshingAnimation;
	/**
	 * Created on the constructing thread, so hideTask and moveTask run on that thread's looper.
	 */
	private Handler handler = new Handler();

	public PullToRefreshLayout(Context context) {
		super(context);
		initView();
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	/**
	 * Builds only the animations, because the child views are not found until the first layout.
	 */
	private void initView() {
		// 箭头转过180度停住
		rotateAnimation = new RotateAnimation(0, 180, RotateAnimation.RELATIVE_TO_SELF, 0.5F, RotateAnimation.RELATIVE_TO_SELF, 0.5F);
		rotateAnimation.setInterpolator(new LinearInterpolator());
		rotateAnimation.setDuration(100);
		// fillAfter keeps the arrow reversed until changeState clears it in INIT, REFRESHING or
		// LOADING.
		rotateAnimation.setFillAfter(true);
		// 刷新图标一直转
		refreshingAnimation = new RotateAnimation(0, 360, RotateAnimation.RELATIVE_TO_SELF, 0.5F, RotateAnimation.RELATIVE_TO_SELF, 0.5F);
		refreshingAnimation.setInterpolator(new LinearInterpolator());
		refreshingAnimation.setDuration(1500);
		// Repeats without end; only clearAnimation in a finish method stops the spinner.
		refreshingAnimation.setRepeatCount(RotateAnimation.INFINITE);
	}

	/*
	 * 刷新、加载监听
	 */
	public interface OnRefreshListener {
		/** 刷新操作. */
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);

		/** 加载操作. */
		void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	/**
	 * 刷新完毕，refreshResult：0成功，其他失败；不在刷新时不做处理.
	 */
	public void refreshFinish(int refreshResult) {
		// Ignores late or repeated calls, for example a second call after the state has already
		// moved to DONE.
		if (state != REFRESHING) {
			return;
		}
		refreshingView.clearAnimation();
		refreshingView.setVisibility(View.GONE);
		refreshStateImageView.setVisibility(View.VISIBLE);
		if (refreshResult == SUCCEED) {
			refreshStateTextView.setText(R.string.refresh_succeed);
			refreshStateImageView.setBackgroundResource(R.drawable.load_succeed);
		} else {
			refreshStateTextView.setText(R.string.refresh_fail);
			refreshStateImageView.setBackgroundResource(R.drawable.load_failed);
		}
		// In DONE both hide() targets are 0, so hideTask fires after 1000 ms and retracts the
		// header; moveTask then returns to INIT.
		changeState(DONE);
		handler.postDelayed(hideTask, DONE_DURATION);
	}

	/**
	 * 加载完毕，refreshResult：0成功，其他失败；不在加载时不做处理.
	 */
	public void loadmoreFinish(int refreshResult) {
		// Same guard as refreshFinish, applied to the footer.
		if (state != LOADING) {
			return;
		}
		loadingView.clearAnimation();
		loadingView.setVisibility(View.GONE);
		loadStateImageView.setVisibility(View.VISIBLE);
		if (refreshResult == SUCCEED) {
			loadStateTextView.setText(R.string.load_succeed);
			loadStateImageView.setBackgroundResource(R.drawable.load_succeed);
		} else {
			loadStateTextView.setText(R.string.load_fail);
			loadStateImageView.setBackgroundResource(R.drawable.load_failed);
		}
		changeState(DONE);
		handler.postDelayed(hideTask, DONE_DURATION);
	}

	/**
	 * DONE has no case because the finish methods set the result icon and text themselves before
	 * calling this.
	 */
	private void changeState(int to) {
		state = to;
		switch (state) {
		// Resets both header and footer, because either one may have been used last.
		case INIT:
			refreshStateImageView.setVisibility(View.GONE);
			refreshStateTextView.setText(R.string.pull_to_refresh);
			pullView.clearAnimation();
			pullView.setVisibility(View.VISIBLE);
			loadStateImageView.setVisibility(View.GONE);
			loadStateTextView.setText(R.string.pullup_to_load);
			pullUpView.clearAnimation();
			pullUpView.setVisibility(View.VISIBLE);
			break;
		case RELEASE_TO_REFRESH:
			refreshStateTextView.setText(R.string.release_to_refresh);
			pullView.startAnimation(rotateAnimation);
			break;
		case REFRESHING:
			// INVISIBLE keeps the arrow's space in the layout, so the spinner takes its place
			// without moving the text.
			pullView.clearAnimation();
			pullView.setVisibility(View.INVISIBLE);
			refreshingView.setVisibility(View.VISIBLE);
			refreshingView.startAnimation(refreshingAnimation);
			refreshStateTextView.setText(R.string.refreshing);
			break;
		case RELEASE_TO_LOAD:
			loadStateTextView.setText(R.string.release_to_load);
			pullUpView.startAnimation(rotateAnimation);
			break;
		case LOADING:
			pullUpView.clearAnimation();
			pullUpView.setVisibility(View.INVISIBLE);
			loadingView.setVisibility(View.VISIBLE);
			loadingView.startAnimation(refreshingAnimation);
			loadStateTextView.setText(R.string.loading);
			break;
		}
	}

	/* 拉动中按距离切换“释放刷新”、“释放加载”的提示 */
	private void updatePullState() {
		// Hints change only while idle or in a release state; during REFRESHING, LOADING or DONE
		// the text is left alone.
		if (state != INIT && state != RELEASE_TO_REFRESH && state != RELEASE_TO_LOAD) {
			return;
		}
		int to = INIT;
		// With a 120 px header, pullDownY 119 keeps INIT and 120 switches to RELEASE_TO_REFRESH;
		// pulling back to 119 returns to INIT.
		if (pullDownY > 0 && pullDownY >= refreshDist) {
			to = RELEASE_TO_REFRESH;
		} else if (pullUpY > 0 && pullUpY >= loadmoreDist) {
			to = RELEASE_TO_LOAD;
		}
		// Without this check the arrow flip would restart on every move event.
		if (to != state) {
			changeState(to);
		}
	}

	/* 回弹：刷新（加载）中停在头部（尾部）高度，否则收起 */
	private void hide() {
		// The header stays open at its own height while refreshing, so the spinner remains visible
		// until refreshFinish.
		targetDownY = state == REFRESHING ? refreshDist : 0;
		targetUpY = state == LOADING ? loadmoreDist : 0;
		// Removing first keeps only one chain of moveTask running; two chains would each step the
		// distances and double the speed.
		handler.removeCallbacks(moveTask);
		handler.post(moveTask);
	}

	private Runnable hideTask = new Runnable() {
		@Override
		public void run() {
			hide();
		}
	};

	/* 回弹的每一步，收起后结束显示结果 */
	private Runnable moveTask = new Runnable() {
		@Override
		public void run() {
			// Steps both distances toward their targets; requestLayout makes onLayout reposition
			// the children at the new offset.
			pullDownY = approach(pullDownY, targetDownY);
			pullUpY = approach(pullUpY, targetUpY);
			requestLayout();
			// Reposts every 10 ms; approach snaps to the exact target, so this equality test ends
			// the loop.
			if (pullDownY != targetDownY || pullUpY != targetUpY) {
				handler.postDelayed(this, 10);
			} else if (state == DONE) {
				changeState(INIT);
			}
		}
	};

	/* 每步走剩余距离的四分之一，至少4像素 */
	private float approach(float from, float to) {
		// From 100 to 0: the step is max(25, 4), giving 75, then 56.25 and so on; once the
		// remaining distance is 4 or less, the target is returned exactly.
		float diff = to - from;
		float step = Math.max(Math.abs(diff) / 4, 4);
		return Math.abs(diff) <= step ? to : from + Math.signum(diff) * step;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Stops any rebound in progress, so the finger takes over from the current offset.
			lastY = ev.getY();
			bPulling = false;
			handler.removeCallbacks(moveTask);
			break;
		case MotionEvent.ACTION_MOVE:
			// Resistance halves movement, so a 100 px finger move adds 50 px of pull.
			float dy = (ev.getY() - lastY) / RESISTANCE;
			lastY = ev.getY();
			Pullable pullable = (Pullable) pullableView;
			boolean bPull = false;
			// Continues a pull already in progress in either direction, clamped at 0 (pullDownY 30
			// with dy -50 gives 0). A new pull starts only on a downward move, with no pull-up,
			// while not loading, and with the content at its top.
			if (pullDownY > 0 || (dy > 0 && pullUpY == 0 && state != LOADING && pullable.canPullDown())) {
				pullDownY = Math.max(0, pullDownY + dy);
				bPull = true;
			} else if (pullUpY > 0 || (dy < 0 && pullDownY == 0 && state != REFRESHING && pullable.canPullUp())) {
				pullUpY = Math.max(0, pullUpY - dy);
				bPull = true;
			}
			// Once a gesture has pulled, bPulling keeps consuming moves even after the distance is
			// back at 0, so the content does not resume scrolling mid-gesture.
			if (bPull || bPulling) {
				// 开始拉动时取消内容视图上的触摸，拉动中的事件不再交给它
				if (!bPulling) {
					// Children get one ACTION_CANCEL copy, so they drop their pressed state and
					// scroll tracking before the moves are withheld.
					MotionEvent cancel = MotionEvent.obtain(ev);
					cancel.setAction(MotionEvent.ACTION_CANCEL);
					super.dispatchTouchEvent(cancel);
					cancel.recycle();
					bPulling = true;
				}
				updatePullState();
				requestLayout();
				return true;
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// ACTION_CANCEL is treated like lifting the finger.
			if (state == RELEASE_TO_REFRESH) {
				changeState(REFRESHING);
				// The listener is called after the state and rebound are set, so it may call
				// refreshFinish at once.
				hide();
				if (mListener != null) {
					mListener.onRefresh(this);
				}
			} else if (state == RELEASE_TO_LOAD) {
				changeState(LOADING);
				hide();
				if (mListener != null) {
					mListener.onLoadMore(this);
				}
			} else {
				// Covers every other state, including a drag during REFRESHING, which springs back
				// to the header height.
				hide();
			}
			// The children already received a cancel, so the end of a pulling gesture is not
			// passed on to them.
			if (bPulling) {
				bPulling = false;
				return true;
			}
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		if (!bLayout) {
			refreshView = getChildAt(0);
			pullableView = getChildAt(1);
			loadmoreView = getChildAt(2);
			pullView = refreshView.findViewById(R.id.pull_icon);
			refreshingView = refreshView.findViewById(R.id.refreshing_icon);
			refreshStateTextView = (TextView) refreshView.findViewById(R.id.state_tv);
			refreshStateImageView = refreshView.findViewById(R.id.state_iv);
			pullUpView = loadmoreView.findViewById(R.id.pullup_icon);
			loadingView = loadmoreView.findViewById(R.id.loading_icon);
			loadStateTextView = (TextView) loadmoreView.findViewById(R.id.loadstate_tv);
			loadStateImageView = loadmoreView.findViewById(R.id.loadstate_iv);
			// Both spinners start hidden; changeState shows them only in REFRESHING or LOADING.
			refreshingView.setVisibility(View.GONE);
			loadingView.setVisibility(View.GONE);
			changeState(INIT);
			bLayout = true;
		}
		refreshDist = refreshView.getMeasuredHeight();
		loadmoreDist = loadmoreView.getMeasuredHeight();
		// 头部在内容上方，尾部在内容下方，三者随拉动距离一起移动
		int offset = (int) (pullDownY - pullUpY);
		int contentBottom = offset + pullableView.getMeasuredHeight();
		refreshView.layout(0, offset - refreshView.getMeasuredHeight(), refreshView.getMeasuredWidth(), offset);
		pullableView.layout(0, offset, pullableView.getMeasuredWidth(), contentBottom);
		loadmoreView.layout(0, contentBottom, loadmoreView.getMeasuredWidth(), contentBottom + loadmoreView.getMeasuredHeight());
	}
}
