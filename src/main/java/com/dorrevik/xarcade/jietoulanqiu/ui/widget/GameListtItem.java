/*
 * Builds one game-list row in code: an icon, a name, a description, a size label, a bottom line, a
 * right-hand strip, and one bottom-right slot shared by an action button, a delete button and a
 * download progress control. The constructor fixes the row height and calls init(), which creates
 * every child, so all later methods can use them. The name view refers to the button's ID, and the
 * description and size views refer to the name's ID. The state methods onUnDownload,
 * onDownloading, onDownloaded, onDelelte and onUnDelelte choose which control fills the slot, and
 * mIsOnDelete records the delete state.
 */
package com.dorrevik.xarcade.jietoulanqiu.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorrevik.xarcade.jietoulanqiu.R;
import com.dorrevik.xarcade.jietoulanqiu.XArcadeApp;

/**
 * 游戏项
 *
 */
public class GameListtItem extends RelativeLayout {
    /**
     * 关于各个View的组件ID。
     */
    protected static final int ID_ICON_VIEW = 1001, ID_NAME_VIEW = 1002,
            ID_BUTTON_VIEW = 1003, ID_BOTTOM_LINE = 1004;
    /**
     * 应用实例与上下文。
     */
    protected XArcadeApp mApp;
    /**
     * The context is kept because every child view built in init() needs one.
     */
    protected Context mContext;
    /**
     * 图标。
     */
    protected ImageView mIconView;
    /**
     * 文本。
     */
    protected TextView mNameView, mDescView, mSizeView;
    /**
     * 操作按钮。
     */
    protected View mButton;
    /**
     * Shares one LayoutParams object with mButton, so it fills the same slot; it is visible only
     * after onDelelte.
     */
    private View mDeleteButton;
    /**
     * 下载按钮。
     */
    protected DownloadingBtn mDownloadingBtn;
    /**
     * 是否处于删除状态。
     */
    protected boolean mIsOnDelete = false;

    /**
     * 构造函数，初始化组件。
     */
    public GameListtItem(Context context) {
        super(context);
        this.mContext = context;
        this.mApp = XArcadeApp.get();
        // 选项背景
        this.setBackgroundResource(R.drawable.select_item);
        // AbsListView.LayoutParams are used because a list expects its children to carry that
        // type; the width fills the list and the height is the scaled value of 100, which the
        // vertical margins below are measured against.
        this.setLayoutParams(new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, mApp
                .getIntForScalX(100)));
        // 初始化view
        init();
    }

    protected void init() {
        // Children are drawn in the order they are added, so the right strip (added last) draws
        // over the rest and the delete button draws over mButton; every view the state methods use
        // exists once this sequence finishes.
        initIconView();
        initProgressView();
        initButton();
        initNameView();
        initDescView();
        initSizeView();
        initBottomLine();
        initRightBg();
    }

    /**
     * 设置右边的图标。
     */
    protected void initRightBg() {
        RightLine right = new RightLine(mContext);
        // A strip 21 scaled units wide, the full height of the row, pinned to the right edge.
        LayoutParams rlp = new LayoutParams(mApp.getIntForScalX(21),
                ViewGroup.LayoutParams.MATCH_PARENT);
        rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        right.setLayoutParams(rlp);
        this.addView(right);
    }

    /**
     * 设置底部的反光条。
     */
    protected void initBottomLine() {
        View line = new View(mContext);
        LayoutParams bottomLineLP = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, mApp.getIntForScalX(3));
        bottomLineLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        line.setLayoutParams(bottomLineLP);
        line.setBackgroundResource(R.drawable.item_bottom_line);
        this.addView(line);
    }

    /**
     * 初始化图标。
     */
    protected void initIconView() {
        // A 72-unit square placed 12 from the top and 16 from the left; in a 100-unit row its
        // bottom sits at 84.
        final int w = mApp.getIntForScalX(72);
        mIconView = new ImageView(mContext);
        mIconView.setId(ID_ICON_VIEW);
        // The ID set just above lets the name view and the size view place themselves relative to
        // the icon.
        LayoutParams iconViewLP = new LayoutParams(w, w);
        iconViewLP.topMargin = mApp.getIntForScalX(12);
        iconViewLP.leftMargin = mApp.getIntForScalX(16);
        mIconView.setLayoutParams(iconViewLP);
        mIconView.setScaleType(ImageView.ScaleType.FIT_XY);
        this.addView(mIconView);
    }

    /**
     * 设置说明文本。
     *
     * @param desc
     */
    public void setDesc(String desc) {
        mDescView.setText(desc);
    }

    /**
     * 初始化文本内容。
     */
    protected void initNameView() {
        mNameView = new TextView(mContext);
        mNameView.setId(ID_NAME_VIEW);
        mNameView.setTextSize(mApp.getTextSize(24));
        mNameView.setTextColor(mApp.getColor(R.color.base_text_item));
        mNameView.setSingleLine();
        LayoutParams nameViewLP = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        nameViewLP.addRule(RelativeLayout.RIGHT_OF, ID_ICON_VIEW);
        nameViewLP.addRule(RelativeLayout.ALIGN_TOP, ID_ICON_VIEW);
        // LEFT_OF the button ID keeps the single-line name from running under the bottom-right
        // slot, even when that slot shows the delete button or the progress control, because the
        // rule uses the hidden button's position.
        nameViewLP.addRule(RelativeLayout.LEFT_OF, ID_BUTTON_VIEW);
        nameViewLP.leftMargin = mApp.getIntForScalX(14);
        nameViewLP.rightMargin = mApp.getIntForScalX(8);
        // A negative top margin lifts the name 10 units above the icon's top edge.
        nameViewLP.topMargin = -mApp.getIntForScalX(10);
        mNameView.setLayoutParams(nameViewLP);
        this.addView(mNameView);
    }

    /**
     * 初始化说明文本。
     */
    protected void initDescView() {
        mDescView = new TextView(mContext);
        mDescView.setTextSize(mApp.getTextSize(17));
        mDescView.setTextColor(mApp.getColor(R.color.base_text));
        LayoutParams descViewLP = new LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        descViewLP.addRule(RelativeLayout.ALIGN_LEFT, ID_NAME_VIEW);
        // The description is not tied to the button; instead an 80-unit right margin clears the
        // 54-unit slot and its 4-unit margin.
        descViewLP.rightMargin = mApp.getIntForScalX(80);
        descViewLP.addRule(RelativeLayout.BELOW, ID_NAME_VIEW);
        descViewLP.topMargin = mApp.getIntForScalX(2);
        mDescView.setLayoutParams(descViewLP);
        mDescView.setSingleLine();
        // The text stays on one line and is cut at the end with an ellipsis.
        mDescView.setEllipsize(TextUtils.TruncateAt.END);
        this.addView(mDescView);
    }

    /**
     * 初始化大小文本。
     */
    protected void initSizeView() {
        mSizeView = new TextView(mContext);
        mSizeView.setTextSize(mApp.getTextSize(17));
        mSizeView.setTextColor(mApp.getColor(R.color.base_text));
        LayoutParams sizeViewLP = new LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                mApp.getIntForScalX(24));
        sizeViewLP.addRule(RelativeLayout.ALIGN_LEFT, ID_NAME_VIEW);
        sizeViewLP.addRule(RelativeLayout.ALIGN_BOTTOM, ID_ICON_VIEW);
        sizeViewLP.bottomMargin = -mApp.getIntForScalX(4);
        mSizeView.setLayoutParams(sizeViewLP);
        this.addView(mSizeView);
    }

    /**
     * 设置下载进度条。
     */
    protected void initProgressView() {
        // Uses the same rectangle as the buttons, 54 square, 4 from the right and 24 from the
        // bottom, so in a 100-unit row its top is at 100 - 24 - 54 = 22; it starts hidden.
        final int w = mApp.getIntForScalX(54);
        mDownloadingBtn = new DownloadingBtn(mContext);
        LayoutParams progressViewLP = new LayoutParams(w, w);
        progressViewLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        progressViewLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        progressViewLP.rightMargin = mApp.getIntForScalX(4);
        progressViewLP.bottomMargin = mApp.getIntForScalX(24);
        mDownloadingBtn.setLayoutParams(progressViewLP);
        mDownloadingBtn.setVisibility(View.GONE);
        this.addView(mDownloadingBtn);
    }

    /**
     * 设置按钮视图。
     */
    protected void initButton() {
        final int w = mApp.getIntForScalX(54);
        // This single object is set on both mButton and mDeleteButton, so any change to it moves
        // both.
        LayoutParams rlp = new LayoutParams(w, w);
        rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rlp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rlp.rightMargin = mApp.getIntForScalX(4);
        rlp.bottomMargin = mApp.getIntForScalX(24);
        mButton = new DJButton(mContext);
        // The name view's LEFT_OF rule depends on this ID.
        mButton.setId(ID_BUTTON_VIEW);
        mButton.setLayoutParams(rlp);
        this.addView(mButton);
        // 删除按钮
        mDeleteButton = new DJButton(mContext);
        mDeleteButton.setBackgroundResource(R.drawable.btn_delete);
        mDeleteButton.setLayoutParams(rlp);
        mDeleteButton.setVisibility(View.GONE);
        this.addView(mDeleteButton);
    }

    /**
     * 设置该项为未下载状态。
     */
    public void onUnDownload() {
        // onUnDelelte hides the delete button and shows mButton; progress is reset to 0 so the
        // next download starts from an empty display.
        onUnDelelte();
        mIsOnDelete = false;
        mDownloadingBtn.setVisibility(View.GONE);
        setProgress(0);
        mButton.setVisibility(View.VISIBLE);
        mButton.setBackgroundResource(R.drawable.select_download);
    }

    /**
     * 设置该项为下载中状态。
     */
    public void onDownloading() {
        // mButton is hidden after onUnDelelte made it visible, so only the progress control fills
        // the slot; progress is not reset here and is driven through setProgress.
        onUnDelelte();
        mIsOnDelete = false;
        mDownloadingBtn.setVisibility(View.VISIBLE);
        mButton.setVisibility(View.GONE);
    }

    /**
     * 设置该项为已下载状态。
     */
    public void onDownloaded() {
        // Same steps as onUnDownload, but mButton gets the play drawable instead of the download
        // drawable.
        onUnDelelte();
        mIsOnDelete = false;
        mDownloadingBtn.setVisibility(View.GONE);
        setProgress(0);
        mButton.setVisibility(View.VISIBLE);
        mButton.setBackgroundResource(R.drawable.select_play);
    }

    /**
     * 是否处于删除状态。
     *
     * @return
     */
    public boolean isOnDelete() {
        return mIsOnDelete;
    }

    /**
     * 设置成未删除状态。
     */
    public void onUnDelelte() {
        // Leaves mDownloadingBtn alone, so calling this by itself after onDelelte during a
        // download keeps the progress control hidden.
        mIsOnDelete = false;
        mDeleteButton.setVisibility(View.GONE);
        mButton.setVisibility(View.VISIBLE);
    }

    /**
     * 设置成删除状态。
     */
    public void onDelelte() {
        mIsOnDelete = true;
        if (mDownloadingBtn != null) {
            mDownloadingBtn.setVisibility(View.GONE);
        }
        // The action button and the progress control are both hidden, so the delete button is the
        // only thing left in the slot.
        mButton.setVisibility(View.GONE);
        mDeleteButton.setVisibility(View.VISIBLE);
    }

    /**
     * 设置删除按钮点击事件。
     *
     */
    public void setOnDeleteButtonClickLinstener(OnClickListener l) {
        mDeleteButton.setOnClickListener(l);
    }

    /**
     * 设置删除按钮图标。
     */
    public void onRemoveDownload() {
        // Only the drawable changes; visibility and the click listener stay as they were.
        mButton.setBackgroundResource(R.drawable.btn_delete);
    }

    /**
     * 设置下载中按钮的点击事件。
     *
     */
    public void setOnDownlaodingBtnClickLinstener(OnClickListener l) {
        // The listener goes on the inner button returned by getButton(), not on the progress
        // control itself.
        mDownloadingBtn.getButton().setOnClickListener(l);
    }

    /**
     * 设置点击事件。
     *
     */
    public void setOnButtonClickLinstener(OnClickListener l) {
        mButton.setOnClickListener(l);
    }

    /**
     * 获取图标。
     *
     * @return
     */
    public ImageView getImageView() {
        return mIconView;
    }

    /**
     * 初始化标记。
     */
    private boolean mIsInited = false;

    /**
     * 设置标题。
     *
     * @param name
     */
    public void setName(String name) {
        // The flag is never set back to false here, so isInited stays true after the first setName
        // call.
        mIsInited = true;
        mNameView.setText(name);
    }

    /**
     * 设置文件大小。
     *
     * @param size
     */
    public void setFileSize(String size) {
        // Joins the string resource prefix, the size and a trailing space; for example, size "12M"
        // gives the prefix followed by "12M ".
        mSizeView.setText(mApp.getString(R.string.item_size) + size + " ");
    }

    /**
     * 设置进度。
     *
     * @param p
     */
    public void setProgress(int p) {
        // Called with 0 by onUnDownload and onDownloaded to clear the display.
        mDownloadingBtn.setProgress(p);
    }

    /**
     * 判断该项是否已经被初始化。
     *
     * @return
     */
    public boolean isInited() {
        return mIsInited;
    }
}
