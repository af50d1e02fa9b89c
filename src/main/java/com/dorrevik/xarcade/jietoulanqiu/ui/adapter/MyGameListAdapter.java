/*
 * Lists downloaded games as MyGameListItem rows cached per game id, each wired to play, move to
 * top, add a shortcut and delete. The list is reloaded from ArcadeManager when a game finishes
 * downloading or is deleted, and each reload clears the touch and delete-mode positions. A touch
 * records the row position, and onFling toggles that row's delete mode, which getView draws on the
 * rebind. Move to top writes an index one below that of position 0, which is captured when that
 * row is bound.
 */
package com.dorrevik.xarcade.jietoulanqiu.ui.adapter;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.dorrevik.xarcade.jietoulanqiu.ArcadeManager;
import com.dorrevik.xarcade.jietoulanqiu.R;
import com.dorrevik.xarcade.jietoulanqiu.XArcadeApp;
import com.dorrevik.xarcade.jietoulanqiu.data.db.DatabaseUtil;
import com.dorrevik.xarcade.jietoulanqiu.data.to.GameTO;
import com.dorrevik.xarcade.jietoulanqiu.ui.widget.MyGameListItem;
import com.dorrevik.xarcade.jietoulanqiu.util.BitmapUtil;
import com.dorrevik.xarcade.jietoulanqiu.util.StringUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 用于将下载游戏 View 绑定到切换界面上
 * 
 */
public class MyGameListAdapter extends BaseAdapter {
	public static final String TAG = "MyGameAdapter";
	private Context mContext;
	private List<GameTO> mList;
	/**
	 * Row cache per game id, cleared in notifyDataSetChanged so rows are rebuilt on each refresh.
	 */
	private Map<Long, MyGameListItem> mMyGameListItemMap = new HashMap<Long, MyGameListItem>();
	private ArcadeManager.OnDownloadStatusChangedLinstener mOnDownloadStatusChangedLinstener;
	private int mFirstIndex;
	/**
	 * Row in delete mode, or -1 for none.
	 */
	private int mOnFlingPostion = -1;
	/**
	 * Reset to -1 by refresh and onStop. A later onFling then fails on get(-1) and returns false.
	 */
	private int mOnDownPositon;

	public MyGameListAdapter(Context context) {
		this.mContext = context;
		setGameTOList(ArcadeManager.getInstance().getDownlaodedTOs());
		init();
	}

	private void init() {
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

	/**
	 * Both positions are reset because, after the reload, an old position may point to a different
	 * game.
	 */
	public void refresh() {
		mOnDownPositon = -1;
		mOnFlingPostion = -1;
		setGameTOList(ArcadeManager.getInstance().getDownlaodedTOs());
		notifyDataSetChanged();
	}

	public void onStop() {
		mOnDownPositon = -1;
		mOnFlingPostion = -1;
	}

	public void onDestroy() {
		ArcadeManager.getInstance().unRegisterOnDownloadStatusChangedLinstener(
				mOnDownloadStatusChangedLinstener);
	}

	public void setGameTOList(List<GameTO> list) {
		mList = list;
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	/**
	 * Returns the cached row view for the position, creating it if missing. It returns null when
	 * the position is out of range or the list is null, because the exception is caught.
	 */
	@Override
	public Object getItem(int position) {
		MyGameListItem item = null;
		try {
			long gid=mList.get(position).id;
			item = getMyGameListItem(gid);
		} catch (Exception e) {
		}
		return item;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	private MyGameListItem getMyGameListItem(long id) {
		MyGameListItem item;
		if (!mMyGameListItemMap.containsKey(id)) {
			item = new MyGameListItem(mContext);
			mMyGameListItemMap.put(id, item);
		} else {
			item = mMyGameListItemMap.get(id);
		}
		return item;
	}

	@Override
	public void notifyDataSetChanged() {
		mMyGameListItemMap.clear();
		super.notifyDataSetChanged();
	}

	public GameTO getGameTO(int position) {
		return mList.get(position);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final GameTO to = mList.get(position);
		if (position == 0) {
			mFirstIndex = to.index;
		}
		final MyGameListItem item = getMyGameListItem(to.id);
		item.onUnDelete();
		item.setName(to.name);
		item.setDesc(to.desc);
		item.setFileSize(StringUtil.getFileSizeString(to.fileSize));
		if (to.icon != null) {
			BitmapUtil.bindIcon(item.getImageView(), to.icon);
		}
		item.setPlayListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ArcadeManager.getInstance().startGame(to, true);
			}
		});
		item.setOnRightButtonClickLinstener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Position 0 is refused with a toast. Otherwise, with a first index of 3, the game
				// is stored with index 2. ArcadeManager's list is then reloaded and refresh
				// rebuilds the rows.
				if (position == 0) {
					Toast.makeText(mContext, R.string.toast_can_not_to_top,
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(
							mContext,
							to.name
									+ mContext.getString(R.string.toast_to_top),
							Toast.LENGTH_SHORT).show();
					mFirstIndex--;
					DatabaseUtil.getInstance(mContext).updataIndex(to.id,
							mFirstIndex);
					ArcadeManager.getInstance().refreshList();
					refresh();
				}

			}
		});
		item.setOnLeftButtonClickLinstener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ArcadeManager.getInstance().addShortcut(to.id,to.name,to.icon);
			}
		});
		item.setOnDeleteButtonClickLinstener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ArcadeManager.getInstance().delete(to);
				Toast.makeText(
						mContext,
						to.name
								+ mContext
										.getString(R.string.toast_delete_game),
						Toast.LENGTH_SHORT).show();
			}
		});

		// Records the touched position for onFling. Returning false lets the list still handle the
		// gesture.
		item.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					mOnDownPositon=position;
				}
				return false;
			}
		});
		// Only the flung row shows delete mode, and in single-game mode the default game never
		// does.
		if (mOnFlingPostion == position
				&& (!XArcadeApp.isSingleGameModel() || to.id != XArcadeApp
						.getDefaultGameTO().id)) {
			item.onDelelte();
		} else {
			item.onUnDelete();
		}
		return item;
	}

	/**
	 * Sets the position onFling will act on, the same value a row's ACTION_DOWN records.
	 */
	public void setOnDownPosition(int position) {
		mOnDownPositon = position;
	}

	/**
	 * Unlike the game list, any row hit strictly inside its bounds is toggled, without checking
	 * download state. It returns true whenever the hit lands inside the row, and false otherwise
	 * or on any exception.
	 */
	public boolean onFling(ListView listView, float upY) {
		try {

			GameTO to = mList.get(mOnDownPositon);
			MyGameListItem item = getMyGameListItem(to.id);
			int top = item.getTop();
			int bottom = item.getBottom();
			if (upY > top && upY < bottom) {
				if (item.isOnDelete()) {
					mOnFlingPostion = -1;
					notifyDataSetChanged();
				} else {
					mOnFlingPostion = mOnDownPositon;
					notifyDataSetChanged();
				}
				return true;
			}
		} catch (Exception e) {
		}
		return false;
	}

}
