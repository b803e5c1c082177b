/*
 * A ViewPager whose swipe paging can be switched off and which can advance itself on a timer.
 * onInterceptTouchEvent defers to ViewPager only when bBrowser or bCanSlide is set, and in browser
 * mode it treats two exception types from the parent as no interception. startSwitchImage starts a
 * Timer that posts message 0 to a Handler every 5 seconds. The Handler was created on the
 * constructing thread, so the page change runs on that thread.
 */
package com.norbemex.wisdom.teaching.score.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 描    述：成绩详情的PagerView
 */
public class ScoreDetailsPagerView extends ViewPager {
    
    /**
     * Browser mode overrides bCanSlide: when it is set, interception always defers to ViewPager
     * and ignores the slide flag.
     */
    private boolean bBrowser;
    private boolean bCanSlide;
    /**
     * Null whenever no auto-switching is running; start and stop use it as their on/off state.
     */
    private Timer timer;
    private ImageSwitchHandler switchHandler;

    public ScoreDetailsPagerView(Context context) {
        super(context);
        initNorbemexViewPager();
    }
    
    public ScoreDetailsPagerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initNorbemexViewPager();
    }

    private void initNorbemexViewPager(){
        
        bBrowser = false;
        bCanSlide = true;
        switchHandler = new ImageSwitchHandler();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        
        // With bCanSlide false and browser mode off this stays false, so drags go to child views
        // instead of turning pages.
        boolean bResult = false;
        
        // 图片放大查看中
        if(bBrowser){
            try{
                
                // IllegalArgumentException and ArrayIndexOutOfBoundsException thrown by ViewPager
                // here are caught, and the event is reported as not intercepted.
                bResult = super.onInterceptTouchEvent(event);
            } catch(IllegalArgumentException exception){
                
                // 忽略异常
                
            } catch(ArrayIndexOutOfBoundsException exception){
                
                // 忽略异常
            }
            
            return bResult;
        }
        
        // 滑动切换控制
        if(bCanSlide){
            
            bResult = super.onInterceptTouchEvent(event);
        }
        
        return bResult;
    }
    
    public void setBrowser(boolean bBrowser){
        
        this.bBrowser = bBrowser;
    }
    
    public void setCanSlide(boolean bCanSlide){
        
        this.bCanSlide = bCanSlide;
    }
    
    // 开始图片连续切换
    public void startSwitchImage(){

        if (timer == null) {

            timer = new Timer();
            // The first advance comes after 5000 ms and then one every 5000 ms; the null check
            // makes repeated start calls do nothing.
            timer.schedule(new ImageSwitchTask(), 5000L, 5000L);
        }
    }
 
    // 停止图片连续切换
    public void stopSwitchImage(){

        if (timer != null) {

            // cancel stops future runs, but a message already posted is still handled and can
            // advance one more page.
            timer.cancel();
            timer = null;
        }
    }
    
    private class ImageSwitchHandler extends Handler{

        @Override
        public void handleMessage(Message msg) {

            switch(msg.what){
            
            case 0:
                // ViewPager clamps the index it is given, so on the last page of a non-looping
                // adapter this leaves the page where it is.
                ScoreDetailsPagerView.this.setCurrentItem(ScoreDetailsPagerView.this.getCurrentItem()+1);
                break;
            }
        }
    }
    
    private class ImageSwitchTask extends TimerTask {

        @Override
        public void run() {

            // run executes on the Timer's background thread, so the page change is posted through
            // the Handler instead of being made here.
            switchHandler.sendEmptyMessage(0);
        }
    }

}
