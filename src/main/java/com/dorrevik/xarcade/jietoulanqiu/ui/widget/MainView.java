/*
 * Hosts the main game screens: a "my games" page shown as a list or as a grid, and a "more games"
 * page shown as a paged list loaded from a URI. showMyGameView and showMoreGameView switch which
 * of the list, grid, touch mask and black right strip are visible, swap adapters, stop the
 * adapters now out of sight and save the shown page and layout type to preferences. A grid tap
 * stores the tapped position and game in fields, and a dialog menu built once acts on them. A
 * download listener registered in the constructor opens the left menu when "my games" is showing
 * and no downloaded games remain. The host is expected to forward onResume, onStop and onDestroy,
 * and onDestroy unregisters that listener.
 */
package com.dorrevik.xarcade.jietoulanqiu.ui.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.dorrevik.android.base.util.PreferenceUtil;
import com.dorrevik.xarcade.jietoulanqiu.ArcadeManager;
import com.dorrevik.xarcade.jietoulanqiu.Constants;
import com.dorrevik.xarcade.jietoulanqiu.R;
import com.dorrevik.xarcade.jietoulanqiu.XArcadeApp;
import com.dorrevik.xarcade.jietoulanqiu.data.UriUtil;
import com.dorrevik.xarcade.jietoulanqiu.data.model.ResourcePaginatedList;
import com.dorrevik.xarcade.jietoulanqiu.data.to.GameTO;
import com.dorrevik.xarcade.jietoulanqiu.ui.GameDetailActivity;
import com.dorrevik.xarcade.jietoulanqiu.ui.adapter.GameListAdapter;
import com.dorrevik.xarcade.jietoulanqiu.ui.adapter.MyGameGridViewAdapter;
import com.dorrevik.xarcade.jietoulanqiu.ui.adapter.MyGameListAdapter;

/***
 * 主界面，包含列表与网格两种显示方式
 *
 */
public class MainView extends RelativeLayout implements Constants {

    private XArcadeApp mApp;
    private Context mContext;
    private XaSlidingMenuView mSlidingMenuView;

    private MyGameListAdapter mMyListAdapter;
    private GameListAdapter mMoreListAdapter;
    private MyGameGridViewAdapter mGridAdapter;

    private View mRightLine;
    /**
     * Kept as a field so showList can add its BELOW rule later; it is never applied to mRightLine
     * until showList runs.
     */
    private RelativeLayout.LayoutParams mRightLineLp;
    private View mBottomBg;

    private int mRightW;
    /**
     * Set only by a grid tap and read by the long-click handler and every dialog button; it stays
     * null until the first tap.
     */
    private GameTO mClickedGameTO;
    private Dialog mGridDialog;
    private GridMenu mGridMenu;

    private ListView mListView;
    private GridView mGridView;

    private static final int ID_LISTVIEW = 1001;
    private static final int ID_GRID = 1002;
    /**
     * -1 means no "my games" layout is active. showMoreGameView resets it to -1 so the next
     * showMyGameView(type) call is not skipped as a repeat of the same type.
     */
    private int mMyGameViewType = -1;

    /**
     * 记录当前点击的位置
     */
    private int mOnClickPosition;
    /**
     * Chooses which adapter the shared list uses for taps and flings, since one ListView serves
     * both pages.
     */
    private boolean mIsOnMyGameShowing;

    public MainView(Context context, XaSlidingMenuView slidingMenuView) {
        super(context);
        mApp = XArcadeApp.get();

        mContext = context;
        mSlidingMenuView = slidingMenuView;

        setBackgroundResource(R.drawable.bg_main);

        mRightW = mApp.getIntForScalX(21);

        mRightLine = new View(mContext);
        mRightLine.setBackgroundColor(Color.BLACK);
        mRightLineLp = new LayoutParams(mRightW, LayoutParams.MATCH_PARENT);
        mRightLineLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        addView(mRightLine);

        mGridView = new GridView(mContext);
        mGridView.setId(ID_GRID);
        mGridView.setVisibility(View.GONE);
        mGridView.setVerticalScrollBarEnabled(false);
        LayoutParams glp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mGridView.setLayoutParams(glp);
        // The column count is fixed here from the screen width, then recomputed in
        // onConfigurationChanged.
        mGridView.setNumColumns(getGridViewNumColumns());
        mGridView.setLongClickable(true);
        addView(mGridView);

        mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                mOnClickPosition = position;
                // mGridAdapter is assigned further down the constructor, which still runs before
                // any tap can be delivered.
                mClickedGameTO = mGridAdapter.getGameTO(position);

                showGridDialog();
            }
        });

        mGridView.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // mClickedGameTO and mOnClickPosition are not updated here, so the menu acts on
                // the last item that was tapped, and does not open if none was tapped.
                if (mClickedGameTO != null) {
                    showGridDialog();
                }
                return true;
            }
        });
        // The adapter gets the same column count as the grid, and onConfigurationChanged updates
        // both together.
        mGridAdapter = new MyGameGridViewAdapter(mApp, getGridViewNumColumns());

        mListView = new ListView(mContext);
        mListView.setCacheColorHint(mApp.getColor(R.color.transparent));
        mListView.setDivider(null);
        mListView.setVerticalScrollBarEnabled(false);
        mListView.setId(ID_LISTVIEW);
        // WRAP_CONTENT height lets mBottomBg, laid out BELOW this list, fill whatever height the
        // list leaves empty.
        mListView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addView(mListView);
        mListView.setVisibility(View.GONE);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                GameTO to;
                // "My games" items come from getGameTO, while "more games" items are cast from
                // getItem.
                if (isMyGameShowing()) {
                    to = mMyListAdapter.getGameTO(position);
                } else {
                    to = (GameTO) mMoreListAdapter.getItem(position);
                }

                // 跳转游戏详情页
                Intent intent = new Intent(mApp.getCurrentActivity(), GameDetailActivity.class);
                intent.putExtra(KEY_GAMETO, to);
                // Request code 0, so any result is delivered to whichever activity is current, not
                // to this view.
                mApp.getCurrentActivity().startActivityForResult(intent, 0);
            }
        });

        //以下为遮罩层，防止穿透
        mBottomBg = new View(mContext);
        LayoutParams bglp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        bglp.addRule(RelativeLayout.BELOW, ID_LISTVIEW);
        mBottomBg.setLayoutParams(bglp);
        addView(mBottomBg);
        // Returning true consumes every touch on the area under the list.
        mBottomBg.setOnTouchListener(new OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        //动滑
        slidingMenuView.getSlidingView().setOnGlideListener(new XaSlidingView.OnGlideListener() {

            @Override
            public void onGlideRight(float downX, float downY, float upX, float upY) {
                // A fling is passed on only while the list is visible, with the release Y (upY) as
                // the position the adapter uses.
                if (mListView.getVisibility() == View.VISIBLE) {
                    if (isMyGameShowing() && mMyListAdapter != null) {
                        mMyListAdapter.onFling(mListView, upY);
                    } else if (!isMyGameShowing() && mMoreListAdapter != null) {
                        mMoreListAdapter.onFling(mListView, upY);
                    }
                }
            }
        });

        //下载监听
        mOnDownloadStatusChangedLinstener = new ArcadeManager.OnDownloadStatusChangedLinstener() {

            @Override
            public void onDownloadingFailed(long gameid) {

            }

            @Override
            public void onDownloadingAdded(long gameid) {

            }

            @Override
            public void onDownloadedDeleted(long gameid) {
                // The count read after the deletion is passed on, so deleting the last game gives
                // 0 and opens the guide.
                onDownlaodedGameChanged(ArcadeManager.getInstance().getDownlaodedTOs().size());
            }

            @Override
            public void onDownloadedAdded(long gameid) {
                onDownlaodedGameChanged(ArcadeManager.getInstance().getDownlaodedTOs().size());
            }
        };
        // The listener is registered here, and onDestroy unregisters it.
        ArcadeManager.getInstance().registerOnDownloadStatusChangedLinstener(mOnDownloadStatusChangedLinstener);
    }

    /**
     * Declared after the constructor, but assigned and registered inside it.
     */
    private ArcadeManager.OnDownloadStatusChangedLinstener mOnDownloadStatusChangedLinstener;

    private void showGuide() {
        // Opens the left menu, so that 更多 (more games) is in sight.
        if (!mSlidingMenuView.isLeftMenuOpened()) {
            mSlidingMenuView.toggleLeftMenu();
        }
    }

    private void showGridDialog() {
        // The dialog and its listeners are built on the first call only; the listeners read
        // mClickedGameTO and mOnClickPosition when clicked, so later taps act on the newly tapped
        // game.
        if (mGridDialog == null) {
            mGridDialog = new Dialog(mContext, R.style.Dialog_menu);
            mGridMenu = new GridMenu(mContext);
            mGridDialog.setContentView(mGridMenu);
            mGridDialog.setCanceledOnTouchOutside(true);
            // Any touch on the menu dismisses the dialog, and returning false still lets the touch
            // reach the menu's buttons.
            mGridMenu.setOnTouchListener(new OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    mGridDialog.dismiss();
                    return false;
                }
            });

            mGridMenu.setTopButtonOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    mGridDialog.dismiss();
                    // Both the stored position and the game are passed so the adapter can move
                    // that entry to the top.
                    mGridAdapter.toTop(mOnClickPosition, mClickedGameTO);
                }
            });

            mGridMenu.setBottomButtonOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    mGridDialog.dismiss();
                    // In single-game mode the default game cannot be deleted; a toast is shown and
                    // nothing is removed.
                    if (XArcadeApp.isSingleGameModel() && mClickedGameTO.id == XArcadeApp.getDefaultGameTO().id) {
                        Toast.makeText(mContext, mContext.getString(R.string.toast_can_not_delete_game),
                                Toast.LENGTH_SHORT).show();
                    } else {
                        ArcadeManager.getInstance().delete(mClickedGameTO);
                        Toast.makeText(mContext, mClickedGameTO.name + mContext.getString(R.string.toast_delete_game),
                                Toast.LENGTH_SHORT).show();
                    }
                }
            });

            mGridMenu.setLeftButtonOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    mGridDialog.dismiss();
                    ArcadeManager.getInstance().addShortcut(mClickedGameTO.id, mClickedGameTO.name, mClickedGameTO.icon);
                }
            });

            mGridMenu.setRightButtonOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    mGridDialog.dismiss();
                    // 跳转游戏详情页
                    Intent intent = new Intent(mApp.getCurrentActivity(), GameDetailActivity.class);
                    intent.putExtra(KEY_GAMETO, mClickedGameTO);
                    mApp.getCurrentActivity().startActivityForResult(intent, 0);
                }
            });

            mGridMenu.setCenterButtonOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    mGridDialog.dismiss();
                    ArcadeManager.getInstance().startGame(mClickedGameTO, true);
                }
            });
        }

        // The dialog is shown first, then the menu inside it.
        mGridDialog.show();
        mGridMenu.show();
    }

    private void showList() {
        mListView.setVisibility(View.VISIBLE);
        mBottomBg.setVisibility(View.VISIBLE);

        mGridView.setVisibility(View.GONE);
        mRightLine.setVisibility(View.VISIBLE);
        //让右侧黑色边框从listview底不显示
        mRightLineLp.addRule(RelativeLayout.BELOW, ID_LISTVIEW);
        mRightLine.setLayoutParams(mRightLineLp);
    }

    /**
     * The grid draws its own lines per cell, so the strip and the mask are both hidden here.
     */
    private void showGride() {
        mListView.setVisibility(View.GONE);
        mBottomBg.setVisibility(View.GONE);

        mGridView.setVisibility(View.VISIBLE);
        mRightLine.setVisibility(View.GONE);

    }

    private void showMyGameViewListType() {
        showList();
        // The "my games" list adapter is made once and reused on later switches.
        if (mMyListAdapter == null) {
            mMyListAdapter = new MyGameListAdapter(mContext);
        }

        mListView.setAdapter(mMyListAdapter);

        if (mMoreListAdapter != null) {
            // The list now shows "my games", so the "more games" loader is stopped.
            mMoreListAdapter.onStop();
        }

    }

    private void showMyGameViewGridType() {
        // The grid keeps the one adapter created in the constructor; both list adapters are
        // stopped.
        showGride();
        mGridView.setAdapter(mGridAdapter);

        if (mMyListAdapter != null) {
            mMyListAdapter.onStop();
        }
        if (mMoreListAdapter != null) {
            mMoreListAdapter.onStop();
        }

    }

    private int getGridViewNumColumns() {
        // Screen width divided by the scaled cell width, with the remainder dropped. For example,
        // a 1080-pixel-wide screen with a scaled width of 153 gives 1080 / 153 = 7 columns.
        return mApp.getResources().getDisplayMetrics().widthPixels / mApp.getIntForScalX(153);
    }

    public void showMoreGameView() {
        showList();
        mIsOnMyGameShowing = false;
        mMyGameViewType = -1;

        if (mMoreListAdapter == null) {
            // First page of 20 items. The loader and adapter are created once and loading starts
            // at once; later calls reuse them.
            Uri uri = UriUtil.getMoreGameListUri(1, 20);
            ResourcePaginatedList loader = new ResourcePaginatedList(uri, true);
            mMoreListAdapter = new GameListAdapter(loader);
            loader.startLoadItems();
        }

        // The adapter is resumed each time the page is shown, balancing the onStop calls made when
        // the other page is shown.
        mMoreListAdapter.onResume();
        mListView.setAdapter(mMoreListAdapter);

        // 记录当前显示的是第几页
        PreferenceUtil.getInstance(mContext).saveInt(KEY_ON_SHOWING_PAGE, PAGE_MORE);

        if (mMyListAdapter != null) {
            mMyListAdapter.onStop();
        }

    }

    public void showMyGameView(int type) {
        // A repeat call with the current type does nothing at all, so preferences, adapters and
        // visibility are left as they are.
        if (mMyGameViewType != type) {
            mMyGameViewType = type;
            mIsOnMyGameShowing = true;

            PreferenceUtil.getInstance(mContext).saveInt(KEY_MYGAME_TYPE, mMyGameViewType);

            PreferenceUtil.getInstance(mContext).saveInt(KEY_ON_SHOWING_PAGE, PAGE_MY);
            // Any type other than the grid shows the list.
            if (mMyGameViewType == MY_GAME_TYPE_GRIDEVIEW) {
                showMyGameViewGridType();
            } else {
                showMyGameViewListType();
            }

            // updata
            onDownlaodedGameChanged(ArcadeManager.getInstance().getDownlaodedTOs().size());
        }
    }

    public void showMyGameView() {
        // If nothing is saved, it falls back to the list layout.
        showMyGameView(PreferenceUtil.getInstance(mContext).getInt(KEY_MYGAME_TYPE, MY_GAME_TYPE_LISTVIEW));
    }

    public boolean isMyGameShowing() {
        return mIsOnMyGameShowing;
    }

    public int getMyGameViewType() {
        return mMyGameViewType;
    }

    public void onDownlaodedGameChanged(int size) {
        // Only the "my games" page reacts, and only to a count of exactly 0.
        if (isMyGameShowing() && size == 0) {
            showGuide();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Columns are recomputed on every change, so a rotation in list mode is taken too.
        if (mGridView != null && mGridAdapter != null) {
            int num = getGridViewNumColumns();
            mGridView.setNumColumns(num);
            mGridAdapter.setNumColumns(num);
            mGridAdapter.notifyDataSetChanged();

            // The menu is asked to re-lay itself out only while the dialog is actually on screen.
            if (mGridDialog != null && mGridDialog.isShowing()) {
                mGridMenu.onConfigurationChanged();
            }
        }

    }

    /**
     * Only the "more games" adapter is resumed or stopped by the host lifecycle; the "my games"
     * adapters are left as they are.
     */
    public void onResume() {
        if (mMoreListAdapter != null) {
            mMoreListAdapter.onResume();
        }
    }

    public void onStop() {
        if (mMoreListAdapter != null) {
            mMoreListAdapter.onStop();
        }
    }

    public void onDestroy() {
        if (mMoreListAdapter != null) {
            mMoreListAdapter.onDestroy();
        }
        if (mMyListAdapter != null) {
            mMyListAdapter.onDestroy();
        }
        if (mGridAdapter != null) {
            mGridAdapter.onDestroy();
        }
        // This matches the registration in the constructor; without it the manager would keep
        // calling into this destroyed view.
        ArcadeManager.getInstance().unRegisterOnDownloadStatusChangedLinstener(mOnDownloadStatusChangedLinstener);

    }
}
