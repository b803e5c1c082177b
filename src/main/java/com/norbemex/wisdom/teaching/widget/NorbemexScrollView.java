/*
 * Turns a scroll view into a pull-to-refresh container, with a header revealed by pulling down at
 * the top and a footer revealed by pulling up at the bottom. Everything lives in one vertical
 * LinearLayout holding the header, the caller's children and then the footer, and the addView
 * overrides keep callers' views between the two. A touch listener tracks the drag, moves the
 * header or footer by changing its padding, and switches the arrow and tip text between a "pull"
 * and a "release" state. Lifting the finger in a release state starts a refresh, which stays in
 * progress until the listener calls the matching finish method. A gesture detector can also limit
 * interception to one scroll direction.
 */
package com.norbemex.wisdom.teaching.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norbemex.wisdom.teaching.R;
import com.norbemex.wisdom.teaching.util.DateTimeUtil;
import com.norbemex.wisdom.teaching.util.NorbemexAppUtil;

public class NorbemexScrollView extends ScrollView
{
	/**
	 * Values for setHandleGesture and the XML attribute; the gesture listener treats any other
	 * value like NONE.
	 */
	public static final int NONE = 0;
	public static final int HORIZONTAL = 1;
	public static final int VERTICAL = 2;
	public static final int ALL = 3;
	
	LayoutInflater inflater;
	LinearLayout lyContent;
	/**
	 * Set once a drag reaches the top or bottom edge during a move, and cleared on up or cancel;
	 * while set, the drag keeps driving the header or footer even after the scroll position leaves
	 * the edge.
	 */
	boolean bHeadEdge = false, bFootEdge = false; 
	private boolean bHeadRefreshEnable = true, bFootRefreshEnable = true;
	int nLastY = 0, nContentHeight = 0, nHeight = 0;
	private OnRefreshListener listener = null;
	/**
	 * A single state shared by header and footer, so only one of them can be pulling, releasing or
	 * refreshing at a time.
	 */
	private int STATE_NONE = 0, HEAD_REFRESHING = 1, FOOT_REFRESHING = 2, HEAD_PULLDOWN_REFRESH = 3, FOOT_PULLUP_REFRESH = 4, HEAD_RELEASE_REFRESH = 5, FOOT_RELEASE_REFRESH = 6, nCurrentState = STATE_NONE;
	private ImageView imgHeadArrow, imgFootArrow;
	private ProgressBar pbHeadLoad, pbFootLoad;
	private TextView txtHeadTip, txtHeadTime, txtFootTip, txtFootTime;
	private View viewHead = null, viewFoot = null;
	private RotateAnimation raHeadStart, raHeadEnd, raFootStart, raFootEnd;
	private int nHeadViewHeight, nFootViewHeight;
	private GestureDetector mGestureDetector = null;
	private int nHandleGesture = NorbemexScrollView.ALL;
	private AttributeSet attrset;
	
	public NorbemexScrollView(Context context)
	{
		super(context);
		
		initNorbemexScrollView(context);
	}

	public NorbemexScrollView(Context context, AttributeSet attrs)
	{
		super(context, attrs);

		attrset = attrs;
		initNorbemexScrollView(context);
	}

	public NorbemexScrollView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);

		attrset = attrs;
		initNorbemexScrollView(context);
	}
	
	private void initNorbemexScrollView(Context context)
	{
		// Built before the attributes are read; onInterceptTouchEvent feeds it every event.
		mGestureDetector = new GestureDetector(new NorbemexSimpleOnGestureListener());
		
		// Reads the gesture mode and the two refresh switches by index from the NorbemexWidget
		// styleable, using the defaults given here when a value is not set.
		TypedArray ta = getContext().obtainStyledAttributes(attrset, R.styleable.NorbemexWidget);
		nHandleGesture = ta.getInt(12, NorbemexScrollView.ALL);
		bHeadRefreshEnable = ta.getBoolean(13, true);
		bFootRefreshEnable = ta.getBoolean(14, true);
		ta.recycle();
		
		lyContent = new LinearLayout(context);
		lyContent.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		lyContent.setOrientation(LinearLayout.VERTICAL);
		
		// lyContent has no parent yet, so the addView override passes this call to ScrollView and
		// lyContent becomes its only direct child; after this, every later addView goes into
		// lyContent.
		addView(lyContent);
		
		inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		initAnimation();
		// Header and footer are left out in the layout editor, so the editor shows only the plain
		// content.
		if(!isInEditMode())
		{
			initHeadView();
			initFootView();
		}
		
		this.setOnTouchListener(new NorbemexOnTouchListener());
	}
	
	private void initAnimation()
	{
		// Head arrow turns 180 degrees and back and the foot arrow turns the other way; fillAfter
		// keeps each arrow at its end angle until the next animation.
		raHeadStart = new RotateAnimation(0.0f, -180.0f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		raHeadStart.setInterpolator(new LinearInterpolator());
		raHeadStart.setDuration(150);
		raHeadStart.setFillAfter(true);
		
		raHeadEnd = new RotateAnimation(-180.0f, 0.0f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		raHeadEnd.setInterpolator(new LinearInterpolator());
		raHeadEnd.setDuration(150);
		raHeadEnd.setFillAfter(true);
		
		raFootStart = new RotateAnimation(0.0f, 180.0f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		raFootStart.setInterpolator(new LinearInterpolator());
		raFootStart.setDuration(150);
		raFootStart.setFillAfter(true);
		
		raFootEnd = new RotateAnimation(180.0f, 0.0f, RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		raFootEnd.setInterpolator(new LinearInterpolator());
		raFootEnd.setDuration(150);
		raFootEnd.setFillAfter(true);
	}
	
	private void initHeadView()
	{
		viewHead = inflater.inflate(R.layout.scrollview_headview, null);
		
		imgHeadArrow = (ImageView)viewHead.findViewById(R.id.imgHeadArrow);
		pbHeadLoad = (ProgressBar)viewHead.findViewById(R.id.pbHeadLoad);
		txtHeadTip = (TextView)viewHead.findViewById(R.id.txtHeadTip);
		txtHeadTime = (TextView)viewHead.findViewById(R.id.txtHeadTime);
		
		// Header must be measured before it is laid out so its height is known; a top padding of
		// minus that height then keeps it out of sight until the user pulls.
		NorbemexAppUtil.measureView(viewHead);
		nHeadViewHeight = viewHead.getMeasuredHeight();
		
		viewHead.setPadding(0, -nHeadViewHeight, 0, 0);
		
		lyContent.addView(viewHead);
	}
	
	private void initFootView()
	{
		viewFoot = inflater.inflate(R.layout.scrollview_footview, null);
		
		imgFootArrow = (ImageView)viewFoot.findViewById(R.id.imgFootArrow);
		pbFootLoad = (ProgressBar)viewFoot.findViewById(R.id.pbFootLoad);
		txtFootTip = (TextView)viewFoot.findViewById(R.id.txtFootTip);
		txtFootTime = (TextView)viewFoot.findViewById(R.id.txtFootTime);
		
		NorbemexAppUtil.measureView(viewFoot);
		nFootViewHeight = viewFoot.getMeasuredHeight();
		
		viewFoot.setPadding(0, 0, 0, -nFootViewHeight);
		
		lyContent.addView(viewFoot);
	}
	
	private void showHeadView(int move)
	{
		// Padding moves at half the finger's travel. With a 100 px header, a 150 px drag gives -25
		// (pull state) and a 200 px drag gives 0 (release state).
		float fPaddingTop = 1.0f * -nHeadViewHeight + move * 0.5f;
		viewHead.setPadding(0, (int)fPaddingTop, 0, 0);
		
		if(fPaddingTop < 0)
		{
			// Each state check runs the arrow animation and text change only on a state change,
			// not on every move event.
			if(nCurrentState != HEAD_PULLDOWN_REFRESH)
			{
				nCurrentState = HEAD_PULLDOWN_REFRESH;
				imgHeadArrow.clearAnimation();
				imgHeadArrow.startAnimation(raHeadEnd);
				txtHeadTip.setText(getResources().getString(R.string.scrollview_head_pulldown_refresh));
			}
		}
		else
		{
			if(nCurrentState != HEAD_RELEASE_REFRESH)
			{
				nCurrentState = HEAD_RELEASE_REFRESH;
				imgHeadArrow.clearAnimation();
				imgHeadArrow.startAnimation(raHeadStart);
				txtHeadTip.setText(getResources().getString(R.string.scrollview_head_release_refresh));
			}
		}
	}
	
	private void showFootView(int move)
	{
		// move is negative for an upward drag, so subtracting half of it grows the padding. With a
		// 100 px footer, a -200 px drag gives 0, which is the release state.
		float fPaddintBottom = 1.0f * -nFootViewHeight - move * 0.5f;
		// Keeps the view scrolled to the bottom, plus half the drag distance, so the footer stays
		// in view while it grows.
		smoothScrollTo(0, (int)(nContentHeight - nHeight - move * 0.5f));
		viewFoot.setPadding(0, 0, 0, (int)fPaddintBottom);
		
		if(fPaddintBottom < 0)
		{
			if(nCurrentState != FOOT_PULLUP_REFRESH)
			{
				nCurrentState = FOOT_PULLUP_REFRESH;
				imgFootArrow.clearAnimation();
				imgFootArrow.startAnimation(raFootEnd);
				txtFootTip.setText(getResources().getString(R.string.scrollview_foot_pullup_refresh));
			}
		}
		else
		{
			if(nCurrentState != FOOT_RELEASE_REFRESH)
			{
				nCurrentState = FOOT_RELEASE_REFRESH;
				imgFootArrow.clearAnimation();
				imgFootArrow.startAnimation(raFootStart);
				txtFootTip.setText(getResources().getString(R.string.scrollview_foot_release_refresh));
			}
		}
	}
	
	/**
	 * Can be called directly to show a refresh with no gesture. Padding 0 keeps the header fully
	 * shown and the move handler ignores drags until headRefreshFinish resets the state; with no
	 * listener it finishes at once without stamping a time.
	 */
	public void headRefreshing()
	{
		nCurrentState = HEAD_REFRESHING;
		viewHead.setPadding(0, 0, 0, 0);
		
		imgHeadArrow.clearAnimation();
		imgHeadArrow.setImageDrawable(null);
		pbHeadLoad.setVisibility(View.VISIBLE);
		txtHeadTip.setText(getResources().getString(R.string.scrollview_head_refreshing));
		
		if(listener != null)
		{
			listener.onHeadRefreshing(this);
		}
		else
		{
			headRefreshFinish(false);
		}
	}
	
	public void headRefreshFinish(boolean succ)
	{
		if(succ)
		{
			// Time is stamped only on success, so a failed refresh keeps the last good time.
			txtHeadTime.setText("最后更新:" + DateTimeUtil.getNowTime());
		}
		
		nCurrentState = STATE_NONE;
		viewHead.setPadding(0, -nHeadViewHeight, 0, 0);
		// headRefreshing cleared the drawable, so the arrow image is restored here.
		imgHeadArrow.setImageResource(R.drawable.scrollview_headview_arrow);
		imgHeadArrow.setVisibility(View.VISIBLE);
		pbHeadLoad.setVisibility(View.GONE);
		txtHeadTip.setText(getResources().getString(R.string.scrollview_head_pulldown_refresh));
	}
	
	/**
	 * Same as headRefreshing for the footer: state, full padding, spinner and tip. The listener
	 * must later call footRefreshFinish, which is called at once with false when no listener is
	 * set.
	 */
	public void footRefreshing()
	{
		nCurrentState = FOOT_REFRESHING;
		viewFoot.setPadding(0, 0, 0, 0);
		
		imgFootArrow.clearAnimation();
		imgFootArrow.setImageDrawable(null);
		pbFootLoad.setVisibility(View.VISIBLE);
		txtFootTip.setText(getResources().getString(R.string.scrollview_foot_refreshing));
		
		if(listener != null)
		{
			listener.onFootRefreshing(this);
		}
		else
		{
			footRefreshFinish(false);
		}
	}
	
	public void footRefreshFinish(boolean succ)
	{
		if(succ)
		{
			txtFootTime.setText("最后更新:" + DateTimeUtil.getNowTime());
		}
		
		nCurrentState = STATE_NONE;
		viewFoot.setPadding(0, 0, 0, -nFootViewHeight);
		imgFootArrow.setVisibility(View.VISIBLE);
		imgFootArrow.setImageResource(R.drawable.scrollview_footview_arrow);
		pbFootLoad.setVisibility(View.GONE);
		txtFootTip.setText(getResources().getString(R.string.scrollview_foot_pullup_refresh));
	}
	
	public void setHeadRefreshEnable(boolean enable)
	{
		bHeadRefreshEnable = enable;
		if(!bHeadRefreshEnable)
		{
			// Turning a side off resets the state if that side was active, so releasing the finger
			// will not start its refresh.
			if(nCurrentState == HEAD_PULLDOWN_REFRESH || nCurrentState == HEAD_REFRESHING || nCurrentState == HEAD_RELEASE_REFRESH)
			{
				nCurrentState = STATE_NONE;
			}
		}
	}
	
	public void setFootRefreshEnable(boolean enable)
	{
		bFootRefreshEnable = enable;
		if(!bFootRefreshEnable)
		{
			if(nCurrentState == FOOT_PULLUP_REFRESH || nCurrentState == FOOT_REFRESHING || nCurrentState == FOOT_RELEASE_REFRESH)
			{
				nCurrentState = STATE_NONE;
			}
		}
	}
	
	public void setOnRefreshListener(OnRefreshListener listener)
	{
		// Null is ignored, so a listener once set can be replaced but not removed.
		if(listener != null)
		{
			this.listener = listener;
		}
	}
	
	// Once the content layout is attached, children go into it after the head view and before the foot view
	@Override
	public void addView(View child)
	{
		if(lyContent.getParent() != null)
		{
			// Inserts before the last child, the footer, so new views stay above it.
			lyContent.addView(child, lyContent.getChildCount() - 1);
		}
		else
		{
			super.addView(child);
		}
	}
	
	@Override
	public void addView(View child, int index)
	{
		if(lyContent.getParent() != null)
		{
			// Index is shifted by one past the header, so callers use indices as if the header
			// were absent.
			lyContent.addView(child, index + 1);
		}
		else
		{
			super.addView(child, index);
		}
	}
	
	@Override
	public void addView(View child, ViewGroup.LayoutParams params)
	{
		if(lyContent.getParent() != null)
		{
			lyContent.addView(child, lyContent.getChildCount() - 1, params);
		}
		else
		{
			super.addView(child, params);
		}
	}
	
	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params)
	{
		if(lyContent.getParent() != null)
		{
			lyContent.addView(child, index + 1, params);
		}
		else
		{
			super.addView(child, index, params);
		}
	}
	
	public void setHandleGesture(int nHandleGesture)
	{
		this.nHandleGesture = nHandleGesture;
	}
	
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev)
	{
		// The non-short-circuit & makes the gesture detector see every event even when ScrollView
		// would not intercept. Interception happens only when both agree.
		return super.onInterceptTouchEvent(ev) & mGestureDetector.onTouchEvent(ev);
	}
	
	private class NorbemexSimpleOnGestureListener extends GestureDetector.SimpleOnGestureListener
	{
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
		{
			boolean result = true;
			
			// HORIZONTAL accepts scrolls where horizontal distance is larger and VERTICAL the
			// reverse; ALL accepts every scroll and any other value none.
			if(nHandleGesture == NorbemexScrollView.HORIZONTAL)
			{
				result = Math.abs(distanceY) < Math.abs(distanceX);
			}
			else if(nHandleGesture == NorbemexScrollView.VERTICAL)
			{
				result = Math.abs(distanceY) > Math.abs(distanceX);
			}
			else if(nHandleGesture != NorbemexScrollView.ALL)
			{
				result = false;
			}
			
			return result;
		}
	}
	
	private class NorbemexOnTouchListener implements View.OnTouchListener
	{
		public boolean onTouch(View v, MotionEvent event)
		{
			boolean result = false;
			
			switch(event.getAction())
			{
				case MotionEvent.ACTION_DOWN:
					nLastY = (int)event.getRawY();
					break;
				
				case MotionEvent.ACTION_MOVE:
					if(nCurrentState == HEAD_REFRESHING || nCurrentState == FOOT_REFRESHING)
					{
						break;
					}
					
					// Height is read once, on the first move, and then reused.
					if(nHeight == 0)
					{
						nHeight = getHeight();
					}
					
					nContentHeight = lyContent.getHeight();
					int nScrollY = getScrollY(), nTempY = (int)event.getRawY();
					
					// nLastY is reset when a drag first reaches an edge, so the pull distance is
					// measured from that point and not from where the finger went down.
					if(!bHeadEdge && (nScrollY <= 0) && bHeadRefreshEnable)
					{
						bHeadEdge = true;
						nLastY = nTempY;
					}
					else if(!bFootEdge && (nScrollY >= (nContentHeight - nHeight)) && bFootRefreshEnable)
					{
						bFootEdge = true;
						nLastY = nTempY;
					}
					else if(!bHeadEdge && !bFootEdge)
					{
						// Away from both edges the event is not consumed, so ScrollView scrolls as
						// usual.
						break;
					}
					
					int nMoveY = (nTempY - nLastY);
					if(nMoveY > 0 && bHeadEdge && nCurrentState != HEAD_REFRESHING)
					{
						showHeadView(nMoveY);
						// Returning true consumes the event, so ScrollView does not scroll while
						// the header or footer is being pulled.
						result = true;
					}
					else if(nMoveY < 0 && bFootEdge && nCurrentState != FOOT_REFRESHING)
					{
						showFootView(nMoveY);
						result = true;
					}
					
					break;
				
				case MotionEvent.ACTION_CANCEL:
				case MotionEvent.ACTION_UP:
					bHeadEdge = false;
					bFootEdge = false;
					
					if(nCurrentState == HEAD_REFRESHING || nCurrentState == FOOT_REFRESHING)
					{
						result = false;
						break;
					}
					else
					{
						// Only the release states start a refresh. A pull state collapses both
						// views without refreshing.
						if(nCurrentState == HEAD_RELEASE_REFRESH)
						{
							headRefreshing();
						}
						else if(nCurrentState == FOOT_RELEASE_REFRESH)
						{
							footRefreshing();
						}
						else
						{
							viewHead.setPadding(0, -nHeadViewHeight, 0, 0);
							viewFoot.setPadding(0, 0, 0, -nFootViewHeight);
							nCurrentState = STATE_NONE;
						}
					}
					
					break;
			}
			
			return result;
		}
	}
	
	public interface OnRefreshListener
	{
		public void onHeadRefreshing(NorbemexScrollView view);
		
		public void onFootRefreshing(NorbemexScrollView view);
	}
}
