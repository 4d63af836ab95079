/*
 * Shows a FioriMenuItem list in an anchored, modal ListPopupWindow, where null entries become
 * non-clickable divider rows. The init block builds an ArrayAdapter that binds each row's leading
 * icon, label, trailing icon or text, enabled state and selected highlight, colouring them from
 * theme attributes named in config. It also sets the popup height from item and divider heights,
 * capped by maxVisibleItems, and sets the width by measuring every non-null row offscreen. A click
 * on an enabled item calls onItemClick and then dismisses. show() adds Escape handling and the
 * list background once the list view exists.
 */
package com.sap.cloud.mobile.fiori.misc

import android.content.Context
import android.graphics.PorterDuff
import android.util.TypedValue
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.ListAdapter
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.ListPopupWindow
import androidx.core.content.ContextCompat
import com.sap.cloud.mobile.fiori.R

class FioriListPopupWindow(
    val context: Context,
    anchorView: View,
    val onItemClick: (FioriMenuItem) -> Unit,
    val menuItems: List<FioriMenuItem?>,
    val selectedItem: FioriMenuItem? = null,
    val config: ListPopupWindowConfig = ListPopupWindowConfig()
) : ListPopupWindow(context) {

    override fun show() {
        // This must run first, because the list view is created by super.show(); before it,
        // listView is null and the settings below would be lost.
        super.show()

        val listView = listView
        // Escape closes the popup
        listView?.setOnKeyListener { _, keyCode, _ ->
            if (keyCode == KeyEvent.KEYCODE_ESCAPE) {
                // Escape is consumed even when the popup is already closed, while other keys
                // return false so normal list key handling goes on.
                if (isShowing) dismiss()
                true
            } else false
        }

        listView?.background = ContextCompat.getDrawable(context, config.background)
    }

    init {
        val adapter = object : ArrayAdapter<FioriMenuItem?>(
            context,
            R.layout.listpopupwindow_item,
            menuItems
        ) {

            // The adapter's items are the same list as menuItems, so a null at a position always
            // renders as a divider.
            override fun getView(position: Int, convertView: View?, parent: ViewGroup): View {
                val item = getItem(position)

                if (item == null) {
                    return createDivider(parent)
                }

                return createItemView(item, convertView, parent)
            }

            // A divider is always inflated fresh and never reuses convertView; it is disabled and
            // hidden from accessibility so it cannot be focused or announced.
            private fun createDivider(parent: ViewGroup): View {
                val dividerView = LayoutInflater.from(context)
                    .inflate(R.layout.listpopupwindow_divider, parent, false)

                return dividerView.apply {
                    isEnabled = false
                    isClickable = false
                    importantForAccessibility = View.IMPORTANT_FOR_ACCESSIBILITY_NO
                }
            }

            private fun createItemView(item: FioriMenuItem, convertView: View?, parent: ViewGroup): View {
                // A recycled divider view cannot be reused for an item
                val layout = when {
                    // The adapter reports one view type, so a recycled divider can arrive here;
                    // the menu_divider id marks it, and a new item layout is inflated instead.
                    convertView?.findViewById<View>(R.id.menu_divider) != null ->
                        LayoutInflater.from(context).inflate(R.layout.listpopupwindow_item, parent, false)
                    convertView == null ->
                        LayoutInflater.from(context).inflate(R.layout.listpopupwindow_item, parent, false)
                    else -> convertView
                }

                setupLeadingIcon(item, layout)
                setupLabel(item, layout)
                setupTrailingIconOrText(item, layout)
                // Enabled state is applied on every bind, so a recycled view from a disabled item
                // is enabled again for an enabled item.
                layout.isEnabled = item.enabled
                if (!item.enabled) {
                    layout.isClickable = false
                }
                setBackground(item, layout)

                return layout
            }

            private fun setupLeadingIcon(item: FioriMenuItem, layout: View) {
                val leadingicon = layout.findViewById<ImageView>(R.id.leading_icon)

                if (item.leadingIcon != null) {
                    leadingicon.setImageResource(item.leadingIcon)
                    leadingicon.visibility = View.VISIBLE
                    // A result of 0 means the theme lacks the attribute, and the icon is then left
                    // untinted.
                    val iconColor = resolveAttribute(config.leadingIconColor)
                    if (iconColor > 0) leadingicon.setColorFilter(
                        ContextCompat.getColor(context, iconColor),
                        PorterDuff.Mode.SRC_IN
                    )
                } else {
                    // Hidden for items without an icon; items with an icon make it visible again.
                    leadingicon.visibility = View.GONE
                }
            }

            private fun setupLabel(item: FioriMenuItem, layout: View) {
                val textLabel = layout.findViewById<AppCompatTextView>(R.id.label_text)

                textLabel.text = item.text
                // The text appearance is applied before size and colour so that the explicit
                // values below override the appearance's.
                textLabel.setTextAppearance(config.labelTextStyle)
                textLabel.setTextSize(
                    TypedValue.COMPLEX_UNIT_PX,
                    context.resources.getDimension(config.labelTextSize)
                )

                val labelTextColor = TypedValue()
                // With resolveRefs true, resourceId stays 0 when the attribute holds a literal
                // colour, and the colour from the text appearance is then kept.
                context.theme.resolveAttribute(config.labelTextColor, labelTextColor, true)
                if (labelTextColor.resourceId > 0) {
                    textLabel.setTextColor(ContextCompat.getColor(context, labelTextColor.resourceId))
                }
            }

            private fun setupTrailingIconOrText(item: FioriMenuItem, layout: View) {
                val trailingicon = layout.findViewById<ImageView>(R.id.trailing_icon)
                val trailingtext = layout.findViewById<AppCompatTextView>(R.id.trailing_text)
                val iconColor = TypedValue()

                // A trailing icon wins over trailing text: an item with both shows only the icon,
                // and the text view is hidden.
                when {
                    item.trailingIcon != null -> {
                        trailingicon.setImageResource(item.trailingIcon)
                        trailingicon.visibility = View.VISIBLE
                        context.theme.resolveAttribute(config.trailingIconColor, iconColor, true)
                        if (iconColor.resourceId > 0)
                            trailingicon.setColorFilter(
                                ContextCompat.getColor(context, iconColor.resourceId),
                                PorterDuff.Mode.SRC_IN
                            )
                        trailingtext.visibility = View.GONE
                    }
                    item.trailingText != null -> {
                        trailingtext.text = item.trailingText
                        trailingtext.visibility = View.VISIBLE
                        trailingtext.setTextAppearance(config.trailingTextStyle)
                        trailingtext.setTextSize(
                            TypedValue.COMPLEX_UNIT_PX,
                            context.resources.getDimension(config.labelTextSize)
                        )
                        // The same TypedValue is reused; this branch only reads it for the text
                        // colour.
                        context.theme.resolveAttribute(config.trailingTextColor, iconColor, true)
                        if (iconColor.resourceId > 0)
                            trailingtext.setTextColor(ContextCompat.getColor(context, iconColor.resourceId))
                        trailingicon.visibility = View.GONE
                    }
                    else -> {
                        trailingicon.visibility = View.GONE
                        trailingtext.visibility = View.GONE
                    }
                }
            }

            private fun setBackground(item: FioriMenuItem, layout: View) {
                // FioriMenuItem is a data class, so this is value equality: any item whose fields
                // match selectedItem, duplicates included, is highlighted.
                if (item == selectedItem) {
                    val backgroundColor = resolveAttribute(config.backgroundColorSelected)
                    layout.setBackgroundColor(
                        if (backgroundColor > 0)
                            ContextCompat.getColor(context, backgroundColor)
                        else
                            ContextCompat.getColor(context, R.color.sap_horizon_blue_1)
                    )
                } else {
                    // Clearing the background keeps a recycled, previously highlighted view from
                    // staying highlighted.
                    layout.background = null
                }
            }

            // Returns the resource id behind a theme attribute, or 0 when the theme cannot resolve
            // it; callers treat only values above 0 as found.
            private fun resolveAttribute(attr: Int): Int {
                val typedValue = TypedValue()
                return if (context.theme.resolveAttribute(attr, typedValue, true)) {
                    typedValue.resourceId
                } else {
                    0
                }
            }
        }

        val singleItemHeight =
            context.resources.getDimension(R.dimen.list_popup_menu_item_height).toInt()
        val paddingList =
            context.resources.getDimension(R.dimen.list_popup_menu_vertical_padding).toInt() * 2

        // A maxVisibleItems below 1, such as 0 or -3, becomes 1.
        val numberOfItemsToDisplay =
            config.maxVisibleItems.takeIf { it >= MIN_VISIBLE_ITEMS } ?: MIN_VISIBLE_ITEMS

        // In the fold, only items raise visibleItemCount, and once the limit is hit every
        // remaining entry, divider or not, is skipped. For example, with a limit of 2 and [A,
        // null, B, C], the sum is two item heights plus one divider padding pair, and C is left
        // out.
        var visibleItemCount = 0

        // Dividers add their padding but do not count towards the visible item limit
        val itemsHeightSum = menuItems.fold(0) { sum, item ->
            if (visibleItemCount == numberOfItemsToDisplay) return@fold sum

            item?.let {
                visibleItemCount++
                sum + singleItemHeight
            } ?: sum + context.resources.getDimension(R.dimen.list_popup_window_divider_vertical_padding).toInt() * 2
        }

        // The vertical list padding is counted twice, once at the top and once at the bottom, and
        // added to the rows' sum.
        height = paddingList + itemsHeightSum

        anchorView.let {
            setAnchorView(it)
            setAdapter(adapter)
            // This runs after the adapter is built, because the width is measured by calling the
            // adapter's getView for each item.
            width = measureContentWidth(context, adapter, menuItems)
            isModal = true
            horizontalOffset = config.horizontalOffset.toInt()
            verticalOffset = config.verticalOffset.toInt()
            // The position indexes menuItems directly because the adapter wraps that same list.
            // Divider positions give null and are ignored, and disabled items are ignored as well.
            setOnItemClickListener { _, _, position, _ ->
                val selectedItem = menuItems[position] ?: return@setOnItemClickListener
                if (!selectedItem.enabled) return@setOnItemClickListener

                // The callback runs before dismiss, while the popup is still showing.
                onItemClick(selectedItem)
                dismiss()
            }
        }
    }
}

/**
 * Inflates and measures each non-null row with unspecified constraints, adds horizontal padding on
 * both sides plus end space, and returns the widest result in pixels, or 0 when there are no
 * items.
 */
private fun measureContentWidth(context: Context, listAdapter: ListAdapter, menuItems: List<FioriMenuItem?>): Int {
    val widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
    val heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED)
    var maxWidth = 0
    var view: View? = null
    var viewType = 0
    var hasTrailingIcon = false
    var hasTrailingText = false
    var viewGroup: ViewGroup? = null

    val count = listAdapter.count
    for (i in 0 until count) {
        // Divider rows are skipped, so they never set the popup width.
        if (menuItems[i] == null) {
            continue
        }

        val positionType = listAdapter.getItemViewType(i)
        // The view type only changes when the adapter reports a new type; otherwise one measured
        // view is recycled for every row.
        if (positionType != viewType) {
            viewType = positionType
            view = null
        }

        // A throwaway FrameLayout serves as the parent so rows can be inflated with layout params;
        // it is never attached.
        if (viewGroup == null) {
            viewGroup = FrameLayout(context)
        }

        view = listAdapter.getView(i, view, viewGroup)

        view.measure(widthMeasureSpec, heightMeasureSpec)

        val itemView = view.measuredWidth

        // These flags are never reset, so after the first row with a trailing icon or text, every
        // later row also gets the trailing space. For [A, B with icon, C], A uses end padding
        // while B and C use the trailing space.
        if (menuItems[i]?.trailingIcon != null) {
            hasTrailingIcon = true
        } else if (menuItems[i]?.trailingText != null) {
            hasTrailingText = true
        }

        val horizontalPadding = context.resources.getDimension(R.dimen.list_popup_menu_horizontal_padding).toInt()
        val extraPadding = when {
            hasTrailingIcon || hasTrailingText -> context.resources.getDimension(R.dimen.list_popup_menu_trailing_icon_space)
            else -> context.resources.getDimension(R.dimen.list_popup_menu_end_padding)
        }

        // For example, a 100px row with 16px horizontal padding and 48px trailing space gives 100
        // + 32 + 48 = 180px.
        val itemWidth = itemView + (horizontalPadding * 2) + extraPadding.toInt()
        maxWidth = maxWidth.coerceAtLeast(itemWidth)
    }

    return maxWidth
}

/**
 * With this value the visible-item limit in the height sum cannot be reached, so every entry is
 * counted.
 */
const val MAX_VISIBLE_ITEMS = Int.MAX_VALUE
/**
 * The floor applied to config.maxVisibleItems when the popup height is computed.
 */
const val MIN_VISIBLE_ITEMS = 1
