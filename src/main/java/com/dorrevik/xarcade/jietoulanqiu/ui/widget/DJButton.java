/*
 * A bare view that reports a click when a touch goes down and comes up within the same gesture,
 * and ignores touches entirely while no listener is set.
 */
package com.dorrevik.xarcade.jietoulanqiu.ui.widget;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

public class DJButton extends View {

    private OnClickListener mOnClickListener;
    private long mDownTime;

    public DJButton(Context context) {
        super(context);
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        mOnClickListener = l;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mOnClickListener != null) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Returning true claims the gesture so the matching ACTION_UP is delivered
                    // here.
                    mDownTime = event.getDownTime();
                    return true;
                case MotionEvent.ACTION_UP:
                    // Every event of one gesture shares its down time, so a match means this UP
                    // ends the gesture whose DOWN was recorded.
                    if (mDownTime == event.getDownTime()) {
                        mOnClickListener.onClick(this);
                        return true;
                    } else {
                        return false;
                    }
                case MotionEvent.ACTION_MOVE:
                case MotionEvent.ACTION_CANCEL:
                default:
            }
        }

        return false;
    }

}
