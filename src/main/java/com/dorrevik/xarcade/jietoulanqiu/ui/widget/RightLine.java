/*
 * Draws a vertical strip: an image band of scaled height 70, centred vertically and flush right,
 * with black views filling the space above and below it. The black views use ALIGN_LEFT and
 * ALIGN_RIGHT on the band so all three parts share the same width.
 */
package com.dorrevik.xarcade.jietoulanqiu.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.RelativeLayout;

import com.dorrevik.xarcade.jietoulanqiu.R;
import com.dorrevik.xarcade.jietoulanqiu.XArcadeApp;

/***
 * 中间为图片、上下为两个黑色部分的竖栏视图
 *
 */
public class RightLine extends RelativeLayout {

    private XArcadeApp mApp;

    public RightLine(Context context) {
        super(context);
        mApp = XArcadeApp.get();

        // A local id is enough, since only the two black views in this constructor refer to the
        // band.
        final int ID_CENTER_IMAGE = 8001;
        View view = new View(context);
        view.setId(ID_CENTER_IMAGE);
        LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, mApp.getIntForScalX(70));
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.addRule(RelativeLayout.CENTER_VERTICAL);
        view.setLayoutParams(lp);
        view.setBackgroundResource(R.drawable.item_right);

        addView(view);

        View b = new View(context);
        b.setBackgroundColor(Color.BLACK);
        LayoutParams blp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // With MATCH_PARENT height and BELOW, this view runs from the band's bottom edge to the
        // bottom of the parent.
        blp.addRule(RelativeLayout.BELOW, ID_CENTER_IMAGE);
        blp.addRule(RelativeLayout.ALIGN_LEFT, ID_CENTER_IMAGE);
        blp.addRule(RelativeLayout.ALIGN_RIGHT, ID_CENTER_IMAGE);
        b.setLayoutParams(blp);
        addView(b);

        View t = new View(context);
        t.setBackgroundColor(Color.BLACK);
        LayoutParams tlp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // In the same way, ABOVE makes this view run from the parent's top edge down to the band.
        tlp.addRule(RelativeLayout.ABOVE, ID_CENTER_IMAGE);
        tlp.addRule(RelativeLayout.ALIGN_LEFT, ID_CENTER_IMAGE);
        tlp.addRule(RelativeLayout.ALIGN_RIGHT, ID_CENTER_IMAGE);
        t.setLayoutParams(tlp);
        addView(t);
    }
}
