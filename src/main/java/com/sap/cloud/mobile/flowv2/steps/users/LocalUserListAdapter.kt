/*
 * Shows paged DeviceUser items in a RecyclerView, choosing per item between an inflated layout and
 * a configured ContactCell. getItemViewType picks the type, onCreateViewHolder builds the view for
 * it, and onBindViewHolder fills the holder and attaches the click callback. USER_COMPARATOR lets
 * the paging diff match rows by id and decide from equality whether a row needs rebinding.
 */
package com.sap.cloud.mobile.flowv2.steps.users

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.paging.PagingDataAdapter
import androidx.recyclerview.widget.DiffUtil
import com.sap.cloud.mobile.fiori.contact.ContactCell
import com.sap.cloud.mobile.flowv2.databinding.FragmentUserTypeBinding
import com.sap.cloud.mobile.foundation.user.DeviceUser

/**
 * Adapter for the paged list of device users.
 */
class LocalUserListAdapter(private val cellClickListener: (DeviceUser) -> Unit) :
    PagingDataAdapter<DeviceUser, LocalUserViewHolder>(USER_COMPARATOR) {
    /**
     * Type 0 gets the inflated binding root and any other type gets a ContactCell, but both go
     * into the same holder class, which checks the view's class when binding.
     */
    override fun onCreateViewHolder(parent: ViewGroup, type: Int): LocalUserViewHolder {
        val viewItem = if (type == 0) {
            val binding = FragmentUserTypeBinding.inflate(
                LayoutInflater.from(parent.context),
                parent, false
            )
            binding.root
        } else {
            ContactCell(parent.context).apply {
                layoutParams = FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT
                )
                setLines(3)
                setDescriptionWidthPercent(0.8f)
                isAsyncRendering = true
                setPreserveDetailImageSpacing(true)
            }
        }

        return LocalUserViewHolder(viewItem)
    }

    override fun onBindViewHolder(holder: LocalUserViewHolder, position: Int) {
        // getItem returns null for a row that is not loaded yet, so such a row is left unbound and
        // gets no click listener.
        val user = getItem(position)
        if (user != null) {
            holder.bind(user)
            holder.setOnClickListener {
                cellClickListener(user)
            }
        }
    }

    override fun getItemViewType(position: Int): Int {
        val item = getItem(position)
        return if (item != null) {
            // Items with id "-1" use the type-0 layout. A null item falls back to type 1, so a row
            // that is not loaded yet is created as a ContactCell.
            if (item.id == "-1") {
                0
            } else {
                1
            }
        } else {
            1
        }
    }

    companion object {
        /**
         * Items are matched by id, so the same user arriving in a new PagingData keeps its row.
         * Contents are compared with equals to decide whether that row must be rebound.
         */
        private val USER_COMPARATOR = object : DiffUtil.ItemCallback<DeviceUser>() {
            override fun areItemsTheSame(
                oldItem: DeviceUser,
                newItem: DeviceUser
            ): Boolean =
                oldItem.id == newItem.id

            override fun areContentsTheSame(
                oldItem: DeviceUser,
                newItem: DeviceUser
            ): Boolean =
                newItem == oldItem
        }
    }
}
