package com.renratro.android.obfuscated

/**
 * Base of the range classes.
 */
open class CollectionsBase
