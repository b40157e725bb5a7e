package com.renratro.android.obfuscated;

public final class ExceptionUtils
{
    /** The innermost cause, or the throwable itself when it has none. */
    public static Throwable getRootCause(Throwable throwable)
    {
        Throwable root = throwable;
        while(root != null && root.getCause() != null && root.getCause() != root)
        {
            root = root.getCause();
        }
        return root;
    }
}
