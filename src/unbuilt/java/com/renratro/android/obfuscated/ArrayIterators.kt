package com.renratro.android.obfuscated

/**
 * Returns an iterator over the elements of [array].
 */
fun iterator(array: BooleanArray): BooleanIterator = ArrayBooleanIterator(array)

/**
 * Returns an iterator over the elements of [array].
 */
fun iterator(array: ByteArray): ByteIterator = ArrayByteIterator(array)

/**
 * Returns an iterator over the elements of [array].
 */
fun iterator(array: CharArray): CharIterator = ArrayCharIterator(array)

/**
 * Returns an iterator over the elements of [array].
 */
fun iterator(array: DoubleArray): DoubleIterator = ArrayDoubleIterator(array)

/**
 * Returns an iterator over the elements of [array].
 */
fun iterator(array: FloatArray): FloatIterator = ArrayFloatIterator(array)

/**
 * Returns an iterator over the elements of [array].
 */
fun iterator(array: IntArray): IntIterator = ArrayIntIterator(array)

/**
 * Returns an iterator over the elements of [array].
 */
fun iterator(array: LongArray): LongIterator = ArrayLongIterator(array)

/**
 * Returns an iterator over the elements of [array].
 */
fun iterator(array: ShortArray): ShortIterator = ArrayShortIterator(array)
