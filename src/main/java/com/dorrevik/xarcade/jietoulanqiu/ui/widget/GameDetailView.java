/*
 * Builds a game detail screen entirely in code: a title bar with back button and name over a
 * ScrollView whose inner RelativeLayout holds the icon, three info lines, a snapshot gallery with
 * dot indicator, the description and an action button with a caption under it. Views are placed by
 * RelativeLayout rules that point at the numeric IDs of earlier siblings, so initLayoutView must
 * run before the other init methods, which all add to mLayout. The action area is a small state
 * machine: onUnDownloaded, onDownloading, onDownloaded and onDelete pick which of three stacked
 * views is visible, animating through AnimUtil once a first state has been shown. While
 * downloading, a worker thread polls ArcadeManager every 500 ms and posts progress back through a
 * Handler until the download ends or onStop sets the stop flag.
 */
package com.dorrevik.xarcade.jietoulanqiu.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dorrevik.android.base.bitmap.BitmapContainer;
import com.dorrevik.android.base.bitmap.BitmapLoadedCallback;
import com.dorrevik.android.base.bitmap.BitmapLoader;
import com.dorrevik.xarcade.jietoulanqiu.ArcadeManager;
import com.dorrevik.xarcade.jietoulanqiu.R;
import com.dorrevik.xarcade.jietoulanqiu.XArcadeApp;
import com.dorrevik.xarcade.jietoulanqiu.data.to.GameTO;
import com.dorrevik.xarcade.jietoulanqiu.ui.widget.base.BaseFrameLayout;
import com.dorrevik.xarcade.jietoulanqiu.util.AnimUtil;
import com.dorrevik.xarcade.jietoulanqiu.util.AnimUtil.OnViewChangeListener;

import java.util.HashMap;
import java.util.Map;

public class GameDetailView extends RelativeLayout{
	
	private XArcadeApp mApp;
	/**
	 * mShowingButton is whichever of mButton, mDownloadingBtn or mDeleteButton is currently
	 * visible, and is null until the first state call; mButton serves as both the download and the
	 * play button by swapping its background.
	 */
	private View mButton,mDeleteButton,mShowingButton = null;
	private BaseFrameLayout mButtonFrameLayout,mButtonTextFrameLayout;
	private RelativeLayout.LayoutParams mButtonLp,mGalleryLp,mScrollViewLp;
	private DownloadingBtn mDownloadingBtn;
	private View mBackButton;
	private int mButtonW,mButtonTextW,mButtonTextH;
	/**
	 * -1 means no state has been applied yet, so the next on* call shows its views directly
	 * instead of animating from a previous one; otherwise it holds one of the BUTTON_ID_ codes.
	 */
	private int mOnShowingButtonId = -1;
	/**
	 * Direction handed to startViewChangeMoreAnim for the slide transitions.
	 */
	private boolean mIsFlingLeft = false;
	/**
	 * Non-null while a polling thread runs; the thread resets it to null when its loop ends, which
	 * lets startProgressThread start a new one later.
	 */
	private Thread mProgressThread;
	private ArcadeManager mAm;
	private Handler mHandle;
	/**
	 * Set by onStop and cleared by onResume; the polling thread checks it once per pass.
	 */
	private boolean mIsStop;
	/**
	 * Its id is what the polling thread queries, so it must be set through setShowingGameTO before
	 * onDownloading or startProgressThread runs.
	 */
	private GameTO onShowingGameTO;
	private RelativeLayout mLayout;
	private ScrollView mScrollView;
	private TextView mTilteTextView,mDescViwe,mCategroyView,mLanguageViwe,mFileSizeViwe,mButtonText,mDeleteButtonText;
	private ImageView mIconView;
	private Context mContext;
	/**
	 * Anchor IDs for RelativeLayout rules; each must differ from the others among the children of
	 * one layout. ID_TITLE is given to the title bar in the outer layout.
	 */
	private static final int ID_TITLE=1001;
	private static final int ID_ICON_VIEW=1003;
	private static final int ID_DESC_TITLE=1008;
	private static final int ID_DESC=1010;
	private static final int ID_INFO_LINE=1012;
	private static final int ID_SNAPSHONT_LINE=1013;
	private static final int ID_INFO_TEXT_1=1006;
	private static final int ID_INFO_TEXT_2=1007;
	private static final int ID_SNAPSHONT_DOT=1016;
	private static final int ID_GALLERY=1015;
	/**
	 * State codes stored in mOnShowingButtonId.
	 */
	private static final int BUTTON_ID_UNDOWNLOAD=1;
	private static final int BUTTON_ID_DOWNLOADING=2;
	private static final int BUTTON_ID_PLAY=3;
	private static final int BUTTON_ID_DELETE=4;
	private BaseAdapter mGalleryAdapter = new BaseAdapter() {
		
		// One view per slot, keyed by position % getMapSize(); getView returns these cached views
		// and ignores convertView.
		private Map<Integer, SImageView> mImageMap = new HashMap<Integer,SImageView>();
		// Size given to every gallery item, fixed by the first bitmap that arrives and reset to
		// zero when the data is invalidated.
		private int mW = 0,mH = 0;
		// With 2 or 3 images, 6 slots give six separate view objects, so positions close together
		// in the looping gallery never share one view. Because 6 is a multiple of both 2 and 3,
		// each slot stays tied to one image: position % 6 % 2 equals position % 2.
		private int getMapSize() {
			int s;
			switch (mSnapshontArr.length) {
			case 2:
			case 3:
				s = 6;
				break;
			default:
				s = mSnapshontArr.length;
				break;
			}
			return s;
		}
		
		// Example with three images: position 7 reads URL index 1 and slot 1. The first request
		// for a slot builds the view and starts the load. Later requests reuse the cached view,
		// whatever the position.
		public View getView(int position, View convertView, ViewGroup parent) {
				final String url = mSnapshontArr[position%mSnapshontArr.length];
				int dp = position % getMapSize();
				SImageView v;
				if (!mImageMap.containsKey(dp)) {
					v = new SImageView(mContext);
					// Placeholder size matching the gallery height until a bitmap sets the real
					// size in notifyItem.
					v.setLayoutParams(new DJGallery.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,mApp.getIntForScalX(240)));
					mImageMap.put(dp, v);
					BitmapLoader bitmapLoader = XArcadeApp.get().getBitmapLoader();
					final SImageView view = v;
					// The callback handles a bitmap that arrives later; the container returned
					// here is read straight away below, so an image that is already available
					// shows without waiting.
					BitmapContainer bitmapContainer = bitmapLoader.get(url, null, new BitmapLoadedCallback(bitmapLoader,url,null) {
						
						@Override
						public void onResponse(BitmapContainer bitmapContainer) {
							Bitmap bitmap = bitmapContainer.getBitmap();
							notifyItem(bitmap, view);
						}
					}, true);
					Bitmap bitmap = bitmapContainer.getBitmap();
					notifyItem(bitmap, v);
					
				}else {
					v = mImageMap.get(dp);
				}
				
			return v;
		}
		// Null or recycled bitmaps are skipped, which leaves the spinner showing. Portrait 300x600
		// gives mW = scale(240) and mH = scale(600*240/300) = scale(480). Landscape 800x480 gives
		// mW = scale(400) and mH = scale(480*400/800) = scale(240).
		private void notifyItem(Bitmap bitmap,SImageView v) {
			if (bitmap == null || bitmap.isRecycled()) {
				return;
			}
			if (mW == 0) {
				int bw = bitmap.getWidth();
				int bh = bitmap.getHeight();
				if (bw < bh) {
					mW = mApp.getIntForScalX(240);
					// The ratio is computed in integer pixels before scaling, so fractional
					// results are truncated.
					mH = mApp.getIntForScalX(bh*240/bw);
				}else {
					mW = mApp.getIntForScalX(400);
					mH = mApp.getIntForScalX(bh*400/bw);
				}
			}
			v.setImageBitmap(bitmap);
			v.setLayoutParams(new DJGallery.LayoutParams(mW, mH));
		
		}
		
		public long getItemId(int position) {
			return position;
		}
		
		public Object getItem(int position) {
			return position;
		}
		
		public int getCount() {
			// No array gives 0 items and a single image gives 1, which does not loop. Two or more
			// give Integer.MAX_VALUE so the gallery scrolls as an endless loop, with getView
			// wrapping positions back into the array.
			return mSnapshontArr==null?0:(mSnapshontArr.length!=1?Integer.MAX_VALUE:1);
		}

		@Override
		public void notifyDataSetInvalidated() {
			// Another array drops the earlier one's views and item size.
			mImageMap.clear();
			mW = mH = 0;
			super.notifyDataSetInvalidated();
		}
	};
	
	
	public GameDetailView(Context context) {
		super(context);
		mAm = ArcadeManager.getInstance();
		mHandle = new Handler();
		mIsStop  =false;
		mContext = context;
		mApp = XArcadeApp.get();	
		setBackgroundResource(R.drawable.bg_main);
		initLayoutView();
		initTitle();
		initIconView();
		initInfos();
		initSnapshontView();
		initDescView();
		initButton();
	}
	
	private String [] mSnapshontArr;
	/**
	 * A null or empty array is ignored and the previous images stay. The cache is invalidated
	 * before the adapter is set again, so views from the old array are not reused.
	 */
	public void setSnapshontArr(String [] snapshontArr) {
		if (snapshontArr == null || snapshontArr.length == 0) {
			return;
		}
		mSnapshontArr = snapshontArr;
		mGalleryAdapter.notifyDataSetInvalidated();
		mGallery.setAdapter(mGalleryAdapter);
		if (mSnapshontArr.length > 1) {
			// Starting near the middle lets the user fling either way. Subtracting the remainder
			// lands on image 0: with 4 images, 1073741823 % 4 = 3, giving 1073741820.
			int s = Integer.MAX_VALUE/2;
			s=s-s%mSnapshontArr.length;
			mGallery.setSelection(s);
		}
		mDot.setSize(mSnapshontArr.length);
		// Each call replaces the listener; the dot shows the image index, not the raw gallery
		// position.
		mGallery.setOnItemSelectedListener(new OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				mDot.setPosition(position%mSnapshontArr.length);
			}

			public void onNothingSelected(AdapterView<?> parent) {}
		});
	}
	
	
	public Gallery getGallery() {
		return mGallery;
	}
	
	private Gallery mGallery;
	private Dot mDot;
	/**
	 * Stacks the gallery below the info line, then the dot row below the gallery at half the
	 * gallery's top margin, then a divider below the dots that the description title anchors to.
	 */
	private void initSnapshontView() {
		
		mGallery = new DJGallery(mContext);
		mGallery.setId(ID_GALLERY);
		mGallery.setFadingEdgeLength(0);
		mGallery.setSpacing(mApp.getIntForScalX(24));
		mGalleryLp = new LayoutParams(LayoutParams.MATCH_PARENT, mApp.getIntForScalX(240));
		mGalleryLp.addRule(RelativeLayout.BELOW,ID_INFO_LINE);
		mGalleryLp.topMargin = mApp.getIntForScalX(20);
		mGalleryLp.leftMargin=mGalleryLp.rightMargin = mApp.getIntForScalX(40);
		mGallery.setLayoutParams(mGalleryLp);
		mLayout.addView(mGallery);
		
		
		mDot = new Dot(mContext);
		mDot.setId(ID_SNAPSHONT_DOT);
		RelativeLayout.LayoutParams elp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		elp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		elp.addRule(RelativeLayout.BELOW,ID_GALLERY);
		elp.topMargin = mGalleryLp.topMargin/2;
		mDot.setLayoutParams(elp);
		mLayout.addView(mDot);
		
		View lineView = new View(mContext);
		lineView.setId(ID_SNAPSHONT_LINE);
		// The divider height is 2 raw pixels and is not scaled like the other sizes.
		RelativeLayout.LayoutParams llp = new LayoutParams(LayoutParams.MATCH_PARENT, 2);
		llp.addRule(RelativeLayout.BELOW,ID_SNAPSHONT_DOT);
		llp.topMargin = elp.topMargin;
		lineView.setBackgroundColor(mApp.getColor(R.color.detail_line));
		lineView.setLayoutParams(llp);
		mLayout.addView(lineView);
		
	}
	
	private void initDescView() {
		TextView descTilteTextView = new TextView(mContext);
		descTilteTextView.setId(ID_DESC_TITLE);
		LayoutParams btlp = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		btlp.addRule(RelativeLayout.BELOW,ID_SNAPSHONT_LINE);
		btlp.addRule(RelativeLayout.CENTER_HORIZONTAL);
		btlp.topMargin = mApp.getIntForScalX(16);
		descTilteTextView.setLayoutParams(btlp);
		descTilteTextView.setTextSize(mApp.getTextSize(24));
		descTilteTextView.setTextColor(mApp.getColor(R.color.base_text_item));
		descTilteTextView.setGravity(Gravity.CENTER);
		descTilteTextView.setText(R.string.item_desc);
		mLayout.addView(descTilteTextView);
		
		mDescViwe = new TextView(mContext);
		mDescViwe.setId(ID_DESC);
		mDescViwe.setTextSize(mApp.getTextSize(20));
		mDescViwe.setTextColor(mApp.getColor(R.color.base_text_item));
		// Adds 3 px between lines and keeps the line height multiplier at 1.
		mDescViwe.setLineSpacing(3, 1);
		RelativeLayout.LayoutParams dlp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		dlp.addRule(RelativeLayout.BELOW,ID_DESC_TITLE);
		dlp.leftMargin=dlp.rightMargin = mApp.getIntForScalX(32);;
		dlp.topMargin = btlp.topMargin;
		mDescViwe.setLayoutParams(dlp);
		mLayout.addView(mDescViwe);
		
		
	}
	public ScrollView getScrollView() {
		
		return mScrollView;
	}
	/**
	 * The plain, downloading and delete views are stacked in one frame at the same spot, all
	 * hidden at first. Only visibility and the AnimUtil transitions choose which one the user
	 * sees.
	 */
	private void initButton() {

		FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mButtonW = mApp.getIntForScalX(54);
		mButtonLp = new LayoutParams(mButtonW,mButtonW);
		mButtonLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		mButtonLp.rightMargin = mApp.getIntForScalX(32);
		mButtonLp.topMargin = mApp.getIntForScalX(16);
		mButtonFrameLayout = new BaseFrameLayout(mContext);
		mButtonFrameLayout.setLayoutParams(mButtonLp);
		mLayout.addView(mButtonFrameLayout);
		mButton = new View(mContext);
		mButton.setLayoutParams(mButtonLp);
		mButton.setVisibility(View.GONE);
		mDownloadingBtn = new DownloadingBtn(mContext);
		mDownloadingBtn.setLayoutParams(mButtonLp);
		mDownloadingBtn.setVisibility(View.GONE);
		mDeleteButton = new View(mContext);
		mDeleteButton.setBackgroundResource(R.drawable.btn_delete);
		mDeleteButton.setLayoutParams(mButtonLp);
		mDeleteButton.setVisibility(View.GONE);
		mButtonFrameLayout.addView(mDownloadingBtn, flp);
		mButtonFrameLayout.addView(mDeleteButton, flp);
		mButtonFrameLayout.addView(mButton, flp);
		
		mButtonTextW = mApp.getIntForScalX(80);
		mButtonTextH = mApp.getIntForScalX(30);
		LayoutParams tlp = new LayoutParams(mButtonTextW, mButtonTextH);
		tlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		tlp.topMargin = mApp.getIntForScalX(76);
		// Centres the wider caption under the button. At scale 1: 32 - (80-54)/2 = 19, so the
		// caption's centre sits 19+40 = 59 px from the right edge, the same as the button's 32+27.
		tlp.rightMargin = mButtonLp.rightMargin-(tlp.width-mButtonW)/2;
		
		mButtonTextFrameLayout = new BaseFrameLayout(mContext);
		mLayout.addView(mButtonTextFrameLayout,tlp);
		mButtonText = new TextView(mContext);
		mButtonText.setGravity(Gravity.CENTER);
		mButtonText.setSingleLine();
		mButtonText.setTextSize(mApp.getTextSize(20));
		mButtonText.setTextColor(mApp.getColor(R.color.base_text_item));
		mButtonText.setVisibility(View.GONE);
		mDeleteButtonText = new TextView(mContext);
		mDeleteButtonText.setGravity(Gravity.CENTER);
		mDeleteButtonText.setSingleLine();
		mDeleteButtonText.setTextSize(mApp.getTextSize(20));
		mDeleteButtonText.setTextColor(mApp.getColor(R.color.base_text_item));
		mDeleteButtonText.setText(R.string.btn_delete);
		mDeleteButtonText.setVisibility(View.GONE);
		mButtonTextFrameLayout.addView(mButtonText,flp);
		mButtonTextFrameLayout.addView(mDeleteButtonText,flp);
	}
	
	
	public void setButtonText(String text) {
		mButtonText.setText(text);
	}
	
	
	/**
	 * File size aligns with the icon's top and category with its bottom, both nudged out by the
	 * same negative margin. Language fills the gap between them at full height with centred
	 * gravity, so it sits midway.
	 */
	private void initInfos() {
		int size = mApp.getTextSize(18);
		int color=mApp.getColor(R.color.base_text_item);
		mFileSizeViwe = new TextView(mContext);
		mFileSizeViwe.setId(ID_INFO_TEXT_1);
		RelativeLayout.LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.RIGHT_OF,ID_ICON_VIEW);
		lp.addRule(RelativeLayout.ALIGN_TOP,ID_ICON_VIEW);
		lp.leftMargin = mApp.getIntForScalX(32);
		lp.topMargin = -mApp.getIntForScalX(4);;
		mFileSizeViwe.setSingleLine();
		mFileSizeViwe.setLayoutParams(lp);
		mFileSizeViwe.setTextSize(size);
		mFileSizeViwe.setTextColor(color);
		mFileSizeViwe.setGravity(Gravity.CENTER);
		mLayout.addView(mFileSizeViwe);
		mCategroyView = new TextView(mContext);
		mCategroyView.setId(ID_INFO_TEXT_2);
		RelativeLayout.LayoutParams lp2 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp2.addRule(RelativeLayout.ALIGN_BOTTOM,ID_ICON_VIEW);
		lp2.addRule(RelativeLayout.ALIGN_LEFT,ID_INFO_TEXT_1);
		lp2.bottomMargin = lp.topMargin;
		mCategroyView.setSingleLine();
		mCategroyView.setLayoutParams(lp2);
		mCategroyView.setTextSize(size);
		mCategroyView.setTextColor(color);
		mCategroyView.setGravity(Gravity.CENTER);
		mLayout.addView(mCategroyView);
		mLanguageViwe = new TextView(mContext);
		RelativeLayout.LayoutParams lp1 = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		lp1.addRule(RelativeLayout.BELOW,ID_INFO_TEXT_1);
		lp1.addRule(RelativeLayout.ABOVE,ID_INFO_TEXT_2);
		lp1.addRule(RelativeLayout.ALIGN_LEFT,ID_INFO_TEXT_1);
		mLanguageViwe.setSingleLine();
		mLanguageViwe.setLayoutParams(lp1);
		mLanguageViwe.setTextSize(size);
		mLanguageViwe.setTextColor(color);
		mLanguageViwe.setGravity(Gravity.CENTER);
		mLayout.addView(mLanguageViwe);
	}
	
	private void initIconView() {
		int w = mApp.getIntForScalX(72);
		mIconView = new ImageView(mContext);
		mIconView.setId(ID_ICON_VIEW);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(w,w);
		lp.leftMargin = mApp.getIntForScalX(28);
		lp.topMargin = mApp.getIntForScalX(20);
		mIconView.setLayoutParams(lp);
		mIconView.setScaleType(ImageView.ScaleType.FIT_XY);
		mLayout.addView(mIconView);
		
		View lineView = new View(mContext);
		lineView.setId(ID_INFO_LINE);
		// A 1 px divider placed below the icon, with the icon's own top margin as its gap.
		RelativeLayout.LayoutParams llp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, 1);
		llp.topMargin = mApp.getIntForScalX(160);
		llp.topMargin = lp.topMargin;
		llp.addRule(RelativeLayout.BELOW,ID_ICON_VIEW);
		lineView.setBackgroundColor(mApp.getColor(R.color.detail_line));
		lineView.setLayoutParams(llp);
		mLayout.addView(lineView);
	}
	/**
	 * These views go into the outer layout, not the scroll content. They are added after the
	 * ScrollView, so the 74-tall title bar draws over the top 8 scaled px of the ScrollView, whose
	 * top margin is 66.
	 */
	private void initTitle() {
		View titleLine = new View(mContext);
		titleLine.setId(ID_TITLE);
		LinearLayout.LayoutParams tllp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, mApp.getIntForScalX(74));
		titleLine.setBackgroundResource(R.drawable.bg_title);
		titleLine.setLayoutParams(tllp);
		addView(titleLine);	
		mBackButton = new View(mContext);
		mBackButton.setBackgroundResource(R.drawable.btn_back);
		LayoutParams bblp = new LayoutParams(mApp.getIntForScalX(54),mApp.getIntForScalX(54));
		bblp.leftMargin = mApp.getIntForScalX(8);
		bblp.topMargin = mApp.getIntForScalX(8);;
		mBackButton.setLayoutParams(bblp);
		addView(mBackButton);	
		
		mTilteTextView = new TextView(mContext);
		LayoutParams btlp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		btlp.leftMargin = mApp.getIntForScalX(64);
		btlp.topMargin = mApp.getIntForScalX(16);
		mTilteTextView.setLayoutParams(btlp);
		mTilteTextView.setTextSize(mApp.getTextSize(28));
		mTilteTextView.setTextColor(mApp.getColor(R.color.base_text_item));
		mTilteTextView.setGravity(Gravity.CENTER);
		addView(mTilteTextView);
	}
	

	/**
	 * Must run first, because every other init method except initTitle adds to mLayout.
	 */
	private void initLayoutView() {
		mScrollView = new ScrollView(mContext);
		mScrollViewLp = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		mScrollViewLp.topMargin = mApp.getIntForScalX(66);
		mScrollView.setLayoutParams(mScrollViewLp);
		mScrollView.setVerticalScrollBarEnabled(false);
		addView(mScrollView);
		mLayout = new RelativeLayout(mContext);
		mScrollView.addView(mLayout);
	}
	
	public void setDesc(String desc) {
		// The description is parsed as HTML, and eight leading spaces indent its first line.
		mDescViwe.setText(TextUtils.concat("        ", Html.fromHtml(desc)));
	}
	
	
	public void setLanguage(String language) {
		// Label text comes from resources, padded with two spaces on each side; setCategroy and
		// setFileSize use the same format.
		mLanguageViwe.setText("  "+mApp.getString(R.string.item_language) +language+"  ");
	}
	
	public void setCategroy(String categroy) {
		mCategroyView.setText("  "+mApp.getString(R.string.item_categroy) +categroy+"  ");
	}
	
	public void setFileSize(String fileSize) {
		mFileSizeViwe.setText("  "+mApp.getString(R.string.item_size) +fileSize+"  ");
	}
	
	
	public void setName(String name) {
		mTilteTextView.setText(name);
	}

	public ImageView getImageView() {
		return mIconView;
	}
	
	public void setOnBackListener(OnClickListener l) {
		mBackButton.setOnClickListener(l);
	}

	/**
	 * The same listener goes on both the delete view and mButton; a later setButtonListener call
	 * replaces the one on mButton.
	 */
	public void setOnDeleteButtonClickLinstener(OnClickListener l) {
		mDeleteButton.setOnClickListener(l);
		setButtonListener(l);
	}
	
	/**
	 * Plays the rotate effect on the visible button and caption without swapping to another view.
	 * It does nothing before the first state call.
	 */
	public void clickButton() {
		if (mShowingButton != null) {
			AnimUtil.startViewChangeByRotateAnim(mShowingButton, mButtonW, mButtonW, null);
			AnimUtil.startViewChangeByRotateAnim(mButtonText, mButtonTextW, mButtonTextH, null);
		}
	}
	
	
	/**
	 * The caption reads delete for a downloaded game and remove-download otherwise. Then the
	 * current button and caption slide out toward mIsFlingLeft, and the delete pair slides in.
	 */
	public void onDelete(boolean isDownloaded) {
		if (isDownloaded) {
			mDeleteButtonText.setText(R.string.btn_delete);
		}else {
			mDeleteButtonText.setText(R.string.btn_remove_download);
		}
		AnimUtil.startViewChangeMoreAnim(mShowingButton, mDeleteButton,mButtonW,mIsFlingLeft);
		AnimUtil.startViewChangeMoreAnim(mButtonText, mDeleteButtonText,mButtonTextW, mIsFlingLeft);
		mShowingButton = mDeleteButton;
		mOnShowingButtonId = BUTTON_ID_DELETE;
		
	}
	
	/**
	 * When coming from delete, both button and caption rotate from the delete pair to the main
	 * pair, and the listeners swap the background and text at the change point. From another state
	 * only mButtonText rotates in place, since the delete caption is hidden.
	 */
	public void onUnDownloaded() {
		//初始状态未下载
		if (mOnShowingButtonId == -1) {
			mButton.setVisibility(View.VISIBLE);
			mButton.setBackgroundResource(R.drawable.btn_download);
			mDeleteButtonText.setVisibility(View.GONE);
			mButtonText.setVisibility(View.VISIBLE);
			mButtonText.setText(R.string.btn_download);
		}else {//正在显示删除按钮
			if (mOnShowingButtonId == BUTTON_ID_DELETE) {
				AnimUtil.startViewChangeByRotateAnim(mDeleteButton, mButton, mButtonW, mButtonW,new OnViewChangeListener() {
					public boolean onChange() {
						mButton.setBackgroundResource(R.drawable.btn_download);
						return true;
					}
				});
				AnimUtil.startViewChangeByRotateAnim(mDeleteButtonText, mButtonText, mButtonTextW,mButtonTextH, new OnViewChangeListener() {
					public boolean onChange() {
						mButtonText.setText(R.string.btn_download);
						return true;
					} 
				});
			}else if(mShowingButton != null){//正在显示下载按钮或者打开按钮
				mDeleteButtonText.setVisibility(View.GONE);
				mButtonText.setVisibility(View.VISIBLE);
				// When the current view is mButton itself, for example from play, it rotates into
				// itself and only its background changes.
				AnimUtil.startViewChangeByRotateAnim(mShowingButton, mButton, mButtonW, mButtonW,new OnViewChangeListener() {
					public boolean onChange() {
						mButton.setBackgroundResource(R.drawable.btn_download);
						return true;
					}
				});
				AnimUtil.startViewChangeByRotateAnim(mButtonText, mButtonTextW, mButtonTextH, new OnViewChangeListener() {
					public boolean onChange() {
						mButtonText.setText(R.string.btn_download);
						return true;
					}
				});
			}
			
		}
		mShowingButton = mButton;
		mOnShowingButtonId = BUTTON_ID_UNDOWNLOAD;
		
	}
	
	
	/**
	 * Polling starts before the views change; if a thread is already running, it is kept.
	 */
	public void onDownloading() {
		startProgressThread();
		if (mOnShowingButtonId == -1) {
			mDownloadingBtn.setVisibility(View.VISIBLE);
			mDeleteButtonText.setVisibility(View.GONE);
			mButtonText.setVisibility(View.VISIBLE);
			mButtonText.setText(R.string.btn_downloading);
		}else {//正在显示删除按钮
			if (mOnShowingButtonId == BUTTON_ID_DELETE) {
				mButtonText.setText(R.string.btn_downloading);
				// From delete the progress view slides in, and the caption text is set before the
				// slide because no change callback is given.
				AnimUtil.startViewChangeMoreAnim(mDeleteButton, mDownloadingBtn,mButtonW,mIsFlingLeft);
				AnimUtil.startViewChangeMoreAnim(mDeleteButtonText, mButtonText, mButtonTextW,mIsFlingLeft);
			}else if(mShowingButton != null){//正在显示下载按钮或者打开按钮
				mDeleteButtonText.setVisibility(View.GONE);
				mButtonText.setVisibility(View.VISIBLE);
				AnimUtil.startViewChangeByRotateAnim(mShowingButton, mDownloadingBtn, mButtonW, mButtonW,null);
				AnimUtil.startViewChangeByRotateAnim(mButtonText, mButtonTextW, mButtonTextH, new OnViewChangeListener() {
					public boolean onChange() {
						mButtonText.setText(R.string.btn_downloading);
						return true;
					}
				});
			}
			
		}
		mShowingButton = mDownloadingBtn;
		mOnShowingButtonId = BUTTON_ID_DOWNLOADING;
		
	}
	
	
	public void onDownloaded() {
		if (mOnShowingButtonId == -1) {
			mButton.setVisibility(View.VISIBLE);
			mButton.setBackgroundResource(R.drawable.btn_play);
			mDeleteButtonText.setVisibility(View.GONE);
			mButtonText.setVisibility(View.VISIBLE);
			mButtonText.setText(R.string.btn_play);
		}else {//正在显示删除按钮
			if (mOnShowingButtonId == BUTTON_ID_DELETE) {
				// From delete, the background and caption are set before sliding because the slide
				// takes no change callback.
				mButton.setBackgroundResource(R.drawable.btn_play);
				mButtonText.setText(R.string.btn_play);
				AnimUtil.startViewChangeMoreAnim(mDeleteButton, mButton,mButtonW, mIsFlingLeft);
				AnimUtil.startViewChangeMoreAnim(mDeleteButtonText, mButtonText, mButtonTextW,mIsFlingLeft);
			}else if(mShowingButton!=null){//正在显示下载按钮或者打开按钮
				mDeleteButtonText.setVisibility(View.GONE);
				mButtonText.setVisibility(View.VISIBLE);
				AnimUtil.startViewChangeByRotateAnim(mShowingButton, mButton, mButtonW,mButtonW, new OnViewChangeListener() {
					public boolean onChange() {
						mButton.setBackgroundResource(R.drawable.btn_play);
						return true;
					}
				});
				AnimUtil.startViewChangeByRotateAnim(mButtonText, mButtonTextW, mButtonTextH, new OnViewChangeListener() {
					public boolean onChange() {
						mButtonText.setText(R.string.btn_play);
						return true;
					}
				});
			}
			
		}
		mShowingButton = mButton;
		mOnShowingButtonId = BUTTON_ID_PLAY;
		
	}
	/**
	 * Identity check against the delete view, true only after onDelete until another state call.
	 */
	public boolean isOnDelete() {
		return mShowingButton == mDeleteButton;
	}
	
	public void setButtonListener(OnClickListener l) {
		mButton.setOnClickListener(l);
	}
	
	/**
	 * Reached on the UI thread through mHandle when driven by the polling thread.
	 */
	public void setProgress(int p) {
		mDownloadingBtn.setProgress(p);
	}
	
	public void setIsFlingLeft(boolean isFlingLeft) {
		mIsFlingLeft = isFlingLeft;
	}
	
	public void setShowingGameTO(GameTO to) {
		onShowingGameTO = to;
	}
	
	/**
	 * Each pass exits if stopped, if the game is no longer downloading, or if progress is
	 * negative. Otherwise it posts progress to the UI thread through mHandle and sleeps 500 ms.
	 * Interruptions are ignored and the loop goes on.
	 */
	public void startProgressThread() {
		if (mProgressThread == null) {
			mProgressThread = new Thread() {
				@Override
				public void run() {
					while (true) {
						if(mIsStop){
							break;
						}
						if (mAm.isDownloading(onShowingGameTO.id)) {
							final int p = mAm.getProgress(onShowingGameTO.id);
							if (p<0) {
								break;
							}
							mHandle.post(new Runnable() {
								public void run() {
									setProgress(p);
								}
							});
						}else {
							break;
						}
						try {
							sleep(500);
						} catch (InterruptedException e) {}
					}
					mProgressThread=null;
				}
			};
			mProgressThread.start();
		}
	}
	
	
	/**
	 * The thread only ends at its next check, up to 500 ms later. onResume clears the flag but
	 * does not restart polling; that needs startProgressThread or onDownloading again.
	 */
	public void onStop() {
		mIsStop = true;
	}
	
	public void onResume(){
		mIsStop = false;
	}
	
	/**
	 * A view counts as animating only when its tag is Boolean true; a null or false tag counts as
	 * idle.
	 */
	private boolean isAniming(View v) {
		Boolean b = (Boolean) v.getTag();
		return b!=null&&b;
	}
	public boolean isAniming() {
		return isAniming(mButton)||isAniming(mDeleteButton)||isAniming(mDownloadingBtn);
	}
	
	/**
	 * Gallery cell that shows a spinner on the app background colour until setImageBitmap hides
	 * the spinner and reveals the image.
	 */
	private class SImageView extends LinearLayout{
		private ImageView mImageView;
		private View progressBar;
		public SImageView(Context context) {
			super(context);
			setGravity(Gravity.CENTER);
			mImageView = new ImageView(mContext);
			mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
			mImageView.setVisibility(View.GONE);
			addView(mImageView);
			progressBar = LayoutInflater.from(getContext()).inflate(R.layout.layout_progress, null);
			int w = mApp.getIntForScalX(56);
			progressBar.setLayoutParams(new LayoutParams(w, w));
			addView(progressBar);
			setBackgroundColor(mApp.getColor(R.color.bg_activity));
		}
		public void setImageBitmap(Bitmap bitmap) {
			progressBar.setVisibility(View.GONE);
			mImageView.setVisibility(View.VISIBLE);
			mImageView.setImageBitmap(bitmap);
		}
		
	}
}
