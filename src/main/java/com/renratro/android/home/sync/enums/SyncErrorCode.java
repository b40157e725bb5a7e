/*
 * Names sync error codes; the only one is NoMediaPermission.
 */
package com.renratro.android.home.sync.enums;

public enum SyncErrorCode
{
    NoMediaPermission
}
