/*
 * Keeps the app's download and launch state for arcade games and for the app's own upgrade
 * package, as one shared instance. It sends each download to the system DownloadManager and tracks
 * it through paired game-id/download-id maps, watching progress with a content observer per
 * download. When a download completes, the game is recorded in the database and the cached list of
 * downloaded games is rebuilt. Registered listeners hear about each status change, and per-game
 * progress listeners receive percentages. It also starts games in GameActivity, deletes games with
 * their ROM files and home-screen shortcuts, and copies a bundled neogeo archive to storage when
 * it is missing.
 */
package com.dorrevik.xarcade.jietoulanqiu;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.DownloadManager.Query;
import android.app.DownloadManager.Request;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.dorrevik.android.base.bitmap.BitmapContainer;
import com.dorrevik.android.base.bitmap.BitmapLoadedCallback;
import com.dorrevik.android.base.bitmap.BitmapLoader;
import com.dorrevik.android.base.util.PreferenceUtil;
import com.dorrevik.xarcade.jietoulanqiu.data.db.DatabaseUtil;
import com.dorrevik.xarcade.jietoulanqiu.data.model.AsyncModel;
import com.dorrevik.xarcade.jietoulanqiu.data.to.GameTO;
import com.dorrevik.xarcade.jietoulanqiu.download.FileHelper;
import com.dorrevik.xarcade.jietoulanqiu.ui.BaseActivity;
import com.dorrevik.xarcade.jietoulanqiu.ui.GameActivity;
import com.dorrevik.xarcade.jietoulanqiu.util.BitmapUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public class ArcadeManager implements Constants {

    /**
     * Game id to DownloadManager id for every active download, including the app upgrade under key
     * -1, so isDownloading(-1) is true while an upgrade runs.
     */
    private Map<Long, Long> mDidByGidMap = new HashMap<Long, Long>();

    /**
     * Reverse of mDidByGidMap, used when a completed download id has to be turned back into a game
     * id; each put or remove on one map is mirrored on the other.
     */
    private Map<Long, Long> mGidByDidMap = new HashMap<Long, Long>();

    /**
     * Game records of active game downloads only; the upgrade is never added here, so its size
     * counts games against the limit of 5.
     */
    private Map<Long, GameTO> mToByGidMap = new HashMap<Long, GameTO>();

    /**
     * Ids of downloaded games, rebuilt from mList by refreshList; reads and rebuilds lock on the
     * set itself.
     */
    private Set<Long> mDownloadedIdSet = new HashSet<Long>();

    /**
     * Content observers keyed by download id, kept so they can be unregistered when a download is
     * removed or completes.
     */
    private Map<Long, DownloadObserver> mDownloadObserverMap = new HashMap<Long, DownloadObserver>();

    /**
     * Downloaded games as last read from the database; may be null if the database returns null.
     */
    private List<GameTO> mList;

    private Set<OnDownloadStatusChangedLinstener> mLinstenerSet = new HashSet<OnDownloadStatusChangedLinstener>();

    private Context mContext;

    /**
     * At most one progress listener per game id; entries are dropped when that game's download
     * ends or is removed.
     */
    private Map<Long, OnProgressChangedLinstener> mProgressLinstenerMap = new HashMap<Long, OnProgressChangedLinstener>();

    private DownloadManager manager;

    /**
     * Replaces any listener already set for this game id; passing null clears it, because the
     * observer skips a null listener.
     */
    public void setOnProgressChangedLinstener(long gid, OnProgressChangedLinstener l) {
        mProgressLinstenerMap.put(gid, l);
    }

    private static ArcadeManager mInstance;

    /**
     * Created lazily on first call, so the first caller triggers the database read in the
     * constructor.
     */
    public static ArcadeManager getInstance() {
        if (mInstance == null) {
            mInstance = new ArcadeManager();
        }
        return mInstance;
    }

    /**
     * Reads the downloaded list at once so IsDownloaded and getDownlaodedTOs give answers before
     * any other call.
     */
    private ArcadeManager() {
        mContext = XArcadeApp.get();
        manager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
        refreshList();
    }

    /**
     * Drops every status and progress listener; active downloads and their observers stay in
     * place.
     */
    public void onAppStop() {
        mLinstenerSet.clear();
        mProgressLinstenerMap.clear();
    }

    /**
     * Reloads from the database and rebuilds the id set under its lock, so IsDownloaded never sees
     * a half-built set; a null list leaves the set empty.
     */
    public void refreshList() {
        mList = DatabaseUtil.getInstance(mContext).getDownlaodedTOs();
        synchronized (mDownloadedIdSet) {
            mDownloadedIdSet.clear();
            if (mList != null) {
                for (GameTO to : mList) {
                    mDownloadedIdSet.add(to.id);
                }
            }
        }
    }

    public boolean IsDownloaded(long id) {
        synchronized (mDownloadedIdSet) {
            return mDownloadedIdSet.contains(id);
        }
    }

    /**
     * True for any entry in the download-id map, which includes the -1 upgrade entry.
     */
    public boolean isDownloading(long gid) {
        return mDidByGidMap.containsKey(gid);
    }

    public List<GameTO> getDownlaodedTOs() {
        return mList;
    }

    /**
     * Null listeners are ignored, and the set keeps only one copy of the same listener.
     */
    public void registerOnDownloadStatusChangedLinstener(OnDownloadStatusChangedLinstener l) {
        if (l != null) {
            synchronized (mLinstenerSet) {
                mLinstenerSet.add(l);
            }
        }
    }

    public void unRegisterOnDownloadStatusChangedLinstener(OnDownloadStatusChangedLinstener l) {
        if (l != null) {
            synchronized (mLinstenerSet) {
                mLinstenerSet.remove(l);
            }
        }
    }

    /**
     * Needs a network and a stored upgrade URL; if a URL exists and no upgrade is running, it
     * downloads the package to a fixed file name, otherwise it only shows the upgrading toast.
     */
    public void upgrade() {
        if (!XArcadeApp.hasConnectedNetwork()) {
            Toast.makeText(XArcadeApp.get(), R.string.toast_net_error, Toast.LENGTH_SHORT).show();
            return;
        }
        PreferenceUtil pu = PreferenceUtil.getInstance(XArcadeApp.get());
        final String url = pu.getString(KEY_NEW_VERSION_URL, null);
        // the app upgrade download is tracked under game id -1
        if (url != null && !mDidByGidMap.containsKey(-1L)) {
            // Any earlier package is deleted first so the download is written to a fresh file.
            File dir = FileHelper.getDefaultDIR();
            File file = new File(dir, UPGRADE_FILE_NAME);
            if (file.exists()) {
                file.delete();
            }
            Request request = new Request(Uri.parse(url));
            request.setAllowedNetworkTypes(Request.NETWORK_MOBILE | Request.NETWORK_WIFI);
            request.setVisibleInDownloadsUi(false);
            request.setDestinationUri(Uri.fromFile(file));
            long did = manager.enqueue(request);
            // Only an id above zero is treated as a queued download; anything else is dropped
            // without a toast or map entry.
            if (did > 0) {
                Toast.makeText(mContext, R.string.toast_upgrading, Toast.LENGTH_SHORT).show();
                mDidByGidMap.put(-1L, did);
                mGidByDidMap.put(did, -1L);
                final String cntUrl = pu.getString(KEY_NEW_VERSION_CNTURL, null);
                if (!TextUtils.isEmpty(cntUrl)) {
                    // The optional counter URL is fetched on a separate thread, and its result is
                    // not used.
                    new Thread() {
                        @Override
                        public void run() {
                            new AsyncModel<Void>(mContext, Uri.parse(cntUrl), null).startLoad();
                        }
                    }.start();
                }
            }
        } else {
            Toast.makeText(mContext, R.string.toast_upgrading, Toast.LENGTH_SHORT).show();
        }
    }

    public int getDownloadingSize() {
        return mToByGidMap.size();
    }

    /**
     * Returns false for a full queue, no network, a game already downloading or an enqueue id of
     * zero or less, and true once the download is queued and watched.
     */
    public boolean download(final GameTO to) {
        // Counts only game downloads: with 5 games queued the sixth is refused, whether or not an
        // upgrade is running.
        if (mToByGidMap.size() >= 5) {
            Toast.makeText(mContext, R.string.toast_download_out_max_cnt, Toast.LENGTH_SHORT).show();
            return false;
        }
        if (!XArcadeApp.hasConnectedNetwork()) {
            Toast.makeText(mContext, R.string.toast_net_error, Toast.LENGTH_SHORT).show();
            return false;
        }
        if (mToByGidMap.containsKey(to.id)) {
            return false;
        }
        // Added before enqueueing because the DownloadObserver constructor reads this game's
        // fileSize from the map; it is removed again if enqueue fails.
        mToByGidMap.put(to.id, to);
        String romName = getEmulatorGameFileNameByUrl(to.downUrl);

        File dir = FileHelper.getDefaultDIR();
        File file = new File(dir, romName);
        if (file.exists()) {
            file.delete();
        }
        Request request = new Request(Uri.parse(to.downUrl));
        request.setAllowedNetworkTypes(Request.NETWORK_MOBILE | Request.NETWORK_WIFI);
        request.setVisibleInDownloadsUi(false);
        request.setDestinationUri(Uri.fromFile(file));
        // The destination name comes from getEmulatorGameFileNameByUrl, so the ROM file is stored
        // under the name startGame and delete will look for.
        long did = manager.enqueue(request);

        if (did > 0) {
            mDidByGidMap.put(to.id, did);
            mGidByDidMap.put(did, to.id);
            // Uri of this download's row in the system downloads provider; the observer is
            // registered on it to hear progress changes.
            Uri uri = Uri.parse("content://downloads/my_downloads/" + did);
            // The handler is tied to the main looper, so onChange and any progress listener run on
            // the main thread.
            DownloadObserver downloadObserver = new DownloadObserver(new Handler(
                    Looper.getMainLooper()), did, to.id);
            synchronized (mDownloadObserverMap) {
                mDownloadObserverMap.put(did, downloadObserver);
            }
            mContext.getContentResolver().registerContentObserver(uri, true, downloadObserver);
            synchronized (mLinstenerSet) {
                for (OnDownloadStatusChangedLinstener l : mLinstenerSet) {
                    l.onDownloadingAdded(to.id);
                }
            }
            // Fire-and-forget fetch of the game's counter URL on a separate thread, only when one
            // is set.
            if (!TextUtils.isEmpty(to.cntUrl)) {
                new Thread() {
                    @Override
                    public void run() {
                        new AsyncModel<Void>(mContext, Uri.parse(to.cntUrl), null).startLoad();
                    }
                }.start();
            }
        } else {
            mToByGidMap.remove(to.id);
            Toast.makeText(mContext, R.string.toast_add_download_faild, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * Cancels the download in DownloadManager, clears both id maps, the game record, the observer
     * and the progress listener, and then reports onDownloadingFailed to every status listener,
     * also when the user cancelled; unknown ids do nothing.
     */
    public void removeDownload(long gid) {
        Long did = mDidByGidMap.get(gid);
        if (did != null) {
            manager.remove(did);
            mDidByGidMap.remove(gid);
            mToByGidMap.remove(gid);
            mGidByDidMap.remove(did);
            synchronized (mDownloadObserverMap) {
                if (mDownloadObserverMap.containsKey(did)) {
                    mContext.getContentResolver().unregisterContentObserver(
                            mDownloadObserverMap.get(did));
                    mDownloadObserverMap.remove(did);
                }
            }
            synchronized (mProgressLinstenerMap) {
                if (mProgressLinstenerMap.containsKey(gid)) {
                    mProgressLinstenerMap.remove(gid);
                }
            }
            synchronized (mLinstenerSet) {
                for (OnDownloadStatusChangedLinstener l : mLinstenerSet) {
                    l.onDownloadingFailed(gid);
                }
            }
        }
    }

    /**
     * Returns a whole percentage rounded up, or -1 when the game is not downloading, the query
     * returns no row or it throws.
     */
    public int getProgress(long gid) {
        Long did = mDidByGidMap.get(gid);
        GameTO to = mToByGidMap.get(gid);
        if (did != null && to != null) {
            long fileSize = to.fileSize;
            DownloadManager.Query q = new DownloadManager.Query();
            q.setFilterById(did);

            Cursor c = null;
            try {

                c = manager.query(q);
                if (c != null && c.getCount() > 0) {
                    c.moveToFirst();
                    double a = c.getDouble(c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                    // A negative total means the size is not known yet, so the size stored in the
                    // game record is used; with 2,000,000 total and 500,001 downloaded,
                    // ceil(25.00005) gives 26.
                    if (a < 0)
                        a = fileSize;
                    double b = c.getDouble(c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                    return (int) Math.ceil(b * 100 / a);
                }
            } catch (Exception e) {
                return -1;
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
        return -1;
    }

    /**
     * Takes the part after the last slash; when that whole part is a name with no underscore, then
     * an underscore, digits and .zip in any case, the underscore and digits are dropped;
     * "x/kof97_123.zip" gives "kof97.zip", "x/a_b_12.zip" stays unchanged, and a null or empty URL
     * gives null.
     */
    public static String getEmulatorGameFileNameByUrl(String url) {
        String name = null;
        if (url != null && url.length() != 0) {
            int index = url.lastIndexOf("/");
            if (index != -1) {
                name = url.substring(index + 1);
                Pattern p = Pattern.compile("([^_]*)_\\d+\\.zip$", Pattern.CASE_INSENSITIVE);
                if (p.matcher(name).matches()) {
                    // A match on "KOF_3.ZIP" gives "KOF.zip", because the suffix is always written
                    // in lower case.
                    name = name.substring(0, name.lastIndexOf("_")) + ".zip";
                }
            }
        }
        return name;
    }

    /**
     * Ignores download ids it does not track; -1 marks the app upgrade, and every other id is a
     * game download that is completed only if its record is still present.
     */
    public void onDownloadComplte(long did) {
        if (mGidByDidMap.containsKey(did)) {
            long gid = mGidByDidMap.get(did);
            // The upgrade package is opened with the package installer in a new task, because the
            // application context has no activity task of its own.
            if (gid == -1) {
                Uri u = Uri.fromFile(new File(FileHelper.getDefaultDIR(), UPGRADE_FILE_NAME));
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(Intent.ACTION_VIEW);
                intent.setDataAndType(u, "application/vnd.android.package-archive");
                XArcadeApp.get().startActivity(intent);
                mDidByGidMap.remove(gid);
                mToByGidMap.remove(gid);
                mGidByDidMap.remove(did);
                PreferenceUtil pu = PreferenceUtil.getInstance(XArcadeApp.get());
                // Both stored version codes are set to the current VERSION_CODE once the installer
                // has been started.
                pu.saveInt(KEY_FROM_OLD_VERSION_CODE, VERSION_CODE);
                pu.saveInt(KEY_TO_NEW_VERSION_CODE, VERSION_CODE);
            } else {
                GameTO to = mToByGidMap.get(gid);
                if (to != null) {
                    mDidByGidMap.remove(gid);
                    mToByGidMap.remove(gid);
                    mGidByDidMap.remove(did);
                    // The record is written to the database and the list rebuilt before the
                    // observer is removed, and listeners hear onDownloadedAdded from inside this
                    // call.
                    addDownloadedTO(to);
                    synchronized (mDownloadObserverMap) {
                        if (mDownloadObserverMap.containsKey(did)) {
                            mContext.getContentResolver().unregisterContentObserver(
                                    mDownloadObserverMap.get(did));
                            mDownloadObserverMap.remove(did);
                        }
                    }
                    synchronized (mProgressLinstenerMap) {
                        if (mProgressLinstenerMap.containsKey(gid)) {
                            mProgressLinstenerMap.remove(gid);
                        }
                    }
                }
            }
        }
    }

    /**
     * Stores the game, rebuilds the downloaded list and id set, then tells each status listener
     * about it.
     */
    public void addDownloadedTO(final GameTO to) {
        final long gid = to.id;
        DatabaseUtil.getInstance(mContext).addDownloadTO(to);
        refreshList();
        synchronized (mLinstenerSet) {
            for (OnDownloadStatusChangedLinstener l : mLinstenerSet) {
                l.onDownloadedAdded(gid);
            }
        }
    }

    public boolean startGame(final GameTO to) {
        return startGame(to, false);
    }

    /**
     * Returns true only when GameActivity is launched; with adv set, a loading ad record and a
     * network it returns false after onStartGame, leaving the launch to that activity.
     */
    public boolean startGame(final GameTO to, boolean adv) {
        boolean ret = false;
        Activity a = XArcadeApp.get().getCurrentActivity();
        String romName = getEmulatorGameFileNameByUrl(to.downUrl);
        // The default game skips the ROM-file check, and it calls onStartGame only when adv is
        // set.
        boolean isDefaultGame = to.id == XArcadeApp.getDefaultGameTO().id;
        // A missing ROM file means the game cannot run, so its database record, file and shortcut
        // are removed and false is returned.
        if (!isDefaultGame) {
            File dir = FileHelper.getDefaultDIR();
            File file = new File(dir, romName);
            if (!file.exists()) {
                Toast.makeText(mContext, R.string.toast_game_unexists, Toast.LENGTH_SHORT).show();
                delete(to);
                return ret;
            }
            ((BaseActivity) a).onStartGame(to);
        } else if (adv) {
            ((BaseActivity) a).onStartGame(to);
        }
        // Runs before the launch so the neogeo archive is in place when the emulator starts.
        checkNeogeo();
        if (!adv || XArcadeApp.get().getLoadingAdvTO() == null
                || !XArcadeApp.hasConnectedNetwork()) {
            Intent intent = new Intent(XArcadeApp.get().getCurrentActivity(), GameActivity.class);
            intent.putExtra("ROM_NAME", romName);
            intent.putExtra("ROM_PATH", ARCADE_DIR);
            intent.putExtra("NUM_OF_BUTTON", to.num_by_button);
            intent.putExtra("BPLUSX", to.dplusx);
            intent.putExtra(KEY_START_GAME_ID, to.id);
            XArcadeApp.get().getCurrentActivity().startActivityForResult(intent, 0);
            // The start count is written to the database on a separate thread, so the launch does
            // not wait for it.
            new Thread() {
                @Override
                public void run() {
                    DatabaseUtil.getInstance(mContext).onAddStartCnt(to.id);
                }
            }.start();
            ret = true;
        }
        return ret;
    }

    /**
     * Copies the bundled archive only when no file exists at NEOGEO_PATH; an existing file is
     * never checked or replaced.
     */
    private void checkNeogeo() {
        Activity a = XArcadeApp.get().getCurrentActivity();
        File neogeoFile = new File(NEOGEO_PATH);
        if (!neogeoFile.exists()) {
            copyFileToSD(a, neogeoFile);
        }
    }

    /**
     * Creates missing parent folders, then streams the asset "neogeo.zip" to NEOGEO_PATH in 8 KB
     * chunks; errors while closing the streams are ignored.
     */
    private void copyFileToSD(Context context, File file) {
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        InputStream is = null;
        FileOutputStream fos = null;
        try {
            is = context.getAssets().open("neogeo.zip");
            fos = new FileOutputStream(NEOGEO_PATH);
            int count = 0;
            byte[] buffer = new byte[8192];
            while ((count = is.read(buffer)) > 0) {
                fos.write(buffer, 0, count);
            }
        } catch (IOException e) {
            // A partly written archive is removed, so the next start copies it again.
            file.delete();
        } finally {
            try {
                if (fos != null) {
                    fos.close();
                }
                if (is != null) {
                    is.close();
                }
            } catch (IOException e) {
            }
        }
    }

    /**
     * Removes the home-screen shortcut, the database record and the ROM file, rebuilds the
     * downloaded list, then reports onDownloadedDeleted to every status listener.
     */
    public void delete(final GameTO to) {
        BitmapLoader bitmapLoader = XArcadeApp.get().getBitmapLoader();
        // The icon may be returned at once or later through this callback; whenever a usable
        // bitmap arrives, the shortcut removal is sent with it.
        BitmapContainer b = bitmapLoader.get(to.icon, BitmapUtil.sDefaultIcon,
                new BitmapLoadedCallback(bitmapLoader, to.icon, null) {
                    @Override
                    public void onResponse(BitmapContainer bitmapContainer) {
                        Bitmap bitmap = bitmapContainer.getBitmap();
                        if (bitmap != null && !bitmap.isRecycled()) {
                            deleteShortcut(to.id, to.name, bitmap);
                        }
                    }
                }, true);
        Bitmap bitmap = b.getBitmap();
        // A bitmap returned at once is used only if it is not the default placeholder, which means
        // the real icon was already loaded.
        if (bitmap != null && bitmap != BitmapUtil.sDefaultIcon) {
            deleteShortcut(to.id, to.name, bitmap);
        }
        DatabaseUtil.getInstance(mContext).removeDownloadTO(to.id);
        String romName = getEmulatorGameFileNameByUrl(to.downUrl);
        File dir = FileHelper.getDefaultDIR();
        File file = new File(dir, romName);
        file.delete();
        refreshList();
        synchronized (mLinstenerSet) {
            for (OnDownloadStatusChangedLinstener l : mLinstenerSet) {
                l.onDownloadedDeleted(to.id);
            }
        }
    }

    /**
     * Builds the same name, icon and launch intent with the game id that addShortcut uses, and
     * broadcasts only the uninstall version, so the launcher gets the same shortcut description as
     * when it was made.
     */
    private void deleteShortcut(long id, String name, Bitmap bitmap) {
        Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        // 快捷方式名称
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
        shortcut.putExtra("duplicate", false);

        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON, bitmap);
        // 快捷方式的动作
        Intent shortcutIntent = mContext.getPackageManager()
                .getLaunchIntentForPackage(mContext.getPackageName());
        shortcutIntent.putExtra(KEY_GID, id);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);

        Intent shortcutD = new Intent(shortcut);
        shortcutD.setAction("com.android.launcher.action.UNINSTALL_SHORTCUT");

        mContext.sendBroadcast(shortcutD);
    }

    /**
     * Loads the icon the same way delete does, and installs the shortcut from whichever bitmap is
     * available, at once or from the callback.
     */
    public void addShortcut(final long id, final String name, String icon) {
        BitmapLoader bitmapLoader = XArcadeApp.get().getBitmapLoader();
        BitmapContainer b = bitmapLoader.get(icon, BitmapUtil.sDefaultIcon,
                new BitmapLoadedCallback(bitmapLoader, icon, null) {
                    @Override
                    public void onResponse(BitmapContainer bitmapContainer) {
                        Bitmap bitmap = bitmapContainer.getBitmap();
                        if (bitmap != null) {
                            addShortcut(mContext, id, name, bitmap);
                        }
                    }
                }, true);
        Bitmap bitmap = b.getBitmap();
        if (bitmap != null && bitmap != BitmapUtil.sDefaultIcon) {
            addShortcut(mContext, id, name, bitmap);
        }
    }

    /**
     * Sends an uninstall for the same name, icon and target before the install, so an existing
     * shortcut for this game is replaced, with duplicate set to false.
     */
    private void addShortcut(Context cx, long id, String name, Bitmap bitmap) {
        Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
        shortcut.putExtra("duplicate", false);

        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON, bitmap);
        // point to launcher activity
        Intent shortcutIntent = cx.getPackageManager().getLaunchIntentForPackage(
                cx.getPackageName());
        shortcutIntent.putExtra(KEY_GID, id);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);

        Intent shortcutD = new Intent(shortcut);
        shortcutD.setAction("com.android.launcher.action.UNINSTALL_SHORTCUT");
        // uninstall
        cx.sendBroadcast(shortcutD);
        // install
        cx.sendBroadcast(shortcut);
    }

    /**
     * Watches one download's provider row and passes its progress to that game's listener, if one
     * is registered.
     */
    private class DownloadObserver extends ContentObserver {

        public DownloadObserver(Handler handler, long id, long gid) {
            super(handler);
            mDid = id;
            mGid = gid;
            // Reads the game record at creation, so it must be built only while mToByGidMap holds
            // this game, as download ensures.
            mFileSize = mToByGidMap.get(mGid).fileSize;
        }

        private long mDid;

        private long mGid;

        private long mFileSize;

        @Override
        public void onChange(boolean selfChange) {
            // No provider query is made while no progress listener is set for this game, so
            // changes with no listener cost nothing.
            OnProgressChangedLinstener ol = mProgressLinstenerMap.get(mGid);
            if (ol != null) {
                Query q = new Query();
                q.setFilterById(mDid);

                Cursor c = null;
                try {
                    c = manager.query(q);
                    if (c != null && c.getCount() > 0) {
                        c.moveToFirst();
                        // Uses the same percentage rule as getProgress, including the fallback to
                        // the stored file size for a negative total; a failed query is skipped
                        // without a callback.
                        double a = c.getDouble(c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                        if (a < 0)
                            a = mFileSize;
                        double b = c.getDouble(c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                        ol.onChanged((int) Math.ceil(b * 100 / a));
                    }
                } catch (Exception e) {
                } finally {
                    if (c != null) {
                        c.close();
                    }
                }
            }
        }

    }

    /**
     * Status callbacks, each given the game id; they are called while the listener set is locked,
     * so a callback must not register or unregister listeners from another thread and wait on it.
     */
    public interface OnDownloadStatusChangedLinstener {

        void onDownloadingAdded(long gid);

        void onDownloadingFailed(long gid);

        void onDownloadedAdded(long gid);

        void onDownloadedDeleted(long gid);

    }

    /**
     * Receives progress as a whole percentage, rounded up, on the main thread.
     */
    public interface OnProgressChangedLinstener {

        void onChanged(int progress);

    }
}
