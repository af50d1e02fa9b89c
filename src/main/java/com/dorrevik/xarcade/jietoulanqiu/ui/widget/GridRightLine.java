/*
 * Keeps a vertical stack of RightLine views, each mH tall and as wide as the parent. setCount
 * grows or shrinks the stack to the requested number and keeps the existing views instead of
 * rebuilding them; the list and the child views stay in step.
 */
package com.dorrevik.xarcade.jietoulanqiu.ui.widget;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class GridRightLine extends LinearLayout {
	/**
	 * The height given to each line's LayoutParams, which are in pixels.
	 */
	private int mH;
	private List<RightLine> mRightLineList = new ArrayList<RightLine>();

	public GridRightLine(Context context, int h) {
		super(context);
		// 垂直方向
		this.setOrientation(VERTICAL);
		this.mH = h;
	}

	public void setCount(int count) {
		// Zero drops every line from both the list and the layout.
		if (count == 0) {
			mRightLineList.clear();
			removeAllViews();
		} else if (count != mRightLineList.size()) {
			if (count > mRightLineList.size()) {
				// New lines are appended after the existing ones; for example, going from 2 to 5
				// adds the lines at indexes 2, 3 and 4.
				for (int i = mRightLineList.size(); i < count; i++) {
					RightLine rl = new RightLine(getContext());
					rl.setLayoutParams(new LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT, mH));
					addView(rl);
					mRightLineList.add(rl);
				}
			} else {
				// count must be zero or more; a negative value makes get throw
				// IndexOutOfBoundsException.
				for (int i = count; i < mRightLineList.size(); i++) {
					removeView(mRightLineList.get(i));
				}
				// The lines beyond count are dropped from the list itself.
				mRightLineList.subList(count, mRightLineList.size()).clear();
			}
		}
	}
}
