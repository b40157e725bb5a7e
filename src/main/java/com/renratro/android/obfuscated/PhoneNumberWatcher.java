/*
 * Reformats the field's digits on each edit and then calls the optional check, without letting its
 * own edit trigger it again.
 */
package com.renratro.android.obfuscated;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/** Formats a US phone number as it is typed, "(555) 234-5678", then runs the given check. */
public class PhoneNumberWatcher implements TextWatcher
{
    private final EditText input;
    private final Runnable afterChange;
    /**
     * True only while this watcher rewrites the text. replace() calls afterTextChanged again, and
     * this flag makes that nested call return at once.
     */
    private boolean formatting;

    public PhoneNumberWatcher(EditText input, Runnable afterChange)
    {
        this.input = input;
        this.afterChange = afterChange;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
    }

    @Override
    public void afterTextChanged(Editable text)
    {
        if(formatting)
        {
            return;
        }
        // Earlier formatting is stripped first, so typing into "(555) 2" reformats from the bare
        // digits.
        String digits = text.toString().replaceAll("[^0-9]", "");
        int max = input.getResources().getInteger(com.renratro.android.mediabackup.vault.sprint.R.integer.mdn_length_max);
        if(digits.length() > max)
        {
            digits = digits.substring(0, max);
        }
        String formatted = digits;
        // For example, "5552345678" gives "(555) 234-5678" and "5552" gives "(555) 2"; three or
        // fewer digits stay bare.
        if(digits.length() > 6)
        {
            formatted = "(" + digits.substring(0, 3) + ") " + digits.substring(3, 6) + "-" + digits.substring(6);
        }
        else if(digits.length() > 3)
        {
            formatted = "(" + digits.substring(0, 3) + ") " + digits.substring(3);
        }
        // Skipping an unchanged text avoids a needless edit.
        if(!formatted.equals(text.toString()))
        {
            formatting = true;
            text.replace(0, text.length(), formatted);
            formatting = false;
        }
        if(afterChange != null)
        {
            afterChange.run();
        }
    }
}
