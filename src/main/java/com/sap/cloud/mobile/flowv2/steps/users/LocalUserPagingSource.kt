package com.sap.cloud.mobile.flowv2.steps.users

import android.content.Context
import androidx.paging.PagingSource
import androidx.paging.PagingState
import com.sap.cloud.mobile.flowv2.R
import com.sap.cloud.mobile.foundation.user.DeviceUser
import com.sap.cloud.mobile.foundation.user.DeviceUserManager
import com.sap.cloud.mobile.foundation.user.User

class LocalUserPagingSource(
    private val context: Context,
    private val userService: DeviceUserManager,
    private val pageSize: Int = 20,
    private val searchQuery: String? = null
) :
    PagingSource<Int, DeviceUser>() {

    /**
     * Keys are page numbers starting at 0; a load may cover several pages when loadSize exceeds
     * pageSize.
     */
    override suspend fun load(params: LoadParams<Int>): LoadResult<Int, DeviceUser> {
        // providing 0 as the default page number, as pager starts from 0
        val page = params.key ?: 0

        return try {
            val users =
                userService.getOnBoardedUsers(
                    params.loadSize,
                    page,
                    searchQuery
                )
            val data = prepareUsers(users, page)
            // Paging continues only when the loaded users fill whole pages
            val nextKey: Int? =
                if (users.size < pageSize || users.size % pageSize > 0) {
                    null
                } else {
                    // Advances by the number of whole pages loaded, so an initial load larger than
                    // pageSize skips the pages it already covered.
                    page + (users.size / pageSize)
                }
            LoadResult.Page(
                prevKey = if (page <= 0) null else page - 1,
                data = data,
                nextKey = nextKey
            )
        } catch (exception: Exception) {
            // Any failure from the user manager becomes an Error result for the pager instead of
            // propagating.
            LoadResult.Error(exception)
        }
    }

    /**
     * Recovers the anchor page's own key from a neighbour key; returns null when no anchor
     * position is known.
     */
    override fun getRefreshKey(state: PagingState<Int, DeviceUser>): Int? {
        return state.anchorPosition?.let { anchorPosition ->
            state.closestPageToPosition(anchorPosition)?.prevKey?.plus(1)
                ?: state.closestPageToPosition(anchorPosition)?.nextKey?.minus(1)
        }
    }

    private val stringAll = context.getString(R.string.user_list_all)
    private val stringSelected = context.getString(R.string.user_list_selected)
    /**
     * Assumes a non-empty list on the first unsearched page: first() throws on an empty list, and
     * that exception is turned into an Error result by load.
     */
    private fun prepareUsers(users: List<DeviceUser>, pageno: Int): List<DeviceUser> {
        if (!searchQuery.isNullOrEmpty() || pageno != 0) { // If we are filtering/searching or paginating just return the original list.
            return users
        } else {
            // Add "All" (or "Selected" when the first user is the current one) as the first item,
            // followed by the first user.
            // When the first user is the current one and there are more users,
            // add an extra "All" right after it.
            // This list should only be created when pageno == 0 and we have no searchQuery
            var selectAll = true;
            val newList = mutableListOf<DeviceUser>()
            // A non-current first user yields "All", that user, then the rest; a current first
            // user yields "Selected", that user, "All" if others follow, then the rest.
            if (!users.first().current) {
                newList.add(DeviceUser(User("-1", stringAll)))
                selectAll = false
                newList.add(users.first())
            } else {
                newList.add(DeviceUser(User("-1", stringSelected)))
                newList.add(users.first())
            }
            if (users.size > 1 && selectAll) {
                newList.add(DeviceUser(User("-1", stringAll)))
            }
            users.forEachIndexed { i, u ->
                if (i > 0) {
                    newList.add(u)
                }
            }
            return newList
        }
    }
}
