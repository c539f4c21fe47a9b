package com.garvira.commonlibrary

/**
 * Holds a present value; value1 is its only public read path.
 */
class Just<T>(private val value: T) : Maybe<T>() {
    val value1: T
        get() = value
}
