/*
 * Makes the signed-in user prove who they are, either with an SMS code sent to the bound mobile or
 * with the current password, and then opens a follow-up screen. The static start methods read the
 * cached UserCenterInfo for the current uid, fill one arguments Bundle and push this fragment, or
 * another screen, onto the activity's stack. onCreateView reads "identify_type" to build the code
 * form or the password form. The confirm button then runs the matching server check. On success
 * goToNextFragment creates the class named in "next_fragment" and hands it the same Bundle, adding
 * the returned ticket and, after a password check, the entered password.
 */
package com.obbedex.services.usercenter;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.obbedex.services.activity.BaseSdkActivity;
import com.obbedex.services.api.MumuApi;
import com.obbedex.services.api.envelope.CaptchaEnvelope;
import com.obbedex.services.core.FormFragment;
import com.obbedex.services.data.DataManager;
import com.obbedex.services.data.bean.UserCenterInfo;
import com.obbedex.services.login.WechatLoginFragment;
import com.obbedex.services.util.ApiCallback;
import com.obbedex.services.util.ResourceHelper;
import com.obbedex.services.util.analytics.SensorsTracker;
import com.obbedex.services.view.MuMuCaptchaButton;
import com.obbedex.services.view.MuMuEditTextLayout;
import com.obbedex.services.view.MuMuLoadingButton;
import com.obbedex.services.view.ToastHelper;

/**
 * Fragments started from here get this fragment's own arguments Bundle, changed in place, so every
 * key set by a start method also reaches the next screen.
 */
public class IdentifyUserFragment extends BaseUserCenterFragment {
    /**
     * Taken from the first input layout, which both setup methods hide; all input is read from
     * codeInput.
     */
    private EditText mobileInput;
    private EditText codeInput;
    private MuMuLoadingButton nextButton;

    /**
     * Read from the "identify_aim" argument and used as the SMS scene key and the password-check
     * purpose. setupMobileIdentify calls equals on it, so every SMS route must put this key, which
     * is why startBindMobile puts an empty string.
     */
    private String identifyAim;

    public IdentifyUserFragment() {
    }

    /**
     * Picks one of three routes, or none. A pay password that is already set, when not coming from
     * the change-password screen, goes to VerifyPayPasswordFragment. Otherwise a bound mobile or a
     * login password leads to this fragment, which then opens ResetPasswordFragment. Otherwise, if
     * WeChat is bound, WechatLoginFragment opens with "from" 3. With no cached info, or none of
     * these bindings, nothing is shown.
     */
    public static void startUpdatePayPsw(BaseSdkActivity baseSdkActivity, String fromTag, boolean isChangePwdFragment) {
        int uid = DataManager.getInstance().getUid();
        UserCenterInfo userCenterInfo = DataManager.getInstance().getUserCenterInfo(uid);
        if (userCenterInfo == null) {
            return;
        }
        Bundle args = new Bundle();
        args.putString(FormFragment.formTag, fromTag);
        args.putInt("theme", 2);
        // The title reads as "modify" when a pay password exists and uses the verify-fail text
        // when it does not.
        if (userCenterInfo.isSetPayPsw()) {
            args.putInt("center_title_id", ResourceHelper.StringRes.userCenterModifyPayPassword);
        } else {
            args.putInt("center_title_id", ResourceHelper.StringRes.sdkPayPwsVerifyFailContent);
        }

        // Example: with isChangePwdFragment true and a pay password set, this branch is skipped,
        // so identity is checked by SMS or password instead.
        if ((!isChangePwdFragment) && userCenterInfo.isSetPayPsw()) {
            //只存在有支付密码的情况
            args.putString("type", "type_update_pay_psw");
            VerifyPayPasswordFragment verifyPayPasswordFragment = new VerifyPayPasswordFragment();
            verifyPayPasswordFragment.setArguments(args);
            baseSdkActivity.showFragmentToStack(verifyPayPasswordFragment, true, "IdentifyPayPswFragment");

        } else if ((userCenterInfo.isBindMobile()) || (userCenterInfo.isSetPsw())) {
            String titleHint = baseSdkActivity.getString(ResourceHelper.StringRes.identifyYourself);
            String phoneNumber = "";
            if (userCenterInfo.getMobile() != null) {
                phoneNumber = userCenterInfo.getMobile();
                // Example: a bound mobile gives the identify-yourself text, a full-width comma and
                // then the number.
                titleHint += "，" + phoneNumber;
            }
            IdentifyUserFragment identifyUserFragment = new IdentifyUserFragment();
            args.putInt("theme", 2);
            // A null or empty mobile means the account got here only through isSetPsw, so the
            // password form (type 1) is used; otherwise the SMS form (type 0).
            if (TextUtils.isEmpty(phoneNumber)) {
                args.putString("title_hint", baseSdkActivity.getString(ResourceHelper.StringRes.userCenterIdentifyUpdatePswHint));
                args.putInt("identify_type", 1);
            } else {
                args.putString("title_hint", titleHint);
                args.putInt("identify_type", 0);
            }
            args.putString("type", "type_update_pay_psw");
            if (userCenterInfo.isSetPayPsw()) {
                args.putInt("center_title_id", ResourceHelper.StringRes.userCenterModifyPayPassword);
            } else {
                args.putInt("center_title_id", ResourceHelper.StringRes.sdkPayPwsVerifyFailContent);
            }
            args.putString("identify_aim", "pay_psw_change");
            // goToNextFragment creates ResetPasswordFragment directly and gives it "ticket" and
            // "old_psw".
            args.putString("next_fragment", ResetPasswordFragment.class.getName());
            identifyUserFragment.setArguments(args);
            baseSdkActivity.showFragmentToStack(identifyUserFragment, true, "IdentifyUserFragment");

        } else {
            // An account with no pay password, mobile, login password or WeChat falls through here
            // and nothing opens.
            if (userCenterInfo.isBindWechat()) {
                WechatLoginFragment wechatLoginFragment = new WechatLoginFragment();
                args.putString(FormFragment.formTag, fromTag);
                args.putInt("from", 3);
                args.putString("verify_type", "pay_psw_change");
                wechatLoginFragment.setArguments(args);
                baseSdkActivity.showFragmentToStack(wechatLoginFragment, true, "WechatQrcodeFragment");
            }
        }
    }

    /**
     * Unlike the other starters this does not return on missing info: null info counts as having
     * no mobile and gives the password form with the bind-phone hint. A bound mobile gives the SMS
     * form for changing the number. After success, goToNextFragment opens BindMobileFragment with
     * the tag "BindPhoneFragment".
     */
    static void startBindMobile(BaseSdkActivity baseSdkActivity) {
        int uid = DataManager.getInstance().getUid();
        UserCenterInfo userCenterInfo = DataManager.getInstance().getUserCenterInfo(uid);
        String phoneNumber = "";
        if ((userCenterInfo != null) && (userCenterInfo.getMobile() != null)) {
            phoneNumber = userCenterInfo.getMobile();
        }

        IdentifyUserFragment identifyUserFragment = new IdentifyUserFragment();
        Bundle args = new Bundle();
        if (TextUtils.isEmpty(phoneNumber)) {
            //没绑定手机
            args.putInt("identify_type", 1);
            args.putInt("center_title_id", ResourceHelper.StringRes.userCenterInputBindPhone);
            args.putString("title_hint", baseSdkActivity.getString(ResourceHelper.StringRes.userCenterIdentifyBindPhoneHint));
        } else {
            //已经绑定了手机
            args.putInt("identify_type", 0);
            args.putInt("center_title_id", ResourceHelper.StringRes.userCenterGoToChangePhone);
            args.putString("title_hint", baseSdkActivity.getString(ResourceHelper.StringRes.identifyYourself) + "，" + phoneNumber);
            // Only set on the change-number route; setupPswIdentify reads this key with an empty
            // default, so its absence is fine.
            args.putString(FormFragment.formTag, "AccountMobileFragment");
        }
        args.putInt("bind_type", 2);
        args.putInt("theme", 2);
        args.putString("next_fragment", BindMobileFragment.class.getName());
        // Empty rather than absent, so setupMobileIdentify can compare it and fall through to the
        // "mobi_change" scene.
        args.putString("identify_aim", "");
        identifyUserFragment.setArguments(args);
        baseSdkActivity.showFragmentToStack(identifyUserFragment, true, "IdentifyUserFragment");
    }

    /**
     * Without a bound mobile an existing password is checked here first, and an account with
     * neither sets its first password on BindPhoneFragment. Otherwise PasswordFragment handles the
     * change directly.
     */
    static void startSetPassword(BaseSdkActivity baseSdkActivity) {

        int uid = DataManager.getInstance().getUid();
        UserCenterInfo userCenterInfo = DataManager.getInstance().getUserCenterInfo(uid);
        Bundle args = new Bundle();
        if ((userCenterInfo != null) && (userCenterInfo.isSetPsw())) {//已经设置过密码
            args.putInt("title", ResourceHelper.StringRes.userCenterModifyPassword);
            args.putInt("center_title_id", ResourceHelper.StringRes.userCenterModifyPassword);
            args.putBoolean("update_psw", true);
        } else {
            args.putInt("title", ResourceHelper.StringRes.userCenterSetPwTitle);
            args.putInt("center_title_id", ResourceHelper.StringRes.userCenterSetPwTitle);
            args.putBoolean("update_psw", false);
        }

        // Null info also takes this password route. "center_title_id" is overwritten here, so the
        // title reads as modify-password even when "update_psw" was set to false above.
        if ((userCenterInfo == null) || (TextUtils.isEmpty(userCenterInfo.getMobile()) && userCenterInfo.isSetPsw())) {
            args.putInt("theme", 2);
            args.putInt("identify_type", 1);
            args.putString("title_hint", baseSdkActivity.getString(ResourceHelper.StringRes.userCenterIdentifyUpdatePswHint));
            args.putString(FormFragment.formTag, "AccountManageFragment");
            args.putString("next_fragment", ResetPasswordFragment.class.getName());
            args.putString("type", "type_update_psw_by_psw");
            args.putInt("center_title_id", ResourceHelper.StringRes.userCenterModifyPassword);
            IdentifyUserFragment identifyUserFragment = new IdentifyUserFragment();
            identifyUserFragment.setArguments(args);
            baseSdkActivity.showFragmentToStack(identifyUserFragment, true, "IdentifyUserFragment");

        } else if (TextUtils.isEmpty(userCenterInfo.getMobile())) {
            baseSdkActivity.showFragmentToStack(BindPhoneFragment.newInstance(), true, "BindPhoneFragment");
        } else {
            args.putInt("theme", 2);
            PasswordFragment passwordFragment = new PasswordFragment();
            passwordFragment.setArguments(args);
            baseSdkActivity.showFragmentToStack(passwordFragment, true, "SetPasswordWithSmsCodeFragment");
        }
    }


    /**
     * When neither a mobile nor a password is set, "identify_type" is never put; Bundle.getInt
     * then returns 0 and onCreateView builds the SMS form.
     */
    static void startBindWechat(BaseSdkActivity baseSdkActivity) {
        int uid = DataManager.getInstance().getUid();
        UserCenterInfo userCenterInfo = DataManager.getInstance().getUserCenterInfo(uid);
        if (userCenterInfo == null) {
            return;
        }

        Bundle args = new Bundle();
        args.putInt("theme", 2);
        args.putInt("center_title_id", ResourceHelper.StringRes.userCenterWechatTitle);
        args.putString("identify_aim", "weixin_bind");
        args.putString("title_hint", baseSdkActivity.getString(ResourceHelper.StringRes.userCenterIdentifyBindWechatHint));
        args.putString(FormFragment.formTag, "AccountManageFragment");
        args.putString("next_fragment", WechatLoginFragment.class.getName());
        // Passed on to WechatLoginFragment through the reused Bundle; startUpdatePayPsw sends 3
        // directly.
        args.putInt("from", 2);
        if (userCenterInfo.isBindMobile()) {
            args.putInt("identify_type", 0);
        } else if (userCenterInfo.isSetPsw()) {
            args.putInt("identify_type", 1);
        }
        IdentifyUserFragment identifyUserFragment = new IdentifyUserFragment();
        identifyUserFragment.setArguments(args);
        baseSdkActivity.showFragmentToStack(identifyUserFragment, true, "IdentifyUserFragment");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        String titleHint = "";
        int identifyType = 0;
        // Stays -1 unless the "title" key is given; of the starters here only startSetPassword
        // puts it, so for the others hideNoticeText runs.
        int titleId = -1;
        Bundle args = getArguments();
        if (args != null) {
            identifyAim = args.getString("identify_aim");
            identifyType = args.getInt("identify_type");
            titleId = args.getInt("title", -1);
            titleHint = args.getString("title_hint", "");
        }
        // Any value other than 1, including 0 from a missing key, gives the SMS form.
        if (identifyType != 1) { //手机验证或者验证码
            setupMobileIdentify(args);
        } else {//密码验证
            setupPswIdentify(args);
        }
        if (titleId != -1) {
            showNoticeText(titleId);
        } else {
            hideNoticeText();
        }

        // Runs after the setup methods, so this argument hint, even an empty one, replaces the
        // hint setupMobileIdentify showed.
        showTipText(titleHint);

        mobileInput = (EditText) rootView.findViewById(ResourceHelper.IdRes.edittextLayout1Id).findViewById(ResourceHelper.IdRes.inputEdittextId);

        codeInput = (EditText) rootView.findViewById(ResourceHelper.IdRes.edittextLayout2Id).findViewById(ResourceHelper.IdRes.inputEdittextId);

        nextButton = (MuMuLoadingButton) rootView.findViewById(ResourceHelper.IdRes.inputButtonId);
        nextButton.setText(ResourceHelper.StringRes.alertConfirm);
        // Starts disabled; the watcher below turns it on once codeInput has any text.
        nextButton.setEnabled(false);

        final int type = identifyType;
        codeInput.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The button is enabled only for non-empty text; a single space counts as text.
                if ((s == null) || TextUtils.isEmpty(s.toString())) {
                    nextButton.setEnabled(false);
                } else {
                    nextButton.setEnabled(true);
                }
            }
        });

        nextButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // type is captured when the view is created; 1 sends the field to the password
                // check and every other value to the SMS check.
                if (type != 1) {
                    //手机号码验证
                    SensorsTracker.trackFunctionButtonClick("手机号码","手机号码-更改手机号码-验证码验证");
                    verifyMobileCode();
                    return;
                }
                //密码验证
                verifyPayPswCode();
            }
        });


        SensorsTracker.trackFunctionPageView("手机号码认证");
        return view;
    }


    /**
     * Hides the first field and turns the second into a numeric code field with its captcha button
     * visible. The button's scene follows identifyAim: "pay_psw_change" and "weixin_bind" pass
     * through, and anything else, including the empty string, becomes "mobi_change".
     */
    void setupMobileIdentify(Bundle args) {
        setupCloseTitleBar(rootView);
        setupNonFocusableInput();

        MuMuEditTextLayout layout1 = (MuMuEditTextLayout) rootView.findViewById(ResourceHelper.IdRes.edittextLayout1Id);
        layout1.setVisibility(View.GONE);

        String titleHint = getString(ResourceHelper.StringRes.identifyYourself);
        UserCenterInfo userCenterInfo = DataManager.getInstance().getUserCenterInfo(DataManager.getInstance().getUid());
        if (userCenterInfo != null) {
            if (userCenterInfo.getMobile() != null) {
                titleHint += "，" + userCenterInfo.getMobile();
            }
        }

        showTipText(titleHint);

        adjustLayoutSizes();

        MuMuEditTextLayout layout = (MuMuEditTextLayout) rootView.findViewById(ResourceHelper.IdRes.edittextLayout2Id);
        // This local shadows the field; onCreateView later assigns the same view to the field.
        EditText codeInput = (EditText) layout.findViewById(ResourceHelper.IdRes.inputEdittextId);
        codeInput.setHint(ResourceHelper.StringRes.loginCaptchaHint);
        layout.setNumericCodeInput();

        MuMuCaptchaButton buttonCode = (MuMuCaptchaButton) layout.findViewById(ResourceHelper.IdRes.inputSmsBtnId);
        buttonCode.setVisibility(View.VISIBLE);
        applyLargeTextPadding(codeInput);

        if (identifyAim.equals("pay_psw_change")) {
            buttonCode.setScene("pay_psw_change");
        } else if (identifyAim.equals("weixin_bind")) {
            buttonCode.setScene("weixin_bind");
        } else {
            buttonCode.setScene("mobi_change");
        }
    }

    /**
     * args must not be null here, since getString is called on it directly. fromTag defaults to
     * "", so the equals call below works when no tag was given.
     */
    void setupPswIdentify(Bundle args) {
        String fromTag = args.getString(FormFragment.formTag, "");
        setupNonFocusableInput();
        adjustLayoutSizes();
        setupCloseTitleBar(rootView);

        if (fromTag.equals("AccountManageFragment")) {
            // onCreateView calls showNoticeText or hideNoticeText again after this returns, and
            // that later call is the one that stays in effect.
            hideNoticeText();
        }
        MuMuEditTextLayout layout1 = (MuMuEditTextLayout) rootView.findViewById(ResourceHelper.IdRes.edittextLayout1Id);
        layout1.setVisibility(View.GONE);

        MuMuEditTextLayout layout = (MuMuEditTextLayout) rootView.findViewById(ResourceHelper.IdRes.edittextLayout2Id);
        EditText codeInput = (EditText) layout.findViewById(ResourceHelper.IdRes.inputEdittextId);
        codeInput.setHint(ResourceHelper.StringRes.inputPswdToIdentify);
        layout.setPasswordInput();
    }

    /**
     * Sends the typed text as the password together with identifyAim. On error the button leaves
     * its loading state and the server message is shown. On success the password and the returned
     * ticket go to goToNextFragment.
     */
    void verifyPayPswCode() {
        Editable password = codeInput.getText();
        final String oldPassword = password == null ? null : password.toString();
        if (TextUtils.isEmpty(oldPassword)) {
            ToastHelper.showToast(getString(ResourceHelper.StringRes.loginErrorPasswordNull));
            return;
        }

        // Loading is shown only after the empty check, so an empty field just shows a toast and
        // the button stays usable.
        nextButton.showLoading();
        MumuApi.getInstance().checkPassword(oldPassword, identifyAim, new ApiCallback<CaptchaEnvelope>(activity) {

            @Override
            public void onError(int errorCode, String error) {
                nextButton.showButton();
                ToastHelper.showToast(activity,  error);
            }

            @Override
            public void onSuccess(CaptchaEnvelope data) {
                goToNextFragment(oldPassword, data.ticket);
            }
        });
    }

    /**
     * An empty or null field stops with a toast before any request. A successful check passes a
     * null old password, so the next screen receives only the ticket.
     */
    void verifyMobileCode() {
        String smsCode = null;
        Editable code = codeInput.getText();
        smsCode = code == null ? "" : code.toString();
        if (TextUtils.isEmpty(smsCode)) {
            ToastHelper.showToast( ResourceHelper.StringRes.loginErrorCaptchaNull);
            return;
        }

        nextButton.showLoading();

        MumuApi.getInstance().verifyUserMobileCode(smsCode, new ApiCallback<CaptchaEnvelope>(getActivity()) {

            @Override
            public void onError(int errorCode, String error) {
                nextButton.showButton();
                ToastHelper.showToast(  getActivity(),  error);
            }

            @Override
            public void onSuccess(CaptchaEnvelope data) {
                goToNextFragment(null, data.ticket);
            }
        });
    }

    /**
     * Turns the "next_fragment" class name into a fragment. If the name is empty, the class cannot
     * be loaded or creating it fails, fragment stays null and nothing is shown.
     */
    void goToNextFragment(String oldPwd, String ticket) {
        Fragment fragment = null;
        Class targetClass = null;
        String tag = null;

        Bundle args = getArguments();
        String nextFragment = null;
        if (args != null) {
            nextFragment = args.getString("next_fragment");
        }
        if (!TextUtils.isEmpty(nextFragment)) {
            try {
                targetClass = Class.forName(nextFragment);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        }

        if (targetClass != null) {
            try {

                // ResetPasswordFragment is built with new and gets the ticket and old password
                // here; every other class is created through its no-argument constructor.
                if (nextFragment.equals(ResetPasswordFragment.class.getName())) {
                    tag = "ModifyPswFragment";
                    fragment = new ResetPasswordFragment();
                    args.putInt("theme", 2);
                    args.putString("ticket", ticket);
                    args.putString("old_psw", oldPwd);
                    fragment.setArguments(args);
                } else if (nextFragment.equals(VerifyPayPasswordFragment.class.getName())) {
                    tag = "IdentifyPayPswFragment";
                    fragment = (Fragment) targetClass.newInstance();
                } else {
                    fragment = (Fragment) targetClass.newInstance();
                }

            } catch (java.lang.InstantiationException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (ClassCastException e) {
                e.printStackTrace();
            }
        }

        if (fragment != null) {
            // Every other target gets the old password under both "old_pswd" and "old_psw", the
            // ticket, and "type" set to "type_update_psw_by_psw", replacing any earlier type.
            // Example: after startBindWechat, WechatLoginFragment gets "from" 2 plus the ticket.
            if (!(fragment instanceof ResetPasswordFragment)) {
                args.putString("old_pswd", oldPwd);
                args.putString("old_psw", oldPwd);
                args.putString("type", "type_update_psw_by_psw");
                args.putString("ticket", ticket);
                fragment.setArguments(args);
            }

            // These four kinds are pushed on top of this fragment; tag is only set for
            // ResetPasswordFragment and VerifyPayPasswordFragment, so WechatLoginFragment is
            // pushed with a null tag.
            if (fragment instanceof ResetPasswordFragment) {
                activity.showFragmentToStack(fragment, true, tag);
                return;
            } else if (fragment instanceof BindMobileFragment) {
                activity.showFragmentToStack(fragment, true, "BindPhoneFragment");
                return;
            } else if ((fragment instanceof VerifyPayPasswordFragment) || (fragment instanceof WechatLoginFragment)) {
                activity.showFragmentToStack(fragment, true, tag);
                return;
            }
            // Any other class first pops this fragment off the stack, including itself, so going
            // back skips the identity screen.
            activity.popBackStackInclusive("IdentifyUserFragment");
            activity.showFragmentToStack(fragment, true, tag);
        }
    }
}
