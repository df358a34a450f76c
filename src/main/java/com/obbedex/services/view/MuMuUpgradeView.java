/*
 * Shows download progress for an upgrade. The constructor inflates the upgrade layout into this
 * view and keeps its title, spinner, progress bar and status text. updateStatus changes the title,
 * spinner visibility and status color for each stage, while the two setters update the status text
 * and the bar's progress.
 */
package com.obbedex.services.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obbedex.services.upgrade.UpgradeFragment;
import com.obbedex.services.util.ResourceHelper.ColorRes;
import com.obbedex.services.util.ResourceHelper.IdRes;
import com.obbedex.services.util.ResourceHelper.LayoutRes;
import com.obbedex.services.util.ResourceHelper.StringRes;

/**
 * 显示升级状态的View
 */
public class MuMuUpgradeView extends RelativeLayout {

    private TextView titleView;
    private ProgressBar loadingSpinner;
    private ProgressBar progressBar;
    private TextView statusText;

    public MuMuUpgradeView(Context context) {
        this(context, null);
    }

    public MuMuUpgradeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MuMuUpgradeView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    public void updateStatus(UpgradeFragment.Status status) {
        // DOWNLOAD hides the title and shows the spinner. ERROR and DONE show a result title and
        // hide the spinner, and DONE also fills the bar to 100. PAUSE changes only the status text
        // and color, leaving the title and spinner as they were. Any other status changes nothing.
        switch (status) {
            case DOWNLOAD:
                titleView.setVisibility(View.GONE);
                loadingSpinner.setVisibility(View.VISIBLE);
                statusText.setTextColor(getResources().getColor(ColorRes.globalWhite50));
                break;
            case ERROR:
                titleView.setVisibility(View.VISIBLE);
                loadingSpinner.setVisibility(View.GONE);
                titleView.setText(StringRes.upgradeTipsDownloadErr);
                statusText.setTextColor(getResources().getColor(ColorRes.upgradeTextColorRed));
                break;
            case DONE:
                titleView.setVisibility(View.VISIBLE);
                loadingSpinner.setVisibility(View.GONE);
                titleView.setText(StringRes.upgradeTipsDownloadSuccess);
                statusText.setTextColor(getResources().getColor(ColorRes.upgradeTextColorBlue));
                statusText.setText(StringRes.upgradeDownloadSuccess);
                progressBar.setProgress(100);
                break;
            case PAUSE:
                statusText.setTextColor(getResources().getColor(ColorRes.globalWhite50));
                statusText.setText(StringRes.upgradeErrUserPause);
                break;
        }
    }

    public void setProgressText(String text) {
        statusText.setText(text);
    }

    /**
     * progressBar is the download bar; loadingSpinner is the separate loading spinner shown only
     * in DOWNLOAD.
     */
    public void setProgressAndText(int progress, String text) {
        progressBar.setProgress(progress);
        statusText.setText(text);
    }

    private void initViews(Context context) {
        // Passing this as the root attaches the inflated children here, so the following lookups
        // find them.
        inflate(context, LayoutRes.upgradeViewLayout, this);
        titleView = (TextView) findViewById(IdRes.upgradeTipsId);
        loadingSpinner = (ProgressBar) findViewById(IdRes.upgradeLoadingId);
        progressBar = (ProgressBar) findViewById(IdRes.upgradeProgressBarId);
        statusText = (TextView) findViewById(IdRes.upgradeProgressTipsId);
    }
}
