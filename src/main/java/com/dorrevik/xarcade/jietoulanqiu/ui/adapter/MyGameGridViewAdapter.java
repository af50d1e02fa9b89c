/*
 * Shows downloaded games in a grid of MyGameGridViewItem cells, cached per game id. The list is
 * reloaded from ArcadeManager whenever a game finishes downloading or is deleted. Cell widths
 * split the screen width across the columns, and the leftover pixels go to the first and last
 * columns. toTop gives a game an index one below the first cell's, so getView must have bound
 * position 0 first to record that index. onDestroy unregisters the status listener.
 */
package com.dorrevik.xarcade.jietoulanqiu.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.dorrevik.xarcade.jietoulanqiu.ArcadeManager;
import com.dorrevik.xarcade.jietoulanqiu.R;
import com.dorrevik.xarcade.jietoulanqiu.XArcadeApp;
import com.dorrevik.xarcade.jietoulanqiu.data.db.DatabaseUtil;
import com.dorrevik.xarcade.jietoulanqiu.data.to.GameTO;
import com.dorrevik.xarcade.jietoulanqiu.ui.widget.MyGameGridViewItem;
import com.dorrevik.xarcade.jietoulanqiu.util.BitmapUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用于将下载游戏 View 绑定到 GridView 上
 * 
 */
public class MyGameGridViewAdapter extends BaseAdapter {

	private Context mContext;
	private List<GameTO> mList;
	private int mNumColumns;
	private ArcadeManager.OnDownloadStatusChangedLinstener mOnDownloadStatusChangedLinstener;
	/**
	 * Cells cached per game id and cleared on each notifyDataSetChanged, so every refresh rebuilds
	 * them.
	 */
	private Map<Long, MyGameGridViewItem> mItemMap = new HashMap<Long, MyGameGridViewItem>();
	/**
	 * Cell height: 134 passed through the app's X scaling.
	 */
	private int mH;
	/**
	 * Index of the game at position 0, recorded when that cell is bound. Each toTop lowers it by
	 * one.
	 */
	private int mFirstIndex;

	public MyGameGridViewAdapter(Context context, int numColumns) {
		this.mContext = context;
		this.mNumColumns = numColumns;
		setGameTOList(ArcadeManager.getInstance().getDownlaodedTOs());
		mH = XArcadeApp.get().getIntForScalX(134);
		init();
	}

	@Override
	public void notifyDataSetChanged() {
		mItemMap.clear();
		super.notifyDataSetChanged();
	}

	private void init() {
		// Only downloaded-added and downloaded-deleted events reload the grid. Downloading and
		// failure events are ignored here.
		mOnDownloadStatusChangedLinstener = new ArcadeManager.OnDownloadStatusChangedLinstener() {

			@Override
			public void onDownloadingFailed(long gid) {

			}

			@Override
			public void onDownloadingAdded(long gid) {

			}

			@Override
			public void onDownloadedDeleted(long gid) {
				refresh();
			}

			@Override
			public void onDownloadedAdded(long gid) {
				refresh();
			}
		};
		ArcadeManager.getInstance().registerOnDownloadStatusChangedLinstener(
				mOnDownloadStatusChangedLinstener);
	}

	public void refresh() {
		setGameTOList(ArcadeManager.getInstance().getDownlaodedTOs());
		notifyDataSetChanged();
	}

	public void setGameTOList(List<GameTO> list) {
		mList = list;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void onDestroy() {
		ArcadeManager.getInstance().unRegisterOnDownloadStatusChangedLinstener(
				mOnDownloadStatusChangedLinstener);
	}

	public void setNumColumns(int numColumns) {
		mNumColumns = numColumns;
	}

	private MyGameGridViewItem getItem(long id) {
		MyGameGridViewItem item;
		if (!mItemMap.containsKey(id)) {
			item = new MyGameGridViewItem(mContext);
			mItemMap.put(id, item);
		} else {
			item = mItemMap.get(id);
		}
		return item;
	}

	public int getFristIndex() {
		return mFirstIndex;
	}

	public GameTO getGameTO(int position) {
		return mList.get(position);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		XArcadeApp app = XArcadeApp.get();
		final GameTO to = getGameTO(position);
		if (position == 0) {
			mFirstIndex = to.index;
		}
		MyGameGridViewItem item = getItem(to.id);
		item.refresh();
		int sw = app.getResources().getDisplayMetrics().widthPixels;
		int w = (sw / mNumColumns);
		// Leftover pixels are split between the edge columns. Example: screen 1081 and 4 columns
		// gives base width 270 and remainder 1. The first column gets 1/2 = 0 extra and the last
		// gets 1 - 0 = 1, so the four widths sum to 1081. The last column also hides its right
		// divider.
		if ((position + 1) % mNumColumns == 1) {
			w += (sw % mNumColumns) / 2;
		} else if ((position + 1) % mNumColumns == 0) {
			w += (sw % mNumColumns) - (sw % mNumColumns) / 2;
			item.hideRightLine();
		}
		item.setLayoutParams(new AbsListView.LayoutParams(w, mH));
		item.setName(to.name);
		BitmapUtil.bindIcon(item.getImageView(), to.icon);
		return item;
	}

	public int getHight() {
		return mH;
	}

	/**
	 * Position 0 is refused with a toast. Any other game has its index stored as one below the
	 * first index, for example 4 when the first is 5. ArcadeManager's list is then reloaded before
	 * the grid refreshes.
	 */
	public void toTop(int position, GameTO to) {
		// 置顶
		if (position == 0) {
			Toast.makeText(mContext, R.string.toast_can_not_to_top,
					Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(mContext,
					to.name + mContext.getString(R.string.toast_to_top),
					Toast.LENGTH_SHORT).show();
			mFirstIndex--;
			DatabaseUtil.getInstance(mContext).updataIndex(to.id, mFirstIndex);
			ArcadeManager.getInstance().refreshList();
			refresh();
		}
	}
}
