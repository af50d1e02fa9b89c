/*
 * Builds the body of an upgrade prompt shown in a given dialog: a title strip, then a panel
 * holding the release notes, a divider, upgrade and cancel buttons, and a "do not remind me"
 * toggle. The constructor order matters: the panel is created before the steps that add children
 * to it, and the dialog is stored before the buttons hook their handlers to it. Each way out (the
 * upgrade button, the cancel button, or cancelling the dialog) dismisses the dialog and then runs
 * onFinish, which marks the offered version as skipped only when the toggle is on. The upgrade
 * button also asks ArcadeManager to start the upgrade.
 */
package com.dorrevik.xarcade.jietoulanqiu.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrevik.android.base.util.PreferenceUtil;
import com.dorrevik.xarcade.jietoulanqiu.ArcadeManager;
import com.dorrevik.xarcade.jietoulanqiu.Constants;
import com.dorrevik.xarcade.jietoulanqiu.R;
import com.dorrevik.xarcade.jietoulanqiu.XArcadeApp;

public class UpgradeView extends RelativeLayout implements Constants{
    /**
     * Supplied by the caller; this view only dismisses it and sets its cancel listener, and never
     * shows it.
     */
    public Dialog mDialog;
    private Context mContext;
    /**
     * Fixed ids 1001 to 1004 that let the panel's children anchor to one another.
     */
    private static int ID_DESC = 1 + 1000;
    private static int ID_LINE = 2 + 1000;
    private static int ID_BUTTON_LEFT = 3 + 1000;
    private static int ID_BOX = 4+1000;
    private TextView mDescView;
    private View mBox;
    /**
     * Public so callers can read it; it is flipped only by taps on the toggle label.
     */
    public boolean mIsCkecked = false; //是否本次不在提示更新
    private RelativeLayout mGroup;
    private TextView mButtonLeft;
    private TextView mButtonRight;
    private XArcadeApp mApp;

    public UpgradeView(Context context, Dialog d,String desc) {
        super(context);
        mContext = context;
        mApp = XArcadeApp.get();
        mDialog = d;
        initTitle();
        intiGroupBG();
        initDesc(desc);
        initButtons();
        initCheckBox();
    }

    //对话框关闭时调用，若已勾选则记录不再提示的版本号
    private void onFinish(){
        // When the toggle is on, the pending version code is copied into the skip key, and -1 is
        // written if no pending code is stored. When the toggle is off, nothing is written, so any
        // earlier stored value stays.
        if(mIsCkecked){
            PreferenceUtil pu = PreferenceUtil.getInstance(mContext);
            pu.saveInt(KEY_CAN_NOT_SHOW_UPGRADE_DIALOG_VERSION_CODE, pu.getInt(KEY_NEW_VERSION_CODE, -1));
        }
    }
    
    /**
     * The toggle is a 30-square box below the left button plus a label aligned to the same left
     * edge, whose leading spaces push the words past the box. The label is added after the box and
     * spans 12 to 52 below the button, against the box's 15 to 45. It is therefore drawn on top
     * and its click area covers the box, which is why only the label carries the listener.
     */
    private void initCheckBox() {
        int w = mApp.getIntForScalX(30);
        mBox = new View(mContext);
        mBox.setId(ID_BOX);
        android.widget.RelativeLayout.LayoutParams blp = new RelativeLayout.LayoutParams(w, w);
        blp.addRule(RelativeLayout.BELOW, ID_BUTTON_LEFT);
        blp.addRule(RelativeLayout.ALIGN_LEFT, ID_BUTTON_LEFT);
        blp.topMargin = mApp.getIntForScalX(15);
        mBox.setLayoutParams(blp);
        mGroup.addView(mBox);
        mBox.setBackgroundResource(R.drawable.upgrade_box);

        TextView textView = new TextView(mContext);
        android.widget.RelativeLayout.LayoutParams tlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, mApp
                .getIntForScalX(40));
        tlp.addRule(RelativeLayout.BELOW, ID_BUTTON_LEFT);
        tlp.addRule(RelativeLayout.ALIGN_LEFT, ID_BUTTON_LEFT);
        tlp.topMargin = mApp.getIntForScalX(12);
        textView.setText("        " + mContext.getString(R.string.btn_upgrade_no_toast));
        textView.setTextSize(mApp.getTextSize(24));
        textView.setTextColor(mApp.getColor(R.color.base_text_item));
        textView.setLayoutParams(tlp);
        mGroup.addView(textView);

        textView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap flips the flag and swaps the box image to match, so an even number of
                // taps leaves the toggle off.
                mIsCkecked = !mIsCkecked;
                if (mIsCkecked) {
                    mBox.setBackgroundResource(R.drawable.upgrade_box_choosed);
                } else {
                    mBox.setBackgroundResource(R.drawable.upgrade_box);
                }
            }
        });
        
        
        // An invisible view, 1 wide and 24 tall, below the box. Because the panel wraps its
        // content height, this leaves a gap under the toggle.
        View line  =new View(mContext);
        android.widget.RelativeLayout.LayoutParams  lineParams = new RelativeLayout.LayoutParams(1, mApp.getIntForScalX(24));
        lineParams.addRule(RelativeLayout.BELOW,ID_BOX);
        line.setLayoutParams(lineParams);
        mGroup.addView(line);
    }

    /**
     * Two 120 by 50 buttons sit side by side below the divider. In the 400-wide panel the left one
     * spans 58 to 178. The right one, given the same 58 margin from the right edge, spans 222 to
     * 342, keeping the pair symmetric.
     */
    private void initButtons() {
        mButtonLeft = new TextView(mContext);
        mButtonLeft.setText(R.string.btn_upgrade);
        mButtonLeft.setTextSize(mApp.getTextSize(22));
        mButtonLeft.setTextColor(mApp.getColor(R.color.base_text_item));
        mButtonLeft.setGravity(Gravity.CENTER);
        mButtonLeft.setBackgroundResource(R.drawable.upgrade_butoon);
        mButtonLeft.setId(ID_BUTTON_LEFT);
        android.widget.RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(mApp.getIntForScalX(120), mApp
                .getIntForScalX(50));
        llp.addRule(RelativeLayout.BELOW, ID_LINE);
        llp.topMargin = mApp.getIntForScalX(24);
        llp.leftMargin = mApp.getIntForScalX(58);
        mButtonLeft.setLayoutParams(llp);
        mGroup.addView(mButtonLeft);

        mButtonRight = new TextView(mContext);
        mButtonRight.setText(R.string.btn_upgrade_cancle);
        mButtonRight.setTextSize(mApp.getTextSize(22));
        mButtonRight.setTextColor(mApp.getColor(R.color.base_text_item));
        mButtonRight.setGravity(Gravity.CENTER);
        mButtonRight.setBackgroundResource(R.drawable.upgrade_butoon);
        android.widget.RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(mApp.getIntForScalX(120), mApp
                .getIntForScalX(50));
        rlp.addRule(RelativeLayout.ALIGN_TOP, ID_BUTTON_LEFT);
        rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rlp.rightMargin = llp.leftMargin;
        mButtonRight.setLayoutParams(rlp);
        mGroup.addView(mButtonRight);

        mButtonLeft.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed first, then the upgrade is requested, then the skip
                // preference is written.
                mDialog.dismiss();
                ArcadeManager.getInstance().upgrade();
                onFinish();
            }
        });

        mButtonRight.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
                onFinish();
            }
        });
        
        
        // Cancelling the dialog, for example with the back key, goes through the same finish path
        // as the cancel button, so the toggle is honoured there too.
        mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mDialog.dismiss();
                onFinish();
            }
        });
    }



    

    private void initDesc(String desc) {
        mDescView = new TextView(mContext);
        // Concatenating with a String turns the parsed HTML into plain text: tags are removed and
        // entities decoded, but no styling spans survive. The eight spaces indent the first line.
        mDescView.setText("        " + Html.fromHtml(desc));
        
        mDescView.setId(ID_DESC);
        mDescView.setTextSize(mApp.getTextSize(28));
        mDescView.setTextColor(mApp.getColor(R.color.base_text_item));
        // 336 wide and centred in the 400-wide panel, leaving 32 on each side.
        android.widget.RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(mApp.getIntForScalX(336), LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lp.topMargin = mApp.getIntForScalX(24);

        mDescView.setLayoutParams(lp);
        mGroup.addView(mDescView);

        View line = new View(mContext);
        line.setId(ID_LINE);
        line.setBackgroundResource(R.drawable.upgrade_line);
        android.widget.RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(mApp.getIntForScalX(336), mApp
                .getIntForScalX(5));
        llp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        llp.addRule(RelativeLayout.BELOW, ID_DESC);
        // The divider reuses the notes' top margin, so it sits 24 below the notes just as the
        // notes sit 24 below the panel top.
        llp.topMargin = lp.topMargin;
        line.setLayoutParams(llp);
        mGroup.addView(line);

    }

    private void intiGroupBG() {
        mGroup = new RelativeLayout(mContext);
        mGroup.setBackgroundResource(R.drawable.upgrade_bg);
        android.widget.RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(mApp.getIntForScalX(400),
                LayoutParams.WRAP_CONTENT);
        // The top margin equals the 64 height of the title strip, so the panel starts right where
        // the title ends; both are 400 wide.
        lp.topMargin = mApp.getIntForScalX(64);
        mGroup.setLayoutParams(lp);

        addView(mGroup);
    }

    /**
     * A 400 by 64 title strip image with the title text placed over it; the text is added second
     * so it draws above the image.
     */
    private void initTitle() {
        View v = new View(mContext);
        v.setLayoutParams(new RelativeLayout.LayoutParams(mApp.getIntForScalX(400), mApp.getIntForScalX(64)));
        v.setBackgroundResource(R.drawable.upgrade_title);
        addView(v);

        TextView textView = new TextView(mContext);
        textView.setText(R.string.title_upgrade);
        textView.setTextSize(mApp.getTextSize(26));
        textView.setTextColor(mApp.getColor(R.color.base_text_item));
        android.widget.RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        lp.topMargin = mApp.getIntForScalX(18);
        lp.leftMargin = mApp.getIntForScalX(68);
        textView.setLayoutParams(lp);
        addView(textView);
    }

}
