package com.garvira.commonlibrary

/**
 * Holds a present value.
 */
class Just<T>(val value: T) : Maybe<T>()
