/*
 * Holds one user row and fills it from a DeviceUser, taking the headline and subheadline from the
 * flow's action handler. The user from the most recent bind is stored so the click listener can
 * pass it on.
 */
package com.sap.cloud.mobile.flowv2.steps.users

import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.color.MaterialColors
import com.sap.cloud.mobile.fiori.contact.ContactCell
import com.sap.cloud.mobile.flowv2.R
import com.sap.cloud.mobile.flowv2.core.FlowContextRegistry
import com.sap.cloud.mobile.foundation.user.DeviceUser

/**
 * View holder for one device user in the user list.
 */
class LocalUserViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
    private var user: DeviceUser? = null

    fun bind(user: DeviceUser) {
        this.user = user
        // This needs a flow context to be registered first, because the !! throws if the registry
        // returns null.
        val customUserInfo = FlowContextRegistry.getFlowContext()!!
            .flowActionHandler.customizeSignInScreenUserInfo(user)
        if (view is ContactCell) {
            val cell = view
            cell.setHeadline(customUserInfo.title)
            cell.setSubheadline(customUserInfo.subTitle)
            // The first character of the name becomes the detail image letter, and substring
            // throws if the name is empty.
            cell.setDetailImageCharacter(user.name.substring(0, 1))
            val gestureDetector = GestureDetector(view.context, TapGestureListener())
            cell.setBackgroundResource(R.drawable.user_list_item)
            cell.setImageOutlineShape(1)
            cell.setDetailImageColor(
                MaterialColors.getColor(
                    cell,
                    R.attr.sap_fiori_color_s2,
                    cell.resources.getColor(R.color.colorAccent, null)
                )
            )
            // Touch events are fed to a GestureDetector with a TapGestureListener, and the
            // detector's result is returned as the listener's consumed flag.
            cell.setOnTouchListener { _, motionEvent: MotionEvent ->
                gestureDetector.onTouchEvent(motionEvent)
            }
        } else {
            (view as TextView).text = user.name
        }
    }

    fun setOnClickListener(listener: (DeviceUser) -> Unit) {
        view.setOnClickListener {
            // The user is read when the click happens, so a recycled holder reports the user from
            // its latest bind, and nothing is reported before the first bind.
            user?.let {
                listener(it)
            }
        }
    }
}
