/*
 * Builds and shows short toasts with a custom layout from ResourceHelper, centered on screen. The
 * showToast overloads pick a context, either the application from MuMuApiImpl or a given Activity,
 * and all of them go through buildToast with LENGTH_SHORT.
 */
package com.obbedex.services.view;

import android.app.Activity;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.obbedex.services.core.MuMuApiImpl;
import com.obbedex.services.util.ResourceHelper;

public class ToastHelper extends Toast {
    public static void showToast(int msgId) {
        Context context = MuMuApiImpl.getApplication();
        buildToast(context, context.getResources().getText(msgId), LENGTH_SHORT).show();
    }

    public static void showToast(String msg) {
        buildToast(MuMuApiImpl.getApplication(), msg, LENGTH_SHORT).show();
    }

    public static void showToast(Activity context, String msg) {
        buildToast(context, msg, LENGTH_SHORT).show();
    }

    public static Toast buildToast(Context context, CharSequence msg, int duration) {
        Toast toast = new Toast(context);
        LayoutInflater inflate = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With a null root the inflated layout stays detached and becomes the toast's whole view.
        View toastLayout = inflate.inflate(ResourceHelper.LayoutRes.toastLayout, null);
        TextView tv = (TextView) toastLayout.findViewById(ResourceHelper.IdRes.toastTextId);
        tv.setText(msg);
        toast.setView(toastLayout);
        toast.setDuration(duration);
        // Zero x and y offsets put the toast at the exact center.
        toast.setGravity(Gravity.CENTER, 0, 0);
        return toast;
    }

    protected ToastHelper() {
        super(null);
    }
}
