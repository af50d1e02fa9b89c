/*
 * Builds a static white contact panel with three rows, each a square icon beside a two-line text
 * of a label and a value taken from string resources or a literal. Each row is a horizontal
 * LinearLayout placed inside this RelativeLayout only by its top margin. All sizes and offsets
 * pass through the app's getIntForScalX, and text sizes pass through getTextSize.
 */
package com.dorrevik.xarcade.jietoulanqiu.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrevik.xarcade.jietoulanqiu.R;
import com.dorrevik.xarcade.jietoulanqiu.XArcadeApp;

public class AboutView extends RelativeLayout {

    public AboutView(Context context) {
        super(context);

        setBackgroundColor(Color.WHITE);

        XArcadeApp app = XArcadeApp.get();
        // w is both the icon's side and the text's row height, so the two stay aligned; l is the
        // left and right inset shared by every row.
        int w = app.getIntForScalX(72);
        int l = app.getIntForScalX(60);
        LinearLayout l1 = new LinearLayout(context);
        LayoutParams l1lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        l1lp.leftMargin = l;
        l1lp.rightMargin = l1lp.leftMargin;
        // Rows carry no below rules, so the top margins 100, 260 and 420 alone stack them 160
        // units apart with rows 72 units tall, and changing one offset can make rows overlap.
        l1lp.topMargin = app.getIntForScalX(100);
        addView(l1, l1lp);
        View iconqq = new View(context);
        iconqq.setBackgroundResource(R.drawable.qq);
        LinearLayout.LayoutParams iconqqlp = new LinearLayout.LayoutParams(w, w);
        l1.addView(iconqq, iconqqlp);
        TextView tqq = new TextView(context);
        tqq.setGravity(Gravity.CENTER_VERTICAL);
        tqq.setTextSize(app.getTextSize(30));
        tqq.setTextColor(Color.BLACK);
        // The leading spaces stand in for a gap between icon and text, since neither view has a
        // margin; the newline puts the value on a second line inside the fixed height w.
        tqq.setText("    " + app.getString(R.string.about_qq) + ":\n    " + "100001000");
        LinearLayout.LayoutParams tqqlp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, w);
        l1.addView(tqq, tqqlp);

        LinearLayout l2 = new LinearLayout(context);
        LayoutParams l2lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        l2lp.leftMargin = l;
        l2lp.rightMargin = l2lp.leftMargin;
        l2lp.topMargin = app.getIntForScalX(260);
        addView(l2, l2lp);
        View icontxwb = new View(context);
        icontxwb.setBackgroundResource(R.drawable.tencent_weibo);
        LinearLayout.LayoutParams icontxwblp = new LinearLayout.LayoutParams(w, w);
        l2.addView(icontxwb, icontxwblp);
        TextView ttxwb = new TextView(context);
        ttxwb.setGravity(Gravity.CENTER_VERTICAL);
        ttxwb.setTextSize(app.getTextSize(30));
        ttxwb.setTextColor(Color.BLACK);
        // The second and third rows end with the same about_user string.
        ttxwb.setText("    " + app.getString(R.string.about_txwb) + ":\n    "
                + app.getString(R.string.about_user));
        LinearLayout.LayoutParams ttxwblp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, w);
        l2.addView(ttxwb, ttxwblp);

        LinearLayout l3 = new LinearLayout(context);
        LayoutParams l3lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        l3lp.leftMargin = l;
        l3lp.rightMargin = l3lp.leftMargin;
        l3lp.topMargin = app.getIntForScalX(420);
        addView(l3, l3lp);
        View iconxlwb = new View(context);
        iconxlwb.setBackgroundResource(R.drawable.sina_weibo);
        LinearLayout.LayoutParams iconxlwblp = new LinearLayout.LayoutParams(w, w);
        l3.addView(iconxlwb, iconxlwblp);
        TextView txlwb = new TextView(context);
        txlwb.setGravity(Gravity.CENTER_VERTICAL);
        txlwb.setTextSize(app.getTextSize(30));
        txlwb.setTextColor(Color.BLACK);
        txlwb.setText("    " + app.getString(R.string.about_xlwb) + ":\n    "
                + app.getString(R.string.about_user));
        LinearLayout.LayoutParams txlwblp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, w);
        l3.addView(txlwb, txlwblp);

    }

}
