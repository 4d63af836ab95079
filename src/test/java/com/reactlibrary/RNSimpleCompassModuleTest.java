/*
 * Robolectric test that drives the compass module the way JavaScript would, through JsSide. It
 * registers a shadow rotation vector sensor, starts the module and feeds it rotation events. It
 * then checks which heading events reach JavaScript and that stop removes the listener.
 */
package com.reactlibrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.sap.appgyver.standalone.release.JsSide;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class RNSimpleCompassModuleTest {

    @Test
    public void a7_startSendsHeadingsFromTheRotationSensorAndStopUnregisters() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The rotation sensor is added to the shadow manager before start, because the assertion
        // below expects the module to be registered on exactly this sensor.
        ShadowSensorManager sensors = shadowOf((SensorManager) activity.getApplication().getSystemService(Context.SENSOR_SERVICE));
        Sensor rotation = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
        sensors.addSensor(rotation);
        JsSide js = new JsSide(activity);

        // The 5 is the filter: a heading that differs from the last one sent by less than this is
        // dropped.
        js.call("RNSimpleCompass", "start", 5);
        assertTrue(sensors.hasListener((RNSimpleCompassModule) js.modules.getModule("RNSimpleCompass"), rotation));
        sensors.sendSensorEventToListeners(turnedAboutZ(rotation, 90));  // heading 270
        sensors.sendSensorEventToListeners(turnedAboutZ(rotation, 92));  // 268: less than the filter, not sent
        sensors.sendSensorEventToListeners(turnedAboutZ(rotation, 134.5)); // 225.5 -> 225
        assertEquals(Arrays.asList("HeadingUpdated 270", "HeadingUpdated 225"), js.events);

        js.call("RNSimpleCompass", "stop");
        // This overload takes no sensor, so it checks that the module listens to no sensor at all.
        assertFalse(sensors.hasListener((RNSimpleCompassModule) js.modules.getModule("RNSimpleCompass")));
    }

    /** A rotation vector event for the device turned by the given degrees about its z axis. */
    public static android.hardware.SensorEvent turnedAboutZ(Sensor sensor, double degrees) {
        // Rotation vector values are the x, y, z and w of a unit quaternion, and a turn by angle a
        // about z is (0, 0, sin(a/2), cos(a/2)). For example, 90 degrees gives about (0, 0, 0.707,
        // 0.707).
        double half = Math.toRadians(degrees) / 2;
        return SensorEventBuilder.newBuilder(sensor, new float[] {0f, 0f, (float) Math.sin(half), (float) Math.cos(half)}).build();
    }
}
