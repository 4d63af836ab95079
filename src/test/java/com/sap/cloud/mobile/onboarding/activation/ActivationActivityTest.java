/*
 * Tests the activation screen's discovery-service path. The screen is started with settings that
 * name a handler class, the user types an address, and the click hands it to the handler, which
 * looks the configuration up on a stub server. Because the screen builds the handler from its
 * class name, the handler stores its result in a static field for the test to read. The first test
 * points the discovery host at the stub server, and stopServer restores the earlier host so later
 * tests see it. The second test checks only which inputs enable the button.
 */
package com.sap.cloud.mobile.onboarding.activation;

import static com.sap.cloud.mobile.onboarding.OnboardingTestSupport.idleUntil;
import static com.sap.cloud.mobile.onboarding.OnboardingTestSupport.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.sap.cloud.mobile.foundation.common.DiscoveryServiceProvider;
import com.sap.cloud.mobile.foundation.configurationprovider.DiscoveryServiceConfigurationProvider;
import com.sap.cloud.mobile.foundation.configurationprovider.ProviderConfiguration;
import com.sap.cloud.mobile.foundation.configurationprovider.ProviderInputs;
import com.sap.cloud.mobile.onboarding.utility.OnboardingType;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.server.MobileServicesServer;

@RunWith(RobolectricTestRunner.class)
public class ActivationActivityTest {

    private static final String APP_ID = "com.example.onboarding";

    /** The caller's handler: looks the e-mail address up in the discovery service. */
    public static class Handler implements ActivationActionHandler {
        /**
         * volatile, because the handler writes it on the screen's task thread while the test
         * thread polls it.
         */
        static volatile JSONObject configuration;

        @Override
        public void startOnboardingWithDiscoveryServiceEmail(Fragment fragment, String email) {
            ProviderInputs inputs = new ProviderInputs();
            inputs.addInput(DiscoveryServiceConfigurationProvider.EMAIL_ADDRESS, email);
            // The lookup uses the app id; a failed lookup stores null, so the test's wait runs
            // until its timeout.
            ProviderConfiguration result = new DiscoveryServiceConfigurationProvider(APP_ID).provideConfiguration(inputs);
            configuration = result.getProviderSuccess() ? result.getConfiguration() : null;
        }
    }

    private MobileServicesServer server;
    /**
     * Captured when the test instance is made, before any test changes it, so stopServer can put
     * it back.
     */
    private final String discoveryHost = DiscoveryServiceProvider.get();

    @After
    public void stopServer() {
        // Only the first test starts a server, so it may be null.
        if (server != null) server.stop();
        DiscoveryServiceProvider.set(discoveryHost);
    }

    private static ActivationActivity startWith(OnboardingType type) {
        ActivationSettings settings = new ActivationSettings();
        settings.setActivationType(type);
        // The handler is given by class name, which is why its results go through static fields.
        settings.setActionHandler(Handler.class.getName());
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivationActivity.class);
        // Settings travel as intent extras, which launch parcels as delivery would.
        settings.saveToIntent(intent);
        return launch(ActivationActivity.class, intent);
    }

    @Test
    public void o2_activation_discoveryEmail_findsConfigurationOnServer() throws Exception {
        server = new MobileServicesServer(APP_ID).start();
        // The configuration stored for the domain is the server's own app configuration, so the
        // port it holds is the server's.
        server.putDiscoveryConfiguration(APP_ID, "example.com", server.appConfigJson());
        // Discovery lookups now go to the stub server.
        DiscoveryServiceProvider.set(server.baseUrl());
        // Cleared so a value left by an earlier run cannot satisfy the wait.
        Handler.configuration = null;
        ActivationActivity activity = startWith(OnboardingType.DISCOVERY_SERVICE_ONBOARDING);

        // Without a dot in the domain the address is refused and the button stays disabled.
        activity.emailAddress.setText("alice@example");
        assertFalse(activity.discoveryButton.isEnabled());
        activity.emailAddress.setText("alice@example.com");
        assertTrue(activity.discoveryButton.isEnabled());
        activity.discoveryButton.performClick();
        // The click disables the field while the lookup runs; its being enabled again marks the
        // end.
        assertFalse(activity.emailAddress.isEnabled());

        // Waits for both the result and the re-enabled field, so the screen has finished too.
        idleUntil(() -> Handler.configuration != null && activity.emailAddress.isEnabled());
        assertEquals(APP_ID, Handler.configuration.getString("appID"));
        // The port matches the running server, showing the configuration came from it.
        assertEquals(server.getPort(), Handler.configuration.getInt("port"));
    }

    @Test
    public void o2_emailAndCodeChecks_refuseOnScreen() {
        ActivationActivity activity = startWith(OnboardingType.DISCOVERY_SERVICE_ONBOARDING);
        // Refused inputs: empty, no at sign, nothing before or after it, a space, seven digits,
        // and digits mixed with a letter.
        String[] refused = {"", "alice", "alice@", "@example.com", "alice example.com", "1234567", "1234567a"};
        for (String input : refused) {
            activity.emailAddress.setText(input);
            assertFalse(input, activity.discoveryButton.isEnabled());
        }
        // Accepted inputs: a plain address, one with dots and a plus, and an eight-digit code.
        String[] accepted = {"alice@example.com", "a.b+c@mail.example.org", "12345678"};
        for (String input : accepted) {
            activity.emailAddress.setText(input);
            assertTrue(input, activity.discoveryButton.isEnabled());
        }
    }
}
