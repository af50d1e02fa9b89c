/*
 * Robolectric tests for the game catalogue: the paged More games list, search, the game detail
 * page and the download limit. setUp resets the app, starts an ArcadeServer and keeps the shadow
 * of the app's DownloadManager for checking queued requests. Screens are reached the way a user
 * reaches them: openMoreGames taps the left menu's last layer, openSearch clicks the options
 * menu's search item, and search types a key and presses Enter. Error cases stop the server so
 * requests are refused, then start a new one and retry through the footer's button.
 */
package com.dorrevik.xarcade.jietoulanqiu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.dorrevik.xarcade.jietoulanqiu.AppTestSupport.find;
import static com.dorrevik.xarcade.jietoulanqiu.AppTestSupport.tap;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dorrevik.android.base.adapter.StatusbarAdapter;
import com.dorrevik.xarcade.jietoulanqiu.data.to.GameTO;
import com.dorrevik.xarcade.jietoulanqiu.download.FileHelper;
import com.dorrevik.xarcade.jietoulanqiu.ui.FirstActivity;
import com.dorrevik.xarcade.jietoulanqiu.ui.GameDetailActivity;
import com.dorrevik.xarcade.jietoulanqiu.ui.SearchActivity;
import com.dorrevik.xarcade.jietoulanqiu.ui.widget.DJGallery;
import com.dorrevik.xarcade.jietoulanqiu.ui.widget.Dot;
import com.dorrevik.xarcade.jietoulanqiu.ui.widget.DownloadingBtn;
import com.dorrevik.xarcade.jietoulanqiu.ui.widget.FootItem;
import com.dorrevik.xarcade.jietoulanqiu.ui.widget.GameDetailView;
import com.dorrevik.xarcade.jietoulanqiu.ui.widget.LeftMenu;
import com.dorrevik.xarcade.jietoulanqiu.ui.widget.SearchEdit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import arcade.ArcadeServer;

/** J4–J7: the catalogue from the server stand-in: More games, search, detail, download. */
@RunWith(RobolectricTestRunner.class)
public class CatalogueTest {

    /** GameListtItem's button (download / play; a DJButton, which reacts to touches only). */
    private static final int ROW_BUTTON = 1003;

    private ArcadeServer server;
    /**
     * Shadow of the application's DownloadManager. It counts and returns the requests the app
     * enqueues, numbered from 1.
     */
    private ShadowDownloadManager downloads;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.resetApp();
        server = AppTestSupport.startServer();
        downloads = shadowOf((DownloadManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.DOWNLOAD_SERVICE));
    }

    @After
    public void tearDown() {
        AppTestSupport.stopServer(server);
    }

    @Test
    public void moreGamesLoadsTheNextPageAtTheEndOfTheList() throws Exception {
        // The first page holds rows 0 to 19 and nothing at 20. Row 0 is game 169, already in My
        // games, so it shows play; row 1 shows download.
        ListView list = openMoreGames(AppTestSupport.launch(false, null).get());
        ListAdapter adapter = list.getAdapter();
        AppTestSupport.idleUntil(() -> adapter.getItem(19) != null, 10000);
        assertNull(adapter.getItem(20));
        assertEquals(R.drawable.select_play, face(list.getChildAt(0)));       // 169, in My games
        assertEquals(R.drawable.select_download, face(list.getChildAt(1)));

        // Selecting row 19 puts the footer on screen, which loads the next page, so rows 20 to 39
        // fill. The server sees pn=1 and then pn=2, each with ps=20 and sort=2.
        list.setSelection(19);   // the last row at the top: the footer comes into view
        AppTestSupport.idleUntil(() -> adapter.getItem(39) != null, 10000);
        assertEquals(Arrays.asList("&pn=1&ps=20&sort=2", "&pn=2&ps=20&sort=2"), server.received("game/more"));
    }

    @Test
    public void moreGamesShowsTheErrorRowWhileTheServerIsDownAndRetryLoads() throws Exception {
        server.stop();   // the proxy setting stays: requests are refused
        Activity activity = AppTestSupport.launch(false, null).get();
        ListView list = openMoreGames(activity);
        StatusbarAdapter<?> adapter = (StatusbarAdapter<?>) list.getAdapter();
        // With the server down, the adapter's footer switches to ERROR. The footer then shows the
        // loading-error text followed by "...".
        AppTestSupport.idleUntil(() -> adapter.getFooterMode() == StatusbarAdapter.FooterMode.ERROR, 10000);
        FootItem footer = find(list, FootItem.class, null);
        assertEquals(Arrays.asList(activity.getString(R.string.item_loading_error) + "..."),
                AppTestSupport.visibleTexts(footer));

        // The field is reassigned so tearDown stops the server that is running now.
        server = AppTestSupport.startServer();
        // The footer has the same button as a row. tap is used because that button reacts only to
        // touches, not to performClick.
        tap(footer.findViewById(ROW_BUTTON));
        AppTestSupport.idleUntil(() -> adapter.getItem(19) != null, 10000);
        // The new server got one game/more request, the retry, and it filled the first page.
        assertEquals(1, server.hits("game/more").size());
    }

    @Test
    public void searchFindsTheChineseKeyAndOpensTheDetail() throws Exception {
        SearchActivity activity = openSearch();
        SearchEdit edit = find(decor(activity), SearchEdit.class, null);
        ListView list = find(decor(activity), ListView.class, null);

        // An empty key gives the empty-key toast and sends nothing, which is why the request count
        // below reaches 3 only after three non-empty keys.
        search(edit, "");
        assertEquals(activity.getString(R.string.toast_search_key_empty), ShadowToast.getTextOfLatestToast());

        search(edit, "篮球");
        AppTestSupport.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItem(0) != null, 10000);
        assertEquals(1, list.getAdapter().getCount());
        // The Chinese key reaches the query encoded, followed by a further parameter, hence the
        // trailing "&".
        assertTrue(server.received("game/search").get(0).contains("k=%E7%AF%AE%E7%90%83&"));
        // Clicking the single result starts GameDetailActivity with the GameTO as the KEY_GAMETO
        // extra.
        list.performItemClick(list.getChildAt(0), 0, 0);
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals(GameDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("街头篮球", ((GameTO) detail.getExtras().get("KEY_GAMETO")).name);

        // A key with no results ends with footer mode NONE and the loading-null text plus "...".
        search(edit, "zzz");
        AppTestSupport.idleUntil(() -> ((StatusbarAdapter<?>) list.getAdapter()).getFooterMode()
                == StatusbarAdapter.FooterMode.NONE, 10000);
        assertEquals(Arrays.asList(activity.getString(R.string.item_loading_null) + "..."),
                AppTestSupport.visibleTexts(find(list, FootItem.class, null)));

        search(edit, "宝石&方块"); // the whole key reaches the server, paging too
        // Three search requests reach the server: 篮球, zzz and this one; the empty key made none.
        // The third carries the key with its "&" whole, and ps=1000.
        AppTestSupport.idleUntil(() -> server.hits("game/search").size() == 3, 10000);
        assertEquals("宝石&方块", server.hits("game/search").get(2).params().get("k"));
        assertEquals("1000", server.hits("game/search").get(2).params().get("ps"));
    }

    @Test
    public void searchRetryAfterAFailureSearchesTheKeyAgain() throws Exception {
        // The server is refused from the start, so the first search ends with the ERROR footer.
        server.stop();   // the proxy setting stays: requests are refused
        SearchActivity activity = openSearch();
        ListView list = find(decor(activity), ListView.class, null);
        search(find(decor(activity), SearchEdit.class, null), "方块");
        AppTestSupport.idleUntil(() -> ((StatusbarAdapter<?>) list.getAdapter()).getFooterMode()
                == StatusbarAdapter.FooterMode.ERROR, 10000);

        server = AppTestSupport.startServer();
        // Tapping the footer's button searches the same key again. The new server sees exactly one
        // request, and it returns two results.
        tap(find(list, FootItem.class, null).findViewById(ROW_BUTTON));
        AppTestSupport.idleUntil(() -> list.getAdapter().getItem(1) != null, 10000);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(1, server.hits("game/search").size());
    }

    @Test
    public void detailFromAMoreGamesRowShowsTheGameAndTurnsItsButtonOnDownload() throws Exception {
        FirstActivity first = AppTestSupport.launch(false, null).get();
        ListView list = openMoreGames(first);
        AppTestSupport.idleUntil(() -> list.getAdapter().getItem(1) != null, 10000);
        // Row 1 is game 168. Its click starts the detail page, which is then built from that
        // intent.
        list.performItemClick(list.getChildAt(1), 1, 1);
        GameDetailActivity activity = Robolectric.buildActivity(GameDetailActivity.class,
                shadowOf(first).getNextStartedActivity()).setup().get();

        List<String> texts = AppTestSupport.visibleTexts(decor(activity));
        // The type, language and size texts have spaces around them, and the description starts
        // with eight spaces, exactly as laid out.
        assertTrue(texts.toString(), texts.containsAll(Arrays.asList("星尘战机", "  类型：射击  ", "  语言：中文  ",
                "  大小：1.02M  ", "        星尘战机是一款射击类街机游戏，双人合作，简单好玩。", "下载")));
        // The gallery's adapter reports Integer.MAX_VALUE items, while the dot row has two
        // children.
        assertEquals(Integer.MAX_VALUE, find(decor(activity), DJGallery.class, null).getAdapter().getCount());
        assertEquals(2, find(decor(activity), Dot.class, null).getChildCount());
        // Waiting for the first snapshot fetch lets the page's image requests reach the server
        // before the download starts.
        AppTestSupport.idleUntil(() -> !server.hits("68/168/snapshot_1.jpg").isEmpty(), 10000);

        GameDetailView detail = find(decor(activity), GameDetailView.class, null);
        DownloadingBtn downloading = find(detail, DownloadingBtn.class, null);
        // The download button is the third child (index 2) of the view that holds DownloadingBtn.
        View button = ((ViewGroup) downloading.getParent()).getChildAt(2);
        button.performClick();
        // At most 20 main-looper tasks are run, stopping as soon as the animation starts. A full
        // idle would run it to the end, and this check is meant to see it halfway.
        for (int i = 0; i < 20 && !detail.isAniming(); i++) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
        assertTrue(detail.isAniming());   // the status change turns the button (AnimUtil) ...
        assertTrue(ArcadeManager.getInstance().isDownloading(168));
        assertEquals(View.GONE, downloading.getVisibility());
        // Advancing the clock two seconds finishes the animation. Afterwards DownloadingBtn shows
        // "下载中" in place of the download button.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));   // ... then swaps it
        assertFalse(detail.isAniming());
        assertEquals(View.VISIBLE, downloading.getVisibility());
        assertEquals(View.GONE, button.getVisibility());
        assertTrue(AppTestSupport.visibleTexts(detail).contains("下载中"));
    }

    @Test
    public void downloadsAtMostFiveAtOnceAndACompletedOneGoesIntoMyGames() throws Exception {
        FirstActivity activity = AppTestSupport.launch(false, null).get();
        ListView list = openMoreGames(activity);
        AppTestSupport.idleUntil(() -> list.getAdapter().getItem(19) != null, 10000);
        // Rows 1 to 6 are games 168 to 163. The sixth tap is refused with the max-count toast, so
        // only five requests are queued.
        for (int i = 1; i <= 6; i++) {   // 168 .. 163
            tap(list.getChildAt(i).findViewById(ROW_BUTTON));
        }
        assertEquals(activity.getString(R.string.toast_download_out_max_cnt), ShadowToast.getTextOfLatestToast());
        assertEquals(5, downloads.getRequestCount());
        assertEquals("http://down.emulator.example/68/168/game168_13512168.zip",
                shadowOf(downloads.getRequest(1)).getUri().toString());
        // Game 164, the fifth, is the last one recorded on the server; 163 has no downlog hit.
        AppTestSupport.idleUntil(() -> server.hits("game/downlog/164").size() == 1, 10000);
        assertTrue(server.hits("game/downlog/163").isEmpty());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, find(list.getChildAt(1), DownloadingBtn.class, null).getVisibility());

        // The device's part: the ROM is in place and DownloadManager tells the app.
        try (FileOutputStream rom = new FileOutputStream(new File(FileHelper.getDefaultDIR(), "game168.zip"))) {
            rom.write(new byte[] {'P', 'K'});
        }
        activity.getApplicationContext().sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 1L));
        // After the broadcast is handled, 168 counts as downloaded and its row shows play.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ArcadeManager.getInstance().IsDownloaded(168));
        assertEquals(R.drawable.select_play, face(list.getChildAt(1)));

        // Removing 167 drops request 2 from DownloadManager and turns row 2 back to download.
        ArcadeManager.getInstance().removeDownload(167);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(downloads.getRequest(2));
        assertEquals(R.drawable.select_download, face(list.getChildAt(2)));
        // With 168 finished and 167 removed, three downloads remain (166, 165, 164), so 163 is
        // accepted.
        tap(list.getChildAt(6).findViewById(ROW_BUTTON));   // two places are free again
        assertTrue(ArcadeManager.getInstance().isDownloading(163));
    }

    private static View decor(Activity activity) {
        return activity.getWindow().getDecorView();
    }

    /** The options menu's search, from the main screen. */
    private static SearchActivity openSearch() {
        FirstActivity first = AppTestSupport.launch(false, null).get();
        shadowOf(first).clickMenuItem(R.id.menu_3);
        return Robolectric.buildActivity(SearchActivity.class,
                shadowOf(first).getNextStartedActivity()).setup().get();
    }

    private static ListView openMoreGames(Activity activity) {
        LeftMenu menu = find(decor(activity), LeftMenu.class, null);
        menu.getChildAt(menu.getChildCount() - 1).performClick();   // the 更多 tap layer
        return find(decor(activity), ListView.class, null);
    }

    /** Types the key and presses Enter. */
    private static void search(SearchEdit edit, String key) {
        edit.getEditText().setText(key);
        edit.getEditText().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The drawable a More games row's button shows. */
    private static int face(View row) {
        View button = row.findViewById(ROW_BUTTON);
        assertEquals(View.VISIBLE, button.getVisibility());
        return shadowOf(button.getBackground()).getCreatedFromResId();
    }
}
