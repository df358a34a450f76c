/*
 * Shows a child-protection warning rendered from HTML, with a close and a confirm button that
 * behave identically. Both close the hosting activity, and when the needLogout argument is set
 * they first log the user out. The stored login is marked logged out, and the remaining logout
 * work is handed to the activity as a pending task. The inflated view is kept and reused across
 * onCreateView calls.
 */
package com.obbedex.services.childdefend;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obbedex.services.activity.ActivityCollector;
import com.obbedex.services.activity.H5LaunchActivity;
import com.obbedex.services.core.Availability;
import com.obbedex.services.core.FormFragment;
import com.obbedex.services.core.MuMuApiImpl;
import com.obbedex.services.data.DataManager;
import com.obbedex.services.data.bean.LoginInfo;
import com.obbedex.services.heart.HeartBeatManager;
import com.obbedex.services.util.DebugLog;
import com.obbedex.services.util.ResourceHelper;
import com.obbedex.services.view.MuMuFloatingManager;

public class DefendWarningFragment extends FormFragment implements Availability {
  private View rootView;

  public static Fragment newInstance(String content, boolean needLogout) {
    DefendWarningFragment fragment = new DefendWarningFragment();
    Bundle args = new Bundle();
    // These two argument keys are read back in bindViews; content is treated as HTML.
    args.putString("warning_content", content);
    args.putBoolean("need_logout", needLogout);
    fragment.setArguments(args);
    return fragment;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    // the view is reused, so detach it from a previous parent first
    if (rootView == null) {
      rootView = inflater.inflate(ResourceHelper.LayoutRes.childDefendWarningLayout, container, false);
    } else {
      // A reused view may still belong to an old parent. endViewTransition releases it from any
      // running removal animation so removeView detaches it before it is returned again.
      ViewGroup parent = (ViewGroup) rootView.getParent();
      if (parent != null) {
        parent.endViewTransition(rootView);
        parent.removeView(rootView);
      }
    }
    bindViews();
    return rootView;
  }

  private void bindViews() {
    final TextView warningContent = (TextView) rootView.findViewById(ResourceHelper.IdRes.warningContentId);
    final View closeView = rootView.findViewById(ResourceHelper.IdRes.closeBtnId);
    final View confirmView = rootView.findViewById(ResourceHelper.IdRes.warningBtnId);
    final String content = (String) getArguments().get("warning_content");
    final boolean needLogout = (Boolean) getArguments().get("need_logout");
    // Lets long warning text scroll inside the TextView.
    warningContent.setMovementMethod(ScrollingMovementMethod.getInstance());
    warningContent.setText(Html.fromHtml(content));
    closeView.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        // Logout runs before the activity closes.
        if (needLogout) logoutAndExit();
        activity.closeActivity();
      }
    });
    confirmView.setOnClickListener(new View.OnClickListener() {
      @Override public void onClick(View v) {
        if (needLogout) logoutAndExit();
        activity.closeActivity();
      }
    });
  }

  private void logoutAndExit() {
    LoginInfo loginInfo = DataManager.getInstance().getValidLogin();
    // Marking the saved login as logged out happens at once; without a valid login this is skipped
    // but the pending task is still queued.
    if (loginInfo != null) {
      loginInfo.setLogin(false);
      DataManager.getInstance().saveLogin(loginInfo);
    }
    DebugLog.outerDebug("[app <-- sdk] gameInfo");
    // Finishing H5LaunchActivity, hiding the floating view, notifying the handler's onLogout and
    // destroying the heartbeat are left to the host activity's pending tasks instead of running
    // here.
    activity.addPendingTask(new Runnable() {
      @Override public void run() {
        ActivityCollector.finishOneActivity(H5LaunchActivity.class.getName());
        MuMuFloatingManager.getInstance().hideFloating();
        MuMuApiImpl.getInstance().getHandler().onLogout();
        HeartBeatManager.instance.destroy(false);
      }
    });
  }

  @Override public boolean isAvailable() {
    return true;
  }
}
