/*
 * Shows the mobile number cached for the current uid, with a button that restarts the bind flow to
 * change it. Back pops this screen, close finishes the activity, and isAvailable goes back the
 * same way the back button does.
 */
package com.obbedex.services.usercenter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obbedex.services.core.Availability;
import com.obbedex.services.core.FormFragment;
import com.obbedex.services.data.DataManager;
import com.obbedex.services.data.bean.UserCenterInfo;
import com.obbedex.services.util.ResourceHelper;
import com.obbedex.services.view.TitleBarView;

/**
 * 账号管理中的已绑定手机号页面（回退栈名 "AccountMobileFragment"），可更换绑定。
 */
public class AccountMobileFragment extends FormFragment implements Availability {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(ResourceHelper.LayoutRes.ucAccountMobileLayout, container, false);

        TitleBarView titleBarView = (TitleBarView) rootView.findViewById(ResourceHelper.IdRes.feedbackTitleBarViewId);
        titleBarView.showLeftButton(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.goBack();
            }
        }, getString(ResourceHelper.StringRes.userCenterAccountMobile));
        titleBarView.setCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.finish();
            }
        });

        // Read once when the view is built, and with nothing cached the number is blank.
        UserCenterInfo info = DataManager.getInstance().getUserCenterInfo(DataManager.getInstance().getUid());
        ((TextView) rootView.findViewById(ResourceHelper.IdRes.currentMobileId))
                .setText(info != null ? info.getMobile() : "");

        TextView changeButton = (TextView) rootView.findViewById(ResourceHelper.IdRes.inputButtonId);
        // setText with an int loads the string resource; it does not show the number as text.
        changeButton.setText(ResourceHelper.StringRes.userCenterChangeBind);
        changeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This is the same entry point the account list uses for an unbound mobile.
                IdentifyUserFragment.startBindMobile(activity);
            }
        });
        return rootView;
    }

    @Override
    public boolean isAvailable() {
        // Always goes back and returns true.
        activity.goBack();
        return true;
    }
}
