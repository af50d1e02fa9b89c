/*
 * Launcher activity that puts a left menu and a main view into a sliding layout, reopens the page
 * last shown (my games or more games) from preferences, and can go straight into a game. onCreate
 * wires the menu buttons so each switches the main view and closes the menu. onStartGame swaps the
 * whole content for a loading view, and back either lets that view handle it or restores the
 * sliding layout. Lifecycle and configuration changes are passed to the main view, and to the
 * loading view while one exists.
 */
package com.dorrevik.xarcade.jietoulanqiu.ui;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;

import com.dorrevik.android.base.util.PreferenceUtil;
import com.dorrevik.xarcade.jietoulanqiu.ArcadeManager;
import com.dorrevik.xarcade.jietoulanqiu.R;
import com.dorrevik.xarcade.jietoulanqiu.XArcadeApp;
import com.dorrevik.xarcade.jietoulanqiu.data.db.DatabaseUtil;
import com.dorrevik.xarcade.jietoulanqiu.data.to.GameTO;
import com.dorrevik.xarcade.jietoulanqiu.ui.widget.LeftMenu;
import com.dorrevik.xarcade.jietoulanqiu.ui.widget.LoadingView;
import com.dorrevik.xarcade.jietoulanqiu.ui.widget.MainView;
import com.dorrevik.xarcade.jietoulanqiu.ui.widget.XaSlidingMenuView;

/**
 * 启动页: the left menu (我的 / 更多) beside the main view.
 */
public class FirstActivity extends BaseActivity {

    private XaSlidingMenuView mSlidingMenuView;
    private LeftMenu mLeftMenu;
    private MainView mMainView;
    private LoadingView mLoadingView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView further down, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        XArcadeApp app = XArcadeApp.get();
        app.onActivityStart(this);
        // On the app's first start, the default game is registered as downloaded so that it is
        // listed at once.
        if (app.isAppFirstStart()) {
            ArcadeManager.getInstance().addDownloadedTO(XArcadeApp.getDefaultGameTO());
        }

        mSlidingMenuView = new XaSlidingMenuView(this);
        mLeftMenu = new LeftMenu(this);
        mSlidingMenuView.setLeftMenu(mLeftMenu);
        mMainView = new MainView(this, mSlidingMenuView);
        mSlidingMenuView.setContentView(mMainView);
        mSlidingMenuView.setLeftShadeDrawable(getResources().getDrawable(R.drawable.sliding_view_left_shade));
        // The shade width is 30 passed through app.getIntForScalX.
        mSlidingMenuView.setShadeWidth(app.getIntForScalX(30));
        // Button 0 shows my games and button 1 shows more games; each marks itself chosen and then
        // closes the menu.
        mLeftMenu.setOnMenuBtn0ClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMyGame();
                mSlidingMenuView.dimissLeftMenu();
            }
        });
        mLeftMenu.setOnMenuBtn1ClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showMoreGame();
                mSlidingMenuView.dimissLeftMenu();
            }
        });
        setContentView(mSlidingMenuView);

        // Only a stored PAGE_MORE opens more games; a missing value or any other value opens my
        // games.
        if (PreferenceUtil.getInstance(this).getInt(KEY_ON_SHOWING_PAGE, PAGE_MY) == PAGE_MORE) {
            showMoreGame();
        } else {
            showMyGame();
        }

        // A positive gid extra starts that game from the database with the flag true; an id not
        // found starts nothing. Without the extra (default 0), the default game starts only in
        // default-start mode.
        long gid = getIntent().getLongExtra(KEY_GID, 0);
        if (gid > 0) {
            GameTO to = DatabaseUtil.getInstance(this).getGameTO(gid);
            if (to != null) {
                ArcadeManager.getInstance().startGame(to, true);
            }
        } else if (XArcadeApp.isDefaultStartGameModel()) {
            ArcadeManager.getInstance().startGame(XArcadeApp.getDefaultGameTO());
        }
    }

    private void showMyGame() {
        mMainView.showMyGameView();
        mLeftMenu.OnMenuBtn0Choosed();
    }

    private void showMoreGame() {
        mMainView.showMoreGameView();
        mLeftMenu.OnMenuBtn1Choosed();
    }

    @Override
    public void onStartGame(GameTO to) {
        // The sliding layout stays in its field while the loading view is shown, so back can set
        // it as content again.
        mLoadingView = new LoadingView(this, to);
        setContentView(mLoadingView);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mMainView.onConfigurationChanged(newConfig);
        if (mLoadingView != null) {
            // The loading view is re-laid out for portrait or landscape, as isProt reports.
            if (XArcadeApp.get().isProt()) {
                mLoadingView.onProt();
            } else {
                mLoadingView.onLand();
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Back goes to the loading view first; when that returns false, the loading view is
        // dropped and the sliding layout returns. With no loading view, an open menu is closed;
        // otherwise the activity finishes.
        if (mLoadingView != null) {
            if (!mLoadingView.onBackPressed()) {
                mLoadingView = null;
                setContentView(mSlidingMenuView);
            }
        } else if (mSlidingMenuView.isLeftMenuOpened()) {
            mSlidingMenuView.dimissLeftMenu();
        } else {
            finish();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // menu_1 and menu_2 show my games as a list or a grid and mark button 0 chosen; menu_3 and
        // menu_4 open search and feedback with request code 0.
        switch (item.getItemId()) {
            case R.id.menu_1:
                mMainView.showMyGameView(MY_GAME_TYPE_LISTVIEW);
                mLeftMenu.OnMenuBtn0Choosed();
                return true;
            case R.id.menu_2:
                mMainView.showMyGameView(MY_GAME_TYPE_GRIDEVIEW);
                mLeftMenu.OnMenuBtn0Choosed();
                return true;
            case R.id.menu_3:
                startActivityForResult(new Intent(this, SearchActivity.class), 0);
                return true;
            case R.id.menu_4:
                startActivityForResult(new Intent(this, FeedbackActivity.class), 0);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // This is set again on every resume, so after search or feedback returns, this activity is
        // once more the app's current one.
        XArcadeApp.get().setCurrentActivity(this);
        mMainView.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        mMainView.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mMainView.onDestroy();
        XArcadeApp.get().onActivityStop();
    }
}
