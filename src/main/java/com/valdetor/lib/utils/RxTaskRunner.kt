/*
 * Runs a Callable on the RxJava io scheduler and delivers its result or error on the Android main
 * thread.
 */
package com.valdetor.lib.utils

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.Callable

object RxTaskRunner {

    fun <R> runAsync(
        task: Callable<R>,
        success: Consumer<R>?,
        error: Consumer<Throwable>?
    ): Disposable {
        // If the task returns null, the error consumer receives it, because RxJava 2 rejects null
        // emissions.
        return Observable.fromCallable(task)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(success, error)
    }
}
