/*
 * Turns readings from the device light sensor into a dark or bright signal for the optional
 * callback. Readings arrive only between registerAmbientLightDetector and
 * unRegisterAmbientLightDetector.
 */
package com.sap.cloud.mobile.fiori.qrcode

import android.content.Context
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager

/**
 * Detect ambient light intensity
 * @param context - activity context
 * @param block - return the value indicating whether it is normal light or dark
 * */
class AmbientLightDetector(context: Context, private val block: ((isDark: Boolean) -> Unit)?) : SensorEventListener {

    /**
     * Readings between the two thresholds fire no callback. For example, 70 lux reports nothing,
     * so the state does not flip back and forth around a single cut-off.
     */
    companion object {
        private const val DEFAULT_DARK_LUX = 45f
        private const val DEFAULT_LIGHT_LUX = 100f
    }

    private var sensorManager : SensorManager = context.getSystemService(Context.SENSOR_SERVICE) as SensorManager
    private var sensor: Sensor?

    init {
        // This stays null if the device reports no light sensor.
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT)
    }

    fun registerAmbientLightDetector() {
        sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL)
    }

    fun unRegisterAmbientLightDetector() {
        sensorManager.unregisterListener(this)
    }

    override fun onSensorChanged(event: SensorEvent?) {
        // For a TYPE_LIGHT sensor, values[0] is the illuminance in lux. A null event or null
        // values array fires nothing.
        event?.values?.get(0)?.let { lux ->
            if (lux <= DEFAULT_DARK_LUX) {
                block?.invoke(true)
            }
            if (lux >= DEFAULT_LIGHT_LUX) {
                block?.invoke(false)
            }
        }
    }

    override fun onAccuracyChanged(sensor: Sensor?, accuracy: Int) {
        //Do-nothing
    }
}
