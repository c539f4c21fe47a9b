/*
 * Sealed root of an optional value: Just holds one value and Nothing holds none.
 */
package com.garvira.commonlibrary

sealed class Maybe<out T>
