/*
 * Shows an upgrade prompt for the UpgradeInfo passed in its arguments and drives the download and
 * install through the shared UpgradeManager.instance. initViews reads that info, fills the title
 * and size, wires every button to a manager call and starts in PREPARE. The fragment registers as
 * an UpgradeManager listener in onCreateView and unregisters in onDestroy. Each manager callback
 * goes through setStatus, which picks the visible panels and buttons for one of five statuses.
 * Button presses and the first display also send analytics events built from the same upgrade
 * info.
 */
package com.obbedex.services.upgrade;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.obbedex.services.api.envelope.UpgradeEnvelope;
import com.obbedex.services.api.envelope.UpgradeInfo;
import com.obbedex.services.core.Availability;
import com.obbedex.services.core.FormFragment;
import com.obbedex.services.core.WorkService;
import com.obbedex.services.util.AnalyticsReporter;
import com.obbedex.services.util.DeviceCompat;
import com.obbedex.services.util.ResourceHelper.IdRes;
import com.obbedex.services.util.ResourceHelper.LayoutRes;
import com.obbedex.services.util.ResourceHelper.StringRes;
import com.obbedex.services.view.MuMuUpgradeView;

import java.io.Serializable;
import java.util.List;

/**
 * 升级提示、下载与安装界面
 */
public class UpgradeFragment extends FormFragment implements Availability, UpgradeManager.UpgradeListener {
    /**
     * Kept across view recreations so onCreateView can hand back the same inflated tree instead of
     * inflating a new one.
     */
    private View rootView;
    private View preparePanel;
    private View progressPanel;
    private MuMuUpgradeView upgradeView;
    private View ongoingPanel;
    private View donePanel;

    private Button pauseButton;
    private Button resumeButton;
    private Button retryButton;

    /**
     * Filled only from the arguments in initViews; while it is null, reportEvent sends nothing.
     */
    private UpgradeInfo upgradeInfo;

    /**
     * Only the UpgradeInfo from the envelope is stored, under the "upgrade_data" key that
     * initViews reads back, so the two keys must stay equal.
     */
    public static Fragment newInstance(UpgradeEnvelope envelope) {
        Fragment fragment = new UpgradeFragment();

        Bundle args = new Bundle();
        args.putSerializable("upgrade_data", envelope.getUpgradeInfo());

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(LayoutRes.upgradeLayoutLayout, container, false);
        } else {
            // A reused view may still be attached to its previous container, and a view can have
            // only one parent. endViewTransition first clears any pending removal animation so
            // that removeView really detaches it.
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (null != parent) {
                parent.endViewTransition(rootView);
                parent.removeView(rootView);
            }
        }

        // Runs on every view creation and rebinds all click listeners. If the arguments hold no
        // UpgradeInfo, it closes the activity and returns before any view is looked up.
        initViews();
        WorkService.startUpgrade(getActivity());
        // The manager keeps listeners in a HashSet, so registering again after a view recreation
        // still leaves a single entry.
        UpgradeManager.instance.addListener(this);

        return rootView;
    }

    @Override
    public void onDestroy() {
        // Removes this fragment from the singleton's listener set so it gets no further download
        // callbacks.
        UpgradeManager.instance.removeListener(this);
        super.onDestroy();
    }

    @Override
    public void onProgress(long progress, long total) {
        // setStatus(DOWNLOAD) first writes the default progress text, and the next lines then
        // overwrite it with real numbers, so this order matters.
        setStatus(Status.DOWNLOAD);
        // Multiplying by 100 before dividing keeps integer precision, and the result is clamped to
        // 0..100. Example: 5242880 of 20971520 bytes gives 524288000 / 20971520 = 25.
        int percent = (int) Math.max(0, Math.min(100, progress * 100 / total));
        String value = getString(StringRes.upgradeProgress);
        // Byte counts are shown in megabytes, for example 5242880 / 1024 / 1024 = 5.0.
        value = String.format(value, progress / 1024.0 / 1024.0,
                total / 1024.0 / 1024.0);
        upgradeView.setProgressAndText(percent, value);
    }

    @Override
    public void onInfo(UpgradeInfo info) {
        // The manager fires this after starting a download, and also just before onDone when a
        // finished cached file is reused.
        setStatus(Status.DOWNLOAD);
    }

    @Override
    public void onPaused() {
        setStatus(Status.PAUSE);
    }

    @Override
    public void onDownloading() {
        setStatus(Status.DOWNLOAD);
    }

    @Override
    public void onDone() {
        setStatus(Status.DONE);
    }

    @Override
    public void onError(int code, String message) {
        // The message reaches the screen through the upgradeDownloadError format in setStatus.
        setStatus(Status.ERROR, message);
    }


    private void initViews() {
        // 获取数据
        Serializable serializable = getArguments().getSerializable("upgrade_data");
        // instanceof also rejects null, so a missing argument leaves upgradeInfo null.
        if (serializable instanceof UpgradeInfo) {
            upgradeInfo = (UpgradeInfo) serializable;
        }
        if (null == upgradeInfo) {
            activity.closeActivity();
            return;
        }

        preparePanel = rootView.findViewById(IdRes.upgradeLayoutDisplayId);
        progressPanel = rootView.findViewById(IdRes.upgradeLayoutOperateId);

        upgradeView = (MuMuUpgradeView) rootView.findViewById(IdRes.upgradeViewId);

        ongoingPanel = rootView.findViewById(IdRes.upgradeBoardOperateId);
        donePanel = rootView.findViewById(IdRes.upgradeBoardDoneId);

        TextView title = (TextView) rootView.findViewById(IdRes.upgradeTitleId);
        TextView description = (TextView) rootView.findViewById(IdRes.upgradeDescriptionId);
        Button start = (Button) rootView.findViewById(IdRes.upgradeStartId);
        Button quit = (Button) rootView.findViewById(IdRes.upgradeQuitId);

        pauseButton = (Button) rootView.findViewById(IdRes.upgradeOperatePauseId);
        resumeButton = (Button) rootView.findViewById(IdRes.upgradeOperateResumeId);
        retryButton = (Button) rootView.findViewById(IdRes.upgradeOperateRetryId);

        Button doneRetryButton = (Button) rootView.findViewById(IdRes.upgradeDoneRetryId);
        Button doneInstallButton = (Button) rootView.findViewById(IdRes.upgradeDoneInstallId);

        title.setText(upgradeInfo.getTips());
        // Shows the size in megabytes, for example 31457280 bytes becomes 30.0.
        description.setText(
                String.format(
                        getString(StringRes.upgradeTipsSize), upgradeInfo.getSize() / 1024.0 / 1024.0
                )
        );

        start.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportEvent("upgrade_download");
                // force is false, so the manager can reuse a complete cached file or resume a
                // partial one.
                UpgradeManager.instance.download(upgradeInfo, false);
            }
        });

        quit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On devices where isTargetDevice is true, all of the app's tasks are finished
                // (the getAppTasks API needs Lollipop) and the process exits. On other devices the
                // home screen is opened and the app keeps running.
                if (DeviceCompat.isTargetDevice()) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        ActivityManager activityManager = (ActivityManager) getActivity().getSystemService(Context.ACTIVITY_SERVICE);

                        if (activityManager != null) {
                            List<ActivityManager.AppTask> appTasks = activityManager.getAppTasks();
                            for (ActivityManager.AppTask task : appTasks) {
                                task.finishAndRemoveTask();
                            }
                        }
                    }
                    System.exit(0);
                } else {
                    Intent intent = new Intent(Intent.ACTION_MAIN);
                    intent.addCategory(Intent.CATEGORY_HOME);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    getActivity().startActivity(intent);
                }
            }
        });

        pauseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UpgradeManager.instance.pause();
            }
        });

        resumeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UpgradeManager.instance.resume();
                reportEvent("upgrade_download");
            }
        });

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UpgradeManager.instance.download(upgradeInfo, false);
                reportEvent("upgrade_install");
            }
        });

        doneInstallButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UpgradeManager.instance.install(getActivity());
                reportEvent("upgrade_install");
            }
        });

        doneRetryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // force is true here, so the manager ignores the cache and downloads again from
                // offset 0.
                UpgradeManager.instance.download(upgradeInfo, true);
            }
        });

        // The first status is PREPARE, which shows only the prompt panel. The display event is
        // sent after upgradeInfo is known.
        setStatus(Status.PREPARE);
        reportEvent("upgrade_display");
    }

    private void setStatus(Status status) {
        setStatus(status, "");
    }

    /**
     * PREPARE shows only the prepare panel, and every other status shows the progress panel. DONE
     * swaps the ongoing panel for the done panel. Pause, resume and retry are each visible in
     * exactly one status: DOWNLOAD, PAUSE and ERROR. The switch has no PREPARE case, so
     * upgradeView is left as it is.
     */
    private void setStatus(Status status, String error) {
        preparePanel.setVisibility(Status.PREPARE.equals(status) ? View.VISIBLE : View.GONE);
        progressPanel.setVisibility(Status.PREPARE.equals(status) ? View.GONE : View.VISIBLE);

        ongoingPanel.setVisibility(Status.DONE.equals(status) ? View.GONE : View.VISIBLE);
        donePanel.setVisibility(Status.DONE.equals(status) ? View.VISIBLE : View.GONE);

        resumeButton.setVisibility(Status.PAUSE.equals(status) ? View.VISIBLE : View.GONE);
        pauseButton.setVisibility(Status.DOWNLOAD.equals(status) ? View.VISIBLE : View.GONE);
        retryButton.setVisibility(Status.ERROR.equals(status) ? View.VISIBLE : View.GONE);

        switch (status) {
            case DOWNLOAD:
                upgradeView.updateStatus(Status.DOWNLOAD);
                upgradeView.setProgressText(getString(StringRes.upgradeProgressDefault));
                break;
            case PAUSE:
                upgradeView.updateStatus(Status.PAUSE);
                break;
            case DONE:
                upgradeView.updateStatus(Status.DONE);
                break;
            case ERROR:
                upgradeView.updateStatus(Status.ERROR);
                // Puts the manager's error message into the localized error template.
                upgradeView.setProgressText(String.format(getString(StringRes.upgradeDownloadError), error));
                break;
        }
    }


    @Override
    public boolean isAvailable() {
        // Always reports this screen as available.
        return true;
    }

    private void reportEvent(String event) {
        if (upgradeInfo != null) {
            AnalyticsReporter.trackUpgrade(event, upgradeInfo.getVersion(), upgradeInfo.getUrl(), upgradeInfo.getMd5(), upgradeInfo.getSize());
        }
    }

    /**
     * The same values are passed to MuMuUpgradeView.updateStatus so the view can draw each state.
     */
    public enum Status {
        PREPARE,
        DOWNLOAD,
        PAUSE,
        DONE,
        ERROR
    }
}
