/*
 * Yields Ints from first toward last, moving by step each time, and stops after returning last.
 */
package com.renratro.android.obfuscated

import java.util.NoSuchElementException

/**
 * An [Iterator] over a sequence of [Int] values.
 */
class IntProgressionIterator(first: Int, private val last: Int, private val step: Int) : IntIterator() {
    private var hasNextValue = if (step > 0) first <= last else first >= last
    /**
     * On an empty progression, next starts at last, so the first nextInt call finds value equal to
     * last with hasNextValue false and throws. E.g. first=5, last=1, step=1.
     */
    private var next = if (hasNextValue) first else last

    override fun hasNext(): Boolean = hasNextValue

    override fun nextInt(): Int {
        val value = next
        // This stop test needs last to be reachable exactly. E.g. first=1, last=7, step=3 yields
        // 1, 4, 7.
        if (value == last) {
            if (!hasNextValue) throw NoSuchElementException()
            hasNextValue = false
        } else {
            next += step
        }
        return value
    }
}
