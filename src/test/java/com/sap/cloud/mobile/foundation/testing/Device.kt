/*
 * Helpers that let a test run the SDK on a worker thread while the main looper keeps running
 * posted work. waitUntil is the core: it polls a condition and idles Robolectric's main looper
 * between checks, and await and nextStarted build on it. startOver and finishOver replay Android's
 * order of lifecycle calls when one activity starts or finishes over another. processToBackground
 * steps the process lifecycle down so background observers run.
 */
package com.sap.cloud.mobile.foundation.testing

import android.app.Activity
import android.content.Intent
import android.os.Looper
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import java.util.concurrent.Callable
import java.util.concurrent.FutureTask
import java.util.concurrent.TimeUnit

/**
 * The device's part while the SDK works on a worker thread: the main thread keeps running what is
 * posted to it (activities, handlers), as Android's main loop does.
 */
object Device {

    /** Starts [work] on a worker thread, as the app calls the SDK off the main thread. */
    fun <T> onWorker(work: () -> T): FutureTask<T> =
        FutureTask(Callable(work)).also { Thread(it, "worker").start() }

    /** Runs the main thread until [work] is done; returns its result or throws its failure. */
    fun <T> await(work: FutureTask<T>): T {
        // Polling keeps the main looper running. A blocking get on the main thread would hang if
        // the worker waits for main-thread work.
        waitUntil { work.isDone }
        try {
            return work.get()
        } catch (e: java.util.concurrent.ExecutionException) {
            // Rethrows the worker's own exception, so the test sees the original failure type
            // rather than ExecutionException.
            throw e.cause!!
        }
    }

    /** Runs the main thread until [activity] started another activity, and returns its intent. */
    fun nextStarted(activity: Activity): Intent {
        var intent: Intent? = null
        waitUntil {
            // Robolectric's nextStartedActivity takes the intent off its queue, so it is kept in a
            // local.
            intent = shadowOf(activity).nextStartedActivity
            intent != null
        }
        return intent!!
    }

    /** [intent]'s activity comes on top of [below], as Android starts it: [below] pauses, the new one is shown. */
    fun <T : Activity> startOver(below: ActivityController<*>, intent: Intent, type: Class<T>): ActivityController<T> {
        below.pause()
        // setup() takes the new activity through create, start and resume, after the lower
        // activity has paused.
        return Robolectric.buildActivity(type, intent).setup()
    }

    /** [top] finishes, as Android ends it: it pauses, [below] comes back to the front, then [top] stops and is destroyed. */
    fun finishOver(top: ActivityController<*>, below: ActivityController<*>) {
        top.pause()
        below.resume()
        top.stop()
        top.destroy()
    }

    /** The user leaves the app (its last activity stops): the process lifecycle goes to the background. */
    fun processToBackground() {
        val process = ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry
        // Going through STARTED first dispatches ON_PAUSE and then ON_STOP as separate steps, as
        // when the last activity pauses and then stops.
        process.currentState = Lifecycle.State.STARTED
        process.currentState = Lifecycle.State.CREATED
        // Runs the observer work that was posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Polls every 5 ms and idles the main looper before each sleep. Once the deadline (20 seconds
     * by default) passes with the condition still false, check throws IllegalStateException("timed
     * out"). The condition is tested first, so a condition that is already true returns at once
     * without idling.
     */
    fun waitUntil(seconds: Long = 20, condition: () -> Boolean) {
        val end = System.nanoTime() + TimeUnit.SECONDS.toNanos(seconds)
        while (!condition()) {
            check(System.nanoTime() < end) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
    }
}
