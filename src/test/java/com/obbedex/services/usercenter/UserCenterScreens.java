package com.obbedex.services.usercenter;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obbedex.example.ExampleGame;
import com.obbedex.services.activity.LaunchActivity;
import com.obbedex.services.util.ResourceHelper.IdRes;

import org.robolectric.shadows.ShadowToast;

/**
 * Steps the user-centre tests share, on top of the example game (ExampleGame): an entry opened as
 * LaunchActivity type 3 (launch_action) opens it, the screen an SDK activity shows, typing, and
 * the toast the player saw last.
 */
public final class UserCenterScreens {

    private UserCenterScreens() {
    }

    /** Opens the user-centre entry of the action over the game; returns the SDK activity. */
    public static FragmentActivity open(Activity game, String action) {
        Bundle extras = new Bundle();
        extras.putString("launch_action", action);
        // Type 3 plus launch_action opens the user centre at that entry.
        LaunchActivity.startWithTypeAndExtras(game, 3, extras);
        return (FragmentActivity) ExampleGame.openNext(game);
    }

    /** The screen the SDK activity shows, or null. */
    public static Fragment screen(FragmentActivity sdk) {
        return sdk.getSupportFragmentManager().findFragmentByTag("mumu_sdk_fragment");
    }

    /** Waits until the SDK activity shows a screen of the type and returns its view. */
    public static View view(FragmentActivity sdk, Class<? extends Fragment> type) {
        // The fragment can be added before its view exists, so the wait needs both the type and
        // the view.
        ExampleGame.waitFor(() -> type.isInstance(screen(sdk)) && screen(sdk).getView() != null);
        // waitFor can return without the condition holding, so it is checked again and the shown
        // screen named.
        if (!type.isInstance(screen(sdk))) {
            throw new AssertionError("expected " + type.getSimpleName() + ", shown: " + screen(sdk));
        }
        return screen(sdk).getView();
    }

    public static void type(View parent, int id, String text) {
        ((EditText) parent.findViewById(id)).setText(text);
    }

    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** The text of the last toast (the SDK's toasts carry their own layout), or null. */
    public static String toast() {
        if (ShadowToast.getLatestToast() == null) {
            return null;
        }
        View view = ShadowToast.getLatestToast().getView();
        // The SDK's toasts use their own layout with toastTextId. Other toasts fall back to their
        // plain text.
        return view != null && view.findViewById(IdRes.toastTextId) != null
                ? text(view, IdRes.toastTextId) : ShadowToast.getTextOfLatestToast();
    }
}
