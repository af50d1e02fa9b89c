/*
 * Stand-in for the arcade emulator, an engine that is not rebuilt here. It takes the extras that
 * ArcadeManager.startGame puts, turns to the orientation the app names, shows which ROM file it
 * would play with how many buttons, and finishes on back.
 */
package com.dorrevik.xarcade.jietoulanqiu.ui;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

import com.dorrevik.xarcade.jietoulanqiu.XArcadeApp;

import java.io.File;

public class GameActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRequestedOrientation("landscape".equals(XArcadeApp.get().getDefaultOrientation())
                ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                : ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        File rom = new File(getIntent().getStringExtra("ROM_PATH"), getIntent().getStringExtra("ROM_NAME"));
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setText("Emulator stand-in\nROM: " + rom.getPath()
                + "\nbuttons: " + getIntent().getIntExtra("NUM_OF_BUTTON", 0)
                + ", B+X: " + getIntent().getIntExtra("BPLUSX", 0)
                + "\ngame id: " + getIntent().getLongExtra("KEY_START_GAME_ID", 0));
        setContentView(text);
    }
}
