package com.dorrevik.xarcade.jietoulanqiu.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * Holds the content view above the left menu: the content slides right by the left view's width
 * to show the menu, and back.
 */
public class XaSlidingView extends FrameLayout {

    /**
     * Called on release of a rightward drag that began beyond the shade width while the menu was
     * closed. It gets the down and up points.
     */
    public interface OnGlideListener {
        public void onGlideRight(float downX, float downY, float upX, float upY);
    }

    /**
     * The left view is only measured here; its parent (XaSlidingMenuView) holds it behind this
     * view.
     */
    private View mLeftView;
    private Drawable mLeftShadeDrawable;
    private int mShadeWidth;
    private boolean mIsLeftMenuOpened;
    private OnGlideListener mOnGlideListener;

    private int mTouchSlop;
    private float mDownX;
    private float mDownY;
    private boolean mIsDragging;

    public XaSlidingView(Context context) {
        super(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setLeftView(View view) {
        mLeftView = view;
    }

    public void setContentView(View view) {
        removeAllViews();
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setShadeWidth(int width) {
        mShadeWidth = width;
    }

    public void setLeftShadeDrawable(Drawable drawable) {
        mLeftShadeDrawable = drawable;
    }

    public void setOnGlideListener(OnGlideListener l) {
        mOnGlideListener = l;
    }

    public boolean isLeftMenuOpened() {
        return mIsLeftMenuOpened;
    }

    public void toggleLeftMenu() {
        mIsLeftMenuOpened = !mIsLeftMenuOpened;
        // A negative x scroll moves the content right, showing the menu behind it by the left
        // view's width; closing scrolls back to 0.
        scrollTo(-getOffset(), 0);
    }

    private int getOffset() {
        // 0 while closed or with no left view, so touches pass through and the scroll resets.
        return mIsLeftMenuOpened && mLeftView != null ? mLeftView.getWidth() : 0;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // The left view may have had no width yet when the menu was opened.
        scrollTo(-getOffset(), 0);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Drawn in scrolled coordinates, just left of the content's left edge.
        if (mLeftShadeDrawable != null && mShadeWidth > 0) {
            mLeftShadeDrawable.setBounds(-mShadeWidth, 0, 0, getHeight());
            mLeftShadeDrawable.draw(canvas);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While the menu is open, a touch left of the content falls through to the menu behind.
        if (ev.getAction() == MotionEvent.ACTION_DOWN && ev.getX() < getOffset()) {
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mDownX = ev.getX();
                mDownY = ev.getY();
                mIsDragging = false;
                // A tap on the content while the menu is open only closes the menu.
                return mIsLeftMenuOpened;
            case MotionEvent.ACTION_MOVE:
                // Once a move counts as a rightward drag, this view takes the gesture from its
                // children.
                return isDraggingRight(ev);
            default:
                return false;
        }
    }

    private boolean isDraggingRight(MotionEvent ev) {
        float dx = ev.getX() - mDownX;
        // Counts only when x has moved right by more than the touch slop and by more than y moved
        // either way. With slop 16, dx 20 and dy 25 is no drag.
        mIsDragging = dx > mTouchSlop && dx > Math.abs(ev.getY() - mDownY);
        return mIsDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_MOVE:
                isDraggingRight(ev);
                return true;
            case MotionEvent.ACTION_UP:
                // While open, every release closes the menu, drag or tap.
                if (mIsLeftMenuOpened) {
                    toggleLeftMenu();
                } else if (mIsDragging) {
                    // Only a drag starting inside the shade width, at the left edge, opens the
                    // menu; others go to the glide listener.
                    if (mDownX <= mShadeWidth) {
                        toggleLeftMenu();
                    } else if (mOnGlideListener != null) {
                        mOnGlideListener.onGlideRight(mDownX, mDownY, ev.getX(), ev.getY());
                    }
                }
                mIsDragging = false;
                return true;
            default:
                // Every event is consumed, so the view keeps receiving the rest of a gesture after
                // ACTION_DOWN.
                return true;
        }
    }
}
