/*
 * Keeps one SignatureInlineUIState per view id in a SparseArray: put overwrites whatever was
 * stored for that id, and get returns null for an id that was never stored.
 */
package com.sap.cloud.mobile.fiori.formcell

import android.util.SparseArray
import androidx.lifecycle.ViewModel

/**
 * ViewModel of the hosting activity that keeps the UI state of each [SignatureCaptureInline] across
 * configuration changes, keyed by the cell's view id; a cell without an id shares the NO_ID slot.
 */
class SignatureCaptureInlineViewModel : ViewModel() {
    private val states = SparseArray<SignatureInlineUIState>()

    /** The state stored for the cell with this id, or null if none was stored. */
    fun get(id: Int): SignatureInlineUIState? = states.get(id)

    /** Stores the state of the cell with this id, replacing the one stored before. */
    fun put(id: Int, state: SignatureInlineUIState) {
        states.put(id, state)
    }
}
