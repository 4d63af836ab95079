package com.sap.cloud.mobile.flowv2.core

import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * A container provides business data read, write and change callback operations.
 */
class BusinessDataMap {
    interface BusinessDataChangeListener {
        /**
         * Notify the change of business data on fly.
         *
         * A [BusinessDataChangeListener] can register itself in [BusinessDataMap].
         *
         * @param data The [BusinessDataMap] instance which the data change
         * occurred on.
         * @param key The business data key which has data changed.
         */
        suspend fun onBusinessDataChanged(data: BusinessDataMap,
                                          key: String)
    }

    /**
     * Business data container.
     */
    private val data = LinkedHashMap<String, Any>()

    /**
     * Business data change listeners container.
     */
    private val listeners = LinkedHashSet<BusinessDataChangeListener>()

    /**
     * Save business data to container.
     *
     * @param key Business data key.
     * @param value object to be saved. To remove existing data, set *null*.
     * @param notify whether the listeners are notified when a non-null value is saved
     * @param overwrite whether a value already saved under the key is replaced
     */
    fun saveBusinessData(key: String,
                         value: Any?,
                         notify:Boolean = true,
                         overwrite: Boolean = true) {
        if (!overwrite && data[key] != null) return
        // A null value removes the key rather than storing null, so the map never holds null
        // values and a missing key and a removed one read the same.
        if (value != null) data[key] = value else data.remove(key)
        // Removal never notifies listeners, even when notify is true; only non-null saves do.
        if (notify && value != null) notifyChange(key)
    }

    /**
     * Get business data.
     *
     * @param key Business data key.
     * @return Corresponding *Any* instance if found, otherwise *null*.
     */
    fun getBusinessData(key: String): Any? = data[key]

    /**
     * Get business data of type [T].
     *
     * @param key Business data key.
     * @return The instance if found and of type [T], otherwise *null*.
     */
    @JvmName("getBusinessDataOfType")
    inline fun <reified T> getBusinessData(key: String): T? = getBusinessData(key) as? T

    /**
     * Remove business data.
     * @param key Business data key.
     */
    fun removeBusinessData(key: String) = saveBusinessData(key, null)

    /**
     * Add a [BusinessDataChangeListener] to be notified when business data
     * changes occur.
     *
     * @param listener The listener to be called when business data changes
     * are detected.
     *
     * @return Boolean indicating if the listener is added.
     */
    fun addBusinessDataChangeListener(listener: BusinessDataChangeListener) = listeners.add(listener)

    /**
     * Clear all business data.
     */
    fun clear() {
        // Listeners are neither notified nor removed; only the stored values are dropped.
        data.clear()
    }

    /**
     * Notify  all listeners in current dataMap when saving dataBusiness KV
     * @param key the unique key for one dataBusiness KV saving
     */
    private fun notifyChange(key: String) {
        for (listener in listeners) {
            // Each listener runs in its own coroutine on the main dispatcher, so this method
            // returns before any listener runs. Listeners read the map as it is when they run,
            // which may already reflect later saves.
            MainScope().launch {
                listener.onBusinessDataChanged(this@BusinessDataMap, key)
            }
        }
    }

    /**
     * Returns a copy, so later saves or a clear do not change the returned snapshot.
     */
    internal fun backup(): Map<String, Any> = data.toMap()
}
