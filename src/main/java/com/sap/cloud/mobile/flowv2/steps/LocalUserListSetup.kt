/*
 * Builds the user list adapter, hooks search input to it, attaches it to the sign-in screen's list
 * view, then streams device users from the view model into it.
 */
package com.sap.cloud.mobile.flowv2.steps

import androidx.recyclerview.widget.LinearLayoutManager

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest

/**
 * class gets device users and updates UI
 */
class LocalUserListSetup(private val fragment: SignInFragment) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Local user list
        val adapter = fragment.createUserListAdapter()
        fragment.hookQuerySearchListener(adapter)
        fragment.signInScreen.userListView.also {
            it.layoutManager = LinearLayoutManager(fragment.context)
            it.adapter = adapter
        }
        // collectLatest cancels a still-running submitData when newer users arrive, and it keeps
        // this coroutine suspended until the users flow completes.
        fragment.userViewModel.getUsers().collectLatest {
            adapter.submitData(it)
        }
    }
}
