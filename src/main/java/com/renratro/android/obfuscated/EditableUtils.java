package com.renratro.android.obfuscated;

public class EditableUtils {

    /**
     * True for null and for text of length 0; whitespace counts as text.
     */
    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }
}
