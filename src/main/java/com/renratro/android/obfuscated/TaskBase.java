package com.renratro.android.obfuscated;

/**
 * Base of the app's task classes.
 */
public class TaskBase {
}
