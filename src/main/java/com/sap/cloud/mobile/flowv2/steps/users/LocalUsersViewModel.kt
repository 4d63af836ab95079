/*
 * Keeps one cached paged-user flow for the latest search string, so collectors that ask again get
 * the same stream and do not restart paging.
 */
package com.sap.cloud.mobile.flowv2.steps.users

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.paging.PagingData
import androidx.paging.cachedIn
import com.sap.cloud.mobile.foundation.user.DeviceUser
import kotlinx.coroutines.flow.Flow

class LocalUsersViewModel(private val repository: LocalUserRepository) : ViewModel() {
    private var currentSearchResult: Flow<PagingData<DeviceUser>>? = null
    private var currentSearchString: String? = null

    fun getUsers(searchString: String? = null): Flow<PagingData<DeviceUser>> {
        val lastResult = currentSearchResult
        // Only the latest search is remembered, so going from "a" to "b" and back to "a" builds a
        // new pager.
        if (currentSearchString == searchString && lastResult != null) {
            return lastResult
        }
        currentSearchString = searchString
        // cachedIn(viewModelScope) shares the loaded pages among collectors until the ViewModel is
        // cleared.
        val newResult: Flow<PagingData<DeviceUser>> = repository.getUsers(searchString)
            .cachedIn(viewModelScope)
        currentSearchResult = newResult
        return newResult
    }
}
