/*
 * Declares a keyed context in which each element is itself a context; callers look entries up by
 * key, fold over them, or drop one by key.
 */
package com.renratro.android.obfuscated

interface CoroutineContext {

    interface Element : CoroutineContext {
        /**
         * A key of this coroutine context element.
         */
        val key: Key<*>

        override operator fun <E : Element> get(key: Key<E>): E?
    }

    operator fun <E : Element> get(key: Key<E>): E?

    interface Key<E : Element>

    fun <R> fold(initial: R, operation: (R, Element) -> R): R

    fun minusKey(key: Key<*>): CoroutineContext

}
