/*
 * A SwipeRefreshLayout that stops intercepting a touch gesture once it turns horizontal, so
 * horizontal scrollers inside it keep the touch. On each down event it records the start point. On
 * move events, travel along X that exceeds the system touch slop and is larger than travel along Y
 * marks the gesture as horizontal, and the layout then declines to intercept for the rest of that
 * gesture.
 */
package com.lannevel.box.base.baseloader;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * 用来处理横向滑动冲突
 */
public class VSwipeRefreshLayout extends SwipeRefreshLayout {
	
	private float downX;
	private float downY;
	private final int touchSlop;
	
	private boolean isHorizontalSwipe;
    
    public VSwipeRefreshLayout(Context context) {
        super(context);
        touchSlop=ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public VSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop=ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
    	
    	switch (ev.getAction()) {
    	
    	case MotionEvent.ACTION_DOWN:
    		downX=ev.getX();
    		downY=ev.getY();
    		isHorizontalSwipe=false;
    		break;
    	case MotionEvent.ACTION_MOVE:
    		if (isHorizontalSwipe) {
    			return false;
    		}
    		float nowX=ev.getX();
    		float nowY=ev.getY();
    		float deltaX=Math.abs(downX-nowX);
    		float deltaY=Math.abs(downY-nowY);
    		// 横向滑动
    		if (deltaX>touchSlop && deltaX>deltaY) {
    			isHorizontalSwipe=true;
    			return false;
    		}
    		break;
    	case MotionEvent.ACTION_CANCEL:
    		isHorizontalSwipe=false;
    		break;
    	case MotionEvent.ACTION_UP:
    		break;
    	}
    	
        return super.onInterceptTouchEvent(ev);
    }
}
