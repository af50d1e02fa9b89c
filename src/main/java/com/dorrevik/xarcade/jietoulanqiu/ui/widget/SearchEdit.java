/*
 * Builds a search title bar in code: a back button at the left, a rounded field drawn from three
 * background pieces, a search button at the right, and a single-line text field laid over the
 * middle piece. The constructor creates every child once. Callers then attach click handlers to
 * the back and search buttons, read or set the query through the text field, and may close the
 * soft keyboard after a search is submitted.
 */
package com.dorrevik.xarcade.jietoulanqiu.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.dorrevik.xarcade.jietoulanqiu.R;
import com.dorrevik.xarcade.jietoulanqiu.XArcadeApp;

public class SearchEdit extends RelativeLayout {
    private View mButton;
    private View mBackButton;
    private Context mContext;
    private EditText mEditText;
    private XArcadeApp mApp;
    
    /**
     * Sibling ids used as RelativeLayout anchors. ID_BG_2 is given to the right cap view and
     * ID_BG_3 to the middle stretch view, and the text field aligns to ID_BG_3.
     */
    int ID_BG_1 = 17002;
    int ID_BG_2 = 17003;
    int ID_BG_3 = 17004;
    
    
    public SearchEdit(Context context) {
        super(context);
        mContext = context;
        mApp = XArcadeApp.get();
        this.setBackgroundResource(R.drawable.bg_title);
        // Letting the bar itself take focus, including in touch mode, gives focus a place to rest
        // other than the text field.
        this.setFocusable(true);
        this.setFocusableInTouchMode(true);
        // The order of these calls sets drawing order, so the text field, added last, is drawn
        // over the background pieces it sits on.
        initBackButton();
        initBG();
        initButton();
        initEditView();
    }
    
    /**
     * The field background has three pieces: a fixed left cap, a fixed right cap, and a middle
     * piece stretched between them, each 44 tall at top 12. The middle gets whatever width remains
     * after 60 + 20 on the left and 20 + 108 on the right.
     */
    private void initBG(){
        View bg1 = new View(mContext);
        bg1.setId(ID_BG_1);
        bg1.setBackgroundResource(R.drawable.search_bg_01);
        android.widget.RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(mApp.getIntForScalX(20), mApp.getIntForScalX(44));
        lp.topMargin = mApp.getIntForScalX(12);
        lp.leftMargin = mApp.getIntForScalX(60);
        bg1.setLayoutParams(lp);
        addView(bg1);
        
        View bg3 = new View(mContext);
        bg3.setId(ID_BG_2);
        bg3.setBackgroundResource(R.drawable.search_bg_03);
        android.widget.RelativeLayout.LayoutParams lp3 = new RelativeLayout.LayoutParams(mApp.getIntForScalX(20), mApp.getIntForScalX(44));
        lp3.addRule(RelativeLayout.ALIGN_TOP, ID_BG_1);
        lp3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp3.rightMargin = mApp.getIntForScalX(108);
        bg3.setLayoutParams(lp3);
        addView(bg3);
        
        View bg2 = new View(mContext);
        bg2.setId(ID_BG_3);
        bg2.setBackgroundResource(R.drawable.search_bg_02);
        // The FILL_PARENT width is narrowed by the RIGHT_OF and LEFT_OF rules to the space between
        // the two caps.
        android.widget.RelativeLayout.LayoutParams lp2 = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT, mApp.getIntForScalX(44));
        lp2.addRule(RelativeLayout.ALIGN_TOP, ID_BG_1);
        lp2.addRule(RelativeLayout.RIGHT_OF, ID_BG_1);
        lp2.addRule(RelativeLayout.LEFT_OF, ID_BG_2);
        bg2.setLayoutParams(lp2);
        addView(bg2);
        
        // A black strip 21 wide and full height, placed against the right edge.
        View v = new View(mContext);
        v.setBackgroundColor(Color.BLACK);
        android.widget.RelativeLayout.LayoutParams lv  = new RelativeLayout.LayoutParams(mApp.getIntForScalX(21), LayoutParams.FILL_PARENT);
        lv.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        v.setLayoutParams(lv);
        addView(v);
    }
    
  private void initBackButton(){

      mBackButton = new View(mContext);
      mBackButton.setBackgroundResource(R.drawable.btn_back);
      android.widget.RelativeLayout.LayoutParams bblp = new RelativeLayout.LayoutParams(mApp.getIntForScalX(54),
              mApp.getIntForScalX(54));
      bblp.leftMargin = mApp.getIntForScalX(8);
      bblp.topMargin = mApp.getIntForScalX(4);
      mBackButton.setLayoutParams(bblp);
      addView(mBackButton);
  }
    
    
    private void initButton(){
        mButton = new View(mContext);
        int w = mApp.getIntForScalX(54);
        android.widget.RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(w,w);
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // With margin 40 and width 54, the button covers 40 to 94 from the right edge. That lies
        // inside the 108 kept free by the right cap's margin, so the button sits just past the end
        // of the field.
        lp.rightMargin = mApp.getIntForScalX(40);
        lp.topMargin = mApp.getIntForScalX(8);
        mButton.setLayoutParams(lp);
        mButton.setBackgroundResource(R.drawable.btn_search);
        addView(mButton);
    }
    
 
    private void initEditView(){
        mEditText = new EditText(mContext);
        // The field is full height, but its left and right edges are pulled in to match the middle
        // background piece, so text never runs over the caps. The transparent background lets that
        // piece show through.
        android.widget.RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.FILL_PARENT);
        lp.addRule(RelativeLayout.ALIGN_LEFT, ID_BG_3);
        lp.addRule(RelativeLayout.ALIGN_RIGHT, ID_BG_3);
        mEditText.setLayoutParams(lp);
        mEditText.setEllipsize(TextUtils.TruncateAt.END);
        mEditText.setHint(mContext.getString(R.string.search_hint)+"...");
        mEditText.setTextColor(mApp.getColor(R.color.base_text_item));
        mEditText.setTextSize(mApp.getTextSize(24));
        mEditText.setSingleLine();
        mEditText.setGravity(Gravity.CENTER_VERTICAL);
        mEditText.setBackgroundResource(R.drawable.transparent);
        
        
        
        addView(mEditText);
    }
  

    public EditText getEditText(){
        return mEditText;
    }
    
    public void setOnBackListener(OnClickListener l){
        mBackButton.setOnClickListener(l);
    }
    
    public void setText(String text){
        mEditText.setText(text);
    }
    
    /**
     * Returns a plain copy of the current content; an empty field gives an empty string.
     */
    public String getText(){
        return mEditText.getText().toString();
    }
    
    
    public void setOnSearchListener(OnClickListener l){
        mButton.setOnClickListener(l);
    }
    
    /**
     * Asks the input method manager to close the keyboard for the window that holds the text
     * field; flag 0 puts no condition on the request.
     */
    public void hideKeyboard(){
      InputMethodManager imm = (InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
      imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0); //强制隐藏键盘
    }
}
