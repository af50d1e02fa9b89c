/*
 * Shows a full-screen advertisement image before a game starts, with one button that opens the
 * ad's link and one that starts the game. The constructor asks the shared BitmapLoader for the ad
 * icon and runs init either at once, when the loader already holds the bitmap, or later from the
 * load callback. init stacks the image under an overlay of buttons and sizes it through
 * refreshView, which the orientation hooks rerun. Back press and the start button both hand
 * mGameTO to ArcadeManager.
 */
package com.dorrevik.xarcade.jietoulanqiu.ui.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrevik.android.base.bitmap.BitmapContainer;
import com.dorrevik.android.base.bitmap.BitmapLoadedCallback;
import com.dorrevik.android.base.bitmap.BitmapLoader;
import com.dorrevik.xarcade.jietoulanqiu.ArcadeManager;
import com.dorrevik.xarcade.jietoulanqiu.R;
import com.dorrevik.xarcade.jietoulanqiu.XArcadeApp;
import com.dorrevik.xarcade.jietoulanqiu.data.to.AdvTO;
import com.dorrevik.xarcade.jietoulanqiu.data.to.GameTO;
import com.dorrevik.xarcade.jietoulanqiu.util.LOG;

public class AdvView extends FrameLayout {

    private AdvTO mTo;
    private GameTO mGameTO;
    private ImageView mImageView;
    private Bitmap mBitmap;

    private double mPW = 770;
    private double mPH = 1124;

    public AdvView(Context context, GameTO gto) {
        super(context);
        // The red background shows until init adds the image, and stays red if no usable bitmap
        // ever arrives.
        setBackgroundColor(Color.RED);
        mTo = XArcadeApp.get().getLoadingAdvTO();
        mGameTO = gto;
        BitmapLoader bitmapLoader = XArcadeApp.get().getBitmapLoader();
        // The callback path runs init once the asynchronous load delivers a bitmap that is
        // non-null and not recycled; otherwise the view stays empty.
        BitmapContainer newContainer = bitmapLoader.get(mTo.icon, null,
                new BitmapLoadedCallback(bitmapLoader, mTo.icon, null) {
                    @Override
                    public void onResponse(BitmapContainer bitmapContainer) {
                        mBitmap = bitmapContainer.getBitmap();
                        LOG.hj("AdvView", "111" + " " + mBitmap);
                        if (null == mBitmap || mBitmap.isRecycled()) {
                            return;
                        }
                        init();
                    }
                }, true);
        // The returned container may already hold the bitmap; when it does, init runs here, and
        // when it does not, the constructor returns and leaves init to the callback.
        mBitmap = newContainer.getBitmap();
        LOG.hj("AdvView", "222" + " " + mBitmap);
        if (null == mBitmap || mBitmap.isRecycled()) {
            return;
        }
        init();
    }

    private void init() {
        mImageView = new ImageView(getContext());
        mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
        mImageView.setImageBitmap(mBitmap);
        addView(mImageView);
        refreshView();

        // Added after the image so the FrameLayout draws the buttons above it.
        RelativeLayout l = new RelativeLayout(getContext());
        addView(l, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

        final XArcadeApp app = XArcadeApp.get();

        TextView startButton = new TextView(getContext());
        startButton.setText(R.string.btn_start_game);
        startButton.setTextSize(app.getTextSize(30));
        startButton.setTextColor(app.getColor(R.color.base_text_item));
        startButton.setGravity(Gravity.CENTER);
        startButton.setBackgroundResource(R.drawable.upgrade_butoon);
        RelativeLayout.LayoutParams lp1 = new RelativeLayout.LayoutParams(app.getIntForScalX(240), app.getIntForScalX(80));
        lp1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp1.bottomMargin = app.getIntForScalX(40);
        lp1.addRule(RelativeLayout.CENTER_HORIZONTAL);
        l.addView(startButton, lp1);

        TextView linkButton = new TextView(getContext());
        linkButton.setText(R.string.btn_link);
        linkButton.setTextSize(app.getTextSize(30));
        linkButton.setTextColor(app.getColor(R.color.base_text_item));
        linkButton.setGravity(Gravity.CENTER);
        linkButton.setBackgroundResource(R.drawable.upgrade_butoon);
        RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(app.getIntForScalX(240), app.getIntForScalX(80));
        lp2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp2.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // With both buttons 80 units tall, bottom margins of 40 and 160 put the link button above
        // the start button with a 40-unit gap.
        lp2.bottomMargin = app.getIntForScalX(160);
        l.addView(linkButton, lp2);

        linkButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse(mTo.link);
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                app.getCurrentActivity().startActivity(it);
            }
        });
        startButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ArcadeManager.getInstance().startGame(mGameTO);
            }
        });
    }

    public void onProt() {
        // mImageView is set only in init, so orientation changes before the bitmap arrives do
        // nothing.
        if (mImageView != null) {
            refreshView();
        }
    }

    public void onLand() {
        if (mImageView != null) {
            refreshView();
        }
    }

    /**
     * Scales the image to cover the screen while keeping its aspect ratio, centring it and pushing
     * the overflow off screen with a negative margin. The larger of the width ratio bp and the
     * height ratio bl wins: a 770x1124 bitmap on a 1080x1920 screen gives bp about 1.40 and bl
     * about 1.71, so the image becomes 1316x1920 with leftMargin -118, cropping 118 pixels from
     * each side.
     */
    private void refreshView() {
        mPW = mBitmap.getWidth();
        mPH = mBitmap.getHeight();
        DisplayMetrics display = this.getContext().getResources().getDisplayMetrics();
        double sW = display.widthPixels;
        double sH = display.heightPixels;
        double bp = sW / mPW;
        double bl = sH / mPH;
        if (bp > bl) {
            // 根据宽度满屏
            int h = (int) (mPH * bp) + 1;
            LayoutParams lp = new LayoutParams((int) sW, h);
            lp.topMargin = -(int) ((h - sH) / 2);
            mImageView.setLayoutParams(lp);
        } else {
            // 根据高度满屏
            int w = (int) (mPW * bl) + 1;
            LayoutParams lp = new LayoutParams(w, (int) sH);
            lp.leftMargin = -(int) ((w - sW) / 2);
            mImageView.setLayoutParams(lp);
        }
    }

    public void onBackPressed() {
        ArcadeManager.getInstance().startGame(mGameTO);
    }
}
