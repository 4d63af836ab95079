/*
 * Checks that launching an activity starts MainApplication with SoLoader initialised, that its
 * React host lists three packages with MainReactPackage first, and that JsSide creates their
 * modules under their JavaScript names.
 */
package com.sap.appgyver.standalone.release;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.facebook.react.ReactPackage;
import com.facebook.react.shell.MainReactPackage;
import com.facebook.soloader.SoLoader;
import com.reactlibrary.RNSimpleCompassModule;
import com.sap.btp.mobile.SapBtpMobileModule;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {

    @Test
    public void a1_hostListsTheAppsPackagesAndCreatesTheirModules() throws Exception {
        // setup() creates, starts and resumes the activity, so the application is already attached
        // when SoLoader is checked.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(SoLoader.isInitialized());

        List<ReactPackage> packages = JsSide.packages(((MainApplication) activity.getApplication()).getReactNativeHost());
        // Pins the app's package list at three; a package added to or removed from the host
        // changes this count.
        assertEquals(3, packages.size());
        assertTrue(packages.get(0) instanceof MainReactPackage);

        JsSide js = new JsSide(activity);
        assertTrue(js.modules.getModule("SAPBTPMobile") instanceof SapBtpMobileModule);
        assertTrue(js.modules.getModule("RNSimpleCompass") instanceof RNSimpleCompassModule);
        assertTrue(js.modules.hasModule("AppState"));
    }
}
