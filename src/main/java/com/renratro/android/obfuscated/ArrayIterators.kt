package com.renratro.android.obfuscated

/**
 * Returns an iterator over the elements of [array].
 */
fun iterator(array: BooleanArray): BooleanIterator = array.iterator()

/**
 * Returns an iterator over the elements of [array].
 */
fun iterator(array: ByteArray): ByteIterator = array.iterator()

/**
 * Returns an iterator over the elements of [array].
 */
fun iterator(array: CharArray): CharIterator = array.iterator()

/**
 * Returns an iterator over the elements of [array].
 */
fun iterator(array: DoubleArray): DoubleIterator = array.iterator()

/**
 * Returns an iterator over the elements of [array].
 */
fun iterator(array: FloatArray): FloatIterator = array.iterator()

/**
 * Returns an iterator over the elements of [array].
 */
fun iterator(array: IntArray): IntIterator = array.iterator()

/**
 * Returns an iterator over the elements of [array].
 */
fun iterator(array: LongArray): LongIterator = array.iterator()

/**
 * Returns an iterator over the elements of [array].
 */
fun iterator(array: ShortArray): ShortIterator = array.iterator()
