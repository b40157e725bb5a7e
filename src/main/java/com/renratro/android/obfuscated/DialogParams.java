package com.renratro.android.obfuscated;

/** What an ErrorDialog shows: an icon, a title, a message and the label of its one button. */
public class DialogParams
{
    public int iconRes;
    public String title;
    public String message;
    public String positiveText;
}
