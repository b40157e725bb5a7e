/*
 * Declares an open subclass of CollectionsBase with no members of its own.
 */
package com.renratro.android.obfuscated

open class IntRangeBase : CollectionsBase()
