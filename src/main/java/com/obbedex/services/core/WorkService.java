/*
 * Background service that runs one of three jobs chosen by the intent action: uploading cached
 * game events, downloading and installing an upgrade with a progress notification, or reporting
 * online time for the anti-addiction check. The static helpers either start the service directly
 * (upgrade) or arm an AlarmManager alarm that later delivers the intent. Uploads are delayed ten
 * minutes, and anti-addiction reports are randomly delayed or sent at once in the calling process.
 * The SDK application and resources are set up on create and again before each action is
 * dispatched. The static launchPending flag links scheduleUpload to the upload task, so only one
 * upload alarm is outstanding at a time.
 */
package com.obbedex.services.core;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.IBinder;
import android.os.SystemClock;

import com.obbedex.services.analysis.FileCache;
import com.obbedex.services.api.envelope.UpgradeInfo;
import com.obbedex.services.childdefend.ChildDefendManager;
import com.obbedex.services.upgrade.UpgradeManager;
import com.obbedex.services.upgrade.UpgradeManager.UpgradeListener;
import com.obbedex.services.util.CommonUtil;
import com.obbedex.services.util.DebugLog;
import com.obbedex.services.util.ResourceHelper;

public class WorkService extends Service {

    /**
     * Holds the last upload task; a new upload request is dropped while this one is still RUNNING.
     */
    private AsyncTask<String, Boolean, Boolean> uploadTask;
    /**
     * Created on the first upgrade request and reused by later ones, then dropped in onDestroy.
     */
    private UpgradeListener upgradeCallback;
    /**
     * Set in onInfo; a retry download from the error notification does nothing until this is set.
     */
    private UpgradeInfo upgradeInfo;
    private static volatile boolean launchPending = false;  // 防止重复启动的task

    public static void scheduleUpload(Context context, String appId) {
        if (launchPending) {
            DebugLog.outerDebug("pending,skip work service launch request");
            return;
        }
        // The flag is set before the alarm is armed and cleared only when the upload task
        // finishes, so requests in between are skipped.
        launchPending = true;

        Intent intent = new Intent(context, WorkService.class);
        intent.setAction("upload_game_event");
        intent.putExtra("param_extra", appId);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for this action, so
        // setting it again replaces the extra and the earlier alarm.
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

        if (alarmMgr != null) {
            // delay 10 minutes
            final long duration = 600000L;

            // ELAPSED_REALTIME_WAKEUP counts time asleep and wakes the device once the ten minutes
            // pass.
            alarmMgr.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + duration, pendingIntent);
        }
    }

    public static void startUpgrade(Context context) {
        Intent service = new Intent(context, WorkService.class);
        service.setAction("action_upgrade");
        // Starts the service now rather than through an alarm; onStartCommand receives it as
        // action_upgrade.
        context.startService(service);
    }

    public static void scheduleAntiAddictionReport(Context context, long timestamp, boolean immediate) {
        Intent intent = new Intent(context, WorkService.class);
        intent.setAction(ACTION_ANTI_ADDICTION_REPORT);
        intent.putExtra(PARAM_EXTRA, timestamp);
        final PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        final AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // When immediate, the upload runs on the caller's thread right away. Otherwise, the report
        // arrives later through reportAntiAddiction after a random delay from
        // CommonUtil.randomBelow, bounded by five minutes.
        if (immediate) {
            ChildDefendManager.instance.uploadOnlineTime(timestamp);
        } else {
            final long delay = CommonUtil.randomBelow(5 * 60 * 1000L);   // 5分钟随机
            if (alarmManager != null) {
                // ELAPSED_REALTIME does not wake the device, so a sleeping device delivers this
                // report only once it wakes.
                alarmManager.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + delay, pendingIntent);
            }
        }
    }

    public WorkService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initSdks();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent, as a START_STICKY restart can deliver, runs no action.
        if (intent != null) {
            initSdks();

            String action = intent.getAction();

            if ("upload_game_event".equals(action)) {
                uploadGameEvent(intent);
            } else if ("action_upgrade".equals(action)) {
                beginUpgrade();
            } else if ("action_upgrade_install".equals(action)) {
                UpgradeManager.instance.install(this);
            } else if ("action_upgrade_download".equals(action)) {
                if (upgradeInfo != null) {
                    UpgradeManager.instance.download(upgradeInfo, false);
                }
            } else if (ACTION_ANTI_ADDICTION_REPORT.equals(action)) {
                reportAntiAddiction(intent);
            }
        }
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    /**
     * This extra key is shared by the upload intent, which carries the appId String, and the
     * anti-addiction intent, which carries a long timestamp.
     */
    static final String PARAM_EXTRA = "param_extra";

    static final String ACTION_ANTI_ADDICTION_REPORT = "action_anti_addiction_report";

    private void reportAntiAddiction(Intent intent) {
        // A missing extra reads as 0L and is still uploaded.
        long timestamp = intent.getLongExtra(PARAM_EXTRA, 0L);
        ChildDefendManager.instance.uploadOnlineTime(timestamp);
    }

    protected void uploadGameEvent(Intent intent) {
        if (uploadTask != null && uploadTask.getStatus() == AsyncTask.Status.RUNNING) {
            DebugLog.outerDebug("uploading,skip this request");
            return;
        }

        final String extra = intent.getStringExtra(PARAM_EXTRA);

        uploadTask = new AsyncTask<String, Boolean, Boolean>() {
            @Override
            protected Boolean doInBackground(String... params) {
                // params holds the one extra passed to executeOnExecutor, which may itself be
                // null.
                if (params.length > 0) {
                    FileCache.upload(params[0]);
                }
                // Clearing the flag here on the worker thread lets the next scheduleUpload arm a
                // new alarm; volatile makes the write visible to the caller's thread.
                launchPending = false;
                return true;
            }
        };

        // THREAD_POOL_EXECUTOR runs this alongside other AsyncTasks instead of queueing it behind
        // them on the serial default executor.
        uploadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, extra);
    }

    private void beginUpgrade() {
        if (upgradeCallback == null) {
            upgradeCallback = new UpgradeListener() {

                private Notification.Builder builder;
                private NotificationManager notificationManager;

                @Override
                public void onInfo(UpgradeInfo info) {
                    // Builds an ongoing notification titled with the app label and new version,
                    // with progress at 0 of 100, and posts it.
                    upgradeInfo = info;
                    notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                    builder = new Notification.Builder(getApplicationContext());
                    builder.setOngoing(true).setContentTitle(getApplicationInfo().loadLabel(getPackageManager()).toString() + "  " + info.getVersion())
                            .setTicker(info.getTips()).setContentText(info.getTips())
                            .setProgress(100, 0, false).setSmallIcon(ResourceHelper.DrawableRes.floatBt);

                    builder.setLargeIcon(BitmapFactory.decodeResource(getResources(), ResourceHelper.DrawableRes.floatBt));
                    refreshNotification();
                }

                @Override
                public void onDownloading() {

                }

                @Override
                public void onProgress(long progress, long total) {
                    if (builder != null) {
                        // Percentage of bytes downloaded; for example progress=512, total=2048
                        // gives 25. A total of 0 throws ArithmeticException.
                        builder.setProgress(100, (int) (progress * 100 / total), false);
                    }
                    refreshNotification();
                }

                @Override
                public void onDone() {
                    // Installation starts at once, and the notification becomes dismissable with a
                    // tap action that re-sends action_upgrade_install.
                    UpgradeManager.instance.install(WorkService.this);
                    Intent intent = new Intent(WorkService.this, WorkService.class);
                    intent.setAction("action_upgrade_install");
                    // FLAG_CANCEL_CURRENT discards any earlier matching PendingIntent before this
                    // one is created.
                    PendingIntent contentIntent = PendingIntent.getService(WorkService.this, 10, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                    if (builder != null) {
                        builder.setOngoing(false);
                        builder.setContentIntent(contentIntent);
                        builder.setProgress(100, 100, false);
                    }
                    refreshNotification();
                }

                @Override
                public void onError(int code, String msg) {
                    // On error, tapping the notification restarts the download through
                    // action_upgrade_download, which needs upgradeInfo from onInfo.
                    Intent intent = new Intent(WorkService.this, WorkService.class);
                    intent.setAction("action_upgrade_download");
                    PendingIntent contentIntent = PendingIntent.getService(WorkService.this, 10, intent, PendingIntent.FLAG_CANCEL_CURRENT);
                    if (builder != null) {
                        builder.setOngoing(false);
                        builder.setContentIntent(contentIntent);
                        builder.setContentText(msg);
                    }
                    refreshNotification();
                }

                @Override
                public void onPaused() {

                }

                private void refreshNotification() {
                    // Nothing is posted until onInfo has set both the manager and the builder.
                    if (notificationManager == null) {
                        return;
                    }
                    // Before API 16, Notification.Builder has no build(), so getNotification() is
                    // used. The fixed id 100 makes each post replace the previous one.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                        notificationManager.notify(100, builder.getNotification());
                    } else {
                        notificationManager.notify(100, builder.build());
                    }
                }

            };
        }
        // Registering the listener is the only step here; all progress arrives through the
        // callbacks above.
        UpgradeManager.instance.addListener(upgradeCallback);
    }

    @Override
    public void onDestroy() {
        // Unregistering stops UpgradeManager from calling back into a destroyed service.
        // cancel(false) does not interrupt doInBackground, so a running upload still finishes and
        // clears launchPending.
        if (upgradeCallback != null) {
            UpgradeManager.instance.removeListener(upgradeCallback);
            upgradeCallback = null;
        }

        if (uploadTask != null) {
            uploadTask.cancel(false);
        }
        super.onDestroy();
    }

    private void initSdks() {
        // Runs on create and on each start, before any action is handled.
        MuMuApiImpl.setApplication(getApplication());

        try {
            // A NoClassDefFoundError from ResourceHelper is swallowed, so the service keeps
            // running without its resources initialised.
            ResourceHelper.init(this);
        } catch (NoClassDefFoundError ignored) {}
    }

    @Override
    public IBinder onBind(Intent intent) {
        // This is a started-only service; returning null refuses binding.
        return null;
    }
}
