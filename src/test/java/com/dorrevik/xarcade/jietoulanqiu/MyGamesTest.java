package com.dorrevik.xarcade.jietoulanqiu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.dorrevik.xarcade.jietoulanqiu.AppTestSupport.broadcast;
import static com.dorrevik.xarcade.jietoulanqiu.AppTestSupport.find;
import static com.dorrevik.xarcade.jietoulanqiu.AppTestSupport.tap;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorrevik.android.base.util.PreferenceUtil;
import com.dorrevik.xarcade.jietoulanqiu.data.db.DatabaseUtil;
import com.dorrevik.xarcade.jietoulanqiu.data.to.AdvTO;
import com.dorrevik.xarcade.jietoulanqiu.data.to.GameTO;
import com.dorrevik.xarcade.jietoulanqiu.download.FileHelper;
import com.dorrevik.xarcade.jietoulanqiu.ui.FirstActivity;
import com.dorrevik.xarcade.jietoulanqiu.ui.GameActivity;
import com.dorrevik.xarcade.jietoulanqiu.ui.GameDetailActivity;
import com.dorrevik.xarcade.jietoulanqiu.ui.adapter.MyGameListAdapter;
import com.dorrevik.xarcade.jietoulanqiu.ui.widget.GridMenu;
import com.dorrevik.xarcade.jietoulanqiu.ui.widget.LoadingView;
import com.dorrevik.xarcade.jietoulanqiu.ui.widget.MyGameListItem;
import com.dorrevik.xarcade.jietoulanqiu.ui.widget.XaSlidingMenuView;
import com.dorrevik.xarcade.jietoulanqiu.util.BitmapUtil;
import com.dorrevik.xarcade.jietoulanqiu.util.StringUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Arrays;

import arcade.ArcadeServer;

/** J2 My games list, J3 grid, J8 delete, J9 start a game; issue 8: advert fit (3), empty My games (4). */
@RunWith(RobolectricTestRunner.class)
public class MyGamesTest {

    private static final String UNINSTALL_SHORTCUT = "com.android.launcher.action.UNINSTALL_SHORTCUT";

    private ArcadeServer server;
    private FirstActivity activity;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.resetApp();
    }

    @After
    public void tearDown() {
        AppTestSupport.stopServer(server);
    }

    @Test
    public void listRowsShowGameAndMoveToTopAndPlay() throws Exception {
        server = AppTestSupport.startServer();
        GameTO to = launchWith(game(true));

        assertEquals(2, list().getChildCount());
        assertTrue(AppTestSupport.visibleTexts(row(1)).containsAll(Arrays.asList(to.name, to.desc,
                str(R.string.item_size) + StringUtil.getFileSizeString(to.fileSize) + " ")));
        AppTestSupport.idleUntil(() -> ((BitmapDrawable) row(1).getImageView().getDrawable()).getBitmap()
                != BitmapUtil.sDefaultIcon, 10000);

        tap(field(row(0), "mButton1"));
        assertEquals(str(R.string.toast_can_not_to_top), ShadowToast.getTextOfLatestToast());
        tap(field(row(1), "mButton1"));
        assertEquals(to.name + str(R.string.toast_to_top), ShadowToast.getTextOfLatestToast());
        assertEquals(to.name, ((TextView) row(0).findViewById(1002)).getText().toString());

        tap(field(row(0), "mButton"));
        assertTrue(content() instanceof LoadingView);
    }

    @Test
    public void glideShowsDeleteButtonAndDeleteRemovesRowRomAndShortcut() throws Exception {
        server = AppTestSupport.startServer();
        GameTO to = launchWith(game(true));
        MyGameListAdapter adapter = (MyGameListAdapter) list().getAdapter();

        // A press on the row, then the right glide that MainView passes on to the adapter.
        tap(row(0));
        adapter.onFling(list(), row(0).getTop() + 1);
        assertFalse(row(0).isOnDelete()); // the default game has no delete
        tap(row(1));
        adapter.onFling(list(), row(1).getTop() + 1);
        assertEquals(View.VISIBLE, field(row(1), "mDeleteButton").getVisibility());

        tap(field(row(1), "mDeleteButton"));
        assertEquals(to.name + str(R.string.toast_delete_game), ShadowToast.getTextOfLatestToast());
        assertNull(DatabaseUtil.getInstance(activity).getGameTO(to.id));
        assertFalse(rom(to).exists());
        assertEquals(1, list().getCount());
        AppTestSupport.idleUntil(() -> broadcast(UNINSTALL_SHORTCUT) != null, 10000);
        assertEquals(to.name, broadcast(UNINSTALL_SHORTCUT).getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent launch = broadcast(UNINSTALL_SHORTCUT).getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(to.id, launch.getLongExtra("KEY_GID", 0));
    }

    @Test
    public void gridMenuRefusesToDeleteDefaultGameAndMovesToTopAndOpensDetail() throws Exception {
        GameTO to = launchWith(game(true));
        // Turned to landscape (470 px wide) while the list shows: the grid opens with its 6 columns.
        RuntimeEnvironment.setQualifiers("+land");
        activity.onConfigurationChanged(activity.getResources().getConfiguration());
        shadowOf(activity).clickMenuItem(R.id.menu_2);
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = (GridView) activity.findViewById(1002);
        assertEquals(6, grid.getNumColumns());
        assertEquals(2, grid.getChildCount());
        assertTrue(AppTestSupport.visibleTexts(grid.getChildAt(1)).contains(to.name));

        grid.performLongClick(); // no cell tapped yet: no menu for no game
        assertNull(ShadowDialog.getLatestDialog());

        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        GridMenu menu = find(dialog.getWindow().getDecorView(), GridMenu.class, null);
        field(menu, "mButtonBottom").performClick();
        assertFalse(dialog.isShowing());
        assertEquals(str(R.string.toast_can_not_delete_game), ShadowToast.getTextOfLatestToast());
        assertEquals(2, ArcadeManager.getInstance().getDownlaodedTOs().size());

        grid.performItemClick(grid.getChildAt(1), 1, 1);
        field(menu, "mButtonTop").performClick();
        assertEquals(to.name + str(R.string.toast_to_top), ShadowToast.getTextOfLatestToast());
        assertEquals(to.id, ArcadeManager.getInstance().getDownlaodedTOs().get(0).id);

        grid.performItemClick(grid.getChildAt(1), 1, 1); // now the default game
        field(menu, "mButtonRight").performClick();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(GameDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(169L, ((GameTO) detail.getParcelableExtra("KEY_GAMETO")).id);
    }

    @Test
    public void startCopiesNeogeoStartsEmulatorWithRomExtrasAndCountsTheStart() throws Exception {
        launchWith(game(true));
        File neogeo = new File(Constants.NEOGEO_PATH); // hard-coded by the app; root may write it here
        neogeo.delete();

        tap(field(row(1), "mButton"));

        assertTrue(content() instanceof LoadingView);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("mslug.zip", started.getStringExtra("ROM_NAME"));
        assertEquals("/sdcard/xarcade/", started.getStringExtra("ROM_PATH"));
        assertEquals(4, started.getIntExtra("NUM_OF_BUTTON", 0));
        assertEquals(1, started.getIntExtra("BPLUSX", 0));
        assertEquals(500L, started.getLongExtra("KEY_START_GAME_ID", 0));
        assertTrue(neogeo.exists());
        AppTestSupport.idleUntil(() -> Integer.valueOf(1).equals(
                DatabaseUtil.getInstance(activity).getStartCntMap().get(500L)), 10000);
    }

    /** The only game's ROM is gone: no start, the game goes, and the empty My games opens the left menu. */
    @Test
    public void missingRomRemovesGameAndEmptyMyGamesOpensLeftMenu() throws Exception {
        PreferenceUtil.getInstance(RuntimeEnvironment.getApplication()).saveBoolean("KEY_IS_APP_FIRST_START", false);
        ArcadeManager.getInstance().addDownloadedTO(game(false));
        launchWith(null);
        XaSlidingMenuView slidingMenu = (XaSlidingMenuView) content();
        assertFalse(slidingMenu.isLeftMenuOpened());

        tap(field(row(0), "mButton"));

        assertEquals(str(R.string.toast_game_unexists), ShadowToast.getTextOfLatestToast());
        assertTrue(ArcadeManager.getInstance().getDownlaodedTOs().isEmpty());
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertTrue(slidingMenu.isLeftMenuOpened());
    }

    @Test
    public void loadingAdvertFitsScreenAlsoOnRotationAndItsButtonStartsGame() throws Exception {
        server = AppTestSupport.startServer();
        saveLoadingAdvert();
        launchWith(game(true));

        tap(field(row(1), "mButton"));
        AppTestSupport.idleUntil(() -> find(content(), TextView.class, str(R.string.btn_start_game)) != null, 10000);
        assertTrue(content() instanceof LoadingView);
        assertTrue(AppTestSupport.visibleTexts(content()).contains(str(R.string.btn_link)));
        assertNull(shadowOf(activity).getNextStartedActivity());
        ImageView image = find(content(), ImageView.class, null);
        assertFitted(image);

        RuntimeEnvironment.setQualifiers("+land");
        activity.onConfigurationChanged(activity.getResources().getConfiguration());
        assertFitted(image);

        find(content(), TextView.class, str(R.string.btn_start_game)).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(500L, started.getLongExtra("KEY_START_GAME_ID", 0));
    }

    /** The default game has no ROM check, but its start shows the loading advert all the same. */
    @Test
    public void defaultGameWithLoadingAdvertShowsItFirst() throws Exception {
        server = AppTestSupport.startServer();
        saveLoadingAdvert();
        launchWith(null);

        tap(field(row(0), "mButton"));
        AppTestSupport.idleUntil(() -> find(content(), TextView.class, str(R.string.btn_start_game)) != null, 10000);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    private static void saveLoadingAdvert() {
        AdvTO adv = new AdvTO();
        adv.id = 7;
        adv.icon = "http://down.emulator.example/adv/7/loading.jpg";
        adv.link = "http://apps.arcade.example/event/weekend.html";
        XArcadeApp.get().saveLoadingAdv(adv);
    }

    /** Covers the screen, one side exactly. */
    private void assertFitted(View image) {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        ViewGroup.LayoutParams lp = image.getLayoutParams();
        assertTrue(lp.width + "x" + lp.height + " on " + dm.widthPixels + "x" + dm.heightPixels,
                lp.width >= dm.widthPixels && lp.height >= dm.heightPixels
                        && (lp.width == dm.widthPixels || lp.height == dm.heightPixels));
    }

    /** A second game, built as XArcadeApp.getDefaultGameTO() builds the default one. */
    private static GameTO game(boolean withRom) throws Exception {
        GameTO to = new GameTO();
        to.id = 500;
        to.name = "合金弹头";
        to.desc = "横版射击的街机名作。";
        to.icon = "http://down.emulator.example/00/500/icon.png";
        to.category = "射击";
        to.language = "英文";
        to.downUrl = "http://down.emulator.example/00/500/mslug_1351256999.zip";
        to.cntUrl = "http://api.emulator.example/game/downlog/500";
        to.fileSize = 2097152;
        to.dplusx = 1;
        to.num_by_button = 4;
        // The ROM folder outlives a test: FileHelper keeps its path in a static.
        assertTrue(withRom ? rom(to).createNewFile() || rom(to).exists() : !rom(to).exists() || rom(to).delete());
        return to;
    }

    private static File rom(GameTO to) {
        return new File(FileHelper.getDefaultDIR(), ArcadeManager.getEmulatorGameFileNameByUrl(to.downUrl));
    }

    /** Launches on My games (default game in it on a first start), then adds the given game. */
    private GameTO launchWith(GameTO to) {
        activity = AppTestSupport.launch(false, null).get();
        if (to != null) {
            ArcadeManager.getInstance().addDownloadedTO(to);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return to;
    }

    private ListView list() {
        return (ListView) activity.findViewById(1001);
    }

    private MyGameListItem row(int position) {
        shadowOf(Looper.getMainLooper()).idle();
        return (MyGameListItem) list().getChildAt(position);
    }

    private View content() {
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
    }

    private String str(int id) {
        return activity.getString(id);
    }

    /** A button the item keeps in a field (the rows' and the grid menu's buttons have no id). */
    private static View field(Object o, String name) throws Exception {
        for (Class<?> c = o.getClass(); ; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return (View) f.get(o);
            } catch (NoSuchFieldException e) {
                // declared higher up
            }
        }
    }
}
