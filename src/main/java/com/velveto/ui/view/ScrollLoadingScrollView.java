/*
 * After each finger lift, watches the scroll position until it stops changing, then calls
 * OnScrollListener.onScroll if the view rests at the bottom. onScrollChanged keeps isBottom
 * current on every scroll step. handler polls getScrollY every 5 ms and compares it with the
 * previous reading in lastY.
 */
package com.velveto.ui.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ScrollView;

/**
 * 自定义ScrollView，滚动停止在底部时通知加载更多
 */
public class ScrollLoadingScrollView extends ScrollView {


    public ScrollLoadingScrollView(Context context) {
        super(context);
    }

    public ScrollLoadingScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ScrollLoadingScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ScrollLoadingScrollView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    private OnScrollListener onScrollListener;

    public void setOnScrollListener(OnScrollListener onScrollListener) {
        this.onScrollListener = onScrollListener;
    }

    /**
     * This Handler is built with no looper argument, so it runs on the thread that creates the
     * view, the same thread that delivers touch and scroll callbacks.
     */
    Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            View scroller = (View) msg.obj;
            if(msg.what == touchEventId){
                // Two equal readings in a row mean the fling has ended; for example, lastY 0 and
                // scrollY 300 posts another check and stores 300, and a next read of 300 ends the
                // polling.
                if(lastY == scroller.getScrollY()){
                    if(onScrollListener != null && isBottom){
                        onScrollListener.onScroll();
                    }
                }else{
                    handler.sendMessageDelayed(handler.obtainMessage(touchEventId, scroller), 5);
                    lastY = scroller.getScrollY();
                }
            }
        }

    };
    private int lastY = 0;
    /**
     * Message code that tags the polling messages; handleMessage ignores any message with a
     * different what.
     */
    private static int touchEventId = 100121;

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if(ev.getAction() == MotionEvent.ACTION_UP){
            // msg.obj carries this view so handleMessage can read its scroll position.
            handler.sendMessageDelayed(handler.obtainMessage(touchEventId, this), 5);
        }
        // The event still goes to ScrollView, so normal dragging and flinging keep working.
        return super.onTouchEvent(ev);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // The bottom is reached when the visible height plus the top offset covers the content
        // height; for example, height 800, range 2000 and t 1200 gives 2000 >= 2000.
        if ((this.getHeight() + t) >= computeVerticalScrollRange()) {
            isBottom = true;
        } else {
            isBottom = false;
        }
    }

    boolean isBottom = false;

    public interface OnScrollListener {
        void onScroll();
    }

}
