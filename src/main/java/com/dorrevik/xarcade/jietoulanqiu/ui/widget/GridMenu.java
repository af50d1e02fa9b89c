/*
 * Shows a full-screen overlay with a centered square panel that holds five icons (top, bottom,
 * left, right, center). Five invisible tap areas sit on top of the icons, and each one forwards
 * clicks to a listener the caller sets. The panel starts hidden. show() resizes the background to
 * the current display and then reveals the panel with an animation. Touches that reach the panel
 * but fall outside the tap areas are consumed there.
 */
package com.dorrevik.xarcade.jietoulanqiu.ui.widget;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.dorrevik.xarcade.jietoulanqiu.R;
import com.dorrevik.xarcade.jietoulanqiu.XArcadeApp;

public class GridMenu extends RelativeLayout {
	private XArcadeApp mApp;
	/**
	 * A full-screen view that gets no background or listener here; onConfigurationChanged sets its
	 * size.
	 */
	private View mBg;
	private RelativeLayout mMenuLayout;
	private View mButtonTop, mButtonBottom, mButtonLeft, mButtonRight,
			mButtonCenter;

	public GridMenu(Context context) {
		super(context);
		mApp = XArcadeApp.get();
		// 全屏背景
		mBg = new View(context);
		this.addView(mBg);
		// 菜单背景
		final int bgw = mApp.getIntForScalX(260);
		mMenuLayout = new RelativeLayout(context);
		LayoutParams bglp = new LayoutParams(bgw, bgw);
		bglp.addRule(CENTER_IN_PARENT);
		mMenuLayout.setLayoutParams(bglp);
		mMenuLayout.setBackgroundResource(R.drawable.grid_menu);
		mMenuLayout.setVisibility(View.GONE);
		this.addView(mMenuLayout);
		// 拦截菜单区域的触摸事件
		mMenuLayout.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Child views get touches first, so this only consumes touches that no tap area
				// took, such as the panel's corners.
				return true;
			}
		});
		// 网格内的图标
		final int iw = mApp.getIntForScalX(54);
		final int m = mApp.getIntForScalX(24);
		// 上图标
		View it = new View(context);
		it.setBackgroundResource(R.drawable.btn_top);
		LayoutParams itlp = new LayoutParams(iw, iw);
		itlp.addRule(CENTER_HORIZONTAL);
		itlp.topMargin = m;
		it.setLayoutParams(itlp);
		// 下图标
		View ib = new View(context);
		ib.setBackgroundResource(R.drawable.btn_delete);
		LayoutParams iblp = new LayoutParams(iw, iw);
		iblp.addRule(CENTER_HORIZONTAL);
		iblp.addRule(ALIGN_PARENT_BOTTOM);
		iblp.bottomMargin = m;
		ib.setLayoutParams(iblp);
		// 右图标
		View ir = new View(context);
		ir.setBackgroundResource(R.drawable.btn_detail);
		LayoutParams irlp = new LayoutParams(iw, iw);
		irlp.addRule(CENTER_VERTICAL);
		irlp.addRule(ALIGN_PARENT_RIGHT);
		irlp.rightMargin = m;
		ir.setLayoutParams(irlp);
		// 左图标
		View il = new View(context);
		il.setBackgroundResource(R.drawable.btn_shortcut);
		LayoutParams illp = new LayoutParams(iw, iw);
		illp.addRule(CENTER_VERTICAL);
		// No left alignment rule is needed because RelativeLayout places children at the left by
		// default.
		illp.leftMargin = m;
		il.setLayoutParams(illp);
		// 中图标
		View ic = new View(context);
		ic.setBackgroundResource(R.drawable.btn_play);
		LayoutParams iclp = new LayoutParams(iw, iw);
		iclp.addRule(CENTER_IN_PARENT);
		ic.setLayoutParams(iclp);
		// The icons are added before the tap areas, so the tap areas are on top and receive
		// touches first.
		mMenuLayout.addView(it);
		mMenuLayout.addView(ib);
		mMenuLayout.addView(ir);
		mMenuLayout.addView(il);
		mMenuLayout.addView(ic);
		// 事件执行区
		mButtonTop = new View(context);
		mButtonBottom = new View(context);
		mButtonLeft = new View(context);
		mButtonRight = new View(context);
		mButtonCenter = new View(context);
		mMenuLayout.addView(mButtonTop);
		mMenuLayout.addView(mButtonBottom);
		mMenuLayout.addView(mButtonLeft);
		mMenuLayout.addView(mButtonCenter);
		mMenuLayout.addView(mButtonRight);
		// 设置各个执行区的位置
		final int bw = bgw / 3;
		LayoutParams btlp = new LayoutParams(bw, bw);
		btlp.addRule(CENTER_HORIZONTAL);
		LayoutParams bblp = new LayoutParams(bw, bw);
		bblp.addRule(CENTER_HORIZONTAL);
		bblp.addRule(ALIGN_PARENT_BOTTOM);
		LayoutParams bllp = new LayoutParams(bw, bw);
		bllp.addRule(CENTER_VERTICAL);
		LayoutParams brlp = new LayoutParams(bw, bw);
		brlp.addRule(CENTER_VERTICAL);
		brlp.addRule(ALIGN_PARENT_RIGHT);
		LayoutParams bclp = new LayoutParams(bw, bw);
		bclp.addRule(CENTER_IN_PARENT);
		mButtonTop.setLayoutParams(btlp);
		mButtonBottom.setLayoutParams(bblp);
		mButtonLeft.setLayoutParams(bllp);
		mButtonRight.setLayoutParams(brlp);
		mButtonCenter.setLayoutParams(bclp);
	}

	public void setTopButtonOnClickListener(OnClickListener listener) {
		mButtonTop.setOnClickListener(listener);
	}

	public void setBottomButtonOnClickListener(OnClickListener listener) {
		mButtonBottom.setOnClickListener(listener);
	}

	public void setLeftButtonOnClickListener(OnClickListener listener) {
		mButtonLeft.setOnClickListener(listener);
	}

	public void setRightButtonOnClickListener(OnClickListener listener) {
		mButtonRight.setOnClickListener(listener);
	}

	public void setCenterButtonOnClickListener(OnClickListener listener) {
		mButtonCenter.setOnClickListener(listener);
	}

	public void show() {
		// The background is resized before the panel appears, so it matches the display's current
		// size and orientation.
		onConfigurationChanged();
		// 展开动画
		Animation menuAnim = AnimationUtils.loadAnimation(XArcadeApp.get(),
				R.anim.grid_menu);
		// An animation loaded this way has no set start time, so it begins on the panel's first
		// draw after it becomes visible.
		mMenuLayout.setAnimation(menuAnim);
		mMenuLayout.setVisibility(View.VISIBLE);
	}

	public void onDissmis() {
	}

	public void onConfigurationChanged() {
		// widthPixels and heightPixels follow the current orientation, so calling this after
		// rotation swaps the background size.
		DisplayMetrics dm = mApp.getResources().getDisplayMetrics();
		mBg.setLayoutParams(new LayoutParams(dm.widthPixels, dm.heightPixels));
	}
}
