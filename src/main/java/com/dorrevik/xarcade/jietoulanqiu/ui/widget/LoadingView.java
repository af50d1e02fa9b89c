/*
 * Shows a black full-screen frame that holds an AdvView for the given game when the app has a
 * loading ad, and an AboutView otherwise. Orientation changes and back presses are passed on only
 * when the ad view exists.
 */
package com.dorrevik.xarcade.jietoulanqiu.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.widget.FrameLayout;

import com.dorrevik.xarcade.jietoulanqiu.XArcadeApp;
import com.dorrevik.xarcade.jietoulanqiu.data.to.AdvTO;
import com.dorrevik.xarcade.jietoulanqiu.data.to.GameTO;

public class LoadingView extends FrameLayout {
	private AdvView mAdvView;

	public LoadingView(Context context, GameTO to) {
		super(context);
		this.setBackgroundColor(Color.BLACK);
		// 判断是否支持广告，否则显示关于我们
		AdvTO advTO = XArcadeApp.get().getLoadingAdvTO();
		// Only the null check uses advTO; AdvView is built from the game TO.
		if (advTO == null) {
			AboutView aboutView = new AboutView(context);
			this.addView(aboutView, new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		} else {
			mAdvView = new AdvView(context, to);
			this.addView(mAdvView, new LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
	}

	public void onProt() {
		if (mAdvView != null) {
			mAdvView.onProt();
		}
	}

	public void onLand() {
		if (mAdvView != null) {
			mAdvView.onLand();
		}
	}

	public boolean onBackPressed() {
		// Returning false when there is no ad view lets the caller handle back itself; otherwise
		// the ad view handles it and true is returned.
		if (mAdvView == null) {
			return false;
		} else {
			mAdvView.onBackPressed();
			return true;
		}
	}
}
