/*
 * Binds paged game records into list rows, each a GameListtItem cached by game id so its download
 * state can be redrawn in place. A listener registered with ArcadeManager at construction posts
 * every status change to the main looper, where notifyItem updates the matching cached row. A
 * touch on a row records its position. onFling uses that position to switch one row into or out of
 * delete mode, and bindView then gives that row a delete or stop-download action. onResume and
 * onStop turn notifyItem on and off, and onDestroy unregisters the listener.
 */
package com.dorrevik.xarcade.jietoulanqiu.ui.adapter;

import android.app.Dialog;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.dorrevik.android.base.adapter.StatusbarAdapter;
import com.dorrevik.android.base.data.RequestQueue;
import com.dorrevik.xarcade.jietoulanqiu.ArcadeManager;
import com.dorrevik.xarcade.jietoulanqiu.R;
import com.dorrevik.xarcade.jietoulanqiu.XArcadeApp;
import com.dorrevik.xarcade.jietoulanqiu.data.model.ResourcePaginatedList;
import com.dorrevik.xarcade.jietoulanqiu.data.to.GameTO;
import com.dorrevik.xarcade.jietoulanqiu.data.to.ResTO;
import com.dorrevik.xarcade.jietoulanqiu.ui.widget.FootItem;
import com.dorrevik.xarcade.jietoulanqiu.ui.widget.GameListtItem;
import com.dorrevik.xarcade.jietoulanqiu.util.BitmapUtil;
import com.dorrevik.xarcade.jietoulanqiu.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 用于将下载游戏排行榜数据邦定到列表上
 * 
 */
public class GameListAdapter extends StatusbarAdapter<ResTO> {
	public static final String TAG = "DownRankingAdapter";
	/**
	 * Row views cached per game id. The map is cleared on every notifyDataSetChanged, so the next
	 * bind builds fresh rows. The status listener reads it to find the row to update.
	 */
	private Map<Long, GameListtItem> mGameListtItemMap = new HashMap<Long, GameListtItem>();
	/**
	 * Last bound record per game id, filled by bindView. Unlike the row cache it is not cleared on
	 * refresh, so the listener can still map an id back to its record.
	 */
	private Map<Long, GameTO> mGameTOMap = new HashMap<Long, GameTO>();
	/**
	 * Main-looper handler, so that listener and progress callbacks change views on the UI thread.
	 */
	private Handler mHandle = new Handler(Looper.getMainLooper());
	private ArcadeManager.OnDownloadStatusChangedLinstener mOnDownloadStatusChangedLinstener;
	private Dialog mStopDownloadDialog;
	/**
	 * Set by onStop. While true, notifyItem does nothing and rows keep their last state until
	 * onResume.
	 */
	private boolean mIsStop = false;
	/**
	 * Position of the row shown in delete mode, or -1 for none. It is set by onFling and reset by
	 * onStop.
	 */
	private int mOnFlingPostion = -1;
	/**
	 * Position of the last ACTION_DOWN on a row, read by onFling to find the row the gesture began
	 * on.
	 */
	private int mOnDownPositon;
	/**
	 * When true, an empty list with footer mode NONE shows one placeholder "none" row instead of
	 * nothing.
	 */
	private boolean mHasNoneFooterView = false;

	public GameListAdapter(RequestQueue requestQueue, Uri uri,
			boolean autoLoadNextPage) {
		super(requestQueue, uri, autoLoadNextPage);
		init();
	}

	public GameListAdapter(ResourcePaginatedList loader) {
		super(loader);
		init();
	}

	public GameListAdapter(ResourcePaginatedList listLoader,
			boolean hasNoneFooterView) {
		super(listLoader);
		this.mHasNoneFooterView = hasNoneFooterView;
		init();
	}

	@Override
	public void notifyDataSetChanged() {
		// Dropping cached rows makes bindView build new items on the rebind. An open stop-download
		// dialog is dismissed along with the refresh.
		mGameListtItemMap.clear();
		if (mStopDownloadDialog != null && mStopDownloadDialog.isShowing()) {
			mStopDownloadDialog.dismiss();
		}
		super.notifyDataSetChanged();
	}

	/**
	 * Registers one listener whose four status callbacks all go through onChanged. The owner must
	 * call onDestroy later to unregister it.
	 */
	private void init() {
		mOnDownloadStatusChangedLinstener = new ArcadeManager.OnDownloadStatusChangedLinstener() {

			@Override
			public void onDownloadingFailed(long gid) {
				onChanged(gid);
			}

			@Override
			public void onDownloadingAdded(long gid) {
				onChanged(gid);
			}

			@Override
			public void onDownloadedDeleted(long gid) {
				onChanged(gid);
			}

			@Override
			public void onDownloadedAdded(long gid) {
				onChanged(gid);

			}

			private void onChanged(final long gid) {
				// The lookup runs when the post executes, not when the event arrives. A row
				// dropped by a refresh in between is therefore skipped rather than updated.
				mHandle.post(new Runnable() {

					@Override
					public void run() {
						GameTO to = mGameTOMap.get(gid);
						GameListtItem item = mGameListtItemMap.get(gid);
						if (to != null && item != null) {
							notifyItem(to, item);
						}
					}
				});
			}
		};
		ArcadeManager.getInstance().registerOnDownloadStatusChangedLinstener(
				mOnDownloadStatusChangedLinstener);
	}

	/**
	 * Clears the stop flag and rebinds all rows, so states changed while stopped become visible.
	 */
	public void onResume() {
		mIsStop = false;
		notifyDataSetChanged();
	}

	/**
	 * Closes any delete-mode row and blocks notifyItem until onResume.
	 */
	public void onStop() {
		mOnFlingPostion = -1;
		mIsStop = true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		ArcadeManager.getInstance().unRegisterOnDownloadStatusChangedLinstener(
				mOnDownloadStatusChangedLinstener);
	}

	@Override
	public int getCount() {
		int count = super.getCount();
		// Adds the placeholder slot. With hasNoneFooterView true, zero loaded items and footer
		// mode NONE, one slot is added to the count, and bindView serves it at position 0 through
		// getNoneView.
		if(mHasNoneFooterView && mListLoader.getCount()==0&&getFooterMode().equals(StatusbarAdapter.FooterMode.NONE)){
			count++;
		}
		
		return count;
	}

	@Override
	protected View getErrorFooterView(View convertView, ViewGroup parent,
			View.OnClickListener retryOnClickListener) {
		FootItem loading = null;
		if (true || !(convertView instanceof FootItem)) {
			if (convertView != null) {
				// The old view's drawing cache is released because a new FootItem is returned in
				// its place.
				convertView.destroyDrawingCache();
			}
			loading = new FootItem(XArcadeApp.get().getCurrentActivity());
		}
		loading.showLoadedErrorItem();
		if (retryOnClickListener != null) {
			loading.setOnButtonClickLinstener(retryOnClickListener);
		}
		loading.setFocusable(false);
		return loading;
	}

	@Override
	protected View getLoadingFooterView(View convertView, ViewGroup parent) {
		FootItem loading = null;
		if (true || !(convertView instanceof FootItem)) {
			if (convertView != null) {
				convertView.destroyDrawingCache();
			}
			loading = new FootItem(XArcadeApp.get().getCurrentActivity());
		}
		loading.showLoadingItem();
		return loading;
	}

	/**
	 * Returns the cached row for the id, creating and storing one on first use. After
	 * notifyDataSetChanged clears the map, the next call creates a new row.
	 */
	private GameListtItem getGameListtItem(long id) {
		GameListtItem item;
		if (!mGameListtItemMap.containsKey(id)) {
			item = new GameListtItem(XArcadeApp.get());
			mGameListtItemMap.put(id, item);
		} else {
			item = mGameListtItemMap.get(id);
		}
		return item;
	}

	public void setRetryClickListener(View.OnClickListener l) {
		mRetryClickListener = l;
	}

	/**
	 * The "none" row reuses the error footer, with the retry listener, and then switches it to its
	 * none state.
	 */
	public View getNoneView(View convertView, ViewGroup parent) {
		FootItem v = (FootItem) getErrorFooterView(convertView, parent,
				mRetryClickListener);
		v.showNoneItem();
		return v;
	}

	@Override
	protected View bindView(final int position, View convertView,
			ViewGroup parent) {
		
		// In placeholder mode, position 0 returns before any record is read, since there is none
		// to read.
		if(mHasNoneFooterView && mListLoader.getCount()==0&&getFooterMode().equals(StatusbarAdapter.FooterMode.NONE)){
			if(position==0){
				return getNoneView(convertView, parent);
			}
		}
		
		
		final GameTO to = (GameTO) getItem(position);
		// Recorded so the status listener can map a game id back to its record.
		mGameTOMap.put(to.id, to);
		
		GameListtItem gameListtItem = getGameListtItem(to.id);
		// Text, icon and touch listener are set once per cached row. The touch listener keeps the
		// position from that first bind until the cache is cleared.
		if (!gameListtItem.isInited()) {
			gameListtItem.setName(to.name);
			gameListtItem.setDesc(to.desc);
			gameListtItem.setFileSize(StringUtil.getFileSizeString(to.fileSize));
			if (to.icon != null) {
				BitmapUtil.bindIcon(gameListtItem.getImageView(), to.icon);
			}
			gameListtItem.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					if (event.getAction() == MotionEvent.ACTION_DOWN) {
						// Remembers where the gesture started for onFling. Returning false leaves
						// the event to the list.
						mOnDownPositon = position;
					}
					return false;
				}
			});
		}
		// Delete mode shows only on the flung row, and in single-game mode never on the default
		// game. For a downloaded game the button deletes it, and for a downloading one it cancels
		// the download. Otherwise the row falls back to its normal state.
		if (mOnFlingPostion == position
				&& (!XArcadeApp.isSingleGameModel() || to.id != XArcadeApp
						.getDefaultGameTO().id)) {
			final ArcadeManager am = ArcadeManager.getInstance();
			if (am.IsDownloaded(to.id)) {
				gameListtItem
						.setOnDeleteButtonClickLinstener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								am.delete(to);
								Toast.makeText(
										XArcadeApp.get(),
										to.name
												+ XArcadeApp
														.get()
														.getString(
																R.string.toast_delete_game),
										Toast.LENGTH_SHORT).show();
							}
						});
				gameListtItem.onDelelte();
			} else if (am.isDownloading(to.id)) {
				gameListtItem
						.setOnDeleteButtonClickLinstener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								am.removeDownload(to.id);
								Toast.makeText(
										XArcadeApp.get(),
										to.name
												+ XArcadeApp
														.get()
														.getString(
																R.string.toast_stop_downloading),
										Toast.LENGTH_SHORT).show();
							}
						});
				gameListtItem.onDelelte();
			} else {
				notifyItem(to, gameListtItem);
			}
		} else {
			notifyItem(to, gameListtItem);
		}
		return gameListtItem;
	}

	/**
	 * Puts the row in one of three states taken from ArcadeManager. Downloaded: the button starts
	 * the game. Downloading: each progress value is posted to the main thread. Not downloaded: the
	 * button starts a download. Nothing happens while stopped or when either argument is null.
	 */
	private void notifyItem(final GameTO to, final GameListtItem item) {
		if (!mIsStop) {
			if (to != null && item != null) {
				final ArcadeManager am = ArcadeManager.getInstance();
				if (am.IsDownloaded(to.id)) {
					item.onDownloaded();
					item.setOnButtonClickLinstener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							am.startGame(to, true);
						}
					});
				} else if (am.isDownloading(to.id)) {
					item.onDownloading();
					am.setOnProgressChangedLinstener(to.id,
							new ArcadeManager.OnProgressChangedLinstener() {

								@Override
								public void onChanged(final int p) {
									mHandle.post(new Runnable() {

										@Override
										public void run() {
											item.setProgress(p);
										}
									});
								}
							});
				} else {
					item.onUnDownload();
					item.setOnButtonClickLinstener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							am.download(to);
						}
					});
				}
			}
		}
	}

	/**
	 * Takes the y where a fling ended. Only when upY lies strictly inside the row touched at
	 * ACTION_DOWN does it act: it closes a row already in delete mode, or opens one whose game is
	 * downloaded or downloading. It returns true only when it changed the state. Any exception,
	 * such as a stale position, yields false.
	 */
	public boolean onFling(ListView listView, float upY) {
		try {
			GameTO to = (GameTO) getItem(mOnDownPositon);
			long gid = to.id;
			GameListtItem item = getGameListtItem(gid);
			int top = item.getTop();
			int bottom = item.getBottom();
			// Example: for a row with top 200 and bottom 320, upY 250 acts, while upY 200 or 320
			// does not.
			if (upY > top && upY < bottom) {
				if (item.isOnDelete()) {
					mOnFlingPostion = -1;
					notifyDataSetChanged();
					return true;
				} else {
					ArcadeManager am = ArcadeManager.getInstance();
					if (am.IsDownloaded(to.id) || am.isDownloading(to.id)) {
						mOnFlingPostion = mOnDownPositon;
						notifyDataSetChanged();
						return true;
					}
				}
			}
		} catch (Exception e) {
		}
		return false;
	}
}
