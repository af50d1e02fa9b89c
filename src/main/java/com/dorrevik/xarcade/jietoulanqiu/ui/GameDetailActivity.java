/*
 * Shows one game's details from the GameTO passed in the launching intent and keeps the main
 * button's look and action in step with that game's download state, which notifyByStatus reads
 * from ArcadeManager. A gesture detector on the scroll view turns a fast horizontal fling into a
 * delete control for a downloaded or downloading game, while flings that began on the gallery are
 * skipped by matching their down time against mGalleryDownTime. A download listener registered in
 * onCreate and removed in onDestroy posts a status refresh to the main thread whenever an event
 * concerns this game. Starting a game replaces the whole content with a LoadingView.
 */
package com.dorrevik.xarcade.jietoulanqiu.ui;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.dorrevik.xarcade.jietoulanqiu.ArcadeManager;
import com.dorrevik.xarcade.jietoulanqiu.XArcadeApp;
import com.dorrevik.xarcade.jietoulanqiu.data.to.GameTO;
import com.dorrevik.xarcade.jietoulanqiu.ui.widget.GameDetailView;
import com.dorrevik.xarcade.jietoulanqiu.ui.widget.LoadingView;
import com.dorrevik.xarcade.jietoulanqiu.util.BitmapUtil;
import com.dorrevik.xarcade.jietoulanqiu.util.StringUtil;

/**
 * 游戏详细页
 *
 */
public class GameDetailActivity extends BaseActivity {
	private GameDetailView mGameDetailView;
	/**
	 * Bound to the main looper, so refreshes posted from the download listener run on the UI
	 * thread whichever thread posts them.
	 */
	private Handler mHandle = new Handler(Looper.getMainLooper());
	private GameTO mGameTO;
	private ArcadeManager.OnDownloadStatusChangedLinstener mOnDownloadStatusChangedLinstener;
	protected LoadingView mLoadingView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The intent must carry a GameTO under KEY_GAMETO; mGameTO.id is read below without a null
		// check.
		mGameTO = (GameTO) getIntent().getExtras().get(KEY_GAMETO);
		mGameDetailView = new GameDetailView(this);
		mGameDetailView.setShowingGameTO(mGameTO);
		// Records the down time of each gallery gesture and returns false so the gallery still
		// handles the touch itself.
		mGameDetailView.getGallery().setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					mGalleryDownTime = event.getDownTime();
				}
				return false;
			}
		});
		// The delete gesture is left out only when the app is in single-game mode and this is its
		// default game.
		if (!XArcadeApp.isSingleGameModel() || mGameTO.id != XArcadeApp.getDefaultGameTO().id) {
			final GestureDetector gd = new GestureDetector(XArcadeApp.get(),
					new GestureDetector.OnGestureListener() {
						@Override
						public boolean onDown(MotionEvent e) {
							return false;
						}

						@Override
						public boolean onFling(MotionEvent e1, MotionEvent e2,
								float velocityX, float velocityY) {
							// All events of one gesture share the ACTION_DOWN time, so a match
							// means the fling started on the gallery and must not toggle delete.
							if ((e1 != null && e1.getDownTime() == mGalleryDownTime) 
									|| (e2 != null && e2.getDownTime() == mGalleryDownTime)) {
								return false;
							}
							if (mGameDetailView.isAniming()) {
								return false;
							}
							// GestureDetector velocities are in pixels per second; for example
							// -450 passes and marks a left fling, while 200 is ignored.
							if (velocityX > 300 || velocityX < -300) {
								mGameDetailView.setIsFlingLeft(velocityX < -300);
								
								// When no delete control is showing, it is offered only for a
								// downloaded game (deletes it) or a downloading one (cancels it);
								// a second fling instead re-applies the normal status view.
								if (!mGameDetailView.isOnDelete()) {
									ArcadeManager am = ArcadeManager.getInstance();
									if (am.IsDownloaded(mGameTO.id)) {
										mGameDetailView.setOnDeleteButtonClickLinstener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												if (!mGameDetailView.isAniming()) {
													ArcadeManager.getInstance().delete(mGameTO);
												}
											}
										});
										mGameDetailView.onDelete(true);
									} else if (am.isDownloading(mGameTO.id)) {
										mGameDetailView.setOnDeleteButtonClickLinstener(new View.OnClickListener() {
											@Override
											public void onClick(View v) {
												if (!mGameDetailView.isAniming()) {
													ArcadeManager.getInstance().removeDownload(mGameTO.id);
												}
											}
										});
										mGameDetailView.onDelete(false);
									}
								} else {
									notifyByStatus();
								}
								
							}
							// Never consumes the fling, so scrolling goes on normally.
							return false;
						}

						@Override
						public void onLongPress(MotionEvent e) {
						}

						@Override
						public boolean onScroll(MotionEvent e1, MotionEvent e2,
								float distanceX, float distanceY) {
							return false;
						}

						@Override
						public void onShowPress(MotionEvent e) {
						}

						@Override
						public boolean onSingleTapUp(MotionEvent e) {
							return false;
						}

					});
			mGameDetailView.getScrollView().setOnTouchListener(
					new View.OnTouchListener() {
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							// Every scroll-view touch is fed to the detector, and returning false
							// leaves scrolling to the scroll view.
							gd.onTouchEvent(event);
							return false;
						}
					});
		}
		notifyGameDetailView();
		setContentView(mGameDetailView);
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
			
			// Download events for other games are ignored; the refresh for this game is posted to
			// the main-thread handler.
			private void onChanged(long gid){
				if (mGameTO == null) {
					return;
				}
				if (mGameTO.id == gid) {
					mHandle.post(new Runnable() {
						@Override
						public void run() {
							notifyByStatus();
						}
					});
				}
			}
		};
		// Must stay paired with the unregister in onDestroy, or the manager keeps calling into a
		// finished activity.
		ArcadeManager.getInstance().registerOnDownloadStatusChangedLinstener(mOnDownloadStatusChangedLinstener);
	}
	
	@Override
	public void onStartGame(GameTO to) {
		// Kept in a field so a later configuration change can re-orient the loading view.
		mLoadingView = new LoadingView(this, to);
		setContentView(mLoadingView);
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Only after onStartGame is there a loading view to re-orient.
		if (mLoadingView != null) {
			showLoadingImage();
		}
	}
	
	private void showLoadingImage() {
		if(mLoadingView != null){
			if (XArcadeApp.get().isProt()) {
				mLoadingView.onProt();
			} else {
				mLoadingView.onLand();
			}
		}
	}
	
	@Override
	public void onResume() {
		super.onResume();
		XArcadeApp.get().setCurrentActivity(this);
		if (mGameDetailView != null) {
			mGameDetailView.onResume();
		}
	}
	
	@Override
	public void onStop() {
		super.onStop();
		if (mGameDetailView != null) {
			mGameDetailView.onStop();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Balances the registration made in onCreate.
		ArcadeManager.getInstance().unRegisterOnDownloadStatusChangedLinstener(mOnDownloadStatusChangedLinstener);
	}
	
	private void notifyGameDetailView() {
		if (mGameDetailView != null && mGameTO != null) {
			// Sets the fields that never change for this game once; the download-dependent part is
			// delegated to notifyByStatus.
			BitmapUtil.bindIcon(mGameDetailView.getImageView(), mGameTO.icon);
			mGameDetailView.setName(mGameTO.name);
			mGameDetailView.setCategroy(mGameTO.category);
			mGameDetailView.setLanguage(mGameTO.language);
			mGameDetailView.setFileSize(StringUtil.getFileSizeString(mGameTO.fileSize));
			mGameDetailView.setDesc(mGameTO.desc);
			mGameDetailView.setOnBackListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					GameDetailActivity.this.finish();
				}
			});
			notifyByStatus();
			// Snapshots are passed on only when the array is non-null and non-empty.
			if (mGameTO.snapshontArr != null  && mGameTO.snapshontArr.length != 0) {
				mGameDetailView.setSnapshontArr(mGameTO.snapshontArr);
			}
		}
	}

	/**
	 * State is read fresh on each call and the button listener is replaced each time; downloaded
	 * is checked first, so it wins over downloading.
	 */
	private void notifyByStatus() {
		final ArcadeManager am = ArcadeManager.getInstance();
		if (am.IsDownloaded(mGameTO.id)) {
			mGameDetailView.onDownloaded();
			mGameDetailView.setButtonListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!mGameDetailView.isAniming()) {
						mGameDetailView.clickButton();
						// The 600 ms delay lets the click animation started by clickButton play
						// before the game starts; isAniming blocks repeat taps meanwhile.
						Handler handler = new Handler(Looper.getMainLooper());
						handler.postDelayed(new Runnable() {
							@Override
							public void run() {
								am.startGame(mGameTO, true);
							}
						}, 600);
					}
				}
			});
		} else if (am.isDownloading(mGameTO.id)) {
			mGameDetailView.onDownloading();
			mGameDetailView.setButtonListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!mGameDetailView.isAniming()) {
						mGameDetailView.clickButton();
					}
				}
			});
		}  else {
			mGameDetailView.onUnDownloaded();
			mGameDetailView.setButtonListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!mGameDetailView.isAniming()) {
						// Only a false result from download triggers the click animation; on true
						// nothing more is done here.
						if (!am.download(mGameTO)) {
							mGameDetailView.clickButton();
						}
					}
				}
			});
		}
	}
	
	/**
	 * Down time of the latest gallery press, or 0 before any.
	 */
	private long mGalleryDownTime;
}
