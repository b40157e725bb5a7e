/*
 * Adapts an IntArray into a UInt iterator, reading each stored Int's bits as unsigned. The
 * companion's iterator factory builds one.
 */
package com.renratro.android.obfuscated

import java.util.NoSuchElementException

abstract class UIntArrayCollection : Collection<UInt> {
    companion object {
        @JvmStatic
        fun iterator(array: IntArray): UIntIterator {
            return UIntArrayIterator(array)
        }
    }

    class UIntArrayIterator(private val array: IntArray) : UIntIterator() {
        private var index = 0
        override fun hasNext(): Boolean = index < array.size

        override fun nextUInt(): UInt {
            // Past the end it throws, with the offending index as the message.
            if (index >= array.size) throw NoSuchElementException(index.toString())
            return array[index++].toUInt()
        }
    }
}
