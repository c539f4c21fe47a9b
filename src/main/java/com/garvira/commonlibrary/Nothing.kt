/*
 * The single empty case of Maybe, usable as a Maybe of any type.
 */
package com.garvira.commonlibrary

object Nothing : Maybe<kotlin.Nothing>()
