package com.sap.cloud.mobile.fiori.misc

import com.sap.cloud.mobile.fiori.R

/**
 * A data class to set attributes on list popup windows. All attributes have defaults.
 *
 * Note: All Attributes are mutable i.e Var values.
 * @property maxVisibleItems indicates the maximum number of items in the list popup
 * @property background A simple drawable that composes the background of the list popup menu
 * @property backgroundColorSelected The color attribute that represents the background state of an item when it is selected.
 * @property labelTextSize the text size
 * @property labelTextStyle the text style attribute used for label text
 * @property labelTextColor the text color used for label text
 * @property leadingIconColor the tint color used for icons before the label
 * @property trailingTextStyle the text style attribute used for the trailing text
 * @property trailingIconColor the tint color used for icons after the label or trailing text
 * @property trailingTextColor the text color used for the trailing text
 */
public data class ListPopupWindowConfig(
    var horizontalOffset: Float = 0f,
    var verticalOffset: Float = 0f,
    var maxVisibleItems: Int = Int.MAX_VALUE,
    var background: Int = R.drawable.list_popup_menu_background,
    var backgroundColorSelected: Int = R.attr.sap_fiori_color_s5,
    var labelTextSize: Int = R.dimen.sap_fiori_subtitle1_text_size,
    var labelTextStyle: Int = R.attr.textAppearanceBody1,
    var labelTextColor: Int = R.attr.sap_fiori_color_t1,
    var leadingIconColor: Int = R.attr.sap_fiori_color_t1,
    var trailingTextStyle: Int = R.attr.textAppearanceBody1,
    var trailingIconColor: Int = R.attr.sap_fiori_color_t1,
    var trailingTextColor: Int = R.attr.sap_fiori_color_t1,
)
