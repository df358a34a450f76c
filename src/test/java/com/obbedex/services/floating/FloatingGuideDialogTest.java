/*
 * Tests the shake gesture that hides and restores the floating ball after login. A
 * linear-acceleration sensor is added to the shadow SensorManager before login, so there is a
 * sensor for the detector to listen on. Each shake idles past the detector's gap, then sends one
 * event to all registered listeners. ballShown idles the main looper and then reports whether the
 * ball is attached to a window.
 */
package com.obbedex.services.floating;

import android.app.Dialog;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.Looper;
import android.support.v4.view.ViewCompat;

import com.obbedex.example.ExampleGame;
import com.obbedex.example.ExampleGameActivity;
import com.obbedex.services.util.ResourceHelper.IdRes;
import com.obbedex.services.view.MuMuFloatingManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

import java.time.Duration;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FloatingGuideDialogTest {

    /**
     * Shaking the device offers to hide the ball (the hide guide): cancel keeps it, hide removes
     * it, and a later shake shows it again.
     */
    @Test
    public void shakeHidesTheBallThroughTheGuideAndShowsItAgain() throws Exception {
        ExampleGameActivity game = ExampleGame.start();
        SensorManager sensors = (SensorManager) game.getSystemService(Context.SENSOR_SERVICE);
        shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_LINEAR_ACCELERATION));
        ExampleGame.loginBySms(game, "13800000211");

        shake(sensors);
        Dialog guide = ShadowDialog.getLatestDialog();
        // The first shake opens the guide and detaches the ball while it shows; cancel puts the
        // ball back.
        assertTrue(guide instanceof FloatingGuideDialog && guide.isShowing());
        assertFalse(ballShown());
        guide.findViewById(IdRes.floatingCancelBtnId).performClick();
        assertTrue(ballShown());

        shake(sensors);
        // After the hide button the ball stays detached until the next shake.
        ShadowDialog.getLatestDialog().findViewById(IdRes.floatingHideBtnId).performClick();
        assertFalse(ballShown());
        shake(sensors);
        assertTrue(ballShown());
    }

    /** Shakes after the 2 s the detector waits between shakes. */
    private static void shake(SensorManager sensors) {
        // 2100 ms clears the 2 s wait with 100 ms to spare, so each call counts as a new shake
        // even right after the last one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        Sensor sensor = sensors.getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION);
        // One event with 12 on the z axis and zero on x and y; the asserts after each shake show
        // this is enough to trigger the detector.
        SensorEvent event = SensorEventBuilder.newBuilder(sensor, new float[]{0, 0, 12}).build();
        shadowOf(sensors).sendSensorEventToListeners(event);
    }

    private static boolean ballShown() {
        // Idles first so attach or detach work queued by the clicks has run before the check.
        shadowOf(Looper.getMainLooper()).idle();
        return ViewCompat.isAttachedToWindow(MuMuFloatingManager.getInstance().getFloating().getBall());
    }
}
