package com.galrovan.music.pservices;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.view.KeyEvent;

/**
 * Turns media button key events into player command actions for MusicService. Headset hook presses
 * are counted as single, double or triple clicks.
 */
public class MediaButtonIntentReceiver extends BroadcastReceiver {

    public static final String TAG = "MediaButtonIntentReceiver";

    private static final int MSG_HEADSET_DOUBLE_CLICK_TIMEOUT = 2;

    /** The interval in which two down clicks are treated as double click */
    private static final long DOUBLE_CLICK = 400;

    /**
     * These are static so the click count survives between broadcasts, because each broadcast may
     * reach a new receiver instance.
     */
    private static int mClickCounter = 0;
    private static long mLastClickTime = 0;

    @SuppressLint("HandlerLeak")
    private static Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_HEADSET_DOUBLE_CLICK_TIMEOUT) {
                String command = null;
                // arg1 holds the click count: 1 toggles pause, 2 skips and 3 rewinds. Any other
                // count sends nothing.
                switch (msg.arg1) {
                    case 1:
                        command = "galrovan.team.music.player.togglepause";
                        break;

                    case 2:
                        command = "galrovan.team.music.player.skip";
                        break;

                    case 3:
                        command = "galrovan.team.music.player.rewind";
                        break;
                }

                if (command != null) {
                    sendPlayerCommand((Context) msg.obj, command);
                }
            }

            // This runs for every message, so the wake lock is released once no click timeout is
            // still pending.
            MediaButtonIntentReceiver.onMessageHandled();
        }
    };

    static void onMessageHandled() {
        releaseWakeLockIfIdle();
    }

    /** The BroadcastReceiver call */
    @Override
    public void onReceive(Context context, Intent intent) {

        if (handleMediaButton(context, intent)) {
            // Only ordered broadcasts can be aborted. Aborting stops lower-priority receivers from
            // also acting on the key.
            if (isOrderedBroadcast()) {
                abortBroadcast();
            }
        }
    }

    public static boolean handleMediaButton(Context context, Intent intent) {

        if ("android.intent.action.MEDIA_BUTTON".equals(intent.getAction())) {

            KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);

            if (event == null) {
                return false;
            }

            int keycode = event.getKeyCode();
            int action = event.getAction();
            long eventtime = event.getEventTime();

            String command = null;
            switch (keycode) {
                case KeyEvent.KEYCODE_MEDIA_STOP:
                    command = "galrovan.team.music.player.stop";
                    break;

                case KeyEvent.KEYCODE_HEADSETHOOK:
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    command = "galrovan.team.music.player.togglepause";
                    break;

                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    command = "galrovan.team.music.player.skip";
                    break;

                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    command = "galrovan.team.music.player.rewind";
                    break;

                case KeyEvent.KEYCODE_MEDIA_PLAY:
                    command = "galrovan.team.music.player.play";
                    break;

                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    // The "state" extra picks the command: true or absent (as on the system's own
                    // key events) sends pause, while false sends play.
                    if (intent.getBooleanExtra("state",true))
                        command = "galrovan.team.music.player.pause";
                    else
                        command = "galrovan.team.music.player.play";

                    break;
            }
            if (command != null) {
                // Key-up events and unmapped key codes fall through and return false.
                if (action == KeyEvent.ACTION_DOWN) {
                    if (event.getRepeatCount() == 0) {
                        // only consider the first event in a sequence, not the repeat events,
                        // so that we don't trigger in cases where the first event went to
                        // a different app (e.g. when the user ends a phone call by
                        // long pressing the headset button)

                        // The service may or may not be running, but we need to send it
                        // a command.
                        if (keycode == KeyEvent.KEYCODE_HEADSETHOOK) {
                            // Example: presses at 0 ms and 300 ms give a count of 2. A press at
                            // 900 ms comes 600 ms later, so the count resets and ends at 1.
                            if (eventtime - mLastClickTime >= DOUBLE_CLICK) {
                                mClickCounter = 0;
                            }

                            mClickCounter++;

                            // Each new press cancels the pending timeout, so only the final count
                            // of a burst is acted on.
                            mHandler.removeMessages(MSG_HEADSET_DOUBLE_CLICK_TIMEOUT);

                            // The context travels as msg.obj and is cast back in handleMessage.
                            Message msg = mHandler.obtainMessage(MSG_HEADSET_DOUBLE_CLICK_TIMEOUT, mClickCounter, 0, context);

                            // The first two presses wait 400 ms for another press. The third press
                            // fires at once and resets the count.
                            long delay = mClickCounter < 3 ? DOUBLE_CLICK : 0;
                            if (mClickCounter >= 3) {
                                mClickCounter = 0;
                            }
                            mLastClickTime = eventtime;

                            sendDelayedMessage(context, msg, delay);

                        } else {
                            // Every key other than the headset hook sends its command immediately.
                            sendPlayerCommand(context, command);
                        }
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private static void sendPlayerCommand(Context context, String command) {
        Intent intent = new Intent(context, MusicService.class);
        intent.setAction(command);
        // From Android O on, this uses startForegroundService instead of startService.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(intent);
        } else {
            context.startService(intent);
        }
    }

    private static PowerManager.WakeLock mWakeLock = null;

    private static void sendDelayedMessage(Context context, Message msg, long delay) {
        // The lock is created lazily and reused until released. It is not reference counted, so
        // one release frees it however often it was acquired.
        if (mWakeLock == null) {
            PowerManager pm = (PowerManager) context.getApplicationContext().getSystemService(Context.POWER_SERVICE);
            mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Phonograph headset button");
            mWakeLock.setReferenceCounted(false);
        }
        // Use a 10-second timeout here. We will release it
        // in the handler. However, in some cases (eg, configuration change
        // while a message is pending) the handler may not get the message;
        // so the 10-second timeout will ensure it's released eventually.
        mWakeLock.acquire(10000);
        mHandler.sendMessageDelayed(msg, delay);
    }

    private static void releaseWakeLockIfIdle() {
        // The lock stays held while another click timeout is still queued.
        if (mHandler.hasMessages(MSG_HEADSET_DOUBLE_CLICK_TIMEOUT)) {
            return;
        }
        if (mWakeLock != null) {
            mWakeLock.release();
            mWakeLock = null;
        }
    }
}
