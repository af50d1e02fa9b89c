/*
 * Builds a side menu with two square buttons stacked from the bottom: button 0 at the bottom and
 * button 1 right above it. Each button has a background, a chosen overlay, a text label, an icon
 * and a transparent click layer added last so it sits on top. OnMenuBtn0Choosed and
 * OnMenuBtn1Choosed show one button's background pair, hide the other's, swap the label colors and
 * set both icons. The icons have no drawable until one of those methods runs.
 */
package com.dorrevik.xarcade.jietoulanqiu.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrevik.xarcade.jietoulanqiu.R;
import com.dorrevik.xarcade.jietoulanqiu.XArcadeApp;

public class LeftMenu extends RelativeLayout {
	private View mButtonBgC0, mButtonBg0, mButtonBg1, mButtonBgC1,
			mIcon0, mIcon1;
	private View mButton0, mButton1;
	private TextView mTextView0, mTextView1;

	public LeftMenu(Context context) {
		super(context);
		XArcadeApp app = XArcadeApp.get();
		this.setBackgroundColor(app.getColor(R.color.bg_menu));

		final int w = app.getIntForScalX(120);
		final int iw = app.getIntForScalX(54);
		final int textSize = app.getTextSize(22);
		// “我的”按钮背景
		mButtonBg0 = new View(context);
		LayoutParams lp0 = new LayoutParams(w, w);
		lp0.addRule(ALIGN_PARENT_BOTTOM);
		// This base offset is reused for the label's and button 1's positions.
		lp0.bottomMargin = app.getIntForScalX(0);
		mButtonBg0.setLayoutParams(lp0);
		mButtonBg0.setBackgroundResource(R.drawable.bg_main);
		this.addView(mButtonBg0);
		// “我的”按钮选中图标
		mButtonBgC0 = new View(context);
		// lp0 is shared by the background, the chosen overlay and the click layer, so all three
		// cover the same square.
		mButtonBgC0.setLayoutParams(lp0);
		mButtonBgC0.setBackgroundResource(R.drawable.bg_menu_button_choosed);
		this.addView(mButtonBgC0);
		// “我的”文本
		mTextView0 = new TextView(context);
		mTextView0.setGravity(Gravity.CENTER);
		mTextView0.setText(R.string.left_menu_my);
		mTextView0.setTextSize(textSize);
		// Only label 0 gets a color here; label 1 keeps the default color until one of the choose
		// methods runs.
		mTextView0.setTextColor(Color.WHITE);
		LayoutParams lpt0 = new LayoutParams(w,
				LayoutParams.WRAP_CONTENT);
		lpt0.addRule(ALIGN_PARENT_BOTTOM);
		// The label sits 12 units above the bottom of its square.
		lpt0.bottomMargin = lp0.bottomMargin + app.getIntForScalX(12);
		mTextView0.setLayoutParams(lpt0);
		this.addView(mTextView0);
		// “我的”图标
		LayoutParams ilp0 = new LayoutParams(iw, iw);
		ilp0.addRule(ALIGN_PARENT_BOTTOM);
		// Centers the icon horizontally: with scaled values of 120 and 54 the margin is (120 - 54)
		// / 2 = 33.
		ilp0.leftMargin = (w - iw) / 2;
		ilp0.bottomMargin = app.getIntForScalX(40);
		mIcon0 = new View(context);
		this.addView(mIcon0, ilp0);
		// “我的”事件层
		mButton0 = new View(context);
		mButton0.setLayoutParams(lp0);
		// Added last, so this layer draws over the button's other views; a plain View becomes
		// clickable once setOnClickListener is called.
		this.addView(mButton0);

		// “更多”按钮背景
		mButtonBg1 = new View(context);
		LayoutParams lp1 = new LayoutParams(w, w);
		lp1.addRule(ALIGN_PARENT_BOTTOM);
		// Puts button 1 directly above button 0; with a base offset of 0 this is exactly w.
		lp1.bottomMargin = lp0.bottomMargin * 2 + w;
		mButtonBg1.setLayoutParams(lp1);
		mButtonBg1.setBackgroundResource(R.drawable.bg_main);
		this.addView(mButtonBg1);
		// “更多”按钮选中图标
		mButtonBgC1 = new View(context);
		mButtonBgC1.setLayoutParams(lp1);
		mButtonBgC1.setBackgroundResource(R.drawable.bg_menu_button_choosed);
		this.addView(mButtonBgC1);
		// “更多”文本
		mTextView1 = new TextView(context);
		mTextView1.setGravity(Gravity.CENTER);
		mTextView1.setText(R.string.left_menu_more);
		mTextView1.setTextSize(textSize);
		LayoutParams lpt1 = new LayoutParams(w,
				LayoutParams.WRAP_CONTENT);
		lpt1.addRule(ALIGN_PARENT_BOTTOM);
		lpt1.bottomMargin = lp1.bottomMargin + app.getIntForScalX(12);
		mTextView1.setLayoutParams(lpt1);
		this.addView(mTextView1);
		// “更多”图标
		LayoutParams ilp1 = new LayoutParams(iw, iw);
		ilp1.addRule(ALIGN_PARENT_BOTTOM);
		ilp1.leftMargin = (w - iw) / 2;
		// This offset is a fixed scaled value, not derived from lp1.
		ilp1.bottomMargin = app.getIntForScalX(164);
		mIcon1 = new View(context);
		this.addView(mIcon1, ilp1);
		// “更多”事件层
		mButton1 = new View(context);
		mButton1.setLayoutParams(lp1);
		this.addView(mButton1);
	}

	/**
	 * 设置图标0的事件。
	 * 
	 * @param l
	 */
	public void setOnMenuBtn0ClickListener(OnClickListener l) {
		mButton0.setOnClickListener(l);
	}

	/**
	 * 设置图标1的事件。
	 * 
	 * @param l
	 */
	public void setOnMenuBtn1ClickListener(OnClickListener l) {
		mButton1.setOnClickListener(l);
	}

	/**
	 * 设置图标0被选中的状态。
	 */
	public void OnMenuBtn0Choosed() {
		// The chosen button's label takes the menu background color, which reads against the
		// chosen overlay, and the other label turns white.
		mButtonBg0.setVisibility(View.VISIBLE);
		mButtonBgC0.setVisibility(View.VISIBLE);
		mButtonBg1.setVisibility(View.GONE);
		mButtonBgC1.setVisibility(View.GONE);
		mTextView0.setTextColor(XArcadeApp.get().getColor(R.color.bg_menu));
		mTextView1.setTextColor(Color.WHITE);
		mIcon0.setBackgroundResource(R.drawable.btn_menu_my_choosed);
		mIcon1.setBackgroundResource(R.drawable.btn_menu_more);
	}

	/**
	 * 设置图标1被选中的状态。
	 */
	public void OnMenuBtn1Choosed() {
		// The mirror of OnMenuBtn0Choosed, with the roles of the two buttons swapped.
		mButtonBg0.setVisibility(View.GONE);
		mButtonBgC0.setVisibility(View.GONE);
		mButtonBg1.setVisibility(View.VISIBLE);
		mButtonBgC1.setVisibility(View.VISIBLE);
		mTextView0.setTextColor(Color.WHITE);
		mTextView1.setTextColor(XArcadeApp.get().getColor(R.color.bg_menu));
		mIcon0.setBackgroundResource(R.drawable.btn_menu_my);
		mIcon1.setBackgroundResource(R.drawable.btn_menu_more_choosed);
	}
}
