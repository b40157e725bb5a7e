package com.renratro.android.obfuscated;

/** Owner of the feedback prompt; told when the prompt closes. */
public class FeedbackManager
{
    public interface DismissListener
    {
        void onDismissed();
    }
}
