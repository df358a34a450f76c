/*
 * Shows a full-screen web fragment in an SDK activity, picked by the launch_type extra: type 0
 * opens the given url, and type 3 maps a named action to an account URL from ServiceData. The
 * static starters build the intent, and handleIntent reads it and shows the fragment. When no page
 * can be chosen, it finishes the activity.
 */
package com.obbedex.services.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.obbedex.services.data.ServiceData;
import com.obbedex.services.login.popup.H5FullWebFragment;
import com.obbedex.services.view.MuMuFloatingManager;

/**
 * <pre>
 * SDK入口Activity
 * </pre>
 */
public class H5LaunchActivity extends BaseSdkActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate runs, so the flag is already in place while the base class is
        // created.
        super.enterAnimated = true;
        super.onCreate(savedInstanceState);
    }

    public static void startUrl(Context ctx, String url) {
        // An empty or null url starts nothing; no cancelable extra is put, so handleIntent reads
        // its default true.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(ctx, H5LaunchActivity.class);
        intent.putExtra("launch_type", 0);
        intent.putExtra("url", url);
        ctx.startActivity(intent);
    }

    public static void startWithAction(Activity from, String action) {
        Intent intent = new Intent(from, H5LaunchActivity.class);
        intent.putExtra("launch_type", 3);
        intent.putExtra("launch_action", action);
        from.startActivity(intent);
        // Needs an Activity rather than a Context because it overrides the transition with (0, 0),
        // so no animation plays.
        from.overridePendingTransition(0, 0);
    }

    @Override
    public void handleIntent(Intent intent) {
        int launchType = intent.getIntExtra("launch_type", 0);
        String url = intent.getStringExtra("url");
        // Only an intent that carries cancelable=false picks the two-argument factory; neither
        // starter here puts this extra.
        boolean cancelable = intent.getBooleanExtra("cancelable", true);
        switch (launchType) {
            case 0:
                if (!TextUtils.isEmpty(url)) {
                    if (!cancelable) {
                        showFragment(H5FullWebFragment.newInstance(url, cancelable));
                    } else {
                        showFragment(H5FullWebFragment.newInstance(url));
                    }
                    return;
                }
                break;
            case 3:
                // Type 3 returns after handleAction even if the action matched nothing, so the
                // activity is not finished.
                handleAction(intent);
                return;
        }
        // Reached for type 0 with an empty url and for any unknown type.
        finishActivity();
    }

    private void handleAction(Intent intent) {
        String action = intent.getStringExtra("launch_action");
        if ("user_center".equals(action)) {
            showFragment(H5FullWebFragment.newInstance(ServiceData.AccountState.getUserCenterUrl()));
        } else if ("coupon".equals(action)) {
            showFragment(H5FullWebFragment.newInstance(ServiceData.AccountState.getCouponUrl()));
        } else if ("gift".equals(action)) {
            showFragment(H5FullWebFragment.newInstance(ServiceData.AccountState.getGiftUrl()));
        } else if ("wallet".equals(action)) {
            showFragment(H5FullWebFragment.newInstance(ServiceData.AccountState.getWalletUrl()));
        } else if ("coin_recharge".equals(action)) {
            // coin_recharge opens the same wallet URL as wallet.
            showFragment(H5FullWebFragment.newInstance(ServiceData.AccountState.getWalletUrl()));
        }
        // The refresh is handed to addPendingTask for every action, including an unknown one that
        // showed no fragment.
        addPendingTask(new Runnable() {
            @Override
            public void run() {
                MuMuFloatingManager.getInstance().refreshUserInfo(null);
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
