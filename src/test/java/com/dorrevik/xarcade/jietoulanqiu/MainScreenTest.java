/*
 * Robolectric tests for FirstActivity's main screen: the saved page across a new process, game
 * shortcuts, the storage dialog, the sliding menu and row swipes, back handling and the options
 * menu. Helpers reach views by layout. The first content child is the sliding menu; its sliding
 * view's first child is MainView and its own first child is LeftMenu. touch sends a synthetic
 * finger, down and up with two moves between when x changes, then idles the main looper. Only the
 * shortcut test starts a server, and its finally block stops it.
 */
package com.dorrevik.xarcade.jietoulanqiu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;

import com.dorrevik.xarcade.jietoulanqiu.data.to.GameTO;
import com.dorrevik.xarcade.jietoulanqiu.download.FileHelper;
import com.dorrevik.xarcade.jietoulanqiu.ui.FeedbackActivity;
import com.dorrevik.xarcade.jietoulanqiu.ui.FirstActivity;
import com.dorrevik.xarcade.jietoulanqiu.ui.GameActivity;
import com.dorrevik.xarcade.jietoulanqiu.ui.SearchActivity;
import com.dorrevik.xarcade.jietoulanqiu.ui.adapter.MyGameListAdapter;
import com.dorrevik.xarcade.jietoulanqiu.ui.widget.GameListtItem;
import com.dorrevik.xarcade.jietoulanqiu.ui.widget.LeftMenu;
import com.dorrevik.xarcade.jietoulanqiu.ui.widget.MainView;
import com.dorrevik.xarcade.jietoulanqiu.ui.widget.XaSlidingMenuView;
import com.dorrevik.xarcade.jietoulanqiu.ui.widget.XaSlidingView;
import com.dorrevik.xarcade.jietoulanqiu.util.BitmapUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import arcade.ArcadeServer;

/** J1 (saved page), J10, J16, J17, J18 and back: the main screen of FirstActivity. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.resetApp();
    }

    @Test
    public void savedPageReopensOnNextLaunchWhichIsNoFirstStart() throws Exception {
        ActivityController<FirstActivity> first = AppTestSupport.launch(false, null);
        // Tap layer 1 switches to the More games page, which is the page saved for the next
        // launch.
        menuButton(first.get(), 1).performClick();
        first.pause().stop().destroy();
        // A second resetApp before the next launch plays the part of a new process.
        AppTestSupport.resetApp(); // a new process

        FirstActivity activity = AppTestSupport.launch(false, null).get();

        // The More games page comes back. My games still holds the one default game, so this start
        // added nothing.
        assertFalse(mainView(activity).isMyGameShowing());
        assertEquals(1, ArcadeManager.getInstance().getDownlaodedTOs().size());
    }

    @Test
    public void shortcutButtonInstallsShortcutThatStartsTheGame() throws Exception {
        // The server is stopped in finally, so a failed assertion does not leave it running.
        ArcadeServer server = AppTestSupport.startServer();
        try {
            GameTO game = addGame168(true);
            ActivityController<FirstActivity> first = AppTestSupport.launch(false, null);
            touch(row(first.get(), 168).findViewById(2001), 1, 1, 1); // a tap on the row's shortcut button (a DJButton)
            // The test waits until an INSTALL_SHORTCUT broadcast has been recorded, since the icon
            // for it comes from the server.
            AppTestSupport.idleUntil(() -> AppTestSupport.broadcast("com.android.launcher.action.INSTALL_SHORTCUT") != null, 10000);

            Intent shortcut = AppTestSupport.broadcast("com.android.launcher.action.INSTALL_SHORTCUT");
            assertEquals(game.name, shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
            Bitmap icon = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON);
            // The icon is a different bitmap object from the shared default icon.
            assertNotSame(BitmapUtil.sDefaultIcon, icon);
            Intent launch = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
            assertEquals(168L, launch.getLongExtra(Constants.KEY_GID, 0));

            first.pause().stop().destroy();
            // Offline, so that a loading advert the start-up work may have saved by now is not shown first.
            shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                    .getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
            // The shortcut's own intent starts FirstActivity, which starts GameActivity with
            // game168.zip, the file addGame168(true) created.
            FirstActivity activity = AppTestSupport.launch(false, launch).get();
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(GameActivity.class.getName(), started.getComponent().getClassName());
            assertEquals("game168.zip", started.getStringExtra("ROM_NAME"));
            assertEquals(168L, started.getLongExtra("KEY_START_GAME_ID", 0));
        } finally {
            AppTestSupport.stopServer(server);
        }
    }

    @Test
    public void sdCardRemovalShowsDialogThatMountingDismissesAndExitCloses() {
        FirstActivity activity = AppTestSupport.launch(false, null).get();

        // The storage state is set before each broadcast, so the receiver reads the new state when
        // it runs.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        media(Intent.ACTION_MEDIA_UNMOUNTED);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        media(Intent.ACTION_MEDIA_MOUNTED);
        assertFalse(dialog.isShowing());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        media(Intent.ACTION_MEDIA_REMOVED);
        // The same dialog object shows again after removal. Its positive button is labelled
        // btn_exit and finishes the activity.
        assertTrue(dialog.isShowing());
        Button exit = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        assertEquals(activity.getString(R.string.btn_exit), exit.getText().toString());
        exit.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());

        // After a second launch, the application holds one receiver for the media-mounted action,
        // not one per start.
        AppTestSupport.launch(false, null); // a later start watches the card with the same one receiver
        assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .filter(r -> r.getIntentFilter().hasAction(Intent.ACTION_MEDIA_MOUNTED)).count());
    }

    @Test
    public void slidingMenuOpensClosesSwitchesPagesAndRowSwipeTogglesDelete() throws Exception {
        addGame168(false);
        FirstActivity activity = AppTestSupport.launch(false, null).get();
        XaSlidingView sliding = slidingMenu(activity).getSlidingView();
        assertTrue(sliding.getWidth() > 0);
        // Gestures run along the vertical middle of the sliding view, which has a laid-out width.
        int y = sliding.getHeight() / 2;

        // A swipe from x=1 to 150 opens the left menu. A tap 10 px from the right edge, on the
        // content, closes it.
        touch(sliding, 1, y, 150); // from the left edge
        assertTrue(sliding.isLeftMenuOpened());
        touch(sliding, sliding.getWidth() - 10, y, sliding.getWidth() - 10); // a tap on the content
        assertFalse(sliding.isLeftMenuOpened());

        touch(sliding, 1, y, 150);
        // Choosing a page from the open menu switches MainView and closes the menu.
        menuButton(activity, 1).performClick();
        assertFalse(mainView(activity).isMyGameShowing());
        assertFalse(sliding.isLeftMenuOpened());
        touch(sliding, 1, y, 150);
        menuButton(activity, 0).performClick();
        assertTrue(mainView(activity).isMyGameShowing());
        assertFalse(sliding.isLeftMenuOpened());

        View row = row(activity, 168);
        int rowY = row.getTop() + row.getHeight() / 2;
        // The same rightward swipe, started at x=60 on row 168, toggles that row's delete state
        // instead of opening the menu. A second swipe turns it off again.
        touch(sliding, 60, rowY, 200);
        assertTrue(((GameListtItem) row(activity, 168)).isOnDelete());
        assertFalse(sliding.isLeftMenuOpened());
        touch(sliding, 60, rowY, 200);
        assertFalse(((GameListtItem) row(activity, 168)).isOnDelete());

        touch(sliding, 1, y, 150);
        // With the menu open, the first back only closes it. The second back finishes the
        // activity.
        activity.onBackPressed();
        assertFalse(sliding.isLeftMenuOpened());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void optionsMenuSwitchesLayoutAndOpensSearchAndFeedback() {
        FirstActivity activity = AppTestSupport.launch(false, null).get();
        MainView main = mainView(activity);

        // menu_2 and menu_1 switch My games between grid and list. menu_3 starts search and menu_4
        // starts feedback.
        shadowOf(activity).clickMenuItem(R.id.menu_2);
        assertEquals(Constants.MY_GAME_TYPE_GRIDEVIEW, main.getMyGameViewType());
        shadowOf(activity).clickMenuItem(R.id.menu_1);
        assertEquals(Constants.MY_GAME_TYPE_LISTVIEW, main.getMyGameViewType());
        shadowOf(activity).clickMenuItem(R.id.menu_3);
        assertEquals(SearchActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        shadowOf(activity).clickMenuItem(R.id.menu_4);
        assertEquals(FeedbackActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    /** 星尘战机 (168) in My games, as a finished download leaves it; with its ROM file if asked. */
    private static GameTO addGame168(boolean withRom) throws Exception {
        // Only the fields set here are filled. icon and downUrl use the same server paths as
        // CatalogueTest's game 168.
        GameTO to = new GameTO();
        to.id = 168;
        to.name = "星尘战机";
        to.icon = "http://down.emulator.example/68/168/icon.png";
        to.downUrl = "http://down.emulator.example/68/168/game168_13512168.zip";
        to.num_by_button = 1;
        to.dplusx = 2;
        ArcadeManager.getInstance().addDownloadedTO(to);
        // An empty game168.zip in the default directory is enough for the shortcut start to run
        // the game.
        if (withRom) {
            new File(FileHelper.getDefaultDIR(), "game168.zip").createNewFile();
        }
        return to;
    }

    private static void media(String action) {
        // The broadcast carries a file URI as its data, then the main looper is idled so the app's
        // receiver runs before the caller checks.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action, Uri.parse("file:///sdcard")));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static XaSlidingMenuView slidingMenu(FirstActivity activity) {
        return (XaSlidingMenuView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    private static MainView mainView(FirstActivity activity) {
        return (MainView) slidingMenu(activity).getSlidingView().getChildAt(0);
    }

    /** The left menu's tap layers: 0 我的, 1 更多. */
    private static View menuButton(FirstActivity activity, int i) {
        // Only children with click listeners count as tap layers, so index i counts buttons, not
        // all children.
        LeftMenu menu = (LeftMenu) slidingMenu(activity).getChildAt(0);
        List<View> buttons = new ArrayList<View>();
        for (int c = 0; c < menu.getChildCount(); c++) {
            if (menu.getChildAt(c).hasOnClickListeners()) {
                buttons.add(menu.getChildAt(c));
            }
        }
        return buttons.get(i);
    }

    /** The My games list row of a game, as laid out now. */
    private static View row(FirstActivity activity, long gid) {
        // Idling first lets the list lay out its current rows. Only visible rows are searched, and
        // a missing game throws AssertionError.
        shadowOf(Looper.getMainLooper()).idle();
        MainView main = mainView(activity);
        for (int c = 0; c < main.getChildCount(); c++) {
            if (main.getChildAt(c) instanceof ListView) {
                ListView list = (ListView) main.getChildAt(c);
                MyGameListAdapter adapter = (MyGameListAdapter) list.getAdapter();
                for (int i = 0; i < list.getChildCount(); i++) {
                    // A child's adapter position is the first visible position plus its child
                    // index.
                    if (adapter.getGameTO(list.getFirstVisiblePosition() + i).id == gid) {
                        return list.getChildAt(i);
                    }
                }
            }
        }
        throw new AssertionError("no row for " + gid);
    }

    /** A finger from (x0, y) to (x1, y); x0 == x1 is a tap. */
    private static void touch(View view, float x0, float y, float x1) {
        // Every event shares down time t. For touch(v, 1, y, 150) the moves reach 75.5 at t+10 and
        // 150 at t+20, and the up comes at t+30.
        long t = SystemClock.uptimeMillis();
        dispatch(view, MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y, 0));
        if (x1 != x0) {
            dispatch(view, MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, y, 0));
            dispatch(view, MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x1, y, 0));
        }
        dispatch(view, MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x1, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void dispatch(View view, MotionEvent e) {
        view.dispatchTouchEvent(e);
        // The event was made by obtain and is recycled once dispatched.
        e.recycle();
    }
}
