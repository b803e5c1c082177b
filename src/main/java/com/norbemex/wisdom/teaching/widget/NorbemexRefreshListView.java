/*
 * A ListView with pull-down refresh at the top and pull-up loading at the bottom, built from an
 * inflated header and footer. onTouchEvent resizes their inner containers as the finger moves,
 * with each move reduced by a resistance factor. Passing the real height (60dp for the header,
 * 45dp for the footer) switches the tip to "release", and releasing there calls headRefreshing or
 * footRefreshing, which notify the OnRefreshListener. The caller then calls headRefreshFinish or
 * footRefreshFinish. These start the shared Scroller, and computeScroll applies its value to
 * whichever container nScrollBack selects. While either side is in the refreshing state, drags and
 * releases are ignored; onScroll supplies the item total used to detect the footer row.
 */
package com.norbemex.wisdom.teaching.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.norbemex.wisdom.teaching.R;
import com.norbemex.wisdom.teaching.util.NorbemexAppUtil;

/**
 * 自定义下拉刷新ListView
 */
public class NorbemexRefreshListView extends ListView implements AbsListView.OnScrollListener{
    /**
     * Values for nScrollBack that tell computeScroll which container to resize.
     */
    private final int SCROLLBACK_TO_HEAD = 0;   //参数，头部回弹
    private final int SCROLLBACK_TO_FOOT = 1;   //参数，脚部回弹
    private final int SCROLLBACK_DURATION = 500;//回弹时长，毫秒
    /**
     * For example, a 30px finger move grows the header by 20px.
     */
    private final float RESISTANCE_MULTIPLE = 1.5F;     //拉动阻力系数，修改该值，可拉动的实际距离会改变
    /**
     * These state values are shared by the header and the footer. They are instance fields, so
     * callers read them through a list instance.
     */
    public final int STATE_NORMAL = 0;          //状态，正常
    public final int STATE_READY_REFRESH = 1;   //状态，准备刷新（显示可放手刷新文字）
    public final int STATE_REFRESHING = 2;      //状态，刷新中（显示刷新动画）
    /**
     * Compared before every change, so setHeadViewState and setFootViewState do nothing when asked
     * for the state they already hold.
     */
    private int nHeadViewState = STATE_NORMAL;  //头部状态
    private int nFootViewState = STATE_NORMAL;  //脚部状态
    private int nScrollBack;            //回弹标志，0为头部，1为脚部
    /**
     * Serves both as the pull threshold and as the height held while refreshing. It is set only
     * outside edit mode.
     */
    private int nHeadViewRealHeight;    //头部真实高度，绝对像素值
    private int nFootViewRealHeight;    //脚部真实高度，绝对像素值
    /**
     * Taken from onScroll, so it counts header and footer rows. Position nTotalItemCount − 1 is
     * therefore the footer.
     */
    private int nTotalItemCount;        //ListView项目总数量
    /**
     * Raw screen Y, so list scrolling during the drag does not distort the delta.
     */
    private float nLastY;               //记录上一个ACTION触摸时Y的值

    private LayoutInflater inflater;
    private OnRefreshListener refreshlistener;  //刷新回调接口
    private Scroller scroller;          //用于回弹动画

    private View viewHead;              //头部父布局
    private LinearLayout lyHeadContainer;
    private RelativeLayout rlHeadContent;
    private ImageView imgHeadArrow;
    private TextView txtHeadTip;
    private TextView txtHeadTime;
    private ProgressBar pbHeadLoad;
    private RotateAnimation raHeadStart;        //头部箭头动作，准备刷新状态
    private RotateAnimation raHeadEnd;          //头部箭头动作，正常状态

    private View viewFoot;              //脚部父布局
    private LinearLayout lyFootContainer;
    private RelativeLayout rlFootContent;
    private TextView txtFootTip;
    private ProgressBar pbFootLoad;

    private boolean bHeadRefreshEnable = true;  //头部下拉刷新可用标志
    private boolean bFootRefreshEnable = true;  //尾部上拉刷新可用标志
    private boolean bHeadRefreshing = false;    //头部下拉刷新进行标志
    private boolean bFootRefreshing = false;    //脚部加载更多进行标志
    private boolean bShowFootView = true;       //显示脚部标志

    public NorbemexRefreshListView(Context context) {
        super(context);
        initNorbemexRefreshListView(context);
    }

    public NorbemexRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initNorbemexRefreshListView(context);
    }

    public NorbemexRefreshListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initNorbemexRefreshListView(context);
    }

    /* 初始化控件 */
    private void initNorbemexRefreshListView(Context context) {
        scroller = new Scroller(context, new DecelerateInterpolator());      //设置结束相对减速
        setOnScrollListener(this);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        initAnimation();    //初始化动画

        // 不在设计模式时才初始化头部和脚部视图
        if (!isInEditMode()) {
            initHeadView();             //初始化头部试图
            initFootView(context);      //初始化脚部试图

            nHeadViewRealHeight = NorbemexAppUtil.dpTopx(context, 60);
            // At a 2.0 density these are 120px and 90px.
            nFootViewRealHeight = NorbemexAppUtil.dpTopx(context, 45);
        }
    }

    /* 初始化动画对象 */
    private void initAnimation() {
        //头部箭头动作，准备刷新状态，逆时针旋转180度，持续0.15秒
        raHeadStart = new RotateAnimation(0, -180F, RotateAnimation.RELATIVE_TO_SELF, 0.5F, RotateAnimation.RELATIVE_TO_SELF, 0.5F);
        raHeadStart.setInterpolator(new LinearInterpolator());
        raHeadStart.setDuration(150);
        // Keeps the arrow at its end angle after the 150ms rotation finishes.
        raHeadStart.setFillAfter(true);

        //头部箭头动作，正常状态，顺时针旋转180度，持续0.15秒
        raHeadEnd = new RotateAnimation(-180F, 0, RotateAnimation.RELATIVE_TO_SELF, 0.5F, RotateAnimation.RELATIVE_TO_SELF, 0.5F);
        raHeadEnd.setInterpolator(new LinearInterpolator());
        raHeadEnd.setDuration(150);
        raHeadEnd.setFillAfter(true);
    }

    /* 初始化头部试图 */
    private void initHeadView() {
        viewHead = inflater.inflate(R.layout.norbemex_refresh_listview_headview, null);
        lyHeadContainer = (LinearLayout) viewHead.findViewById(R.id.lyHeadContainer);
        rlHeadContent = (RelativeLayout) viewHead.findViewById(R.id.rlHeadContent);
        imgHeadArrow = (ImageView) viewHead.findViewById(R.id.imgHeadArrow);
        txtHeadTip = (TextView) viewHead.findViewById(R.id.txtHeadTip);
        txtHeadTime = (TextView) viewHead.findViewById(R.id.txtHeadTime);
        pbHeadLoad = (ProgressBar) viewHead.findViewById(R.id.pbHeadLoad);

        addHeaderView(viewHead);
        // Only the inner container is resized, and it starts collapsed. viewHead stays in the list
        // as the first row.
        setHeadViewHeight(0);
    }

    /* 初始化脚部试图 */
    private void initFootView(Context context) {
        viewFoot = inflater.inflate(R.layout.norbemex_refresh_listview_footview, null);
        lyFootContainer = (LinearLayout) viewFoot.findViewById(R.id.lyFootContainer);
        rlFootContent = (RelativeLayout) viewFoot.findViewById(R.id.rlFootContent);
        txtFootTip = (TextView) viewFoot.findViewById(R.id.txtFootTip);
        pbFootLoad = (ProgressBar) viewFoot.findViewById(R.id.pbFootLoad);

        // The footer keeps its layout height from the start, unlike the header.
        addFooterView(viewFoot);
        viewFoot.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A tap starts loading directly, without the drag threshold.
                footRefreshing();
            }
        });
    }

    /* 设置头部视图状态 */
    private void setHeadViewState(int state) {
        // Because of this guard, move events that keep the same state do not restart the arrow
        // animation.
        if (nHeadViewState != state) {
            if (state == STATE_READY_REFRESH) {             //准备刷新
                imgHeadArrow.clearAnimation();
                imgHeadArrow.startAnimation(raHeadStart);
                imgHeadArrow.setVisibility(View.VISIBLE);
                txtHeadTip.setText(R.string.norbemex_refresh_listview_head_release_refresh);
                pbHeadLoad.setVisibility(View.GONE);
            } else if (state == STATE_REFRESHING) {         //刷新中
                imgHeadArrow.clearAnimation();
                imgHeadArrow.setVisibility(View.GONE);
                txtHeadTip.setText(R.string.norbemex_refresh_listview_head_refreshing);
                pbHeadLoad.setVisibility(View.VISIBLE);
            } else {                                        //正常状态
                // Also plays the reverse rotation when leaving the refreshing state.
                imgHeadArrow.clearAnimation();
                imgHeadArrow.startAnimation(raHeadEnd);
                imgHeadArrow.setVisibility(View.VISIBLE);
                txtHeadTip.setText(R.string.norbemex_refresh_listview_head_pulldown_refresh);
                pbHeadLoad.setVisibility(View.GONE);
            }
            nHeadViewState = state;
        }
    }

    /* 设置脚部试图状态 */
    private void setFootViewState(int state) {
        if (nFootViewState != state) {
            if (state == STATE_READY_REFRESH) {             //准备刷新
                txtFootTip.setText(R.string.norbemex_refresh_listview_foot_release_refresh);
                pbFootLoad.setVisibility(View.GONE);
            } else if (state == STATE_REFRESHING) {         //刷新中
                txtFootTip.setText(R.string.norbemex_refresh_listview_foot_refreshing);
                pbFootLoad.setVisibility(View.VISIBLE);
            } else {                                        //正常状态
                txtFootTip.setText(R.string.norbemex_refresh_listview_foot_pullup_refresh);
                pbFootLoad.setVisibility(View.GONE);
            }
            nFootViewState = state;
        }
    }

    /* 获取头部高度 */
    private int getHeadViewHeight() {
        // Returns the height from the last layout pass, which can lag one frame behind a value
        // just set through layout params.
        return lyHeadContainer.getHeight();
    }

    /* 设置头部高度 */
    private void setHeadViewHeight(int height) {
        // Negative heights, for example from pushing a nearly closed header further up, are
        // clamped to 0.
        height = height < 0 ? 0 : height;
        // The cast requires lyHeadContainer to sit inside a LinearLayout in the header layout.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) lyHeadContainer.getLayoutParams();
        lp.height = height;
        lyHeadContainer.setLayoutParams(lp);
    }

    /* 获取脚部高度 */
    private int getFootViewHeight() {
        return lyFootContainer.getHeight();
    }

    /* 设置脚部高度 */
    private void setFootViewHeight(int height) {
        height = height < 0 ? 0 : height;
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) lyFootContainer.getLayoutParams();
        lp.height = height;
        lyFootContainer.setLayoutParams(lp);
    }

    /* 更新头部视图高度 */
    private void updateHeadView(float delta) {
        // The cast truncates the delta, so resisted moves under 1px are dropped: 1.4 adds 1 and
        // 0.9 adds nothing.
        setHeadViewHeight((int) delta + getHeadViewHeight());

        // When refresh is disabled, the header still stretches but its state and tip stay
        // unchanged.
        if (bHeadRefreshEnable && !bHeadRefreshing) {
            if (getHeadViewHeight() > nHeadViewRealHeight) {
                setHeadViewState(STATE_READY_REFRESH);
            } else {
                setHeadViewState(STATE_NORMAL);
            }
        }

        // Keeps the list pinned to the top so the growing header stays visible.
        setSelection(0);
    }

    /* 更新脚部视图高度 */
    private void updateFooteView(float delta) {
        setFootViewHeight((int) delta + getFootViewHeight());

        if (bFootRefreshEnable && !bFootRefreshing) {
            if (getFootViewHeight() > nFootViewRealHeight) {
                setFootViewState(STATE_READY_REFRESH);
            } else {
                setFootViewState(STATE_NORMAL);
            }
        }

        // Keeps the list at the bottom so the growing footer stays in view.
        setSelection(getLastVisiblePosition());
    }

    /**
     * 显示脚部
     */
    public void showFootView() {
        bShowFootView = true;

        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) lyFootContainer.getLayoutParams();
        // WRAP_CONTENT restores the footer's natural height, and bShowFootView allows footer
        // dragging again.
        lp.height = LayoutParams.WRAP_CONTENT;
        lyFootContainer.setLayoutParams(lp);
    }

    /**
     * 隐藏脚部
     */
    public void hideFootView() {
        bShowFootView = false;

        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) lyFootContainer.getLayoutParams();
        // Collapses the footer. Clearing bShowFootView also makes onTouchEvent skip footer drags.
        lp.height = 0;
        lyFootContainer.setLayoutParams(lp);
    }

    /**
     * 设置头部下拉刷新可用
     *
     * @param enable
     *            true为可用，false为不可用
     */
    public void setHeadRefreshEnable(boolean enable) {
        bHeadRefreshEnable = enable;

        if (!bHeadRefreshEnable) {
            // Hides only the arrow and text. The container can still be pulled and springs back on
            // release.
            rlHeadContent.setVisibility(View.GONE);
        } else {
            rlHeadContent.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 设置脚部上拉刷新可用
     *
     * @param enable
     *            true为可用，false为不可用
     */
    public void setFootRefreshEnable(boolean enable) {
        bFootRefreshEnable = enable;

        if (!bFootRefreshEnable) {
            rlFootContent.setVisibility(View.GONE);
        } else {
            rlFootContent.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 头部刷新进行
     */
    public void headRefreshing() {
        bHeadRefreshing = true;
        // The header jumps to exactly its real height while refreshing. This method is public, so
        // a refresh can also be started from code.
        setHeadViewHeight(nHeadViewRealHeight);
        setHeadViewState(STATE_REFRESHING);

        if (refreshlistener != null) {
            refreshlistener.onHeadRefreshing(NorbemexRefreshListView.this);
        } else {
            // With no listener, the refresh finishes at once and the header collapses.
            headRefreshFinish();
        }
    }

    /**
     * 脚部刷新进行
     */
    public void footRefreshing() {
        bFootRefreshing = true;
        setFootViewHeight(nFootViewRealHeight);
        setFootViewState(STATE_REFRESHING);

        if (refreshlistener != null) {
            refreshlistener.onFootRefreshing(NorbemexRefreshListView.this);
        } else {
            footRefreshFinish();
        }
    }

    /**
     * 头部刷新完成回调
     */
    public void headRefreshFinish() {
        // Extra finish calls do nothing once the flag is cleared.
        if (bHeadRefreshing) {
            bHeadRefreshing = false;

            int height = getHeadViewHeight();
            nScrollBack = SCROLLBACK_TO_HEAD;
            // Animates the height from its current value to 0 over 500ms. For example,
            // startScroll(0, 120, 0, -120) goes from 120 to 0.
            scroller.startScroll(0, height, 0, -height, SCROLLBACK_DURATION);// 回弹时长
            setHeadViewState(STATE_NORMAL);
            // Triggers a redraw, which runs computeScroll for the first animation frame.
            invalidate();
        }
    }

    /**
     * 脚部刷新完成回调
     */
    public void footRefreshFinish() {
        if (bFootRefreshing) {
            bFootRefreshing = false;

            int nHeight = getFootViewHeight();
            int nDistanceyY = 0;

            // The footer shrinks only back to its real height, never to 0. For example, with a
            // height of 130 and a real height of 90, it scrolls by −40. At or below the real
            // height the distance is 0.
            if (nHeight > nFootViewRealHeight) {
                nDistanceyY = nHeight - nFootViewRealHeight;
            }

            nScrollBack = SCROLLBACK_TO_FOOT;
            scroller.startScroll(0, nHeight, 0, -nDistanceyY, SCROLLBACK_DURATION);
            setFootViewState(STATE_NORMAL);
            invalidate();
        }
    }

    /**
     * 设置头部刷新时间
     */
    public void setHeadRefreshTime(String text) {
        txtHeadTime.setText(text);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Starts the delta chain for the move events that follow.
                nLastY = ev.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                // 松开手后，超过刷新高度且刷新可用时开始刷新，否则回弹
                if (nHeadViewState != STATE_REFRESHING && nFootViewState != STATE_REFRESHING) {     //当前不为刷新状态下
                    // The header is checked before the footer, and its branch runs only while the
                    // header is open.
                    if (getFirstVisiblePosition() == 0 && getHeadViewHeight() > 0) {           //正在向下拉
                        // Springs the header back to 0 if refresh is disabled or the pull did not
                        // pass the threshold. For example, 100 ≤ 120 collapses it.
                        if (!bHeadRefreshEnable || getHeadViewHeight() <= nHeadViewRealHeight) {
                            int i = getHeadViewHeight();
                            nScrollBack = SCROLLBACK_TO_HEAD;
                            scroller.startScroll(0, i, 0, -i, SCROLLBACK_DURATION);// 回弹时长
                            invalidate();
                        } else {
                            headRefreshing();
                        }
                    } else if (getLastVisiblePosition() == nTotalItemCount - 1) {   //正在向上拉
                        // The footer also springs back when it is hidden. The target is the real
                        // height, matching footRefreshFinish.
                        if (!bShowFootView || !bFootRefreshEnable || getFootViewHeight() <= nFootViewRealHeight) {
                            int nHeight = getFootViewHeight();
                            int nDistanceyY = 0;

                            if (nHeight > nFootViewRealHeight) {
                                nDistanceyY = nHeight - nFootViewRealHeight;
                            }

                            nScrollBack = SCROLLBACK_TO_FOOT;
                            scroller.startScroll(0, nHeight, 0, -nDistanceyY, SCROLLBACK_DURATION);
                            invalidate();
                        } else {
                            footRefreshing();
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (nHeadViewState != STATE_REFRESHING && nFootViewState != STATE_REFRESHING) {     //当前不为刷新状态下
                    // A positive delta means the finger moved down since the previous event.
                    float nDeltaY = ev.getRawY() - nLastY;
                    nLastY = ev.getRawY();

                    // Once the header is open, upward moves give a negative delta and shrink it
                    // through the same path.
                    if (getFirstVisiblePosition() == 0 && (getHeadViewHeight() > 0 || nDeltaY > 0)) {           //正在向下拉
                        updateHeadView(nDeltaY / RESISTANCE_MULTIPLE);
                    } else if (bShowFootView && getLastVisiblePosition() == nTotalItemCount - 1 && (getFootViewHeight() > 0 || nDeltaY < 0)) {
                        // An upward drag gives nDeltaY < 0, so negating it grows the footer. For
                        // example, −45 becomes +30.
                        updateFooteView(-nDeltaY / RESISTANCE_MULTIPLE);                                        //正在向上拉
                    }
                }
                break;
        }

        // The ListView still gets every event, so normal scrolling continues alongside the
        // resizing.
        return super.onTouchEvent(ev);
    }

    @Override
    public void computeScroll() {
        // Returns true while an animation runs. Each frame sets the height to the current Y and
        // posts another redraw until the Scroller finishes.
        if (scroller.computeScrollOffset()) {
            if (nScrollBack == SCROLLBACK_TO_HEAD) {
                setHeadViewHeight(scroller.getCurrY());
            } else if (nScrollBack == SCROLLBACK_TO_FOOT) {
                setFootViewHeight(scroller.getCurrY());
            }

            postInvalidate();
        }

        super.computeScroll();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        nTotalItemCount = totalItemCount;
    }

    /**
     * After either callback, the implementer must call the matching finish method. Until then the
     * state stays refreshing and onTouchEvent ignores drags and releases.
     */
    public interface OnRefreshListener {
        void onHeadRefreshing(NorbemexRefreshListView listview);
        void onFootRefreshing(NorbemexRefreshListView listview);
    }

    /**
     * 设置刷新监听器
     */
    public void setOnRefreshListener(OnRefreshListener listener) {
        // A null listener is ignored, so any earlier listener stays in place.
        if (listener != null) {
            refreshlistener = listener;
        }
    }
}
