/*
 * On any broadcast it receives, asks the observer service to start and then opens
 * BindServiceActivity in a new task; a failure to launch that activity is only logged.
 */
package com.galrovan.music.observer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.galrovan.music.ui.custom.BindServiceActivity;
import com.utility.DebugLog;

public class StartupReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ObserverService.startObserverService(context);
        try {
            Intent activityIntent = new Intent(context, BindServiceActivity.class);
            // A receiver's context is not an activity, so starting one from here needs the
            // new-task flag.
            activityIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(activityIntent);
        }catch (Exception e){
            DebugLog.loge(e);
        }
    }
}
