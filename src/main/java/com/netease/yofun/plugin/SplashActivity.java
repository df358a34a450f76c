/*
 * When the base splash screen ends, starts the activity whose class is looked up by name at
 * runtime, logging and printing the trace if that class is missing; quitting only finishes the
 * splash.
 */
package com.netease.yofun.plugin;

import android.content.Intent;

import com.netease.yofun.external.BaseSplashActivity;
import com.netease.yofun.external.Lgs;

public class SplashActivity extends BaseSplashActivity {

    @Override
    public void onSplashEnd() {
        try {
            startActivity(new Intent(SplashActivity.this, Class.forName("com.gartavia.view.JuHeSplashActivity")));
        } catch (ClassNotFoundException e) {
            Lgs.e("Please check main activity name");
            e.printStackTrace();
        }
    }

    @Override
    public void onQuit() {
        finish();
    }
}
