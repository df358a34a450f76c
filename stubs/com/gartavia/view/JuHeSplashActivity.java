/*
 * Stand-in, not product code: the aggregator host SDK's splash screen, which the hub's
 * plugin.SplashActivity opens by name once its own splash ends. The host would go on to the game.
 */
package com.gartavia.view;

import android.app.Activity;

public class JuHeSplashActivity extends Activity {
}
