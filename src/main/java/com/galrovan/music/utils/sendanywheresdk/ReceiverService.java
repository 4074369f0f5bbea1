/*
 * Receives a transfer in the background: the intent's key is read and, if non-empty, handed to a
 * TransferHelper built on the application context.
 */
package com.galrovan.music.utils.sendanywheresdk;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.JobIntentService;
import android.text.TextUtils;

import com.galrovan.music.helpers.TransferHelper;

public class ReceiverService extends JobIntentService {
    private Context appContext;
    private TransferHelper transferHelper;
    public static void startReceive(Context context,Intent intent){
        // Every call uses job id 1000, so requests queue into this one service.
        enqueueWork(context,ReceiverService.class,1000,intent);
    }
    @Override
    protected void onHandleWork(Intent intent) {
        String key=intent.getStringExtra("key_extra");

        appContext=getApplicationContext();
        transferHelper=new TransferHelper(appContext);

        // A missing or empty key is skipped, so no receive is started.
        if(!TextUtils.isEmpty(key))
            transferHelper.receive(key);

    }
}
