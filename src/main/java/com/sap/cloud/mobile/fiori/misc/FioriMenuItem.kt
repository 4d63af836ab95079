/*
 * Holds one menu row's label, enabled flag, icon resources and trailing text.
 */
package com.sap.cloud.mobile.fiori.misc

data class FioriMenuItem(
    val text: String,
    val enabled: Boolean = true,
    val leadingIcon: Int? = null,
    val trailingIcon: Int? = null,
    val trailingText: String? = null
)
