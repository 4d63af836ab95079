/*
 * Prints, rather than asserts, what the app's native modules produce in one run. It sets up the
 * stub server with a user, an OAuth client, a short token lifetime and a password policy, then
 * merges the server's settings into the configuration. Next it calls the modules through JsSide in
 * the order the app's JavaScript would: base URL, configure, onboarding, access tokens and logout.
 * Between these calls, Device plays Android and the person.
 */
package com.sap.appgyver.standalone.release;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.reactlibrary.RNSimpleCompassModuleTest;
import com.sap.appgyver.standalone.release.JsSide.JsPromise;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import stubs.server.MobileServicesServer;

/**
 * The README's example: the app's start, the JavaScript's calls of SAPBTPMobile (A2-A6) against the
 * stub mobile services server and of the compass (A7), printing what each promise and event receives.
 * The configuration comes from the command (-Dexample.config, JSON); the stub server listens on a free
 * port, which is put into it, with the stub's sign-in endpoints for the configuration's sign-in type
 * (OAuth2 unless it names one).
 *
 *   mvn test -Dtest=AppExample -Dexample.config='{"appID":"com.sap.appgyver.standalone.release","protocol":"http","host":"127.0.0.1"}'
 */
@RunWith(RobolectricTestRunner.class)
public class AppExample {

    @Test
    public void run() throws Exception {
        JSONObject config = new JSONObject(System.getProperty("example.config",
                "{\"appID\":\"com.sap.appgyver.standalone.release\",\"protocol\":\"http\",\"host\":\"127.0.0.1\"}"));
        // Only the first entry of the auth array decides the sign-in type.
        String authType = config.has("auth") ? config.getJSONArray("auth").getJSONObject(0).getString("type") : MobileServicesServer.AUTH_OAUTH2;
        MobileServicesServer server = new MobileServicesServer(config.getString("appID")).setAuthType(authType);
        server.signIn().addUser("alice", "secret");
        // The redirect URI uses the default app id as its scheme.
        server.signIn().addOAuthClient("client-1", "com.sap.appgyver.standalone.release://oauth2redirect");
        // Token lifetime of 3, which the 4000 ms sleep further down is meant to outlast.
        server.signIn().setAccessTokenLifetime(3);
        server.start();
        // The global policy asks for a minimum length of 8, and the passcode "abcd1234" used for
        // onboarding has exactly 8 characters.
        server.putPolicy(MobileServicesServer.GLOBAL, "passwordPolicy", "{\"passwordPolicyEnabled\":true,\"passwordPolicyMinLength\":8}");
        JSONObject served = new JSONObject(server.appConfigJson());
        // The port is only known once the server has started, and the server's auth entries
        // describe its own sign-in endpoints. Both overwrite the configuration's values before
        // configure sends it.
        config.put("port", served.get("port")).put("auth", served.get("auth"));

        // The app's start: Robolectric creates MainApplication from the manifest; the React context's current activity runs.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Runs the start-up initializers, sets the device id and reports the network as up before
        // any module call.
        Device.start(activity.getApplication());
        JsSide js = new JsSide(activity);
        for (ReactPackage reactPackage : JsSide.packages(((MainApplication) activity.getApplication()).getReactNativeHost())) {
            System.out.println("package " + reactPackage.getClass().getName());
        }
        for (String name : new String[] {"SAPBTPMobile", "RNSimpleCompass"}) {
            NativeModule module = js.modules.getModule(name);
            System.out.println("module " + module.getName() + ": " + module.getClass().getName());
        }

        // The base URL is asked for both before and after configure, so the printed output shows
        // both answers.
        js.call("SAPBTPMobile", "getApplicationBaseUrl", new JsPromise("getApplicationBaseUrl"));
        System.out.println("configure(\"debug\", " + config + ")");
        js.call("SAPBTPMobile", "configure", "debug", config.toString());
        js.call("SAPBTPMobile", "getApplicationBaseUrl", new JsPromise("getApplicationBaseUrl"));

        boolean basic = authType.equals(MobileServicesServer.AUTH_BASIC);
        // The lambda picks the sign-in that matches the server's auth type: the basic sign-in
        // screen or the web view page.
        Device.onboard(js, flow -> {
            if (basic) Device.signInWithBasicAuth(flow, "alice", "secret");
            else Device.signInOnWebView(flow, "alice", "secret");
        }, "abcd1234");

        JsPromise token = new JsPromise("getAccessToken");
        js.call("SAPBTPMobile", "getAccessToken", token);
        // getAccessToken settles asynchronously, and waitFor keeps idling the main looper until
        // the promise has settled.
        Device.waitFor("the token", () -> token.settled);
        if (!basic) {
            System.out.println("(the access token expires)");
            Thread.sleep(4000);
            JsPromise refreshed = new JsPromise("getAccessToken");
            js.call("SAPBTPMobile", "getAccessToken", refreshed);
            Device.waitFor("the token", () -> refreshed.settled);
        }

        js.call("SAPBTPMobile", "logout", new JsPromise("logout"));
        server.stop();

        // The compass: JavaScript starts the heading updates, the device turns (its rotation sensor's events), JavaScript stops them.
        ShadowSensorManager sensors = shadowOf((SensorManager) activity.getApplication().getSystemService(Context.SENSOR_SERVICE));
        Sensor rotation = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
        sensors.addSensor(rotation);
        System.out.println("RNSimpleCompass.start(5)");
        js.call("RNSimpleCompass", "start", 5);
        // Each of the two turns moves the heading by more than the filter of 5 from the last
        // heading sent, so both produce an event: 270, then 225.
        for (double degrees : new double[] {90, 134.5}) {
            sensors.sendSensorEventToListeners(RNSimpleCompassModuleTest.turnedAboutZ(rotation, degrees));
        }
        System.out.println("RNSimpleCompass.stop()");
        js.call("RNSimpleCompass", "stop");
    }
}
