/*
 * Forwards the download id from each received broadcast to the ArcadeManager singleton's
 * completion handler.
 */
package com.dorrevik.xarcade.jietoulanqiu.download;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dorrevik.xarcade.jietoulanqiu.ArcadeManager;

public class DownloadReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // getLong returns 0 when the intent carries no download id extra.
        long id = intent.getExtras().getLong(DownloadManager.EXTRA_DOWNLOAD_ID);
        ArcadeManager.getInstance().onDownloadComplte(id);
    }
}
