package com.renratro.android.obfuscated;

import android.util.Patterns;

/** Whether a text has the form of an email address. */
public final class EmailValidator
{
    public static boolean isValid(String email)
    {
        return email != null && Patterns.EMAIL_ADDRESS.matcher(email.trim()).matches();
    }
}
