/*
 * Provides one shared upgrade controller that checks the server for a new version, downloads the
 * APK into the app's files directory and opens the system installer. UpgradeManagerImpl is both
 * the controller that callers use and the listener for Downloader events. Download events are
 * saved to a SharedPreferences-backed DownloadCache and then passed on to every registered
 * UpgradeListener. The cache stores the url, bytes done, file modification time and md5, and
 * download uses it to skip a finished download or to resume a partial one at an offset. All state,
 * including the listeners, the current info and the downloader, lives in the single instance and
 * is shared by every caller.
 */
package com.obbedex.services.upgrade;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.StrictMode;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;

import com.obbedex.services.api.MumuApi;
import com.obbedex.services.api.envelope.UpgradeEnvelope;
import com.obbedex.services.api.envelope.UpgradeInfo;
import com.obbedex.services.api.network.Downloader;
import com.obbedex.services.core.MuMuApiImpl;
import com.obbedex.services.login.LoginHelper;
import com.obbedex.services.util.ApiCallback;
import com.obbedex.services.util.DebugLog;
import com.obbedex.services.util.DeviceUtils;
import com.obbedex.services.util.FileMd5Verifier;
import com.obbedex.services.util.ResourceHelper.StringRes;
import com.obbedex.services.util.SignatureHelper;
import com.obbedex.services.view.ToastHelper;

import java.io.File;
import java.util.HashSet;

public class UpgradeManager {
    /**
     * Created eagerly when the class loads; every caller shares this one implementation.
     */
    public static final UpgradeController instance = new UpgradeManagerImpl();

    public interface UpgradeController {
        void checkUpgrade(Activity activity, EnvelopeCallback callback);

        void addListener(UpgradeListener listener);

        void removeListener(UpgradeListener listener);

        /**
         * @param info 数据模型
         * @param force 是否存储覆盖 (支持断点续传：false，覆盖下载：true)
         */
        void download(UpgradeInfo info, boolean force);

        void pause();

        void resume();

        void install(Context context);
    }

    private static class UpgradeManagerImpl implements Downloader.Listener, UpgradeController {
        /**
         * Adding the same listener twice keeps one entry. Callbacks reach the listeners in no
         * fixed order.
         */
        private HashSet<UpgradeListener> listeners = new HashSet<>(2);
        /**
         * Created lazily by the first download and reused by later ones.
         */
        private Downloader.Task downloader;
        private DownloadCache cache = new DownloadCache();
        /**
         * The info from the most recent download call. verify and the cache writes depend on it
         * and do nothing useful while it is null.
         */
        private UpgradeInfo upgradeInfo;

        @Override
        public void addListener(UpgradeListener listener) {
            listeners.add(listener);
        }

        @Override
        public void removeListener(UpgradeListener listener) {
            listeners.remove(listener);
        }

        @Override
        public void checkUpgrade(final Activity activity, final EnvelopeCallback callback) {
            // The device id is fetched first, then the update request is sent with the version
            // code, package name and signature md5. Each stage returns early if the activity is
            // finishing. Failures are only logged, so callback.onSuccess is called only when an
            // update is needed.
            LoginHelper.fetchDeviceId(activity, new LoginHelper.DeviceIdCallback() {
                @Override
                public void onSuccess(String deviceId) {
                    if (activity.isFinishing()) {
                        return;
                    }
                    int version = DeviceUtils.getVersionCode();
                    String packageName = activity.getPackageName();
                    String signature = SignatureHelper.getLocalSignMd5();
                    MumuApi.getInstance().checkUpdate(version, packageName, signature,
                            new ApiCallback<UpgradeEnvelope>(activity) {
                                @Override
                                public void onError(int errCode, String msg) {
                                    DebugLog.outerError("getUpgradeInfo onError [errCode: "
                                            + errCode + " msg: " + msg + "]");
                                }

                                @Override
                                public void onData(UpgradeEnvelope envelope) {
                                    DebugLog.innerDebug("UpgradeEnvelope onSuccess [envelope: "
                                            + envelope + "]");

                                    if (activity.isFinishing()) {
                                        return;
                                    }

                                    if (envelope != null && envelope.isNeedUpdate()) {
                                        callback.onSuccess(envelope);
                                    } else {
                                        // When no update is needed, any leftover APK is deleted,
                                        // and the toast appears only if the delete succeeded.
                                        File file = getApkFile();
                                        if(file.exists()){
                                            if(file.delete()){
                                                ToastHelper.showToast(StringRes.upgradeClearTips);
                                            }
                                        }
                                    }
                                }
                            });
                }

                @Override
                public void onError(int errCode, String msg) {
                    DebugLog.outerError("upgrade check failed,skip:" + errCode + ":" + msg);
                }
            });
        }

        @Override
        public void download(UpgradeInfo info, boolean force) {
            // Stored before the download starts so that verify, onDone, onPaused and onError can
            // read it.
            upgradeInfo = info;
            final File file = getApkFile();
            // Reloads the cache from preferences so the checks below see the latest saved state.
            cache.load();

            if (null == downloader) {
                downloader = Downloader.create();
            }

            // matches compares the saved progress with info.getSize(). Only onDone saves the full
            // file length together with a non-empty md5, so only a finished, verified download
            // matches. In that case listeners get onInfo and then onDone, and nothing is
            // downloaded.
            if (!force && cache.matches(info.getUrl(), info.getSize(), file.lastModified(), info.getMd5())) {
                for (UpgradeListener l : listeners) {
                    l.onInfo(info);
                }
                for (UpgradeListener l : listeners) {
                    l.onDone();
                }
                return;
            }

            // Resumes only when not forced, the url is the same, the file exists and its
            // modification time is unchanged since the save. Example: paused at 4194304 bytes with
            // a matching time, the request starts at 4194304; otherwise it starts at 0.
            long offset = !force && cache.url.equals(info.getUrl()) &&
                    file.exists() && file.isFile() && cache.lastModified == file.lastModified() ?
                    cache.progress : 0;

            // The directory and file name here match getApkFile, so install and the cache checks
            // look at the same file.
            downloader.start(new Downloader.Request(info.getUrl(), getUpgradeDir(),
                    "mumu_sdk_upgrade.apk",
                    info.getSize(), offset));
            downloader.setListener(this);

            // Sent after the download starts so listeners switch to their downloading state.
            for (UpgradeListener l : listeners) {
                l.onInfo(info);
            }
        }

        @Override
        public void pause() {
            // Listeners get onPaused right away, even when no downloader exists yet.
            if (null != downloader) {
                downloader.pause();
            }
            for (UpgradeListener l : listeners) {
                l.onPaused();
            }
        }

        @Override
        public void resume() {
            // Listeners get onDownloading right away, whether or not a downloader exists.
            if (null != downloader) {
                downloader.resume();
            }

            for (UpgradeListener l : listeners) {
                l.onDownloading();
            }
        }

        /**
         * 安装新版本apk
         */
        @Override
        public void install(Context context) {
            File file = getApkFile();
            // Returns silently when nothing has been downloaded.
            if (!file.exists()) {
                return;
            }
            DebugLog.innerDebug("current version : " + android.os.Build.VERSION.SDK_INT);
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N) {
                Intent installIntent = new Intent(Intent.ACTION_VIEW);
                installIntent.setDataAndType(Uri.parse("file://" + file.getPath()), "application/vnd.android.package-archive");
                installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(installIntent);
            } else {
                Uri fileUri;
                try {
                    String currentPackName = context.getPackageName();
                    DebugLog.innerDebug("current packageName : " + currentPackName);
                    // The authority is the package name plus ".fileprovider". FileProvider throws
                    // IllegalArgumentException when the file is outside its configured paths.
                    fileUri = FileProvider.getUriForFile(context, currentPackName + ".fileprovider", file);
                } catch (IllegalArgumentException e) {
                    // The fallback installs an empty StrictMode VM policy, which drops any
                    // file-URI-exposure detection, and then passes a raw file Uri instead.
                    StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().build());
                    fileUri = Uri.fromFile(file);
                }
                final Intent installIntent = new Intent(Intent.ACTION_VIEW);
                installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Lets the installer read the content Uri through a temporary grant.
                installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                installIntent.setDataAndType(fileUri, "application/vnd.android.package-archive");
                context.startActivity(installIntent);
            }
        }

        // ----------- downloadListener -------------

        @Override
        public void onProgress(long progress, long total) {
            // Passes the downloader's byte counts on unchanged.
            for (UpgradeListener l : listeners) {
                l.onProgress(progress, total);
            }
        }

        @Override
        public boolean verify(File file) {
            // Returns false when no info is set; otherwise compares the file's md5 with the
            // expected value.
            return null != upgradeInfo && FileMd5Verifier.verifyMd5(file, upgradeInfo.getMd5());
        }

        @Override
        public void onDone(File file) {
            if (null != upgradeInfo) {
                // Saves the full length and the md5, which is what a later matches() needs to
                // treat the file as complete.
                new DownloadCache(upgradeInfo.getUrl(), file.length(), file.lastModified(), upgradeInfo.getMd5()).save();
            }
            for (UpgradeListener l : listeners) {
                l.onDone();
            }
        }

        @Override
        public void onPaused(long progress) {
            if (null != upgradeInfo) {
                // Saves the bytes done with an empty md5. matches() then never treats this record
                // as complete, but download can use the progress as a resume offset.
                new DownloadCache(upgradeInfo.getUrl(), progress, getApkFile().lastModified(), "").save();
            }
            for (UpgradeListener l : listeners) {
                l.onPaused();
            }
        }

        @Override
        public void onError(int code, long progress) {
            if (null != upgradeInfo) {
                new DownloadCache(upgradeInfo.getUrl(), progress, getApkFile().lastModified(), "").save();
            }
            String msg;
            // Codes 1 to 6 each map to a localized message. Any other code throws
            // IllegalArgumentException after the cache has already been saved.
            switch (code) {
                case 1:
                    msg = getErrorMessage(StringRes.upgradeErrUserCancel);
                    break;
                case 2:
                    msg = getErrorMessage(StringRes.upgradeErrCheckError);
                    break;
                case 3:
                    msg = getErrorMessage(StringRes.upgradeErrNoSpace);
                    break;
                case 4:
                    msg = getErrorMessage(StringRes.upgradeErrNetError);
                    break;
                case 5:
                    msg = getErrorMessage(StringRes.upgradeConnectionTimeout);
                    break;
                case 6:
                    msg = getErrorMessage(StringRes.upgradeErrUnknowError);
                    break;
                default:
                    throw new IllegalArgumentException("unknown error code");
            }
            for (UpgradeListener l : listeners) {
                l.onError(code, msg);
            }
        }

        private String getUpgradeDir() {
            // Under the app's internal files directory, which the download and getApkFile both
            // use.
            return MuMuApiImpl.getApplication().getFilesDir().getPath() + File.separator + "mumusdk_upgrade";
        }

        private File getApkFile() {
            return new File(getUpgradeDir(), "mumu_sdk_upgrade.apk");
        }

        private String getErrorMessage(int resId) {
            return MuMuApiImpl.getApplication().getString(resId);
        }
    }

    public interface EnvelopeCallback {
        void onSuccess(UpgradeEnvelope envelope);
    }

    public interface UpgradeListener {
        void onInfo(UpgradeInfo info);

        /**
         * 下载进度更新
         */
        void onProgress(long progress, long total);

        void onPaused();

        void onError(int code, String error);

        void onDownloading();

        void onDone();
    }

    /**
     * One record in a private preferences file; each save overwrites the previous record.
     */
    private static class DownloadCache {
        private String url;
        private long progress;
        private long lastModified;
        private String md5;

        /**
         * Used for the field in UpgradeManagerImpl, whose values come from load().
         */
        private DownloadCache() {

        }

        private DownloadCache(String url, long progress, long lastModified, String md5) {
            this.url = url;
            this.progress = progress;
            this.lastModified = lastModified;
            this.md5 = md5;
        }

        private void save() {
            SharedPreferences pref = MuMuApiImpl.getApplication().getSharedPreferences(
                    "netease_mumu_sdk_upgrade_cache", Context.MODE_PRIVATE
            );
            SharedPreferences.Editor editor = pref.edit();
            editor.putString("url", url);
            editor.putLong("progress", progress);
            editor.putLong("last", lastModified);
            editor.putString("md5", md5);
            // apply updates the in-memory preferences at once and writes to disk in the
            // background, so a load that follows sees the new values.
            editor.apply();
        }

        private void load() {
            SharedPreferences pref = MuMuApiImpl.getApplication().getSharedPreferences(
                    "netease_mumu_sdk_upgrade_cache", Context.MODE_PRIVATE
            );
            // When nothing was saved, url and md5 default to empty strings and the numbers default
            // to 0.
            url = pref.getString("url", "");
            progress = pref.getLong("progress", 0);
            lastModified = pref.getLong("last", 0);
            md5 = pref.getString("md5", "");
        }

        private boolean matches(String url, long progress, long lastModified, String md5) {
            // An empty url or md5 always gives false, so paused or failed records never count as a
            // finished download.
            if (!TextUtils.isEmpty(this.url) && !TextUtils.isEmpty(this.md5)) {
                return this.url.equals(url) && this.md5.equals(md5) &&
                        this.progress == progress && this.lastModified == lastModified;
            }
            return false;
        }
    }
}
