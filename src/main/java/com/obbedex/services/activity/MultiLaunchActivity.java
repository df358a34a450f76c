/*
 * Shows one of several dialog fragments in an SDK activity, picked by the integer "type" extra:
 * titled web page (0), verify web page (1), popup (2), upgrade (3), child-protection warning (4)
 * and plain web page started for a result (5). Each static starter writes the type with its data.
 * handleIntent shows the matching fragment, or finishes the activity when the data it needs is
 * missing or the type is unknown.
 */
package com.obbedex.services.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.obbedex.services.api.envelope.UpgradeEnvelope;
import com.obbedex.services.childdefend.DefendWarningFragment;
import com.obbedex.services.login.WebVerifyFragment;
import com.obbedex.services.login.popup.H5TitleFragment;
import com.obbedex.services.login.popup.H5WebFragment;
import com.obbedex.services.login.popup.PopupFragment;
import com.obbedex.services.upgrade.UpgradeFragment;

import java.io.Serializable;

/**
 * <pre>
 * 多类型的启动Activity
 * </pre>
 */
public class MultiLaunchActivity extends BaseSdkActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // enterAnimated is set before super.onCreate, the same order as in H5LaunchActivity.
        super.enterAnimated = true;
        super.onCreate(savedInstanceState);
    }

    /**
     * 启动H5的Activity弹出Dialog
     */
    public static void startUrlCancelable(Context ctx, String url, boolean cancelable) {
        // An empty or null url starts nothing; startUrl and startUrlForResult check the same way,
        // while startPopup, startUpgrade and startChildDefend start without a check.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(ctx, MultiLaunchActivity.class);
        intent.putExtra("type", 1);
        intent.putExtra("url", url);
        // handleIntent reads this with default true and passes it to WebVerifyFragment.
        intent.putExtra("cancelable", cancelable);
        ctx.startActivity(intent);
    }

    /**
     * 启动H5的标题Activity
     */
    public static void startUrl(Context ctx, String url) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(ctx, MultiLaunchActivity.class);
        intent.putExtra("type", 0);
        intent.putExtra("url", url);
        ctx.startActivity(intent);
    }

    /**
     * 启动网页弹窗
     */
    public static void startPopup(Context ctx, String content, String popupId) {
        Intent intent = new Intent(ctx, MultiLaunchActivity.class);
        intent.putExtra("type", 2);
        intent.putExtra("data", content);
        intent.putExtra("id", popupId);
        ctx.startActivity(intent);
    }

    /**
     * 启动升级
     */
    public static void startUpgrade(Context ctx, UpgradeEnvelope upgradeEnvelope) {
        Intent intent = new Intent(ctx, MultiLaunchActivity.class);
        intent.putExtra("type", 3);
        // The envelope goes in as a Serializable extra, and handleIntent checks its type before
        // use.
        intent.putExtra("data", upgradeEnvelope);
        ctx.startActivity(intent);
    }

    public static void startChildDefend(Context ctx, String data, boolean cancelable) {
        Intent intent = new Intent(ctx, MultiLaunchActivity.class);
        intent.putExtra("type", 4);
        intent.putExtra("data", data);
        // Stored negated and negated again in handleIntent, so the fragment gets the caller's
        // value: true is stored as false and read back as true.
        intent.putExtra("cancelable", !cancelable);
        ctx.startActivity(intent);
    }

    public static void startUrlForResult(Activity activity, String url, int requestCode) {
        if (TextUtils.isEmpty(url)) {
            return;
        }

        Intent intent = new Intent(activity, MultiLaunchActivity.class);
        intent.putExtra("type", 5);
        intent.putExtra("url", url);
        // The result reaches the activity's onActivityResult under the caller's requestCode.
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void handleIntent(Intent intent) {
        // A missing type reads as 0, the titled web page.
        int type = intent.getIntExtra("type", 0);
        String url = intent.getStringExtra("url");
        switch (type) {
            case 0:
                if (!TextUtils.isEmpty(url)) {
                    Fragment fragment = H5TitleFragment.newInstance(url);
                    showFragment(fragment);
                    return;
                }
                break;
            case 1:
                if (!TextUtils.isEmpty(url)) {
                    Fragment fragment = WebVerifyFragment.newInstance(url, intent.getBooleanExtra("cancelable", true));
                    showFragment(fragment);
                    return;
                }
                break;
            case 2:
                // Type 2 (startPopup) needs a non-empty "data" extra and passes "id" as the
                // session key, which may be null.
                String content = intent.getStringExtra("data");
                String sessionKey = intent.getStringExtra("id");
                if (!TextUtils.isEmpty(content)) {
                    Fragment fragment = PopupFragment.newInstance(content, sessionKey);
                    showFragment(fragment);
                    return;
                }
                break;
            case 3:
                Serializable data = intent.getSerializableExtra("data");
                // Fails for null or any other class, which leads to finishActivity.
                if (data instanceof UpgradeEnvelope) {
                    Fragment fragment = UpgradeFragment.newInstance((UpgradeEnvelope) data);
                    showFragment(fragment);
                    return;
                }
                break;
            case 4:
                String warningContent = intent.getStringExtra("data");
                // Type 4 shows even with null content; an intent without a cancelable extra reads
                // true, which becomes false.
                showFragment(DefendWarningFragment.newInstance(warningContent, !intent.getBooleanExtra("cancelable", true)));
                return;
            case 5:
                if (!TextUtils.isEmpty(url)) {
                    Fragment fragment = H5WebFragment.newInstance(url);
                    showFragment(fragment);
                    return;
                }
                break;
        }
        // Reached when a needed url, popup content or upgrade envelope is missing, or the type is
        // not 0 to 5.
        finishActivity();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
