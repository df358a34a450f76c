/*
 * Checks the upgrade that the back end offers when the game starts. The upgrade screen starts
 * `WorkService`, which the test builds from the started intent. It downloads a fixed 1 MiB file
 * from the back end and checks its MD5. The first test breaks the download partway, retries it
 * with a Range request, checks the stored file, the notification and the install intent. The
 * second test supplies a digest that cannot match and reads the check error.
 */
package com.obbedex.services.upgrade;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.obbedex.example.ExampleGame;
import com.obbedex.example.ExampleGameActivity;
import com.obbedex.services.core.WorkService;
import com.obbedex.services.util.ResourceHelper.IdRes;
import com.obbedex.services.util.ResourceHelper.StringRes;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import stub.server.BackEndServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The upgrade that the back end offers at init: its screen, the download (resumed, checked), install. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeManagerTest {
    /**
     * 1 << 20 is 1,048,576 bytes.
     */
    private static final byte[] APK = new byte[1 << 20];

    static {
        // The fixed seed gives the same bytes on every run, so the MD5 digest is the same each
        // time.
        new Random(7).nextBytes(APK);
    }

    private ServiceController<WorkService> work;

    @After
    public void noUpgrade() {
        // Withdraws the offered update.
        BackEndServer.setUpdate(null, null, 0, null, null);
        if (work != null) {
            work.destroy();
        }
    }

    @Test
    public void aBrokenDownloadResumesOnRetryAndInstallsThroughTheFileProvider() throws Exception {
        Activity screen = upgradeScreen(md5(APK));
        // The next download breaks after 300000 bytes.
        BackEndServer.breakNextDownload(300000);
        screen.findViewById(IdRes.upgradeStartId).performClick();
        ExampleGame.waitFor(() -> screen.findViewById(IdRes.upgradeOperateRetryId).getVisibility() == View.VISIBLE);
        screen.findViewById(IdRes.upgradeOperateRetryId).performClick();
        ExampleGame.waitFor(() -> screen.findViewById(IdRes.upgradeBoardDoneId).getVisibility() == View.VISIBLE);

        List<String> downloads = BackEndServer.downloads();
        // The first request carries no range, and the retry asks for the rest from byte 300000 on.
        assertEquals(Arrays.asList("", "bytes=300000-"), downloads.subList(downloads.size() - 2, downloads.size()));
        // The resumed parts joined together must equal the whole file, byte for byte.
        assertArrayEquals(APK, Files.readAllBytes(new File(screen.getFilesDir(), "mumusdk_upgrade/mumu_sdk_upgrade.apk").toPath()));
        // WorkService's notification: done, a tap installs
        Notification notification = shadowOf(screen.getSystemService(NotificationManager.class)).getNotification(100);
        assertEquals(100, notification.extras.getInt(Notification.EXTRA_PROGRESS));
        assertEquals("action_upgrade_install", shadowOf(notification.contentIntent).getSavedIntent().getAction());

        // Cleared so that the next call returns the install intent and no earlier activity.
        shadowOf(screen).clearNextStartedActivities();
        screen.findViewById(IdRes.upgradeDoneInstallId).performClick();
        Intent install = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("content://com.obbedex.services.fileprovider/upgrade/mumu_sdk_upgrade.apk", install.getData().toString());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer needs this read grant to open the content URI.
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }

    @Test
    public void aWrongMd5ReportsTheCheckError() throws Exception {
        // Any 32 hex digits that differ from the file's digest make the check fail.
        Activity screen = upgradeScreen("0123456789abcdef0123456789abcdef");
        screen.findViewById(IdRes.upgradeStartId).performClick();
        ExampleGame.waitFor(() -> screen.findViewById(IdRes.upgradeOperateRetryId).getVisibility() == View.VISIBLE);
        String error = screen.getString(StringRes.upgradeErrCheckError);
        assertEquals(screen.getString(StringRes.upgradeDownloadError, error),
                ((TextView) screen.findViewById(IdRes.upgradeProgressTipsId)).getText().toString());
    }

    /** Starts the example with the back end offering the file as version 2.0; its upgrade screen, WorkService running. */
    private Activity upgradeScreen(String md5) throws Exception {
        // The URL of the stored file, the digest, the size, the version and the title make up the
        // offer.
        BackEndServer.setUpdate(BackEndServer.putFile("game-2.0.apk", APK), md5, APK.length, "2.0", "Version 2.0");
        ExampleGameActivity game = ExampleGame.start();
        ExampleGame.waitFor(() -> shadowOf(game).peekNextStartedActivity() != null);
        Activity screen = ExampleGame.openNext(game);
        assertEquals("Version 2.0", ((TextView) screen.findViewById(IdRes.upgradeTitleId)).getText().toString());
        // Runs `WorkService` from the intent the screen started, with flags 0 and start id 1.
        work = Robolectric.buildService(WorkService.class, shadowOf(screen).getNextStartedService()).create().startCommand(0, 1);
        return screen;
    }

    private static String md5(byte[] bytes) throws Exception {
        // The sign argument of 1 keeps the number positive, and %032x pads leading zeros, so a
        // digest that begins with a 0 byte still has 32 digits.
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(bytes)));
    }
}
