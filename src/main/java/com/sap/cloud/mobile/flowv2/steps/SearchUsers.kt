/*
 * Feeds query-matching users to the adapter; collectLatest cancels a pending submission when newer
 * PagingData arrives.
 */
package com.sap.cloud.mobile.flowv2.steps

import com.sap.cloud.mobile.flowv2.steps.users.LocalUserListAdapter

import kotlinx.coroutines.flow.collectLatest

suspend fun SignInFragment.searchUsers(query: String, adapter: LocalUserListAdapter) {
    userViewModel.getUsers(query).collectLatest { adapter.submitSearchResults(it) }
}
