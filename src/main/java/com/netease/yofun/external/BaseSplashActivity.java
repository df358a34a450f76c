/*
 * Base splash screen for a game. It shows a layout found by name at runtime and registers a
 * listener with the Api singleton before handing itself to splashCreate. The listener turns a
 * confirmed quit into onQuit, and a splash callback into onSplashEnd followed by finish. onDestroy
 * unregisters the listener.
 */
package com.netease.yofun.external;

import android.app.Activity;
import android.os.Bundle;

import com.netease.yofun.support.HubActionAdapter;

public abstract class BaseSplashActivity extends Activity {

    private HubAction mAction;

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is resolved by name, so the host app must ship a layout with this name; an id
        // of 0 means none was found.
        setContentView(getResources().getIdentifier("netease_yofun_splash_activity_layout", "layout", getPackageName()));
        mAction = new HubActionAdapter() {
            @Override
            public void onQuit(boolean is_quit) {
                if (is_quit) {
                    BaseSplashActivity.this.onQuit();
                }
            }

            @Override
            public void onSplash() {
                BaseSplashActivity.this.onSplashEnd();
                // Subclass code in onSplashEnd runs while this activity is still alive, before
                // finish is requested.
                BaseSplashActivity.this.finish();
            }
        };
        // Registering first puts the listener in place before splashCreate runs, so it can receive
        // any callback that call leads to.
        Api.getInstance().register(mAction);
        Api.getInstance().splashCreate(this);
    }

    public abstract void onQuit();

    public abstract void onSplashEnd();

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mAction != null) {
            Api.getInstance().unregister(mAction);
        }
    }
}
