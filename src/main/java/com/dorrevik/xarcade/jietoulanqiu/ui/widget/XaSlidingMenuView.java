/*
 * Pairs a left menu with an XaSlidingView that holds the main content, and forwards menu and shade
 * calls to that view. setLeftMenu must run before setContentView, because setContentView hands the
 * stored menu to the sliding view; if called the other way round, the sliding view receives null.
 * The menu is added to this layout first, so the sliding view is drawn above it.
 */
package com.dorrevik.xarcade.jietoulanqiu.ui.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.RelativeLayout;

public class XaSlidingMenuView extends RelativeLayout {

    private View mLeftMenu;

    private XaSlidingView mSlidingView;

    public XaSlidingMenuView(Context context) {
        super(context);

        mSlidingView = new XaSlidingView(context);
    }

    public void setLeftMenu(View view) {
        // The menu fills the full height and takes its own width.
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.FILL_PARENT);
        mLeftMenu = view;
        addView(mLeftMenu, lp);
    }

    public void setContentView(View view) {
        mSlidingView.setLeftView(mLeftMenu);
        mSlidingView.setContentView(view);
        addView(mSlidingView);
    }

    public void toggleLeftMenu() {
        mSlidingView.toggleLeftMenu();
    }

    public boolean isLeftMenuOpened() {
        return mSlidingView.isLeftMenuOpened();
    }

    public boolean isContentViewNull(){

        return mSlidingView == null;
    }

    public View getContentView(){

        return mSlidingView;
    }

    /**
     * Toggles only when the menu is open, so calling this on a closed menu does nothing.
     */
    public void dimissLeftMenu() {
        if (mSlidingView.isLeftMenuOpened()) {
            mSlidingView.toggleLeftMenu();
        }

    }

    public void setShadeWidth(int width) {
        mSlidingView.setShadeWidth(width);
    }

    public void setLeftShadeDrawable(Drawable drawable) {
        mSlidingView.setLeftShadeDrawable(drawable);
    }

    public XaSlidingView getSlidingView() {

        return mSlidingView;
    }

}
