/*
 * A row of indicator dots: setSize builds one dot per page and setPosition marks the current one.
 */
package com.dorrevik.xarcade.jietoulanqiu.ui.widget;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

import com.dorrevik.xarcade.jietoulanqiu.R;
import com.dorrevik.xarcade.jietoulanqiu.XArcadeApp;

import java.util.ArrayList;
import java.util.List;

public class Dot extends LinearLayout {
    private List<View> mPointList;

    public Dot(Context context) {
        super(context);
    }

    public void setSize(int size) {
        XArcadeApp app = XArcadeApp.get();
        // Dots are 15 units square, and each dot after the first has a left margin of one dot
        // width, so the gaps equal the dot size.
        int w = app.getIntForScalX(15);
        mPointList = new ArrayList<View>(size);
        for (int i = 0; i < size; i++) {
            View p = new View(app);
            mPointList.add(p);
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(w, w);
            if (i != 0) {
                lp.leftMargin = w;
            }
            p.setLayoutParams(lp);
            addView(p);
        }
        setPosition(0);
    }

    /**
     * Must follow setSize, which creates mPointList. A position outside 0 to size-1 leaves every
     * dot in point_2.
     */
    public void setPosition(int position) {
        for (int i = 0; i < mPointList.size(); i++) {
            if (i == position) {
                mPointList.get(i).setBackgroundResource(R.drawable.point_1);
            } else {
                mPointList.get(i).setBackgroundResource(R.drawable.point_2);
            }
        }
    }

}
