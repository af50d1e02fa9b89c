/*
 * Draws one "my games" grid cell: a centred icon with a smaller play badge centred on it, the game
 * name in a box of up to two lines at the bottom, and thin right and bottom divider lines. The
 * constructor adds the icon, then the name, then the lines, so the lines draw on top.
 * hideRightLine and hideBottomLine remove a divider from a single cell, and refresh shows both
 * again.
 */
package com.dorrevik.xarcade.jietoulanqiu.ui.widget;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrevik.xarcade.jietoulanqiu.R;
import com.dorrevik.xarcade.jietoulanqiu.XArcadeApp;

public class MyGameGridViewItem extends RelativeLayout {

    private XArcadeApp mApp;
    private Context mContext;
    private ImageView mIconView;
    private TextView mNameView;
    private View mBottomLineView;
    private View mRightLineView;

    public MyGameGridViewItem(Context context) {
        super(context);
        mContext = context;
        mApp = XArcadeApp.get();
        
        setBackgroundResource(R.drawable.select_item);

        initIconView();
        initNameView();
        initLineViews();
    }
    
    /**
     * Adds the divider lines; a grid cell's owner can hide them for cells on the last column or
     * row.
     */
    public void initLineViews(){
        mBottomLineView = new View(mContext);
        mRightLineView = new View(mContext);
        
        mBottomLineView.setBackgroundResource(R.drawable.line_b);
        mRightLineView.setBackgroundResource(R.drawable.line_r);
        
        // The lines are a fixed 4 pixels, not scaled like the other sizes here.
        LayoutParams blp = new LayoutParams(LayoutParams.MATCH_PARENT, 4);
        blp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        LayoutParams rlp = new LayoutParams(4, LayoutParams.MATCH_PARENT);
        rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mBottomLineView.setLayoutParams(blp);
        mRightLineView.setLayoutParams(rlp);
        
        addView(mRightLineView);
        addView(mBottomLineView);
    }
    
    /**
     * Shows both lines again, undoing any earlier hideRightLine or hideBottomLine on this view.
     */
    public void refresh(){
        mBottomLineView.setVisibility(View.VISIBLE);
        mRightLineView.setVisibility(View.VISIBLE);
    }
    
    public void hideRightLine(){
        mRightLineView.setVisibility(View.GONE);
    }
    
    public void hideBottomLine(){
        mBottomLineView.setVisibility(View.GONE);
    }

    public void initIconView() {
        mIconView = new ImageView(mContext);
        int w = mApp.getIntForScalX(72);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(w, w);
        lp.topMargin = mApp.getIntForScalX(16);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mIconView.setLayoutParams(lp);
        addView(mIconView);
        
        View play = new View(mContext);
        int w2 = mApp.getIntForScalX(36);
        LayoutParams lp2 = new LayoutParams(w2, w2);
        lp2.addRule(CENTER_HORIZONTAL);
        // Centres the badge on the icon vertically. For example, with scaled values 72, 36 and 16
        // the badge top is 16 + (72 - 36) / 2 = 34, so its centre at 34 + 18 = 52 matches the icon
        // centre at 16 + 36 = 52.
        lp2.topMargin = lp.topMargin + (w - w2) / 2;
        play.setLayoutParams(lp2);
        play.setBackgroundResource(R.drawable.btn_start_icon);
        addView(play);
        
    }

    public ImageView getImageView() {
        return mIconView;
    }

    public void setName(String name) {
        mNameView.setText(name);
    }

    public void initNameView() {
        mNameView = new TextView(mContext);
        // The name box is a fixed scaled 148 by 50 pinned to the cell bottom, and longer names are
        // cut to two lines.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(mApp.getIntForScalX(148),
                mApp.getIntForScalX(50));
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        mNameView.setLayoutParams(lp);
        mNameView.setGravity(Gravity.CENTER);
        mNameView.setMaxLines(2);
        mNameView.setTextSize(mApp.getTextSize(18));
        mNameView.setTextColor(mApp.getColor(R.color.base_text_item));
        addView(mNameView);
    }
}
