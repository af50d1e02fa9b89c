/*
 * The list's footer row, built from the parent item's parts, showing either a loading state with a
 * spinner or an error or empty state with a retry button. init picks which parent parts to create
 * and adds a progress bar. The three show methods switch between the states by swapping the
 * visibility of the button and the spinner.
 */
package com.dorrevik.xarcade.jietoulanqiu.ui.widget;

import android.content.Context;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.dorrevik.xarcade.jietoulanqiu.R;

/**
 * 底部条目
 */
public class FootItem extends GameListtItem {

    public FootItem(Context context) {
        super(context);
    }

    private ProgressBar progressBar;

    @Override
    protected void init() {
        initButton();
        // The parent's button is reused with the retry background.
        mButton.setBackgroundResource(R.drawable.btn_retry);
        initNameView();
        initBottomLine();

        initProgressBar();
        initRightBg();
    }

    /**
     * Called only from init, so the show methods need init to have run before them.
     */
    private void initProgressBar() {
        progressBar = new ProgressBar(mContext, null, android.R.attr.progressBarStyleSmallInverse);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.rightMargin = mApp.getIntForScalX(20);
        progressBar.setLayoutParams(lp);
        addView(progressBar);
    }

    @Override
    protected void initNameView() {
        super.initNameView();
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // Replaces the parent's layout for the name with one centred in the row.
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        mNameView.setLayoutParams(lp);
    }

    public void showLoadingItem() {
        setName(mApp.getString(R.string.item_loading_loading) + "...");
        mButton.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
    }

    public void showLoadedErrorItem() {
        setName(mApp.getString(R.string.item_loading_error) + "...");
        mButton.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Same visible state as the error item, differing only in its text.
     */
    public void showNoneItem() {
        setName(mApp.getString(R.string.item_loading_null) + "...");
        mButton.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }
}
