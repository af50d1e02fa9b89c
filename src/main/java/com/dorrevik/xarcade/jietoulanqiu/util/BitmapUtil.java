package com.dorrevik.xarcade.jietoulanqiu.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.dorrevik.android.base.bitmap.BitmapContainer;
import com.dorrevik.android.base.bitmap.BitmapLoadedCallback;
import com.dorrevik.android.base.bitmap.BitmapLoader;
import com.dorrevik.xarcade.jietoulanqiu.R;
import com.dorrevik.xarcade.jietoulanqiu.XArcadeApp;

public class BitmapUtil {

    /**
     * The app's icon: shown until a game's own icon has loaded, and the marker that a loader
     * answered with no icon of its own.
     */
    public static Bitmap sDefaultIcon = BitmapFactory.decodeResource(XArcadeApp.get()
            .getResources(), R.drawable.icon);

    /**
     * Shows the default icon, then the icon at url: at once when it is cached, else once it has
     * loaded.
     */
    public static void bindIcon(final ImageView imageView, String url) {
        // Set first, so the view shows the default icon while the load runs.
        imageView.setImageBitmap(sDefaultIcon);
        BitmapLoader bitmapLoader = XArcadeApp.get().getBitmapLoader();
        BitmapContainer container = bitmapLoader.get(url, sDefaultIcon,
                new BitmapLoadedCallback(bitmapLoader, url, null) {
                    @Override
                    public void onResponse(BitmapContainer bitmapContainer) {
                        Bitmap bitmap = bitmapContainer.getBitmap();
                        // A response without a bitmap leaves whatever icon is shown.
                        if (bitmap != null) {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                }, true);
        // A cached icon is in the returned container at once. Uncached, it holds the default icon,
        // and this sets the same icon again.
        if (container.getBitmap() != null) {
            imageView.setImageBitmap(container.getBitmap());
        }
    }
}
