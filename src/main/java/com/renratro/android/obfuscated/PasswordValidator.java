package com.renratro.android.obfuscated;

import android.content.Context;

/**
 * The password rule the input notes state: password_length_min to password_length_max characters,
 * at least one letter and one digit, no spaces.
 */
public final class PasswordValidator
{
    public static boolean isValid(char[] password, Context context)
    {
        int min = context.getResources().getInteger(com.renratro.android.mediabackup.vault.sprint.R.integer.password_length_min);
        int max = context.getResources().getInteger(com.renratro.android.mediabackup.vault.sprint.R.integer.password_length_max);
        if(password.length < min || password.length > max)
        {
            return false;
        }
        boolean letter = false;
        boolean digit = false;
        for(char c : password)
        {
            if(Character.isWhitespace(c))
            {
                return false;
            }
            letter |= Character.isLetter(c);
            digit |= Character.isDigit(c);
        }
        return letter && digit;
    }
}
