package com.renratro.android.obfuscated;

import android.app.AlertDialog;
import android.content.Context;

/** A popup with an icon, a title, a message and one button; the listener hears it close. */
public class ErrorDialog
{
    public interface DismissListener
    {
        void onDismiss();
    }

    private final AlertDialog dialog;

    public ErrorDialog(Context context, DismissListener listener, DialogParams params)
    {
        dialog = new AlertDialog.Builder(context)
                .setIcon(params.iconRes)
                .setTitle(params.title)
                .setMessage(params.message)
                .setPositiveButton(params.positiveText, null)
                .create();
        if(listener != null)
        {
            dialog.setOnDismissListener(d -> listener.onDismiss());
        }
    }

    public void show()
    {
        dialog.show();
    }
}
