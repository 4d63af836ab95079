/*
 * Controls the lifecycle that ProcessLifecycleOwner reports, for tests of behaviour that depends
 * on the app being in front or in the background. start must be called first. It drops every
 * SDKProcessLifecycleObserver except the last one, found by class name, and sets the state to
 * CREATED. toFront and toBack then switch between STARTED and CREATED.
 */
package com.sap.cloud.mobile.foundation.testing

import androidx.arch.core.internal.SafeIterableMap
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner

/**
 * The process's lifecycle as the user moves the app to the front and back. Robolectric keeps
 * ProcessLifecycleOwner from one test to the next, and each test's process start adds the SDK's
 * observer again; a device has one per process, so [start] leaves only the newest.
 */
class ProcessLifecycle private constructor(private val registry: LifecycleRegistry) {

    fun toFront() {
        registry.currentState = Lifecycle.State.STARTED
    }

    fun toBack() {
        registry.currentState = Lifecycle.State.CREATED
    }

    companion object {
        private const val SDK_OBSERVER = "com.sap.cloud.mobile.foundation.core.SDKProcessLifecycleObserver"

        fun start(): ProcessLifecycle {
            val registry = ProcessLifecycleOwner.get().lifecycle as LifecycleRegistry
            // observerMap is a private field of LifecycleRegistry. It is read by reflection
            // because the registry exposes no list of its observers.
            val field = LifecycleRegistry::class.java.getDeclaredField("observerMap").apply { isAccessible = true }
            @Suppress("UNCHECKED_CAST")
            val observers = (field.get(registry) as SafeIterableMap<LifecycleObserver, *>).map { it.key }
            // The map keeps observers in the order they were added, so dropLast(1) keeps the one
            // added by the latest process start.
            observers.filter { it.javaClass.name == SDK_OBSERVER }.dropLast(1).forEach { registry.removeObserver(it) }
            registry.currentState = Lifecycle.State.CREATED
            return ProcessLifecycle(registry)
        }
    }
}
