/*
 * Passes paged users to the adapter; submitData suspends while this PagingData stays current.
 */
package com.sap.cloud.mobile.flowv2.steps

import androidx.paging.PagingData

import com.sap.cloud.mobile.flowv2.steps.users.LocalUserListAdapter
import com.sap.cloud.mobile.foundation.user.DeviceUser

suspend fun LocalUserListAdapter.submitSearchResults(data: PagingData<DeviceUser>) {
    submitData(data)
}
