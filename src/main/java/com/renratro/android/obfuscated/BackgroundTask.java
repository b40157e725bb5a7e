/*
 * Adds nothing to TaskBase except the annotation marking it for worker-thread use.
 */
package com.renratro.android.obfuscated;

import androidx.annotation.WorkerThread;

@WorkerThread
public class BackgroundTask extends TaskBase {
}
