/*
 * Registers the shared logout contract with the activity's result registry under one fixed key
 * when the owner reaches onCreate. The empty lambda ignores registry results, so the outcome
 * reaches the caller only through the contract's own callback.
 */
package com.sap.cloud.mobile.foundation.user

import androidx.activity.result.ActivityResultRegistry
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner

/**
 * Registers when the Activity/Fragment is "created".
 */
internal class UserLogoutLifecycleObserver(
    private val registry: ActivityResultRegistry,
    private val contract: UserLogoutResultContract
) : DefaultLifecycleObserver {

    companion object {
        private const val KEY = "sdk.user.logout.result"
    }

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
        registry.register(KEY, owner, contract) {}
    }
}
