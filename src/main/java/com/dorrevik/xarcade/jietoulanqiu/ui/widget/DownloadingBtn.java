/*
 * A square button that fills with a background image from the bottom up as download progress
 * rises, with the percentage printed over it and a clickable view on top. A bottom-aligned frame
 * grows in height with progress and clips the image, whose top margin keeps it pinned to the
 * button's bottom edge. getButton hands out the top view for click handling.
 */
package com.dorrevik.xarcade.jietoulanqiu.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrevik.xarcade.jietoulanqiu.R;
import com.dorrevik.xarcade.jietoulanqiu.XArcadeApp;

public class DownloadingBtn extends RelativeLayout {
    /** Context */
    protected Context mContext;
    /** 应用程序 */
    protected XArcadeApp mApp;
    /** 宽 */
    private int mWidth;

    protected FrameLayout mProgressView;
    protected RelativeLayout.LayoutParams mProgressViewLP;
    private ImageView mProgressBg;
    private FrameLayout.LayoutParams mProgressBgLP;
    protected int mProgeress;
    private TextView mProgressTextView;
    private View mButton;

    public DownloadingBtn(Context context) {
        super(context);
        mContext = context;
        mApp = XArcadeApp.get();
        mWidth = mApp.getIntForScalX(54);

        this.mProgressViewLP = new RelativeLayout.LayoutParams(mWidth, 1);
        this.mProgressViewLP.addRule(ALIGN_PARENT_BOTTOM);
        mProgressView = new FrameLayout(mContext);
        addView(mProgressView, mProgressViewLP);

        mProgressBg = new ImageView(mContext);
        mProgressBg.setScaleType(ImageView.ScaleType.FIT_XY);
        mProgressBg.setImageResource(R.drawable.btn_downloading_bg);
        mProgressBgLP = new FrameLayout.LayoutParams(mWidth, mWidth);
        mProgressBg.setLayoutParams(mProgressBgLP);
        mProgressView.addView(mProgressBg);

        mProgressTextView = new TextView(mContext);
        mProgressTextView.setTextSize(mApp.getTextSize(14));
        mProgressTextView.setTextColor(Color.WHITE);
        mProgressTextView.setShadowLayer(1, 1, 1, Color.BLACK);
        mProgressTextView.setGravity(Gravity.CENTER);
        mProgressTextView.setLayoutParams(new RelativeLayout.LayoutParams(mWidth, mWidth));
        addView(mProgressTextView);
        mButton = new View(mContext);
        mButton.setBackgroundResource(R.drawable.btn_downloading);
        mButton.setLayoutParams(new RelativeLayout.LayoutParams(mWidth, mWidth));
        addView(mButton);
    }

    public void setProgress(int p) {
        mProgeress = p;
        // Multiplies before dividing so integer division keeps precision: with mWidth 54 and p 50
        // the frame is 27 tall, while p 1 gives 0. Values above 100 make the frame taller than the
        // button.
        this.mProgressViewLP.height = mWidth * p / 100;
        mProgressView.setLayoutParams(mProgressViewLP);
        // A negative margin equal to the hidden part shifts the full-size image up, so only its
        // lower portion shows in the frame, 27 of 54 pixels at 50%.
        mProgressBgLP.topMargin = mProgressViewLP.height - mWidth;
        mProgressBg.setLayoutParams(mProgressBgLP);
        mProgressTextView.setText(p + "%");
    }

    public View getButton() {
        return mButton;
    }

    @Override
    public void setVisibility(int visibility) {
        super.setVisibility(visibility);
        // Hiding the button resets the fill and the text to 0%.
        if(visibility == View.GONE) {
            setProgress(0);
        }
    }
}
