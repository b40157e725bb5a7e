package com.renratro.android.obfuscated;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.renratro.android.home.settings.device.DeviceSetting;
import com.renratro.android.mediabackup.vault.R;

/**
 * Opens the contact-support popup. The account the user should quote (email, else phone number)
 * is read from the stored settings off the main thread.
 */
public class PopupLoaderTask extends AsyncTask<Void, Void, String>
{
    private final Context context;

    public PopupLoaderTask(Context context)
    {
        this.context = context.getApplicationContext();
    }

    @Override
    protected String doInBackground(Void... params)
    {
        String account = (String) DeviceSetting.EmailAddress.getValue(context);
        if(TextUtils.isEmpty(account))
        {
            account = (String) DeviceSetting.Mdn.getValue(context);
        }
        return TextUtils.isEmpty(account) ? context.getString(R.string.contact_support_no_account) : account;
    }

    @Override
    protected void onPostExecute(String account)
    {
        AppHelper.showPopup(context, com.renratro.android.mediabackup.vault.sprint.R.drawable.ic_popup_support,
                R.string.contact_support_header, R.string.contact_support_message, false, false, account);
    }
}
