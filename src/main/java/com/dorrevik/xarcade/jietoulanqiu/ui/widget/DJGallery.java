/*
 * A Gallery whose fling is switched off and whose horizontal swipes become single DPAD key steps
 * instead.
 */
package com.dorrevik.xarcade.jietoulanqiu.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

public class DJGallery extends Gallery {

    public DJGallery(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public DJGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DJGallery(Context context) {
        super(context);
    }

    float lastX;

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // lastX is the finger's x at touch-down, read again at release.
                lastX = event.getX();
                break;
            case MotionEvent.ACTION_UP:
                float x = event.getX() - lastX;
                // A drag more than 10 pixels to the left steps right to the next item, and more
                // than 10 to the right steps left; shorter moves change nothing. The case falls
                // into default, so super still receives every event.
                if (x < -10) {
                    onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, null);
                } else if (x > 10) {
                    onKeyDown(KeyEvent.KEYCODE_DPAD_LEFT, null);
                }
            default:
        }
        return super.onTouchEvent(event);
    }
}
