/*
 * Lets the user type a cash amount, previews the coins it buys at the rate passed in the
 * arguments, and on confirm creates a recharge order and opens the payment activity. newInstance
 * stores the rate and the custom choice id in the arguments. onCreateView wires the preview and
 * the confirm button, then reads those arguments into fields. An input filter limits what can be
 * typed, and a watcher updates both the preview label and amountText. The confirm handler turns
 * amountText into a coin count with calculateCoin before calling the server, and the static number
 * checks serve the preview, the button and calculateCoin.
 */
package com.obbedex.services.usercenter.recharge;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;

import com.obbedex.services.activity.LaunchActivity;
import com.obbedex.services.api.MumuApi;
import com.obbedex.services.api.envelope.SdkCoinRechargeOrderEnvelope;
import com.obbedex.services.core.FormFragment;
import com.obbedex.services.data.DataManager;
import com.obbedex.services.util.AnalyticsReporter;
import com.obbedex.services.util.ApiCallback;
import com.obbedex.services.util.DebugLog;
import com.obbedex.services.util.ResourceHelper;
import com.obbedex.services.util.SimpleTextWatcher;
import com.obbedex.services.view.MuMuLoadingButton;
import com.obbedex.services.view.ToastHelper;

import java.math.BigDecimal;
import java.util.HashMap;

public class CoinRechargeFragment extends FormFragment {
    /**
     * Coins per unit of amount, read from the arguments; it stays 0 when none are given, which
     * makes every computed coin count 0.
     */
    private int rate;
    String coinText = "0Mu币";
    private int customChoiceId;
    /**
     * Latest input text, set after each change and read by the confirm handler; it stays null
     * until the user types.
     */
    private String amountText;
    private MuMuLoadingButton confirmButton;
    private int mode = 0;

    public static CoinRechargeFragment newInstance(int rate,int customChoiceId) {

        Bundle args = new Bundle();
        args.putInt("rate",rate);
        args.putInt("custom_choice_id",customChoiceId);
        CoinRechargeFragment fragment = new CoinRechargeFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = LayoutInflater.from(getContext()).inflate(
                ResourceHelper.LayoutRes.fragmentCustomPayPlatformCoinLayout, container, false);
        v.findViewById(ResourceHelper.IdRes.layoutBackId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.onBackPressed();
            }
        });
        v.findViewById(ResourceHelper.IdRes.closeBtnId).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (activity.dispatchPendingPayStatus()) {
                    return;
                }
                activity.finish();
            }
        });
        // The preview watcher reads rate only when text changes, after this method has returned,
        // so the arguments loaded below are in place in time.
        initCoinPreview(v);
        bindConfirmButton(v);
        Bundle bundle = getArguments();
        if(bundle != null){
            rate = bundle.getInt("rate");
            customChoiceId = bundle.getInt("custom_choice_id");
        }
        final EditText editText = (EditText) v.findViewById(
                ResourceHelper.IdRes.customPayPlatformCoinCountId);
        // filter returns the replacement for the typed source: null keeps the typed text and an
        // empty string drops it.
        editText.setFilters(new InputFilter[]{
                new InputFilter() {
                    int integerDigits = 2;
                    int fractionDigits = 5;
                    @Override
                    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                        String sourceText = source.toString();
                        String destText = dest.toString();
                        if (TextUtils.isEmpty(sourceText))
                            return "";
                        // Typing '.' or '0' into an empty field yields '0.', so a leading zero is
                        // always followed by a dot.
                        if (sourceText.equals(".") && destText.length() == 0) {
                            return "0.";
                        }

                        if (sourceText.equals("0") && destText.length() == 0) {
                            return "0.";
                        }

                        // A zero inserted at the very start is dropped, e.g. with the cursor
                        // before '5', which keeps leading zeros out.
                        int selectionStartIndex=editText.getSelectionStart();
                        if(sourceText.equals("0") && selectionStartIndex==0){
                            return "";
                        }

                        try {
                            // Builds the text as it would read with the source inserted at dend;
                            // with dest '12' and '3' typed at the end, newStr is '123'.
                            String newStr = destText.substring(0, dend) + sourceText + destText.substring(dend, destText.length());
                            double newNum = Double.parseDouble(newStr);
                            // Results of one million or more are refused: typing 0 after '100000'
                            // gives 1000000, which is not below the limit.
                            if (newNum >= 1000000) {
                                return "";
                            }

                            // 如果是小数部分 要限制小数部分长度
                            if (destText.contains(".")) {
                                String splits[] = newStr.split("\\.");
                                if (splits.length == 2) {
                                    // 小数部分
                                    if (splits[1].length() > 2) {
                                        return "";
                                    }
                                }

                            }
                        } catch (Exception e) {
                            // Text that does not parse as a number is logged, and the typed input
                            // is still accepted.
                            DebugLog.innerError("custom recharge sdk coin parse edit view content fail");
                        }
                        return null;
                    }

                }
        });
        return v;
    }

    private void initCoinPreview(View view) {
        final TextView textView = (TextView) view.findViewById(
                ResourceHelper.IdRes.customPayPlatformCoinResultId);
        // Starts at zero coins to match the empty field.
        textView.setText("0Mu币");
        AutoCompleteTextView inputText = (AutoCompleteTextView) view.findViewById(
                ResourceHelper.IdRes.customPayPlatformCoinCountId);
        inputText.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Non-numeric text previews zero coins, and an exception during conversion leaves
                // the previous preview in place.
                if(!TextUtils.isEmpty(s)){
                    try {
                        if(isNumber(s.toString())){
                            coinText = calculateCoin(s.toString(),rate) +"Mu币";
                        }else{
                            coinText = "0Mu币";
                        }
                        textView.setText(coinText);
                    } catch (Exception e) {
                    }
                }else{
                    coinText = "0Mu币";
                    textView.setText(coinText);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Stored so the confirm handler works on exactly what the field holds.
                amountText = s.toString();
            }
        });
    }

    private void bindConfirmButton(View view) {
        confirmButton = (MuMuLoadingButton) view.findViewById(ResourceHelper.IdRes.inputButtonId);
        confirmButton.setText(ResourceHelper.StringRes.alertConfirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing happens unless amountText is present and numeric. A computed count of
                // zero, such as from '0.05' at rate 10, shows a tip instead of placing an order.
                if(!TextUtils.isEmpty(amountText) && isNumber(amountText)){
                    try {
                        final int coin = calculateCoin(amountText, rate);
                        if(coin == 0){
                            ToastHelper.showToast(getString(ResourceHelper.StringRes.sdkCoinCustomRechargeZeroTips));
                            return;
                        }
                        // The server receives the typed amount as a double, the coin count and the
                        // custom choice id.
                        MumuApi.getInstance().createRechargeOrder(Double.parseDouble(amountText), coin, customChoiceId,
                                new ApiCallback<SdkCoinRechargeOrderEnvelope>(activity) {
                                    @Override
                                    public void onSuccess(SdkCoinRechargeOrderEnvelope envelope) {
                                        // The fragment may have been removed while the request was
                                        // pending, and getString needs it attached.
                                        if (!isAdded()) {
                                            return;
                                        }
                                        // A missing envelope or missing data is reported as a
                                        // network error.
                                        if (envelope == null || envelope.data == null) {
                                            ToastHelper.showToast(getString(ResourceHelper.StringRes.upgradeErrNetError));
                                        } else {
                                            HashMap<String, Object> param = new HashMap<>();
                                            param.put("by_coin_product_id", envelope.data.productId);
                                            param.put("by_coin_product_name", envelope.data.productName);
                                            param.put("by_coin_product_price", amountText);
                                            // Records the product and the typed price before
                                            // handing the order to the payment activity.
                                            AnalyticsReporter.trackEventWithParams("by_coin_pay_page", param);
                                            // Server and role ids as in WalletFragment: the app id and the game uid.
                                            LaunchActivity.startPayActivity(activity,
                                                    envelope.data.orderId, String.valueOf(envelope.data.productId),
                                                    envelope.data.productName, amountText, envelope.data.notify_url, null,
                                                    DataManager.getAppId(), DataManager.getInstance().getGameUid(), 2);
                                        }
                                    }

                                    @Override
                                    public void onError(int errno, String errmsg) {
                                        if (!isAdded()) {
                                            return;
                                        }
                                        // Server errors are shown with the message exactly as
                                        // returned.
                                        ToastHelper.showToast(errmsg);
                                    }
                                });
                    }catch (Exception e){
                    }
                }

            }
        });
    }

    /**
     * 计算份数
     */
    private int calculateCoin(String amount,int rate){
        // Stays 0 for non-numeric text.
        int result = 0;
        if(isNumber(amount)){
            // Integer amounts multiply directly, e.g. '12' at rate 10 gives 120. Decimal amounts
            // go through BigDecimal, and intValue drops the fraction, so '1.25' at rate 10 gives
            // 12.5, truncated to 12.
            if(isInteger(amount)){
                result = Integer.parseInt(amount) * rate;
            }else{
                BigDecimal amountValue = new BigDecimal(amount);
                BigDecimal rateValue = new BigDecimal(String.valueOf(this.rate));
                result = amountValue.multiply(rateValue).intValue();
            }
        }
        return result;
    }

    public static boolean isNumber(String str){
        // Integer parsing is tried first; any other text that parses as a double and contains a
        // dot counts as decimal.
        return isInteger(str) || isDecimal(str);
    }

    /**
     * 是否是整数
     */
    public static boolean isInteger(String str){
        boolean rs = false;
        try {
            // Values outside int range, such as '3000000000', fail here; having no dot, they then
            // fail isDecimal as well and are not numbers at all.
            Integer.parseInt(str);
            rs = true;
        } catch (NumberFormatException e) {
            rs = false;
        }
        return rs;
    }

    /**
     * 是否是小数
     */
    public static boolean isDecimal(String str){
        boolean rs = false;
        try {
            Double.parseDouble(str);
            // Parseable text without a dot, such as '1e5', is not counted as decimal, while '5.'
            // is.
            if(str.contains(".")){
                rs = true;
            }
        } catch (NumberFormatException e) {
            rs = false;
        }
        return rs;
    }
}
