/*
 * Base activity that, on each creation, installs a process-wide crash handler and then acts on an
 * advertisement link in the launching intent; onNewIntent repeats that handling for intents sent
 * to an existing instance. A link is opened in a viewer, the app's notifications are cleared, and
 * when online the link is marked read in preferences. A child that ends with RESULT_OK makes its
 * parent finish with RESULT_OK too, and so on down the stack.
 */
package com.dorrevik.xarcade.jietoulanqiu.ui;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Process;
import android.text.TextUtils;

import com.dorrevik.android.base.util.PreferenceUtil;
import com.dorrevik.xarcade.jietoulanqiu.Constants;
import com.dorrevik.xarcade.jietoulanqiu.XArcadeApp;
import com.dorrevik.xarcade.jietoulanqiu.data.to.GameTO;
import com.dorrevik.xarcade.jietoulanqiu.util.LOG;

public class BaseActivity extends Activity implements Constants {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler is set before the intent is read, so a crash while opening the link is still
        // logged and uploaded.
        holdFC();
        notification(getIntent());
    }

    /**
     * 栈里的所有activity finish
     */
    public void finishAllActivity() {
        setResult(RESULT_OK);
        finish();
    }

    private void notification(Intent intent) {
        if (intent != null && intent.getExtras() != null) {
            if (!TextUtils.isEmpty(intent.getExtras().getString(KEY_ADV_LINK))) {
                LOG.hj("onNewIntent", " 111 ");
                // getLong yields 0 when the id is absent; an id of 42 marks the preference key
                // KEY_ADV_NOTIFICATION_LINKED_ID + "42".
                long id = intent.getExtras().getLong(KEY_ADV_ID);
                Uri uri = Uri.parse(intent.getExtras().getString(KEY_ADV_LINK));
                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(it);

                // Clear notifications
                NotificationManager notificationManager = (NotificationManager) getSystemService(
                        Context.NOTIFICATION_SERVICE);
                notificationManager.cancelAll();
                if (XArcadeApp.hasConnectedNetwork()) {
                    // 更新 为已读
                    PreferenceUtil.getInstance(this)
                            .saveBoolean(KEY_ADV_NOTIFICATION_LINKED_ID + id, true);
                }
            }
        }
    };

    @Override
    protected void onNewIntent(Intent intent) {
        notification(intent);
    }

    public void onStartGame(GameTO gameTO) {
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            setResult(resultCode);
            finish();
        }
    }

    private void holdFC() {
        // The default handler covers every thread in the process; after logging and the upload
        // call it kills the process.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable ex) {
                LOG.hj(BaseActivity.class.getSimpleName(), LOG.getStackTrace(ex));
                XArcadeApp.get().uploadException(LOG.getStackTrace(ex));
                Process.killProcess(Process.myPid());
            }
        });
    }
}
