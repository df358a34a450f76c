/*
 * Forwards each broadcast with the heartbeat action to the shared HeartBeatManager instance and
 * ignores any other action.
 */
package com.obbedex.services.heart;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * 心跳闹钟的接收者，每次触发发送一次心跳
 */
public class HeartBeatReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // The constant sits on the left, so a null action compares false instead of throwing.
        if ("android.mumu.conn.HEART_BEAT_UPLOAD".equals(intent.getAction())) {
            HeartBeatManager.instance.sendHeartBeat();
        }
    }
}
