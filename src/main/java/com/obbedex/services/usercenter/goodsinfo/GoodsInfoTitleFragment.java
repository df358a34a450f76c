/*
 * Page with a title bar and one button that opens the pay-password update flow under the same tag
 * GoodsInfoFragment uses, passing false where that fragment passes true. Back goes through the
 * activity's back handling. Close first lets the activity dispatch a pending pay status, and
 * finishes the activity only when that call returns false.
 */
package com.obbedex.services.usercenter.goodsinfo;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.obbedex.services.core.FormFragment;
import com.obbedex.services.usercenter.IdentifyUserFragment;
import com.obbedex.services.util.ResourceHelper;
import com.obbedex.services.view.TitleBarView;

public class GoodsInfoTitleFragment extends FormFragment {
    public static GoodsInfoTitleFragment newInstance() {
        return new GoodsInfoTitleFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        final View rootView = inflater.inflate(ResourceHelper.LayoutRes.fragmentSetPswGuidePageLayout, container, false);

        TitleBarView titleBar = rootView.findViewById(ResourceHelper.IdRes.titleBarViewId);

        // The layout may lack a title bar, in which case only the button below is wired.
        if (titleBar != null) {
            titleBar.showLeftButton(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.onBackPressed();
                }
            }, getString(ResourceHelper.StringRes.sdkPayPwsVerifyFailContent));
            titleBar.setCloseListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A true result means a pending pay status was handled, so the activity is
                    // left running.
                    if (activity.dispatchPendingPayStatus()) {
                        return;
                    }
                    activity.finish();
                }
            });
        }

        rootView.findViewById(ResourceHelper.IdRes.pswSetBtnId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IdentifyUserFragment.startUpdatePayPsw(activity, "fragment_tag_goods_info", false);
            }
        });

        return rootView;
    }
}
