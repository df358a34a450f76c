/*
 * Shows the outcome of a payment as a success or failure icon and message, and hands the result
 * back to the hosting activity when the user leaves. The channel and result are set both as fields
 * and as serializable arguments, so onCreateView can restore them after the fragment is recreated.
 * Leaving through the buttons goes through finishPayment, which after a success may first push a
 * mobile-binding screen before calling dispatchPayResult, while isAvailable reports through
 * notifyPayResult instead. On success, a title and content from the current PayContext can replace
 * the default texts.
 */
package com.obbedex.services.pay;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbedex.services.activity.BaseSdkActivity;
import com.obbedex.services.core.Availability;
import com.obbedex.services.core.Const;
import com.obbedex.services.core.FormFragment;
import com.obbedex.services.data.DataManager;
import com.obbedex.services.data.bean.UserCenterInfo;
import com.obbedex.services.usercenter.BindMobileFragment;
import com.obbedex.services.usercenter.IdentifyUserFragment;
import com.obbedex.services.util.ResourceHelper.ColorRes;
import com.obbedex.services.util.ResourceHelper.DrawableRes;
import com.obbedex.services.util.ResourceHelper.IdRes;
import com.obbedex.services.util.ResourceHelper.LayoutRes;
import com.obbedex.services.util.ResourceHelper.StringRes;
import com.obbedex.services.view.NewTitleBarView;

public class PayResultFragment extends FormFragment implements Availability {

    private Const.PayChannel payChannel;
    private Const.PayResult payResult;

    /**
     * Fields serve the instance used right away; the arguments are the copy that survives
     * recreation of the fragment.
     */
    public static PayResultFragment newInstance(Const.PayChannel payChannel, Const.PayResult payResult, String msg) {
        PayResultFragment fragment = new PayResultFragment();
        fragment.payChannel = payChannel;
        fragment.payResult = payResult;
        Bundle args = new Bundle();
        args.putSerializable("pay_channel", payChannel);
        args.putSerializable("pay_result", payResult);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A null payResult means the fields were lost when the fragment was recreated, so both
        // values are read back from the arguments.
        if (payResult == null && getArguments() != null) {
            payChannel = (Const.PayChannel) getArguments().getSerializable("pay_channel");
            payResult = (Const.PayResult) getArguments().getSerializable("pay_result");
        }
        View v = inflater.inflate(LayoutRes.fragmentPayResultLayout, container, false);

        // 标题栏
        NewTitleBarView titleBar = v.findViewById(IdRes.titleBarViewId);
        titleBar.hideRightButton();
        titleBar.setCloseClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing finishes the flow only for SUCCESS or FAILED; for any other result the
                // close button does nothing.
                if (payResult == Const.PayResult.SUCCESS || payResult == Const.PayResult.FAILED) {
                    finishPayment(); // 支付成功|支付失败, 返回支付结果
                }
            }
        });
        ImageView icon = v.findViewById(IdRes.payResultIconId);
        TextView msg = v.findViewById(IdRes.payResultMsgId);

        // Only SUCCESS and FAILED change the icon and message; other results keep the layout
        // defaults, and a null payResult would throw here since switching on a null enum raises
        // NullPointerException.
        switch (payResult) {
            case SUCCESS:
                icon.setImageResource(DrawableRes.iconPaySuccess);
                msg.setTextColor(getResources().getColor(ColorRes.globalBlue));
                msg.setText(StringRes.paySuccess);
                break;
            case FAILED:
                icon.setImageResource(DrawableRes.iconPayFailed);
                msg.setTextColor(getResources().getColor(ColorRes.globalTips));
                msg.setText(StringRes.payFailure);
                break;
            default:
                break;
        }

        v.findViewById( IdRes.payReturnGameId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishPayment();
            }
        });

        // Custom texts apply only on success, and each replaces the default only when non-empty.
        // content resolves to the same payResultMsgId view as msg, so payResultContent overrides
        // the success message set in the switch above.
        if (payResult == Const.PayResult.SUCCESS){
            TextView title = v.findViewById(IdRes.payResultTitleId);
            TextView content = v.findViewById(IdRes.payResultMsgId);

            FragmentActivity activity = getActivity();
            if (activity instanceof BaseSdkActivity){
                PayContext payOrder = ((BaseSdkActivity) activity).payOrder;
                if (payOrder != null && payOrder.getParams() != null){

                    PayContext.PayParams params=payOrder.getParams();
                    if (params!=null){
                        if (!TextUtils.isEmpty(params.payResultTitle)){
                            title.setText(params.payResultTitle);
                        }
                        if (!TextUtils.isEmpty(params.payResultContent)){
                            content.setText(params.payResultContent);
                        }
                    }
                }
            }

        }

        return v;
    }

    /**
     * Called by the host when the user tries to leave; it reports the current result and returns
     * true without asking.
     */
    @Override
    public boolean isAvailable() {
        activity.notifyPayResult(payResult); // 返回支付结果
        return true;
    }

    /**
     * After a success, when the cached user center info asks for binding after payment and no
     * mobile is bound, an IdentifyUserFragment is pushed with BindMobileFragment as its next
     * screen, and dispatchPayResult then gets false as its second argument. With no cached info,
     * an already bound mobile, or a failed result, it gets true.
     */
    private void finishPayment() {
        boolean isSkipUserCenter = false;
        if ((payResult == Const.PayResult.SUCCESS)) {
            // 支付完成, 判断是否需要强制绑定手机
            UserCenterInfo userCenterInfo = DataManager.getInstance().getUserCenterInfo(DataManager.getInstance()
                    .getUid());
            if (userCenterInfo != null && userCenterInfo.isBindMobileAfterPay() && !userCenterInfo.isBindMobile()) {
                // show bind mobile for account safety
                Bundle bundle = new Bundle();
                bundle.putInt("title", StringRes.userCenterBindMobileForAccountSafety);
                bundle.putInt("identify_type", 1);
                bundle.putString("next_fragment", BindMobileFragment.class.getName());
                bundle.putInt("bind_type", 3);
                IdentifyUserFragment fragment = new IdentifyUserFragment();
                fragment.setArguments(bundle);
                activity.showFragmentToStack(fragment, true, "IdentifyUserFragment");
                // 跳转至绑定手机
                isSkipUserCenter = true;
            }
        }
        activity.dispatchPayResult(payResult, !isSkipUserCenter); // 返回支付结果
    }

}
