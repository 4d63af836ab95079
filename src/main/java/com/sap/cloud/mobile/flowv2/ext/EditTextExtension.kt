/*
 * Wraps editor-action and form-cell value-change callbacks as Kotlin lambdas: the first runs an
 * action when the keyboard's done key is pressed, the second forwards each new cell value.
 */
package com.sap.cloud.mobile.flowv2.ext

import android.view.inputmethod.EditorInfo
import android.widget.EditText
import com.sap.cloud.mobile.fiori.formcell.FormCell

object EditTextExtension {

    fun EditText.setSoftKeyActionListener(action: () -> Unit) = this.setOnEditorActionListener { v, ac, _ ->
        if (ac == EditorInfo.IME_ACTION_DONE && v == this)
            action.invoke()
        // Returning false leaves the event unconsumed, so the default keyboard handling still runs
        // after the action.
        false
    }

    class CellValueChangeListener(val action: (CharSequence) -> Unit) : FormCell.CellValueChangeListener<CharSequence>() {
        override fun cellChangeHandler(value: CharSequence) {
            action.invoke(value)
        }
    }
}
