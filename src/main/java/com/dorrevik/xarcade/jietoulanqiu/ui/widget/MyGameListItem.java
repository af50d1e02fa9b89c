/*
 * A "my games" list row built on GameListtItem. It drops the progress view, widens the
 * description's right margin and ends the name left of a second button. It adds two square buttons
 * to the left of the base play button: mButton1 and mButton2 (the shortcut button). onDelelte
 * hides both extra buttons and onUnDelete shows them again, alongside the base class's own delete
 * handling.
 */
package com.dorrevik.xarcade.jietoulanqiu.ui.widget;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrevik.xarcade.jietoulanqiu.R;

/***
 * 我的游戏item
 *
 */
public class MyGameListItem extends GameListtItem {
    /**
     * The name view's LEFT_OF rule points at this id. RelativeLayout resolves rules at layout
     * time, so the rule works even if the name view is added before the button.
     */
    private static final int ID_BUTTON_2 = 2001;

    private View mButton1;
    private View mButton2;

    public MyGameListItem(Context context) {
        super(context);
    }

    @Override
    protected void initProgressView() {
        // 不显示
    }

    @Override
    protected void initDescView() {
        super.initDescView();
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) mDescView.getLayoutParams();
        // A scaled right margin of 200 keeps the description clear of the row of three buttons.
        lp.rightMargin = mApp.getIntForScalX(200);
    }

    @Override
    protected void initNameView() {
        mNameView = new TextView(mContext);
        mNameView.setId(ID_NAME_VIEW);
        mNameView.setTextSize(mApp.getTextSize(24));
        mNameView.setTextColor(mApp.getColor(R.color.base_text_item));
        mNameView.setSingleLine();
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.RIGHT_OF, ID_ICON_VIEW);
        lp.addRule(RelativeLayout.ALIGN_TOP, ID_ICON_VIEW);
        // The name ends at mButton2, the leftmost button, so long names are cut off before the
        // buttons.
        lp.addRule(RelativeLayout.LEFT_OF, ID_BUTTON_2);
        lp.leftMargin = mApp.getIntForScalX(14);
        lp.rightMargin = mApp.getIntForScalX(8);
        // The negative margin lifts the name a scaled 10 above the icon's top edge.
        lp.topMargin = -mApp.getIntForScalX(10);
        mNameView.setLayoutParams(lp);
        addView(mNameView);
    }

    @Override
    protected void initButton() {
        super.initButton();

        // Both extra buttons copy the base button's width and are square, w by w.
        final int w = mButton.getLayoutParams().width;
        int jg = mApp.getIntForScalX(10);

        mButton.setBackgroundResource(R.drawable.btn_play);

        RelativeLayout.LayoutParams b1lp = new RelativeLayout.LayoutParams(w, w);
        b1lp.addRule(RelativeLayout.LEFT_OF, ID_BUTTON_VIEW);
        b1lp.addRule(RelativeLayout.ALIGN_BOTTOM, ID_BUTTON_VIEW);
        b1lp.rightMargin = jg;
        mButton1 = new DJButton(mContext);
        mButton1.setLayoutParams(b1lp);
        addView(mButton1);
        mButton1.setBackgroundResource(R.drawable.select_top);

        RelativeLayout.LayoutParams b2lp = new RelativeLayout.LayoutParams(w, w);
        b2lp.addRule(RelativeLayout.LEFT_OF, ID_BUTTON_VIEW);
        b2lp.addRule(RelativeLayout.ALIGN_BOTTOM, ID_BUTTON_VIEW);
        // Places mButton2 one button and two gaps from the play button. For example, with w = 60
        // and jg = 10, mButton1 has a right margin of 10 and mButton2 has 10 * 2 + 60 = 80, which
        // leaves a 10 gap between the two.
        b2lp.rightMargin = jg * 2 + w;

        mButton2 = new DJButton(mContext);
        mButton2.setId(ID_BUTTON_2);
        mButton2.setLayoutParams(b2lp);
        addView(mButton2);
        mButton2.setBackgroundResource(R.drawable.select_shortcut);
    }

    /**
     * Reverses onDelelte by showing both extra buttons again after the base class restores its own
     * state.
     */
    public void onUnDelete() {
        super.onUnDelelte();
        mButton1.setVisibility(View.VISIBLE);
        mButton2.setVisibility(View.VISIBLE);
    }

    /**
     * Play clicks go through the base class's button listener.
     */
    public void setPlayListener(OnClickListener l) {
        setOnButtonClickLinstener(l);

    }

    /**
     * Wraps l for mButton1. It must be called after initButton has created the button, and the
     * call replaces any earlier listener.
     */
    public void setOnRightButtonClickLinstener(final OnClickListener l) {
        mButton1.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                l.onClick(v);
            }
        });
    }

    public void setOnLeftButtonClickLinstener(final OnClickListener l) {
        mButton2.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                l.onClick(v);
            }
        });
    }

    /**
     * In delete mode the two extra buttons are hidden along with whatever the base class changes.
     */
    @Override
    public void onDelelte() {
        super.onDelelte();
        mButton1.setVisibility(View.GONE);
        mButton2.setVisibility(View.GONE);
    }
}
