/*
 * Looks up each named layout id by reflection on LayoutRes and inflates it in the started game
 * activity. A missing field, an unresolved id or a layout that fails to inflate each fails the
 * test.
 */
package com.obbedex.services.util;

import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.obbedex.example.ExampleGame;
import com.obbedex.example.ExampleGameActivity;
import com.obbedex.services.util.ResourceHelper.LayoutRes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertNotEquals;

/** The SDK's main screens find their layouts through ResourceHelper and inflate them. */
@RunWith(RobolectricTestRunner.class)
public class ResourceHelperTest {

    @Test
    public void mainScreenLayoutsOpen() throws Exception {
        ExampleGameActivity game = ExampleGame.start();
        String[] screens = {"activityLaunchLayout", "splashViewLayout", "privacyDialogPageLayout", "privacyCancelDialogLayout",
                "signInUpLayout", "shareLoginLayout", "fragmentWechatLoginLayout", "quitLayout", "fragmentGoodsInfoNewSdkCoinLayout",
                "userCenterLayout", "ucMenuLayout", "fragmentH5Layout", "upgradeLayoutLayout", "childDefendWarningLayout"};
        for (String screen : screens) {
            // getField throws NoSuchFieldException for a name LayoutRes lacks; getInt(null) works
            // only because the field is static.
            int layout = LayoutRes.class.getField(screen).getInt(null);
            // A value of 0 means the id was never resolved; the screen name is the failure
            // message, so it names the broken layout.
            assertNotEquals(screen, 0, layout);
            // attachToRoot false keeps the view out of the throwaway FrameLayout, which is passed
            // only so the layout's root gets its layout params.
            LayoutInflater.from(game).inflate(layout, new FrameLayout(game), false);
        }
    }
}
