/*
 * Scans each part of an SMS broadcast for the first run of six digits that stands as its own word,
 * and calls onOtpReceived once with it. If nothing matches, no callback is made; a null message
 * array reports onError.
 */
package com.renratro.android.mediabackup.vault.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import androidx.annotation.Nullable;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Reads a six-digit one-time code from an incoming text message and hands it to the listener. */
public class SMSReceiver extends BroadcastReceiver
{
    public interface OtpListener
    {
        void onTimeout();

        void onError(String errorMessage);

        void onOtpReceived(@Nullable String otp);
    }

    /**
     * Digits count as word characters, so a six-digit run inside a longer number does not match:
     * "1234567" finds nothing, while "code 482913." finds "482913".
     */
    private static final Pattern CODE = Pattern.compile("\\b(\\d{6})\\b");

    private final OtpListener listener;

    public SMSReceiver(OtpListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
        SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
        if(messages == null)
        {
            listener.onError("No message in " + intent);
            return;
        }
        for(SmsMessage message : messages)
        {
            // String.valueOf turns a null body into the text "null", which cannot match.
            Matcher matcher = CODE.matcher(String.valueOf(message.getMessageBody()));
            if(matcher.find())
            {
                listener.onOtpReceived(matcher.group(1));
                return;
            }
        }
    }
}
