/*
 * Builds a Flow of paged DeviceUser lists from the device user manager, with 20 users per page and
 * no placeholders. Whenever paging needs a new source, the factory creates a LocalUserPagingSource
 * with the same page size and search string, so both sizes must change together.
 */
package com.sap.cloud.mobile.flowv2.steps.users

import android.content.Context
import androidx.paging.Pager
import androidx.paging.PagingConfig
import androidx.paging.PagingData
import com.sap.cloud.mobile.foundation.user.DeviceUser
import com.sap.cloud.mobile.foundation.user.DeviceUserManager
import kotlinx.coroutines.flow.Flow

/**
 * Repository providing the paged device users.
 */
class LocalUserRepository(private val context: Context, private val userService: DeviceUserManager) {
    fun getUsers(searchString: String? = null): Flow<PagingData<DeviceUser>> {
        return Pager(
            config = PagingConfig(
                pageSize = 20,
                enablePlaceholders = false
            ),
            pagingSourceFactory = { LocalUserPagingSource(context, userService, 20, searchString) }
        ).flow
    }
}
