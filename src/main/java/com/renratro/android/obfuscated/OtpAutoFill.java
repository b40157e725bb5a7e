package com.renratro.android.obfuscated;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.provider.Telephony;

import com.renratro.android.mediabackup.vault.receiver.SMSReceiver;

/**
 * Listens, for five minutes at most, for the text message that carries the one-time code (the
 * SMS Retriever API of Google Play services is not available here; this needs RECEIVE_SMS).
 */
public final class OtpAutoFill
{
    private static final long TIMEOUT_MS = 5 * 60 * 1000;
    private static final Handler handler = new Handler(Looper.getMainLooper());
    private static SMSReceiver receiver;

    public static void start(Context context, SMSReceiver.OtpListener listener)
    {
        stop(context);
        receiver = new SMSReceiver(listener);
        context.getApplicationContext().registerReceiver(receiver, new IntentFilter(Telephony.Sms.Intents.SMS_RECEIVED_ACTION));
        handler.postDelayed(() -> {
            stop(context);
            listener.onTimeout();
        }, TIMEOUT_MS);
    }

    public static void stop(Context context)
    {
        handler.removeCallbacksAndMessages(null);
        if(receiver != null)
        {
            context.getApplicationContext().unregisterReceiver(receiver);
            receiver = null;
        }
    }
}
