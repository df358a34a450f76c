/*
 * Shows the recharge success page, with title and content taken from the host activity's pay
 * parameters, and offers two actions whose listeners are bound each time the fragment resumes. One
 * action starts the pay-password update flow, and the other reports a successful payment to the
 * activity. rootView is kept from onCreateView because bindClick runs later in onResume and looks
 * up the buttons inside it. Closing lets a pending pay status be dispatched first and closes the
 * activity only when none was.
 */
package com.obbedex.services.usercenter.recharge;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obbedex.services.activity.BaseSdkActivity;
import com.obbedex.services.core.Const;
import com.obbedex.services.core.FormFragment;
import com.obbedex.services.pay.PayContext;
import com.obbedex.services.usercenter.IdentifyUserFragment;
import com.obbedex.services.util.ResourceHelper;
import com.obbedex.services.view.NewTitleBarView;

public class PayResultFragment extends FormFragment {

    /**
     * Set in onCreateView and read by bindClick; onResume follows view creation, so it is set by
     * the time bindClick runs.
     */
    private View rootView;

    public static PayResultFragment newInstance() {
        PayResultFragment fragment = new PayResultFragment();
        Bundle args = new Bundle();
        // The arguments are empty, so the page content depends only on the host activity.
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = LayoutInflater.from(getContext())
                .inflate(ResourceHelper.LayoutRes.fragmentRechargeSuccessPageLayout, container, false);
        NewTitleBarView titleBarView = (NewTitleBarView) rootView.findViewById(ResourceHelper.IdRes.titleBarViewId);
        titleBarView.hideRightButton();
        titleBarView.setCloseClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity.dispatchPendingPayStatus()) {
                    return;
                }
                activity.closeActivity();
            }
        });
        TextView tvPayResultTitle = (TextView) rootView.findViewById(ResourceHelper.IdRes.payResultTitleId);
        TextView tvPayResultContent = (TextView) rootView.findViewById(ResourceHelper.IdRes.coinSetPswGuideContentId);
        // This local variable hides the inherited activity field here; the listeners in bindClick
        // use the field.
        FragmentActivity activity = this.getActivity();
        if (activity instanceof BaseSdkActivity) {
            BaseSdkActivity sdkActivity = (BaseSdkActivity) activity;
            if (sdkActivity.payOrder != null && sdkActivity.payOrder.getParams() != null) {
                PayContext.PayParams params = sdkActivity.payOrder.getParams();
                if (params != null) {
                    // An empty title or content leaves the layout's text in place.
                    if (!TextUtils.isEmpty(params.payResultTitle)) {
                        tvPayResultTitle.setText(params.payResultTitle);
                    }
                    if (!TextUtils.isEmpty(params.payResultContent)) {
                        tvPayResultContent.setText(params.payResultContent);
                    }
                }
            }
        }
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Listeners are set again on every resume; setOnClickListener replaces the previous
        // listener, so repeated resumes do not stack them.
        bindClick();
    }

    private void bindClick(){
        rootView.findViewById(ResourceHelper.IdRes.pswSetBtnId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Starts the pay-password update, passing the goods-info fragment tag and false to
                // IdentifyUserFragment.
                IdentifyUserFragment.startUpdatePayPsw(activity,
                        "fragment_tag_goods_info", false);
            }
        });
        rootView.findViewById(ResourceHelper.IdRes.chagePwsBtnId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports a successful payment to the activity instead of closing it directly.
                activity.notifyPayResult(Const.PayResult.SUCCESS);
            }
        });
    }
}
