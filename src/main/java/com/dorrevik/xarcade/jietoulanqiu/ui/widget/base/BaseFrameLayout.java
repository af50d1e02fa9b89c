/*
 * A FrameLayout base that keeps two flags: a showing flag set by onShow and cleared by onStop or
 * onDestroy, and a lock flag. While locked it swallows every touch event, so no child receives
 * one. lock and unLock save and restore the view's own clickable state around that period.
 */
package com.dorrevik.xarcade.jietoulanqiu.ui.widget.base;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class BaseFrameLayout extends FrameLayout implements BaseViewInterface {

    protected boolean mIsLocked = false;
    protected boolean mIsShowing = false;
    protected Context mContext;
    /**
     * lock 前的 clickable 状态，unLock 时恢复
     */
    protected boolean mClickable;

    public void onStop() {
        mIsShowing = false;
    }

    public void onDestroy() {
        mIsShowing = false;
    }
    
    public void onConfigurationChanged(boolean portrait) {
        
    }
    
    public boolean onBackPressed() {
        return false;
    }
    
    public BaseFrameLayout(Context context) {
        super(context);
        mContext = context;
    }

    /**
     * A second lock before unLock records false, the value the first lock set, so the following
     * unLock leaves the view unclickable.
     */
    public void lock() {
        mIsLocked = true;
        mClickable = isClickable();
        setClickable(false);
    }
    
    public void unLock() {
        mIsLocked = false;
        setClickable(mClickable);
    }
    
    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Intercepting sends the gesture to this view's onTouchEvent, which also returns true
        // while locked, so children get nothing.
        if (mIsLocked) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mIsLocked) {
            return true;
        }
        return super.onTouchEvent(event);
    }
    
    public boolean isLocked() {
        return mIsLocked;
    }

    public boolean isShowing() {
        return mIsShowing;
    }

    public void onShow() {
        mIsShowing = true;
    }
    
    public void setVisible(boolean isVisible) {
        if (isVisible) {
            setVisibility(VISIBLE);
        } else {
            setVisibility(GONE);
        }
    }

}
