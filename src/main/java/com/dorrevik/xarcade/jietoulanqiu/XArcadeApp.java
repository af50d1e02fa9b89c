/*
 * Runs as the application object: it keeps the foreground activity and, on each activity start,
 * uses a background thread to check for an upgrade, wait two seconds, then send start counts and
 * queued exception reports and fetch adverts. Each request is an AsyncModel whose callback writes
 * its result into PreferenceUtil or the database. Type 1 adverts become a system notification at
 * most once per two days per id; type 2 adverts fill the loading-screen advert slot and have their
 * image fetched ahead of use. Media broadcasts drive checkSdCard, which shows or dismisses one
 * reused no-storage dialog on the current activity. onActivityStop drops the activity, search key
 * and dialog references, so the next start rebuilds them.
 */
package com.dorrevik.xarcade.jietoulanqiu;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.dorrevik.android.base.app.BaseApp;
import com.dorrevik.android.base.bitmap.BitmapContainer;
import com.dorrevik.android.base.bitmap.BitmapLoadedCallback;
import com.dorrevik.android.base.data.AsyncCallback;
import com.dorrevik.android.base.data.Cache;
import com.dorrevik.android.base.data.extra.BasedUriParser;
import com.dorrevik.android.base.data.extra.DbCursorParser;
import com.dorrevik.android.base.data.extra.JsonParser;
import com.dorrevik.android.base.util.PreferenceUtil;
import com.dorrevik.xarcade.jietoulanqiu.data.UriUtil;
import com.dorrevik.xarcade.jietoulanqiu.data.db.DatabaseUtil;
import com.dorrevik.xarcade.jietoulanqiu.data.json.AdvTOParser;
import com.dorrevik.xarcade.jietoulanqiu.data.json.GameTOParser;
import com.dorrevik.xarcade.jietoulanqiu.data.json.SimpleReplyTOParser;
import com.dorrevik.xarcade.jietoulanqiu.data.json.UpgradeTOParser;
import com.dorrevik.xarcade.jietoulanqiu.data.model.AsyncModel;
import com.dorrevik.xarcade.jietoulanqiu.data.to.AdvTO;
import com.dorrevik.xarcade.jietoulanqiu.data.to.GameTO;
import com.dorrevik.xarcade.jietoulanqiu.data.to.SimpleReplyTO;
import com.dorrevik.xarcade.jietoulanqiu.data.to.UpgradeTO;
import com.dorrevik.xarcade.jietoulanqiu.ui.BaseActivity;
import com.dorrevik.xarcade.jietoulanqiu.ui.FirstActivity;
import com.dorrevik.xarcade.jietoulanqiu.ui.widget.UpgradeView;
import com.dorrevik.xarcade.jietoulanqiu.util.LOG;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class XArcadeApp extends BaseApp implements Constants {

    public static final String TAG = "XArcadeApp";
    /**
     * The first uploadStartLog call in a process only sets this to true and returns, so start
     * counts are sent from the second activity start onward.
     */
    public static boolean  sIsInited = false;

    /**
     * Assigned in onCreate; get() returns null before that.
     */
    private static XArcadeApp mInstance;
    /**
     * onActivityStop sets it to null, so getSearchKey can return null after a stop even though it
     * starts as "".
     */
    private String mSearchKey = ""; // it's a global value for all games searching
    /**
     * Once false it stays false for the life of the process and isAppFirstStart stops reading
     * preferences.
     */
    private static boolean sIsFirstStart = true;
    private static GameTO sDefaultGameTO = null;
    
    /**
     * Set by onActivityStart and cleared by onActivityStop; both dialogs are built on it, so they
     * appear only while an activity is current.
     */
    private Activity mCurrentActivity;
    public Activity getCurrentActivity() {
        return mCurrentActivity;
    }
    public void setCurrentActivity(Activity activity) {
        this.mCurrentActivity = activity;
    }

    /**
     * Built once and reused by showSDcardDialog; cleared in onActivityStop so the next dialog is
     * created on the new activity.
     */
    private Dialog mSdcardDialog;
    private BroadcastReceiver mSdcardReceiver;
    
    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;
    }

    public static XArcadeApp get() {
        return mInstance;
    }

    @Override
    protected List<BasedUriParser> getBasedUriParsers() {
        return null;
    }

    public void onActivityStart(Activity activity) {
        setCurrentActivity(activity);
        
        new Thread() {
            public void run() {
                // The network and database work here runs at background priority so it does not
                // compete with the starting activity.
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                // Gets the preference instance with the application object before any request
                // callback reads or writes preferences.
                PreferenceUtil.getInstance(mInstance);
                // The version check goes first; an interrupt during the two-second sleep only ends
                // the wait early, and the other three requests still start.
                checkVersion();
                try {
                    sleep(2 * 1000);
                } catch (InterruptedException e) { }
                uploadStartLog();
                uploadException();
                getAdvs();
            }
        }.start();

        IntentFilter sdcardIntentFilter = new IntentFilter();
        sdcardIntentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        sdcardIntentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        sdcardIntentFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
        sdcardIntentFilter.addAction(Intent.ACTION_MEDIA_EJECT);
        sdcardIntentFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
        // Media broadcasts carry file: data URIs, so without this scheme the filter would match
        // none of them.
        sdcardIntentFilter.addDataScheme("file");
        // The receiver is registered on the first activity start only, so one media event runs
        // one check.
        if (mSdcardReceiver == null) registerReceiver(mSdcardReceiver = new BroadcastReceiver() {
            
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only checks while an activity is current, because showSDcardDialog builds its
                // dialog on that activity.
                if (XArcadeApp.get() != null && XArcadeApp.get().getCurrentActivity() != null) {
                    XArcadeApp.get().checkSdCard();
                }
            }
        }, sdcardIntentFilter);
    }
    
    /**
     * Loads the advert list and handles each entry by type; failures are ignored, so the next
     * activity start simply tries again.
     */
    private void getAdvs() {
        Uri uri = UriUtil.getAdvUri();
        AsyncModel<List<AdvTO>> m = new AsyncModel<List<AdvTO>>(
                mInstance, uri, new AsyncCallback<List<AdvTO>>() {

                    @Override
                    public void onSuccess(List<AdvTO> result) {
                        if (result != null) {
                            for (AdvTO to : result) {
                                if (to.type == 1) { // 1 广播
                                    final PreferenceUtil pu = PreferenceUtil.getInstance(XArcadeApp.get());
                                    // A per-id flag set to true stops notifications for that
                                    // advert for good.
                                    if (!pu.getBoolean(KEY_ADV_NOTIFICATION_LINKED_ID + to.id, false)) {
                                        // The stored time defaults to 0, so an advert never
                                        // notified always passes; 2*24*60*60*1000 is 172,800,000
                                        // ms, which fits in an int.
                                        if ((System.currentTimeMillis() - pu.getLong(KEY_ADV_NOTIFICATION_TIME + to.id, 0))
                                                >= 2 * 24 * 60 * 60 * 1000) { // every 2 day notify once
                                            
                                            // Runs in a callback after the background thread
                                            // slept, when the current activity may already be
                                            // null, so the application context is used.
                                            NotificationManager manager = (NotificationManager) mInstance.getSystemService(Context.NOTIFICATION_SERVICE);
                                            Notification notification = new Notification();
                                            notification.icon = R.drawable.icon;
                                            notification.tickerText = to.title;
                                            if (!TextUtils.isEmpty(to.link)) {
                                                Intent intent = new Intent(mInstance, FirstActivity.class);
                                                intent.putExtra(KEY_ADV_LINK, to.link);
                                                intent.putExtra(KEY_ADV_ID, to.id);
                                                // One-shot, and an earlier unused one gets this
                                                // advert's extras. Without a link the notification
                                                // has no content intent.
                                                notification.contentIntent = PendingIntent.getActivity(mInstance, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
                                            }
                                            
                                            notification.setLatestEventInfo(mInstance,
                                                    to.title, to.desc, notification.contentIntent);
                                            
                                            // The id is always 1, so a later advert's notification
                                            // replaces an earlier one still showing.
                                            manager.notify(1, notification);
                                            
                                            // The time is saved only after notify, per advert id,
                                            // and starts that advert's two-day wait.
                                            pu.saveLong(KEY_ADV_NOTIFICATION_TIME + to.id, System.currentTimeMillis());
                                        }
                                    }
                                } else if (to.type == 2) { // 2 启动页广告
                                    // A type 2 advert is used only when it has both an image and a
                                    // link.
                                    if (!TextUtils.isEmpty(to.icon) && !TextUtils.isEmpty(to.link)) {
                                        // The slot holds one advert, so when several type 2
                                        // adverts qualify, the last one in the list wins.
                                        saveLoadingAdv(to);
                                        
                                        get().getBitmapLoader().get(to.icon,
                                                null, new BitmapLoadedCallback(
                                                        get().getBitmapLoader(), to.icon, null) {
                
                                                    // Empty on purpose: the request only fetches the
                                                    // image so it is in the bitmap cache when the
                                                    // loading screen asks for it.
                                                    @Override
                                                    public void onResponse(BitmapContainer bitmapContainer) {
                                                    }
                                                }, true);
                                    }
                                }
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable e) {
                    }
            
        });
        m.startLoad();
    }
    
    /**
     * Stores the loading-screen advert as three preference keys that together form one slot,
     * overwriting any earlier advert.
     */
    public void saveLoadingAdv(AdvTO to) {
        PreferenceUtil pu = PreferenceUtil.getInstance(XArcadeApp.get());
        pu.saveLong(KEY_ADV_LOADING_ID, to.id);
        pu.saveString(KEY_ADV_LOADING_ICON, to.icon);
        pu.saveString(KEY_ADV_LOADING_LINK, to.link);
    }
    /**
     * Rebuilds the saved advert from preferences; the id defaults to 0, so with nothing saved, or
     * a non-positive id, the result is null, and icon and link fall back to "".
     */
    public AdvTO getLoadingAdvTO() {
        PreferenceUtil pu = PreferenceUtil.getInstance(XArcadeApp.get());
        long id = pu.getLong(KEY_ADV_LOADING_ID, 0);
        AdvTO to;
        if (id <= 0) {
            to = null;
        } else {
            to = new AdvTO();
            to.id = id;
            to.icon = pu.getString(KEY_ADV_LOADING_ICON, "");
            to.link = pu.getString(KEY_ADV_LOADING_LINK, "");
        }
        return to;
    }
    
    /**
     * record the exception info and report it.
     */
    public void uploadException(String e) {
        // Null and empty reports are ignored, since TextUtils.isEmpty covers both.
        if (!TextUtils.isEmpty(e)) {
            String ue;
            try {
                // An encoding failure drops the report rather than storing it raw.
                ue = URLEncoder.encode(e, "UTF-8");
            } catch (UnsupportedEncodingException e1) {
                return;
            }
            String upe = PreferenceUtil.getInstance(this).getString(KEY_EXCEPTION, "");
            // Both logs are searched as plain substrings, so a report whose encoded text lies
            // inside an already stored one counts as seen and is not queued again.
            if (!upe.contains(ue)) {
                String we = PreferenceUtil.getInstance(this).getString(KEY_WAITING_EXCEPTION, "");
                if (!we.contains(ue)) {
                    // The encoded form is appended, with no separator, so the check above finds it.
                    PreferenceUtil.getInstance(get()).saveString(KEY_WAITING_EXCEPTION, we + ue);
                }
            }
        }
    }
    
    /**
     * Sends the whole waiting queue as the single "e" parameter and lets the callback move it to
     * the uploaded log.
     */
    private void uploadException() {
        // The default is null here; TextUtils.isEmpty treats it like an empty queue and nothing is
        // sent.
        final String we = PreferenceUtil.getInstance(this).getString(KEY_WAITING_EXCEPTION, null);
        if (!TextUtils.isEmpty(we)) {
            try {
                Map<String, String> postParams = new HashMap<String, String>();
                // The same string captured as we is the exact batch the callback later removes
                // from the queue.
                postParams.put("e", we);
                Uri uri = UriUtil.getExceptionUri();
                AsyncModel<SimpleReplyTO> m = new AsyncModel<SimpleReplyTO>(
                        mInstance, uri, postParams,
                        new AsyncCallback<SimpleReplyTO>() {
                            @Override
                            public void onSuccess(SimpleReplyTO result) {
                                if (result != null && result.msg != null && result.msg.equals("OK")) {
                                    String upe = PreferenceUtil.getInstance(get()).getString(KEY_EXCEPTION, "");
                                    // On an "OK" reply the sent batch moves to the uploaded log
                                    // and leaves the queue; a report queued while the request was
                                    // in flight stays queued.
                                    PreferenceUtil.getInstance(get()).saveString(KEY_EXCEPTION, upe + we);
                                    // Re-reads the queue instead of reusing we, then strips only
                                    // the sent text.
                                    PreferenceUtil.getInstance(get()).saveString(KEY_WAITING_EXCEPTION,
                                            PreferenceUtil.getInstance(get()).getString(KEY_WAITING_EXCEPTION, "").replace(we, ""));
                                }
                            }
    
                            @Override
                            public void onFailure(Throwable e) {
                                // On failure the queue is left unchanged, so the same batch is
                                // sent again on a later activity start.
                                LOG.hj("uploadException", "ddd " + e);
                            }
                        });
                m.startLoad();
            } catch (Exception e) {
                LOG.hj("uploadException", "eee " + e);
            }
        }
    }
    
    /**
     * Asks the server for the newest version and prompts for an upgrade when it is newer.
     */
    private void checkVersion() {
        Uri uri = UriUtil.getCheckVersionUrl();
        AsyncModel<UpgradeTO> m = new AsyncModel<UpgradeTO>(
                mInstance, uri, new AsyncCallback<UpgradeTO>() {

                    @Override
                    public void onSuccess(UpgradeTO result) {
                        if (result != null) {
                            PreferenceUtil pu = PreferenceUtil.getInstance(mInstance);
                            // The version code and both links are stored on every non-null reply,
                            // whether or not a dialog follows.
                            pu.saveInt(KEY_NEW_VERSION_CODE, result.newVersion);
                            pu.saveString(KEY_NEW_VERSION_URL, result.url);
                            pu.saveString(KEY_NEW_VERSION_CNTURL, result.cntUrl);
                            
                            // A dialog is shown only for version codes above VERSION_CODE and not for the
                            // version the user chose to skip.
                            if (result.newVersion > VERSION_CODE && 
                                    pu.getInt(KEY_CAN_NOT_SHOW_UPGRADE_DIALOG_VERSION_CODE, -1) != result.newVersion) {
                                showUpgradDialog(result.desc);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable e) {
                    }
            
        });
        m.startLoad();
    }
    
    /**
     * Posts to the main looper so the dialog is built on the UI thread whatever thread calls this;
     * the activity is checked again inside because onActivityStop may clear it before the runnable
     * runs.
     */
    public void showUpgradDialog(final String desc) {
        if (mCurrentActivity != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    if (mCurrentActivity != null) {
                        Dialog dialog = new Dialog(mCurrentActivity, R.style.Dialog);
                        UpgradeView upgradeView = new UpgradeView(mCurrentActivity, dialog, desc);
                        dialog.setContentView(upgradeView);
                        // Touches outside do not close it; the dialog closes only through
                        // UpgradeView, which is given the dialog.
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.show();
                    }
                }
            });
        }
    }
    
    /**
     * Sends the per-game start counts from the database; it does nothing on the first call in a
     * process or when there is no active network.
     */
    private void uploadStartLog() {
        if (!sIsInited) {
            sIsInited = true;
            return;
        } else if (!hasConnectedNetwork()) {
            return;
        }
        
        // Maps each game id to how many times it was started; with an empty map no request is
        // made.
        Map<Long,Integer> map = DatabaseUtil.getInstance(mInstance).getStartCntMap();
        if (!map.isEmpty()) {
            
            JSONArray arr = new JSONArray();
            for (Long id : map.keySet()) {
                int cnt = map.get(id);
                JSONObject o = new JSONObject();
                // A JSONException is ignored and the object is added anyway, so the content reads
                // like [{"id":169,"startCnt":3}].
                try {
                    o.put("id", id);
                    o.put("startCnt", cnt);
                } catch (JSONException e) {
                }
                arr.put(o);
            }
            Map<String, String> postParams = new HashMap<String, String>();
            // The whole array goes as one "content" string parameter.
            postParams.put("content", arr.toString());
            Uri uri = UriUtil.getStartlogUri();
            AsyncModel<SimpleReplyTO> m = new AsyncModel<SimpleReplyTO>(
                    mInstance, uri, postParams,
                    new AsyncCallback<SimpleReplyTO>() {
                        @Override
                        public void onSuccess(SimpleReplyTO result) {
                            // Counts are cleared only on an "OK" reply; counts recorded between the
                            // read and this call are cleared too.
                            if (result != null && "OK".equals(result.msg)) {
                                DatabaseUtil.getInstance(mInstance).cleanStartCnt();
                            }
                        }

                        @Override
                        public void onFailure(Throwable e) {
                        }
                    });
            m.startLoad();
        }
    }

    /**
     * Clears per-activity state and calls PreferenceUtil.destroy, so later preference use goes
     * through getInstance again.
     */
    public void onActivityStop() {
        mSearchKey = null;
        mCurrentActivity = null;
        mSdcardDialog = null;
        PreferenceUtil.destroy();
        ArcadeManager.getInstance().onAppStop();
    }
    
    /**
     * Any non-null active network counts as connected; get() must already be set, since it
     * supplies the system service.
     */
    public static boolean hasConnectedNetwork() {
        ConnectivityManager connectivity = (ConnectivityManager)XArcadeApp.get().getSystemService(Context.CONNECTIVITY_SERVICE);
        return connectivity != null && connectivity.getActiveNetworkInfo() != null;
    }

    @Override
    protected List<JsonParser> getJsonParsers() {
        // Registers a parser for each of the four reply types the requests in this class load.
        List<JsonParser> list = new ArrayList<JsonParser>();
        list.add(new GameTOParser());
        list.add(new SimpleReplyTOParser());
        list.add(new UpgradeTOParser());
        list.add(new AdvTOParser());
        return list;
    }
    
    @Override
    protected List<DbCursorParser> getDbCursorParsers() {

        return null;
    }

    @Override
    protected Cache newInstanceApiCache() {
        // Both caches are the defaults that BaseApp provides.
        return getDefaultApiCache();
    }

    @Override
    protected Cache newInstanceBitmapCache() {
        return getDefaultBitmapCache();
    }
    
    @Override
    protected String getChannelId() {
        // The channel id comes from a string resource, so each build sets it through resources.
        return getString(R.string.channel_id);
    }

    @Override
    protected String getKey() {
        return "<ENCRYPTION_KEY>";
    }

    public String getSearchKey() {

        return mSearchKey;
    }

    public void setSearchKey(String searchKey) {

        this.mSearchKey = searchKey;
    }
    
    public boolean hasAvailableExternalStorage() {
        // Only MEDIA_MOUNTED counts, so storage that is mounted read-only is treated as
        // unavailable.
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * Shows the no-storage dialog when storage is missing and dismisses it when storage is back;
     * it is called from the media receiver.
     */
    public void checkSdCard() {
        if (!hasAvailableExternalStorage()) {
            showSDcardDialog();
        } else {
            if (mSdcardDialog != null && mSdcardDialog.isShowing()) {
                mSdcardDialog.dismiss();
            }
        }
    }
    
    public void showSDcardDialog() {
        // Three cases: a dialog already showing is left alone, one that was built but hidden is
        // shown again, and otherwise a new one is built.
        if (mSdcardDialog != null && mSdcardDialog.isShowing()) {
            return;
        }
        
        if (mSdcardDialog != null) {
            mSdcardDialog.show();
            return;
        }
        
        // Needs a current activity; the media receiver checks this before calling checkSdCard.
        AlertDialog.Builder builder = new AlertDialog.Builder(get().getCurrentActivity());
        builder.setTitle(R.string.title_no_sdcard);
        // Back and outside touches do not close it; only the exit button does, or a dismiss when
        // storage returns.
        builder.setCancelable(false);
        builder.setPositiveButton(R.string.btn_exit, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Activities are closed only when the current one is a BaseActivity; otherwise the
                // button just closes the dialog.
                if (XArcadeApp.get().getCurrentActivity() != null
                        && XArcadeApp.get().getCurrentActivity() instanceof BaseActivity) {
                    ((BaseActivity)XArcadeApp.get().getCurrentActivity()).finishAllActivity();
                }
            }
        });
        mSdcardDialog = builder.create();
        mSdcardDialog.show();
    }
    
    /**
     * just return true for first time
     */
    public boolean isAppFirstStart() {
        // Trace on a fresh install: the stored flag defaults to true, false is saved and true is
        // returned; the next call reads false and caches it; later calls return false without a
        // read, so true comes back once per install.
        if (!sIsFirstStart) {
            return sIsFirstStart;
        }
        
        sIsFirstStart = PreferenceUtil.getInstance(this).getBoolean(KEY_IS_APP_FIRST_START, true);
        if (sIsFirstStart) {
            PreferenceUtil.getInstance(this).saveBoolean(KEY_IS_APP_FIRST_START, false);
        }
        
        return sIsFirstStart;
    }

    public static boolean isDefaultStartGameModel() {
        // With no saved choice the default follows isSingleGameModel, which always returns true
        // here.
        return PreferenceUtil.getInstance(mInstance).getBoolean(KEY_IS_DEFAULT_START_GAME_MODEL, isSingleGameModel());
    }
    
    public static void setDefaultStartGameModel(boolean is) {
        PreferenceUtil.getInstance(mInstance).saveBoolean(KEY_IS_DEFAULT_START_GAME_MODEL, is);
    }
    
    /**
     * Always true, so every caller gets the single-game branch.
     */
    public static boolean isSingleGameModel() {
        return true;
    }
    
    public static GameTO getDefaultGameTO() {
        // Built on the first call, after which the same instance is returned, so a caller that
        // changes its fields changes them for every later caller.
        if (sDefaultGameTO == null) {
            sDefaultGameTO = new GameTO();
            sDefaultGameTO.id = 169;
            sDefaultGameTO.icon = "http://down.emulator.example/69/169/icon.png";
            sDefaultGameTO.name = "街头篮球";
            sDefaultGameTO.desc = "经典的篮球类街机游戏，已经推出就收到玩家极大的认可，是街机游戏厅中绝不会缺少的游戏之一。";
            sDefaultGameTO.language = "英文";
            sDefaultGameTO.category = "体育";
            sDefaultGameTO.downUrl = "http://down.emulator.example/69/169/strhoop_1351256502.zip";
            sDefaultGameTO.cntUrl = "http://api.emulator.example/game/downlog/169";
            sDefaultGameTO.fileSize = 4694016;
            sDefaultGameTO.dplusx = 2;
            sDefaultGameTO.num_by_button = 0;
            // The array has exactly three snapshot slots, each filled below.
            sDefaultGameTO.snapshontArr = new String[3];
            sDefaultGameTO.snapshontArr[0] = "http://down.emulator.example/69/169/snapshot_1.jpg"; 
            sDefaultGameTO.snapshontArr[1] = "http://down.emulator.example/69/169/snapshot_2.jpg"; 
            sDefaultGameTO.snapshontArr[2] = "http://down.emulator.example/69/169/snapshot_3.jpg"; 
        }
        return sDefaultGameTO;
    }
    
    public String getDefaultOrientation() {
        // The orientation is read from a string resource rather than fixed in code.
        return getString(R.string.landscape_game);
    }
}
