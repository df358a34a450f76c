/*
 * Shows the coin-recharge success page. Its title and body come from the pay parameters of the
 * host activity when it is a BaseSdkActivity holding an order with parameters. The close button
 * first lets the activity dispatch a pending pay status and closes only when nothing was
 * dispatched. The layout's own text stays when the parameters are absent or their strings are
 * empty.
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
import com.obbedex.services.core.Availability;
import com.obbedex.services.core.FormFragment;
import com.obbedex.services.pay.PayContext;
import com.obbedex.services.util.ResourceHelper;
import com.obbedex.services.view.NewTitleBarView;

public class OrderInfoFragment extends FormFragment implements Availability {
    @Override
    public boolean isAvailable() {
        return true;
    }

    public static OrderInfoFragment newInstance(){
        return new OrderInfoFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(ResourceHelper.LayoutRes.fragmentRechargeSdkCoinSuccessPageLayout,container,false);
        NewTitleBarView titleBarView = (NewTitleBarView) view.findViewById(ResourceHelper.IdRes.titleBarViewId);
        // Only the close action is offered on this page.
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
        TextView tvPayResultTitle = (TextView) view.findViewById(ResourceHelper.IdRes.coinSuccessTipsId);
        TextView tvPayResultContent = (TextView) view.findViewById(ResourceHelper.IdRes.payResultContentId);
        // This local variable hides the inherited activity field for the rest of the method; the
        // close listener above still uses the field.
        FragmentActivity activity = this.getActivity();
        if (activity instanceof BaseSdkActivity) {
            BaseSdkActivity sdkActivity = (BaseSdkActivity) activity;
            if (sdkActivity.payOrder != null && sdkActivity.payOrder.getParams() != null) {
                PayContext.PayParams params = sdkActivity.payOrder.getParams();
                if (params != null) {
                    // Each string replaces the layout text only when it is non-empty.
                    if (!TextUtils.isEmpty(params.payResultTitle)) {
                        tvPayResultTitle.setText(params.payResultTitle);
                    }
                    if (!TextUtils.isEmpty(params.payResultContent)) {
                        tvPayResultContent.setText(params.payResultContent);
                    }
                }
            }
        }
        return view;
    }
}
