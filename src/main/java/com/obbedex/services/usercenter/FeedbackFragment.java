/*
 * Collects feedback text and an optional numeric contact, then sends them with sendFeedback. Text
 * watchers on both fields keep the submit view enabled only while both are filled, but the
 * keyboard's send action calls submit directly, and submit itself checks only the content. A
 * clickable line under the form opens the feedback URL, through the emulator bridge on target
 * devices or the browser elsewhere. After a successful send, the screen closes the whole activity
 * or goes back, depending on the formTag argument.
 */
package com.obbedex.services.usercenter;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.obbedex.services.api.MumuApi;
import com.obbedex.services.api.envelope.Envelope;
import com.obbedex.services.core.FormFragment;
import com.obbedex.services.util.ApiCallback;
import com.obbedex.services.util.ConfigHelper;
import com.obbedex.services.util.DeviceCompat;
import com.obbedex.services.util.EmulatorBridge;
import com.obbedex.services.util.ResourceHelper;
import com.obbedex.services.util.analytics.SensorsTracker;
import com.obbedex.services.view.LoadingDialog;
import com.obbedex.services.view.TitleBarView;
import com.obbedex.services.view.ToastHelper;

public class FeedbackFragment extends FormFragment {

    private EditText contentEdit;

    private EditText contactEdit;

    private View submitView;

    public static FeedbackFragment newInstance() {
        return new FeedbackFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(ResourceHelper.LayoutRes.feedbackLayout, container, false);

        final TitleBarView titlebar = (TitleBarView) view.findViewById(ResourceHelper.IdRes.feedbackTitleBarViewId);
        titlebar.showLeftButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.goBack();
            }
        }, getString(ResourceHelper.StringRes.userCenterFeedbackTitle));

        titlebar.setCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.closeActivity();
            }
        });

        contentEdit = (EditText) view.findViewById(ResourceHelper.IdRes.ucFeedbackTextId);
        // Every text change re-runs updateSubmitState, so the submit view tracks both fields as
        // the user types.
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateSubmitState();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        //设备兼容，获取焦点时重新布局
        boolean isTargetDevice = DeviceCompat.isTargetDevice();
        if(isTargetDevice){
            contentEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    contentEdit.requestLayout();
                }
            });
        }

        contactEdit = (EditText) view.findViewById(ResourceHelper.IdRes.ucFeedbackContactId);
        // Digits only, and the length filter cuts input at 11 characters.
        contactEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        contactEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
        contactEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                updateSubmitState();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        //设备兼容，获取焦点时重新布局
        if(isTargetDevice){
            contactEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    contactEdit.requestLayout();
                }
            });
        }

        submitView = view.findViewById(ResourceHelper.IdRes.ucFeedbackCommitId);
        submitView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SensorsTracker.trackFunctionButtonClick("意见反馈","点击提交意见反馈");
                submit();
            }
        });

        // The send action reaches submit even while submitView is disabled, which is why submit
        // checks the content again. An empty contact still goes through.
        contactEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
                if (EditorInfo.IME_ACTION_SEND == actionId) {
                    submit();
                    return true;
                }
                return false;
            }
        });
        //意见反馈服务提供
        final TextView serviceView = (TextView) view.findViewById(ResourceHelper.IdRes.serviceViewId);
        // The span covers the whole text of the view, so a tap anywhere on it opens the feedback
        // URL.
        SpannableString spannableString = new SpannableString(serviceView.getText());
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (DeviceCompat.isTargetDevice()) {
                    EmulatorBridge.openUrl(ConfigHelper.getFeedbackUrl());
                } else {
                    EmulatorBridge.openInBrowser(widget.getContext(),ConfigHelper.getFeedbackUrl());
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                //除掉下划线
                ds.setUnderlineText(false);
            }
        }, 0, serviceView.getText().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        //设置字体颜色
        spannableString.setSpan(new ForegroundColorSpan(Color.parseColor("#A3ABB9")),0,serviceView.getText().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        //开启点击效果
        serviceView.setMovementMethod(LinkMovementMethod.getInstance());
        //去掉点击是背景高亮
        serviceView.setHighlightColor(this.getResources().getColor(android.R.color.transparent));
        // The text is replaced only after both spans are attached to the copy.
        serviceView.setText(spannableString);



        // Sets the starting state, which is disabled when either field starts empty. It has to
        // come after submitView is assigned because it calls methods on it.
        updateSubmitState();

        SensorsTracker.trackFunctionPageView("意见反馈");
        return view;
    }

    private void submit() {
        String content = contentEdit.getEditableText().toString();
        if (TextUtils.isEmpty(content)) {
            ToastHelper.showToast(getActivity(), getString(ResourceHelper.StringRes.userCenterFeedbackDesHint));
            return;
        }
        String contact = contactEdit.getEditableText().toString();
        // The loading dialog is dismissed in both callbacks, so it never stays on screen after a
        // reply.
        final LoadingDialog loadingDialog = LoadingDialog.buildLoadingDialog(getActivity(), ResourceHelper.StringRes.userCenterFeedbackCommitting);
        // An empty contact is sent as null rather than as an empty string.
        MumuApi.getInstance().sendFeedback(content, TextUtils.isEmpty(contact) ? null : contact,
                new ApiCallback<Envelope>(getActivity()) {
                    @Override
                    public void onError(int errCode, String errMessage) {
                        loadingDialog.dismiss();
                        ToastHelper.showToast(getActivity(), errMessage);
                    }

                    @Override
                    public void onData(Envelope data) {
                        loadingDialog.dismiss();
                        ToastHelper.showToast(getActivity(), getString(ResourceHelper.StringRes.userCenterFeedbackSuccess));
                        // Only a formTag of "MenuFragment" closes the whole activity. Any other
                        // tag, a missing tag or no arguments at all, as with newInstance, goes
                        // back one step.
                        Bundle bundle = getArguments();
                        if (null != bundle) {
                            String tag = bundle.getString(FormFragment.formTag, "");
                            if (tag.equals("MenuFragment")) {
                                activity.closeActivity();
                            } else {
                                activity.goBack();
                            }
                        }else{
                            activity.goBack();
                        }
                    }
                });
    }

    private void updateSubmitState() {
        // Enabled only when both the content and the contact are non-empty.
        submitView.setEnabled(!TextUtils.isEmpty(contentEdit.getText()) && !TextUtils.isEmpty(contactEdit.getText()));
    }
}
