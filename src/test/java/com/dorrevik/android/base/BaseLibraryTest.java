/*
 * Robolectric tests that drive the base library through the app's request, model, list and adapter
 * classes against a local HTTP server. They cover list paging triggered by the footer, parsing of
 * one object and the head header, POST form fields and offline caching, retry policy, an unknown
 * CLZ, and the bitmap loader's callback versus its cache. setUp resets app statics, and tearDown
 * stops whichever server a test started. Replies arrive on other threads and are posted back, so
 * each wait keeps idling the main looper.
 */
package com.dorrevik.android.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.widget.ListView;

import com.dorrevik.android.base.adapter.StatusbarAdapter.FooterMode;
import com.dorrevik.android.base.bitmap.BitmapContainer;
import com.dorrevik.android.base.bitmap.BitmapLoadedCallback;
import com.dorrevik.android.base.bitmap.BitmapLoader;
import com.dorrevik.android.base.data.AsyncCallback;
import com.dorrevik.android.base.data.DefaultRetryPolicy;
import com.dorrevik.android.base.exception.ParserException;
import com.dorrevik.xarcade.jietoulanqiu.AppTestSupport;
import com.dorrevik.xarcade.jietoulanqiu.XArcadeApp;
import com.dorrevik.xarcade.jietoulanqiu.data.UriUtil;
import com.dorrevik.xarcade.jietoulanqiu.data.model.AsyncModel;
import com.dorrevik.xarcade.jietoulanqiu.data.model.ModelRequest;
import com.dorrevik.xarcade.jietoulanqiu.data.model.ResourcePaginatedList;
import com.dorrevik.xarcade.jietoulanqiu.data.to.GameTO;
import com.dorrevik.xarcade.jietoulanqiu.data.to.SimpleReplyTO;
import com.dorrevik.xarcade.jietoulanqiu.data.to.UpgradeTO;
import com.dorrevik.xarcade.jietoulanqiu.ui.adapter.GameListAdapter;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import arcade.ArcadeServer;

/** The base library's rules, through the app's ModelRequest, AsyncModel, ResourcePaginatedList, GameListAdapter. */
@RunWith(RobolectricTestRunner.class)
public class BaseLibraryTest {

    /**
     * Milliseconds each idleUntil may wait before failing the test.
     */
    private static final long WAIT = 10000;
    private ArcadeServer server;
    /**
     * Used only by the retry test, which needs replies that change between hits.
     */
    private HttpServer local;
    private XArcadeApp app;

    /** Records the one delivery of a request. */
    private static class Result<D> implements AsyncCallback<D> {
        D data;
        Throwable error;
        /**
         * Counts success and failure together, so await can check that exactly one delivery
         * arrived.
         */
        int calls;

        @Override
        public void onSuccess(D d) {
            data = d;
            calls++;
        }

        @Override
        public void onFailure(Throwable e) {
            error = e;
            calls++;
        }

        /**
         * Idles the main looper until some delivery is seen, then asserts that the count is one at
         * that point.
         */
        Result<D> await() throws InterruptedException {
            AppTestSupport.idleUntil(() -> calls > 0, WAIT);
            assertEquals(1, calls);
            return this;
        }
    }

    @Before
    public void setUp() throws Exception {
        // The statics are reset before the app is fetched, so no earlier test's singletons carry
        // over.
        AppTestSupport.resetApp();
        app = XArcadeApp.get();
    }

    @After
    public void tearDown() {
        // stopServer accepts null and clears the proxy properties in every case.
        AppTestSupport.stopServer(server);
        if (local != null) {
            local.stop(0);
        }
    }

    @Test
    public void listPagesFollowNextWhenTheLoadingFooterIsReached() throws Exception {
        server = AppTestSupport.startServer();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        app.setCurrentActivity(activity); // the footer rows are built on it
        ResourcePaginatedList list = new ResourcePaginatedList(UriUtil.getMoreGameListUri(1, 20), true);
        GameListAdapter adapter = new GameListAdapter(list);
        ListView parent = new ListView(activity);
        list.startLoadItems();

        // List size after each page: two full pages of 20, then a last page of 5, after which
        // hasMore is false.
        int[] expected = { 20, 40, 45 };
        for (int page = 0; page < 3; page++) {
            if (page > 0) {
                // Asking for the row at getCount(), which is the footer, is what loads the next
                // page; page 0 is loaded by startLoadItems.
                adapter.getView(list.getCount(), null, parent); // the loading footer
            }
            final int n = expected[page];
            AppTestSupport.idleUntil(() -> list.getCount() == n && !list.isLoading(), WAIT);
            // The item at index 20*page has id 169 - 20*page: 169, 149 and 129.
            assertEquals(169 - 20 * page, ((GameTO) adapter.getItem(20 * page)).id);
        }
        assertEquals(3, server.hits("game/more").size());
        // The second request asks for page 2.
        assertEquals("2", server.hits("game/more").get(1).params().get("pn"));
        assertFalse(list.hasMore());
        assertEquals(FooterMode.NONE, adapter.getFooterMode());
        assertEquals(45, adapter.getCount());
    }

    @Test
    public void singleObjectIsParsedAndHeadHeaderIsSent() throws Exception {
        server = AppTestSupport.startServer();
        Result<UpgradeTO> r = new Result<UpgradeTO>();
        // This constructor, with no params, sends a GET.
        new AsyncModel<UpgradeTO>(app, UriUtil.getCheckVersionUrl(), r).startLoad();
        r.await();

        assertNull(r.error);
        assertEquals(101, r.data.newVersion);
        assertEquals("http://down.emulator.example/apps/xarcade_101.apk", r.data.url);
        String head = server.hits("upgrade").get(0).head();
        assertEquals(app.getHeadValue(), head);
        // The head value must already be URL-encoded, so encoding it again leaves it unchanged.
        assertEquals(URLEncoder.encode(head, "UTF-8"), head);
        int versionCode = app.getPackageManager().getPackageInfo(app.getPackageName(), 0).versionCode;
        assertTrue(head, head.contains("official") && head.contains(String.valueOf(versionCode)));
    }

    @Test
    public void postSendsFormFieldsAndOnlyGetRepliesAreServedFromCacheWhenOffline() throws Exception {
        server = AppTestSupport.startServer();
        Map<String, String> params = new HashMap<String, String>();
        // JSON, non-ASCII text and an ampersand check that form encoding survives the round trip.
        params.put("content", "[{\"id\":169,\"startCnt\":2}] 街头&篮球");
        Result<UpgradeTO> get = new Result<UpgradeTO>();
        new AsyncModel<UpgradeTO>(app, UriUtil.getCheckVersionUrl(), get).startLoad();
        Result<SimpleReplyTO> post = new Result<SimpleReplyTO>();
        new AsyncModel<SimpleReplyTO>(app, UriUtil.getStartlogUri(), params, post).startLoad();
        // Both requests are in flight before either wait, and the GET's reply is kept in the
        // cache.
        get.await();
        post.await();
        assertEquals("OK", post.data.msg);
        ArcadeServer.Hit hit = server.hits("game/startlog").get(0);
        assertEquals("POST", hit.method());
        assertEquals(params.get("content"), hit.params().get("content"));

        // The proxy properties still point at the stopped port, so every later network call fails.
        server.stop(); // the network fails from now on
        Result<UpgradeTO> cached = new Result<UpgradeTO>();
        new AsyncModel<UpgradeTO>(app, UriUtil.getCheckVersionUrl(), cached).startLoad();
        Result<SimpleReplyTO> post2 = new Result<SimpleReplyTO>();
        new AsyncModel<SimpleReplyTO>(app, UriUtil.getStartlogUri(), params, post2).startLoad();
        cached.await();
        post2.await();
        // The GET is answered from the cache, while the POST has no cached reply and fails.
        assertEquals(101, cached.data.newVersion);
        assertNotNull(post2.error);
    }

    @Test
    public void failingRequestIsRetriedAndUnknownClzFails() throws Exception {
        AtomicInteger hits = new AtomicInteger();
        AtomicInteger failFirst = new AtomicInteger(1);
        // An array, so the handler lambda sees the reply swapped in later.
        String[] reply = { "{\"CLZ\":\"UpgradeTO\",\"DATA\":{\"VC\":102}}" };
        local = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        local.createContext("/", x -> {
            // The first failFirst hits get a 503.
            boolean fail = hits.incrementAndGet() <= failFirst.get();
            byte[] b = (fail ? "down" : reply[0]).getBytes(StandardCharsets.UTF_8);
            x.sendResponseHeaders(fail ? 503 : 200, b.length);
            x.getResponseBody().write(b);
            x.close();
        });
        local.start();
        String base = "http://127.0.0.1:" + local.getAddress().getPort() + "/";

        Result<UpgradeTO> retried = new Result<UpgradeTO>();
        // One retry is allowed: a 503 and then a 200 make two hits.
        app.getRequestQueue().add(new ModelRequest<UpgradeTO>(app, Uri.parse(base + "retried"), retried)); // retry policy (10000, 1, 1)
        retried.await();
        assertEquals(102, retried.data.newVersion);
        assertEquals(2, hits.get());

        // A new path, because the previous reply is cached and would be served without reaching
        // the server.
        hits.set(0); // another url: the first one's reply is cached
        Result<UpgradeTO> noRetry = new Result<UpgradeTO>();
        ModelRequest<UpgradeTO> once = new ModelRequest<UpgradeTO>(app, Uri.parse(base + "once"), noRetry);
        // No retries: the single 503 is delivered as an error after one hit.
        once.setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1));
        app.getRequestQueue().add(once);
        noRetry.await();
        assertNotNull(noRetry.error);
        assertEquals(1, hits.get());

        // Failures stop, and the reply names a class the parser does not know, which must fail as
        // a ParserException.
        failFirst.set(0);
        reply[0] = "{\"CLZ\":\"NoSuchTO\",\"DATA\":{\"VC\":102}}";
        Result<UpgradeTO> unknown = new Result<UpgradeTO>();
        new AsyncModel<UpgradeTO>(app, app.getRequestQueue(), Uri.parse(base + "unknown"), unknown).startLoad();
        unknown.await();
        assertTrue(String.valueOf(unknown.error), unknown.error instanceof ParserException);
    }

    @Test
    public void bitmapComesByCallbackFirstAndFromCacheAtOnceAfter() throws Exception {
        server = AppTestSupport.startServer();
        String url = "http://down.emulator.example/69/169/icon.png";
        Bitmap dflt = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        BitmapLoader loader = app.getBitmapLoader();
        final BitmapContainer[] loaded = new BitmapContainer[1];
        final int[] calls = new int[2];

        BitmapContainer first = loader.get(url, dflt, new BitmapLoadedCallback(loader, url, null) {
            @Override
            public void onResponse(BitmapContainer c) {
                loaded[0] = c;
                calls[0]++;
            }
        }, true);
        // Before loading, the container holds the default bitmap passed in.
        assertSame(dflt, first.getBitmap());
        AppTestSupport.idleUntil(() -> calls[0] > 0, WAIT);
        assertNotNull(loaded[0].getBitmap());
        // Width 72 is that of the icon the server returns.
        assertEquals(72, loaded[0].getBitmap().getWidth());

        BitmapContainer second = loader.get(url, dflt, new BitmapLoadedCallback(loader, url, null) {
            @Override
            public void onResponse(BitmapContainer c) {
                calls[1]++;
            }
        }, true);
        // The second get is answered from the cache at once, not with the default.
        assertNotSame(dflt, second.getBitmap());
        assertEquals(72, second.getBitmap().getWidth());
        // Posted work is run first, so the checks below show that the second callback never fired
        // and the server was hit only once.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, calls[1]);
        assertEquals(1, calls[0]);
        assertEquals(1, server.hits("69/169/icon.png").size());
    }
}
