/*
 * One test of the first start: launching with true as the first argument puts the default game 169
 * into My games. The screen shows its name, and FirstActivity starts GameActivity with ROM
 * strhoop.zip and game id 169.
 */
package com.dorrevik.xarcade.jietoulanqiu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dorrevik.xarcade.jietoulanqiu.ui.FirstActivity;
import com.dorrevik.xarcade.jietoulanqiu.ui.GameActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J1: the launcher starts FirstActivity. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Before
    public void setUp() throws Exception {
        AppTestSupport.resetApp();
    }

    @Test
    public void firstStartPutsDefaultGameIntoMyGamesAndStartsIt() {
        // Every other test in these files launches with false.
        FirstActivity activity = AppTestSupport.launch(true, null).get();

        // Exactly one game is in My games after the first start.
        assertEquals(1, ArcadeManager.getInstance().getDownlaodedTOs().size());
        assertTrue(AppTestSupport.visibleTexts(activity.getWindow().getDecorView()).contains("街头篮球"));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("strhoop.zip", started.getStringExtra("ROM_NAME"));
        assertEquals(169L, started.getLongExtra("KEY_START_GAME_ID", 0));
    }
}
