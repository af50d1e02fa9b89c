package com.dorrevik.xarcade.jietoulanqiu;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.dorrevik.xarcade.jietoulanqiu.ui.FirstActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.io.OutputStream;

import arcade.ArcadeServer;

/**
 * The start command (README, "Start the app": mvn test -Pstart): starts the app as a launcher
 * does, with the server stand-in behind the HTTP proxy setting, prints the texts on the screen and
 * writes a picture of the window to target/start.png. Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        ArcadeServer server = AppTestSupport.startServer();
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            FirstActivity activity = Robolectric.buildActivity(FirstActivity.class, intent).setup().get();
            Intent started = shadowOf(activity).getNextStartedActivity();
            if (started != null) {
                System.out.println("Started: " + started.getComponent().getClassName() + " " + started.getExtras());
            }

            // The start-up work has settled once the adverts have come back (or after 10 s).
            try {
                AppTestSupport.idleUntil(() -> XArcadeApp.get().getLoadingAdvTO() != null, 10000);
            } catch (AssertionError e) {
                System.out.println("No adverts: " + e.getMessage());
            }
            long end = System.currentTimeMillis() + 500;
            AppTestSupport.idleUntil(() -> System.currentTimeMillis() > end, 10000); // icons arrive

            View decor = activity.getWindow().getDecorView();
            System.out.println("Screen " + decor.getWidth() + "x" + decor.getHeight() + ": "
                    + AppTestSupport.visibleTexts(decor));
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                System.out.println("Dialog over it: " + AppTestSupport.visibleTexts(dialog.getWindow().getDecorView()));
            }
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            try (OutputStream out = new FileOutputStream("target/start.png")) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Picture: target/start.png");
        } finally {
            AppTestSupport.stopServer(server);
        }
    }
}
