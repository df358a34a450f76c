/*
 * Tracks how long a logged-in user plays while child protection is on, and reacts to curfew and
 * remaining-time results. start registers lifecycle callbacks that follow one activity. Its resume
 * applies the latest server result and restarts a two-minute tick on the main looper; its pause
 * stops the tick and schedules a report. Each tick adds elapsed time to a per-app, per-user store
 * and checks curfew and limits, which may schedule a report through WorkService. uploadOnlineTime
 * sends the time, subtracts what was sent, and keeps the result to apply while resumed. Ticks,
 * reports and uploads need start, an onLogin with token and uid, and setEnabled(true).
 */
package com.obbedex.services.childdefend;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.obbedex.services.activity.MultiLaunchActivity;
import com.obbedex.services.api.MumuApi;
import com.obbedex.services.api.envelope.ConsumeLimitEnvelope;
import com.obbedex.services.api.envelope.ScreenTimeEnvelope;
import com.obbedex.services.core.MuMuApiImpl;
import com.obbedex.services.core.WorkService;
import com.obbedex.services.data.ServiceData;
import com.obbedex.services.external.MuMuLoginInfo;
import com.obbedex.services.heart.HeartBeatManager;
import com.obbedex.services.util.ApiCallback;
import com.obbedex.services.util.CommonUtil;
import com.obbedex.services.util.DebugLog;
import com.obbedex.services.util.analytics.SensorsTracker;
import com.obbedex.services.view.ToastHelper;

import java.util.Calendar;
import java.util.Date;

public class ChildDefendManager {
  /**
   * The single shared instance; all tracking state lives in it.
   */
  public static final ChildDefendApi instance = new ChildDefendImpl();

  private static class ChildDefendImpl implements ChildDefendApi {
    private static final long ONE_MINUTE = 60 * 1000L; // 1 min
    private static final long CURFEW_PERIOD = 2L; // 2 min
    /**
     * The first tick fires two minutes (120000 ms) after scheduling, the same length as the curfew
     * period.
     */
    private static final long TIMER_INITIAL_DELAY = CURFEW_PERIOD * ONE_MINUTE;

    private boolean enabled;
    private String userToken;
    private String uid;
    private String appId;
    private TimerHandler onlineTimer;
    private Application.ActivityLifecycleCallbacks lifecycleCallbacks;
    private Activity currentActivity;
    private ScreenTimeEnvelope screenTimeEnvelope;
    /**
     * Set when a report is scheduled and cleared by the upload callbacks or reset(), so at most
     * one report waits at a time.
     */
    private boolean uploading = false;
    private boolean curfewNoticeShown = false;
    private boolean remainWarningShown = false;
    /**
     * True between resume and pause of the tracked activity; results are applied immediately only
     * then.
     */
    private boolean resumed = false;
    private long lastTickTime;
    /**
     * Remaining time from the latest upload result, read by checkCurfew; it stays Long.MAX_VALUE
     * until a result arrives.
     */
    private long remainTime = Long.MAX_VALUE;

    @Override public void start(String appId, Activity currentActivity) {
      this.appId = appId;
      this.currentActivity = currentActivity;
      this.onlineTimer = new TimerHandler();

      // Repeated start calls replace the earlier callbacks instead of adding a second set.
      if (lifecycleCallbacks != null) {
        MuMuApiImpl.getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
      }

      lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

        }

        @Override
        public void onActivityStarted(Activity activity) {

        }

        @Override
        public void onActivityResumed(Activity activity) {
          // If the tracked activity is gone or finishing, the activity now being resumed or paused
          // becomes the tracked one.
          if (ChildDefendImpl.this.currentActivity == null || ChildDefendImpl.this.currentActivity.isFinishing()) {
            ChildDefendImpl.this.currentActivity = activity;
          }
          // Only the tracked instance counts, matched by class name and hashCode; other activities
          // are ignored.
          if (activity.getClass().getName().equals(ChildDefendImpl.this.currentActivity.getClass().getName())
              && activity.hashCode() == ChildDefendImpl.this.currentActivity.hashCode()) {
            resumed = true;
            applyScreenTime();
            // The tick is restarted only when idle, so a countdown already pending is not
            // restarted from zero.
            if (onlineTimer != null && onlineTimer.idle) scheduleOnlineTimer();
          }
        }

        @Override public void onActivityPaused(Activity activity) {
          if (ChildDefendImpl.this.currentActivity == null || ChildDefendImpl.this.currentActivity.isFinishing()) {
            ChildDefendImpl.this.currentActivity = activity;
          }
          if (activity.getClass().getName().equals(ChildDefendImpl.this.currentActivity.getClass().getName())
              && activity.hashCode() == ChildDefendImpl.this.currentActivity.hashCode()) {
            resumed = false;

            if (onlineTimer != null) {
              onlineTimer.cancel();
            }
            startWorker(true);
          }
        }

        @Override
        public void onActivityStopped(Activity activity) {

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

        }

        @Override public void onActivityDestroyed(Activity activity) {
          if (activity.getClass().getName().equals(ChildDefendImpl.this.currentActivity.getClass().getName())
              && activity.hashCode() == ChildDefendImpl.this.currentActivity.hashCode()) {
            // Destroying the tracked activity ends the session: user and flags are cleared and the
            // heartbeat is destroyed.
            reset();
            HeartBeatManager.instance.destroy(true);
          }
        }
      };
      MuMuApiImpl.getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    @Override public void onLogin(MuMuLoginInfo loginInfo) {
      userToken = loginInfo.getUserToken();
      uid = loginInfo.getUid();
      // The first tick after login measures from this moment.
      lastTickTime = SystemClock.elapsedRealtime();

      // A cached result fetched for a different user token is dropped.
      if (userToken != null && screenTimeEnvelope != null && !userToken.equals(screenTimeEnvelope.getUserToken())) {
        screenTimeEnvelope = null;
      }
    }

    @Override public void reset() {
      userToken = null;
      uid = null;
      enabled = false;
      curfewNoticeShown = false;
      uploading = false;
      remainWarningShown = false;
      // appId, the tracked activity and the callbacks are kept, so a later onLogin and
      // setEnabled(true) can resume tracking.
      if (onlineTimer != null) onlineTimer.cancel();
    }

    @Override public void uploadOnlineTime(final long currentOnlineTime) {
      if (isSessionInvalid()) return;

      MumuApi.getInstance()
          .reportScreenTime(userToken, CommonUtil.buildUniqueId(uid, appId),
                  currentOnlineTime, new ApiCallback<ScreenTimeEnvelope>(currentActivity) {
                @Override public void onError(int errorCode, String error) {
                  uploading = false;
                  DebugLog.outerError("upload online time error : " + error + " " + errorCode);
                  // Error code 4010 turns protection off, which makes isSessionInvalid true and
                  // stops further ticks and reports.
                  if (errorCode == 4010) {
                    enabled = false;
                  }
                }

                @Override public void onData(ScreenTimeEnvelope screenTimeEnvelope) {
                  long oldOnlineTime = ServiceData.AccountState.getOnlineTime(appId, uid);
                  // Time accumulated while the upload was in flight is kept: stored 840000 ms
                  // minus 720000 ms sent leaves 120000 ms; a negative difference becomes 0.
                  long realTime = oldOnlineTime - currentOnlineTime;
                  realTime = realTime < 0 ? 0 : realTime;

                  ServiceData.AccountState.setOnlineTime(appId, uid, realTime);

                  remainTime = screenTimeEnvelope.getScreenTimeInfo().getRemainTime();

                  SensorsTracker.trackScreenTimeUpdate(oldOnlineTime, remainTime);

                  uploading = false;

                  ChildDefendImpl.this.screenTimeEnvelope = screenTimeEnvelope;
                  ChildDefendImpl.this.screenTimeEnvelope.setUserToken(userToken);

                  // When paused, the result stays cached and is applied by the next
                  // onActivityResumed.
                  if (resumed) applyScreenTime();
                }
              });
    }

    @Override public void setEnabled(boolean enable) {
      DebugLog.outerWarn("user child defend enable? " + enable);
      this.enabled = enable;
      // Enabling reports at once and starts ticking. With enable false, both calls return early
      // because the session is invalid.
      startWorker(true);
      scheduleOnlineTimer();
    }

    @Override
    public void startMultiLaunch(Activity activity, String title, boolean cancelable) {
      MultiLaunchActivity.startChildDefend(activity, title, cancelable);
    }

    @Override public void checkConsumeLimit(final String amount, final int unit, final LimitCallback callback) {
      // When protection is off every purchase is allowed with an empty notice.
      if (!enabled) {
        callback.onResult(true, "");
        return;
      }

      MumuApi.getInstance().setConsumeLimit(userToken, amount, unit, new ApiCallback<ConsumeLimitEnvelope>(currentActivity) {
        @Override public void onError(int errorCode, String error) {
          DebugLog.outerError("consume limit check error : " + error + " errCode : " + errorCode);
          // A request failure still allows the purchase with a null notice; the toast is skipped
          // for code 0.
          if (errorCode != 0) ToastHelper.showToast(error);
          callback.onResult(true, null);
        }

        @Override public void onData(ConsumeLimitEnvelope consumeLimitEnvelope) {
          String notice = consumeLimitEnvelope.getData().getNotice();
          // The purchase is blocked only when the server returns a non-empty notice, which is
          // passed on for display.
          callback.onResult(TextUtils.isEmpty(notice), notice);
        }
      });
    }

    @Override public void stop() {
      if (onlineTimer != null) onlineTimer.cancel();

      if (lifecycleCallbacks != null) {
        MuMuApiImpl.getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
      }
      // Clearing the activity makes isSessionInvalid true until start is called again.
      currentActivity = null;
    }

    private void scheduleOnlineTimer() {
      if (isSessionInvalid()) return;
      if (onlineTimer == null || !onlineTimer.idle) return;
      DebugLog.outerWarn("record online time start......");
      onlineTimer.postTask(new Runnable() {
        @Override public void run() {
          // A zero lastTickTime (no login time recorded) starts counting from now instead of from
          // boot.
          if (lastTickTime <= 0) lastTickTime = SystemClock.elapsedRealtime();
          long accumulate = SystemClock.elapsedRealtime() - lastTickTime;
          // Only a full period is counted. A tick after 125000 ms adds 125000 ms and checks
          // curfew; a shorter gap adds nothing, and lastTickTime moves to now either way.
          if (accumulate >= CURFEW_PERIOD * ONE_MINUTE) {
            DebugLog.outerWarn("record online time end ");
            accumulateOnlineTime(accumulate);
            checkCurfew();
          }
          lastTickTime = SystemClock.elapsedRealtime();
          // Rescheduling from inside the task works because the TimerHandler wrapper marked it
          // idle before running it.
          scheduleOnlineTimer();
        }
      }, TIMER_INITIAL_DELAY);
    }

    private void accumulateOnlineTime(long addition) {
      if (isSessionInvalid()) return;
      long localTime = ServiceData.AccountState.getOnlineTime(appId, uid);
      localTime += addition;
      ServiceData.AccountState.setOnlineTime(appId, uid, localTime);
    }

    private void checkCurfew() {
      if (isSessionInvalid()) return;
      Calendar calendar = Calendar.getInstance();
      calendar.setTime(new Date());
      int hour = calendar.get(Calendar.HOUR_OF_DAY);
      int minute = calendar.get(Calendar.MINUTE);
      // At 21:45 to 21:59 the report is scheduled once per session. From 22:00 to midnight every
      // tick schedules one and skips the time checks. Example: 21:50 reports and sets the flag,
      // and 21:52 goes on to the time checks.
      if (hour == 21 && minute >= 45 && !curfewNoticeShown) {
        startWorker(true);
        curfewNoticeShown = true;
        return;
      }
      if (hour > 21) {
        // curfew time
        startWorker(true);
        return;
      }

      long onlineTime = ServiceData.AccountState.getOnlineTime(appId, uid);
      // Example: 12 minutes stored schedules a report with stat false, and 35 minutes with stat
      // true. Below 10 minutes, remainTime is scaled as minutes: with remainTime 5, 6 minutes
      // stored schedules a report with stat true.
      if (onlineTime >= 10 * ONE_MINUTE) { // playing 10 mins and more
        startWorker(onlineTime >= 30 * ONE_MINUTE);
      } else if (onlineTime >= remainTime * ONE_MINUTE) {
        startWorker(true);
      }
    }

    private void startWorker(boolean stat) {
      if (!isSessionInvalid() && !uploading) {
        uploading = true;
        long onlineTime = ServiceData.AccountState.getOnlineTime(appId, uid);
        WorkService.scheduleAntiAddictionReport(currentActivity, onlineTime, stat);
      }
    }

    private void applyScreenTime() {
      // Each cached result is applied at most once, since it is cleared at the end or on a token
      // mismatch.
      if (screenTimeEnvelope == null) return;
      // a result only applies to the user it was fetched for
      if (userToken == null || !userToken.equals(screenTimeEnvelope.getUserToken())) {
        screenTimeEnvelope = null;
        return;
      }
      if (screenTimeEnvelope.getScreenTimeInfo().getRemainTime() <= 0) {
        // No time left: stored time is zeroed, the session reset, and a cancelable multi-launch
        // screen shows the server's notice.
        ServiceData.AccountState.setOnlineTime(appId, uid, 0);
        reset();
        SensorsTracker.trackScreenTimeLogout();
        startMultiLaunch(currentActivity, screenTimeEnvelope.getScreenTimeInfo().getNotice(), true);
      } else if (screenTimeEnvelope.getScreenTimeInfo().getRemainTime() <= 15
          && !remainWarningShown) {
        DefendWarningToast.show(currentActivity,
            screenTimeEnvelope.getScreenTimeInfo().getNotice(), 10 * 1000);
        remainWarningShown = true;
      }
      screenTimeEnvelope = null;
    }

    private boolean isSessionInvalid() {
      return currentActivity == null
          || currentActivity.isFinishing()
          || TextUtils.isEmpty(userToken)
          || TextUtils.isEmpty(appId)
          || TextUtils.isEmpty(uid)
          || !enabled;
    }

    /**
     * Runs one delayed task at a time on the main looper; idle is false only while a task is
     * pending.
     */
    private static class TimerHandler extends Handler {
      private boolean idle = true;
      private Runnable pendingTask;

      private TimerHandler() {
        super(Looper.getMainLooper());
      }

      public void postTask(final Runnable task, long delay) {
        // A new post replaces any pending task, so two ticks never wait at once.
        this.idle = false;
        if (pendingTask != null) {
          super.removeCallbacks(pendingTask);
        }
        this.pendingTask = new Runnable() {
          @Override public void run() {
            // The wrapper marks the handler idle before running the task, so the task may post
            // again.
            cancel();
            task.run();
          }
        };
        super.postDelayed(this.pendingTask, delay);
      }

      public void cancel() {
        if (!idle) super.removeCallbacks(pendingTask);
        idle = true;
      }
    }
  }

  /* api interface */
  public interface ChildDefendApi {
    void setEnabled(boolean enabled);

    void checkConsumeLimit(String consumeAmount, int screenTime, LimitCallback callback);

    void reset();

    void start(String appId, Activity activity);

    void startMultiLaunch(Activity activity, String encodeUrl, boolean showClose);

    void onLogin(MuMuLoginInfo loginInfo);

    void uploadOnlineTime(long onlineTime);

    void stop();
  }

  /**
   * allow false means the purchase is blocked and notice holds the text to show; after a request
   * error allow is true and notice null.
   */
  public interface LimitCallback {
    void onResult(boolean allow, String notice);
  }
}
