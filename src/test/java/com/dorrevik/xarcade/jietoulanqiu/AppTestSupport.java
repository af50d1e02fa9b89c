package com.dorrevik.xarcade.jietoulanqiu;

import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorrevik.android.base.util.PreferenceUtil;
import com.dorrevik.xarcade.jietoulanqiu.data.db.DatabaseUtil;
import com.dorrevik.xarcade.jietoulanqiu.download.FileHelper;
import com.dorrevik.xarcade.jietoulanqiu.ui.FirstActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import arcade.ArcadeServer;

/** What the job tests share: a fresh app state, the server stand-in, and the launcher's start. */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    /** The app keeps singletons in statics, which outlive one test's application. */
    public static void resetApp() throws Exception {
        // An earlier test's start work (XArcadeApp.onActivityStart's thread) must not run into
        // this one.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // Only threads of XArcadeApp's nested classes, whose names take the form Outer$Inner.
            // Each gets up to 10 s to end.
            if (t.getClass().getName().startsWith(XArcadeApp.class.getName() + "$")) {
                t.join(10000);
            }
        }
        // Each store is dropped, so the next getInstance opens it against this test's application.
        DatabaseUtil.destory();
        PreferenceUtil.destroy();
        setStatic(ArcadeManager.class, "mInstance", null);
        // Each test starts as a first run, so FirstActivity adds the default game again.
        setStatic(XArcadeApp.class, "sIsFirstStart", true);
        XArcadeApp.sIsInited = false;
        // FileHelper keeps the first test's ROM folder, and a ROM found there counts as downloaded.
        for (File rom : FileHelper.getDefaultDIR().listFiles()) {
            rom.delete();
        }
        // A device's download ids start at 1, Robolectric's at 0, which the app takes for a failure.
        DownloadManager dm = (DownloadManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.DOWNLOAD_SERVICE);
        // The request itself is removed at once; only the used id remains.
        dm.remove(dm.enqueue(new DownloadManager.Request(Uri.parse("http://down.emulator.example/x.zip"))));
    }

    private static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** Starts the server stand-in and points the HTTP proxy setting at it. */
    public static ArcadeServer startServer() throws Exception {
        ArcadeServer server = ArcadeServer.start(0);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.port()));
        return server;
    }

    public static void stopServer(ArcadeServer server) {
        if (server != null) {
            server.stop();
        }
        // Cleared even without a server, so a later test is not sent to a closed port.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /** Starts FirstActivity as a launcher does, with default-start mode as given. */
    public static ActivityController<FirstActivity> launch(boolean defaultStart, Intent extras) {
        XArcadeApp.setDefaultStartGameModel(defaultStart);
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_LAUNCHER);
        if (extras != null) {
            intent.putExtras(extras);
        }
        // setup() takes the activity through create, start and resume, so onCreate's start logic
        // has run on return.
        return Robolectric.buildActivity(FirstActivity.class, intent).setup();
    }

    /** Runs the main looper until the condition holds, for background work that posts back. */
    public static void idleUntil(BooleanSupplier condition, long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            // The looper runs before each check, so work already posted is counted.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in " + timeoutMs + " ms");
            }
            // The pause lets background threads move on between looper runs.
            Thread.sleep(20);
        }
    }

    /** A press and release, as a finger gives it (DJButton reacts to touches only, not to clicks). */
    public static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        // Both events are at (1, 1), inside the view's top-left corner; the release comes 50 ms
        // after the press.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    /** The first view of the type below view, with the text (trimmed) if one is given. */
    public static <T extends View> T find(View view, Class<T> type, String text) {
        // The text check casts to TextView, so a type that is not a TextView needs null text.
        if (type.isInstance(view)
                && (text == null || text.equals(((TextView) view).getText().toString().trim()))) {
            return type.cast(view);
        }
        // Depth first, children in order: the first match in that order wins.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The first broadcast the app sent with the action, or null. */
    public static Intent broadcast(String action) {
        for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
            if (action.equals(i.getAction())) {
                return i;
            }
        }
        return null;
    }

    /** The texts of the visible TextViews below a view. */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<String>();
        collectTexts(view, texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        // A hidden or gone view hides its whole subtree, even children marked visible.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are left out.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collectTexts(group.getChildAt(i), texts);
            }
        }
    }
}
