package com.renratro.android.obfuscated

/**
 * An iterator over UInt values that subclasses serve through [nextUInt].
 */
abstract class UIntIterator : Iterator<UInt> {
    final override fun next(): UInt = nextUInt()

    abstract fun nextUInt(): UInt
}
