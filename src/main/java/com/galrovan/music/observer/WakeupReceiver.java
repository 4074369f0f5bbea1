/*
 * On any broadcast it receives, logs the wake-up and asks the observer service to start, which
 * takes effect only below Android O.
 */
package com.galrovan.music.observer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.utility.DebugLog;

public class WakeupReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        DebugLog.loge("Wake up device");
        ObserverService.startObserverService(context);
    }
}
