/*
 * Robolectric tests for the work a FirstActivity start sets off in the background, and for the
 * feedback page. The checks run against an ArcadeServer, the app's preferences, and the shadows of
 * DownloadManager and NotificationManager. setUp resets the app and starts the server before it
 * reads the application and its PreferenceUtil. Each start in a test adds one to launches, and
 * tearDown waits for that many listadv requests before it stops the server, so no start's thread
 * outlives its test. The tests cover the upgrade dialog and APK download, adverts as a
 * notification and a loading advert, posted start counts, queued crash reports and the feedback
 * URL.
 */
package com.dorrevik.xarcade.jietoulanqiu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static com.dorrevik.xarcade.jietoulanqiu.AppTestSupport.find;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.dorrevik.android.base.util.PreferenceUtil;
import com.dorrevik.xarcade.jietoulanqiu.data.db.DatabaseUtil;
import com.dorrevik.xarcade.jietoulanqiu.data.to.AdvTO;
import com.dorrevik.xarcade.jietoulanqiu.ui.FeedbackActivity;
import com.dorrevik.xarcade.jietoulanqiu.ui.FirstActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.net.URLEncoder;
import java.util.List;

import arcade.ArcadeServer;

/** J11–J15: the work FirstActivity starts in the background (XArcadeApp.onActivityStart), and feedback. */
@RunWith(RobolectricTestRunner.class)
public class BackgroundJobsTest {

    /**
     * Limit in milliseconds passed to every idleUntil wait in this class, since the background
     * work answers on other threads.
     */
    private static final long WAIT = 10000;
    private ArcadeServer server;
    /**
     * Number of FirstActivity starts made by the current test. JUnit makes a new instance for each
     * test method, so it begins at zero. The advert test that keeps the controller adds to it by
     * hand.
     */
    private int launches;
    private Application app;
    private PreferenceUtil pu;

    @Before
    public void setUp() throws Exception {
        AppTestSupport.resetApp();
        server = AppTestSupport.startServer();
        app = RuntimeEnvironment.getApplication();
        pu = PreferenceUtil.getInstance(app);
    }

    @After
    public void tearDown() throws Exception {
        // listadv is the last request of each start's thread: let every thread finish in this test.
        AppTestSupport.idleUntil(() -> server.hits("listadv").size() >= launches, WAIT);
        AppTestSupport.stopServer(server);
    }

    /**
     * Counts the start before it is made. tearDown then still expects its listadv request even if
     * the launch itself throws.
     */
    private FirstActivity launch(Intent extras) {
        launches++;
        return AppTestSupport.launch(false, extras).get();
    }

    @Test
    public void upgradeDialogDownloadsApkAndOpensInstallerAndIsSkippedOnceDeclined() throws Exception {
        // A plain first start. The upgrade dialog appears only once the version reply comes back
        // on a background thread, hence the wait for ShadowDialog to report one.
        launch(null);
        AppTestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() != null, WAIT);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        View content = dialog.getWindow().getDecorView();
        DownloadManager dm = (DownloadManager) app.getSystemService(Application.DOWNLOAD_SERVICE);
        // Picks the no-reminder choice before pressing upgrade. After both clicks the dialog is
        // closed, version 101 is saved as not to be offered again, and one download is queued.
        find(content, TextView.class, app.getString(R.string.btn_upgrade_no_toast)).performClick();
        find(content, TextView.class, app.getString(R.string.btn_upgrade)).performClick();

        assertFalse(dialog.isShowing());
        assertEquals(101, pu.getInt("KEY_CAN_NOT_SHOW_UPGRADE_DIALOG_VERSION_CODE", -1));
        // The first request in the shadow DownloadManager has id 1, the same id the completion
        // broadcast below carries.
        assertEquals(1, shadowOf(dm).getRequestCount());
        assertEquals("http://down.emulator.example/apps/xarcade_101.apk",
                shadowOf(shadowOf(dm).getRequest(1)).getUri().toString());
        // The server's downlog/101 hit is the record of the APK download being started.
        AppTestSupport.idleUntil(() -> !server.hits("downlog/101").isEmpty(), WAIT);

        // Completing download 1 and idling the main looper lets the app's receiver run. The
        // receiver starts a VIEW intent with the package-archive type, which opens the installer.
        Intent done = new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 1L);
        app.sendBroadcast(done);
        shadowOf(Looper.getMainLooper()).idle();
        Intent installer = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("application/vnd.android.package-archive", installer.getType());

        // The next start checks the version again (the reply saves the code) but shows no dialog.
        pu.remove("KEY_NEW_VERSION_CODE");
        launch(null);
        AppTestSupport.idleUntil(() -> pu.getInt("KEY_NEW_VERSION_CODE", -1) == 101, WAIT);
        // No new dialog exists, because the latest one is still the dialog from the first start.
        // Version 101 was declined, so it is not offered again.
        assertSame(dialog, ShadowDialog.getLatestDialog());
    }

    @Test
    public void advertsBecomeNotificationAndLoadingAdvertAndOpenedOneIsNotNotifiedAgain() throws Exception {
        NotificationManager nm = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
        launch(null);
        // All three results come from the same start: a posted notification, a loading advert held
        // by XArcadeApp, and a fetch of that advert's image from the server.
        AppTestSupport.idleUntil(() -> !shadowOf(nm).getAllNotifications().isEmpty()
                && XArcadeApp.get().getLoadingAdvTO() != null && !server.hits("adv/2/loading.jpg").isEmpty(), WAIT);
        AdvTO loading = XArcadeApp.get().getLoadingAdvTO();
        assertEquals(2, loading.id);
        assertEquals("http://down.emulator.example/adv/2/loading.jpg", loading.icon);
        assertEquals("http://apps.arcade.example/event/newgames.html", loading.link);

        Notification n = shadowOf(nm).getAllNotifications().get(0);
        // The saved intent is the one wrapped in the notification's PendingIntent. It reopens
        // FirstActivity with advert 1's link and id as extras.
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(FirstActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("http://apps.arcade.example/event/weekend.html", open.getStringExtra("KEY_ADV_LINK"));
        assertEquals(1L, open.getLongExtra("KEY_ADV_ID", 0));

        // Three days on, the user opens the notification; the start it makes fetches the adverts again.
        pu.saveLong("KEY_ADV_NOTIFICATION_TIME1", System.currentTimeMillis() - 3 * 24 * 3600 * 1000L);
        // The time saved just above is 3 * 24 * 3600 * 1000 = 259,200,000 ms before now.
        pu.remove("KEY_ADV_LOADING_ID");
        // Starting from the notification's intent makes FirstActivity start a VIEW intent for the
        // advert link. It also records advert 1 as linked under KEY_ADV_NOTIFICATION_LINKED_ID1.
        FirstActivity opened = launch(open);
        Intent view = shadowOf(opened).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("http://apps.arcade.example/event/weekend.html", view.getDataString());
        assertTrue(pu.getBoolean("KEY_ADV_NOTIFICATION_LINKED_ID1", false));

        // Once the second fetch has set the loading advert again, no notification is left, so the
        // opened advert 1 is not posted again.
        AppTestSupport.idleUntil(() -> XArcadeApp.get().getLoadingAdvTO() != null, WAIT);
        assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
    }

    /** An earlier advert's notification is still unused, and the screen is closed before the reply. */
    @Test
    public void advertArrivingAfterTheScreenClosedIsNotifiedWithItsOwnLink() throws Exception {
        // A pending intent for an earlier advert, id 7 with an old link, is registered first. The
        // notification that comes later must not carry that advert's extras.
        Intent earlier = new Intent(app, FirstActivity.class).putExtra("KEY_ADV_LINK", "http://apps.arcade.example/old.html");
        PendingIntent.getActivity(app, 0, earlier.putExtra("KEY_ADV_ID", 7L), 1 << 30);
        NotificationManager nm = (NotificationManager) app.getSystemService(Application.NOTIFICATION_SERVICE);
        // Counted by hand, because this start goes straight to AppTestSupport.launch to keep its
        // controller.
        launches++;
        // The screen is created and torn down at once, before the advert reply can arrive. The
        // null current activity confirms nothing is showing.
        AppTestSupport.launch(false, null).pause().stop().destroy();
        assertNull(XArcadeApp.get().getCurrentActivity());

        // The notification is still posted with no activity open.
        AppTestSupport.idleUntil(() -> !shadowOf(nm).getAllNotifications().isEmpty(), WAIT);
        // Its intent carries the new advert's link and id 1, not the old link and id 7 of the
        // earlier pending intent.
        Intent open = shadowOf(shadowOf(nm).getAllNotifications().get(0).contentIntent).getSavedIntent();
        assertEquals("http://apps.arcade.example/event/weekend.html", open.getStringExtra("KEY_ADV_LINK"));
        assertEquals(1L, open.getLongExtra("KEY_ADV_ID", 0));
    }

    @Test
    public void startCountsArePostedOnALaterStartAndCleared() throws Exception {
        // The two start counts for game 169 are stored after this start has begun.
        launch(null);
        DatabaseUtil db = DatabaseUtil.getInstance(app);
        db.onAddStartCnt(169);
        db.onAddStartCnt(169);
        // When this start's last request, listadv, has arrived, nothing has been posted to
        // game/startlog yet.
        AppTestSupport.idleUntil(() -> server.hits("listadv").size() == 1, WAIT);
        assertTrue(server.hits("game/startlog").isEmpty());

        // The second start sends the stored counts as JSON in the content parameter. The two
        // onAddStartCnt calls give startCnt 2 for id 169, and the map is then emptied.
        launch(null);
        AppTestSupport.idleUntil(() -> !server.hits("game/startlog").isEmpty() && db.getStartCntMap().isEmpty(), WAIT);
        assertEquals("[{\"id\":169,\"startCnt\":2}]", server.hits("game/startlog").get(0).params().get("content"));
    }

    @Test
    public void crashReportIsQueuedOnceUploadedAndNotQueuedAgain() throws Exception {
        String trace = "java.lang.IllegalStateException: boom\n\tat com.dorrevik.xarcade.jietoulanqiu.ui.FirstActivity.onCreate(FirstActivity.java:40)\n";
        // The preference holds the trace URL-encoded as UTF-8, so every comparison below uses the
        // encoded form.
        String encoded = URLEncoder.encode(trace, "UTF-8");
        XArcadeApp.get().uploadException(trace);
        XArcadeApp.get().uploadException(trace);
        // Two calls with the same trace leave exactly one encoded copy waiting, not two joined
        // together.
        assertEquals(encoded, pu.getString("KEY_WAITING_EXCEPTION", ""));

        // The start uploads the waiting trace as parameter e, exactly once. The same value moves
        // to KEY_EXCEPTION and the waiting key is cleared.
        launch(null);
        AppTestSupport.idleUntil(() -> !server.hits("exception").isEmpty()
                && pu.getString("KEY_WAITING_EXCEPTION", "").isEmpty(), WAIT);
        List<ArcadeServer.Hit> hits = server.hits("exception");
        assertEquals(1, hits.size());
        assertEquals(encoded, hits.get(0).params().get("e"));
        assertEquals(encoded, pu.getString("KEY_EXCEPTION", ""));

        // The same trace, now the one recorded under KEY_EXCEPTION, is not queued again, so the
        // waiting key stays empty.
        XArcadeApp.get().uploadException(trace);
        assertEquals("", pu.getString("KEY_WAITING_EXCEPTION", ""));
    }

    @Test
    public void feedbackMenuOpensFeedbackPageWithHeadValue() {
        FirstActivity first = launch(null);
        // menu_4 is the options menu's feedback item. The intent it starts is used to build
        // FeedbackActivity.
        shadowOf(first).clickMenuItem(R.id.menu_4);
        Intent intent = shadowOf(first).getNextStartedActivity();
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class, intent).setup().get();
        // The WebView is the first child of the activity's content view.
        WebView web = (WebView) ((ViewGroup) feedback.findViewById(android.R.id.content)).getChildAt(0);
        // For example, if the head value is h, the first load is gofeedback.html?HEAD=h.
        String head = "?HEAD=" + XArcadeApp.get().getHeadValue();
        assertEquals("http://apps.arcade.example/gofeedback.html" + head, shadowOf(web).getLastLoadedUrl());

        // The page's own links stay in the WebView; those on the feedback host carry the HEAD value.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://apps.arcade.example/gofeedback.html"));
        // Returning true means the client took the link over. It reloaded the feedback page with
        // the HEAD query added.
        assertEquals("http://apps.arcade.example/gofeedback.html" + head, shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://apps.arcade.example/gofeedback.html?p=2");
        // A URL that already has a query gets "&HEAD=..." added: substring(1) drops the "?",
        // giving gofeedback.html?p=2&HEAD=h.
        assertEquals("http://apps.arcade.example/gofeedback.html?p=2&" + head.substring(1), shadowOf(web).getLastLoadedUrl());
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "http://down.emulator.example/help.html");
        // A link on another host is loaded as given, with no HEAD value.
        assertEquals("http://down.emulator.example/help.html", shadowOf(web).getLastLoadedUrl());
    }
}
