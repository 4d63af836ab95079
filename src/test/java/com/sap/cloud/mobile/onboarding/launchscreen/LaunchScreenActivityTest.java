/*
 * Drives the launch screen from outside. A settings object naming a handler class and an
 * onboarding type is saved into the start intent, the activity is launched, and its buttons are
 * clicked. For the standard type, each click lands in the static Handler's call list. For the
 * discovery-service type, the primary button starts the activation screen for a result, and that
 * screen's OK result is passed back out. The handler is given by class name, so the test never
 * holds the instance the screen uses and reads the static list instead.
 */
package com.sap.cloud.mobile.onboarding.launchscreen;

import static com.sap.cloud.mobile.onboarding.OnboardingTestSupport.idleUntil;
import static com.sap.cloud.mobile.onboarding.OnboardingTestSupport.launch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.sap.cloud.mobile.onboarding.activation.ActivationActivity;
import com.sap.cloud.mobile.onboarding.activation.ActivationSettings;
import com.sap.cloud.mobile.onboarding.utility.OnboardingType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class LaunchScreenActivityTest {

    /** The caller's handler, named in the launch screen's settings. */
    public static class Handler extends WelcomeScreenActionHandlerImpl {
        /**
         * Static, so the test clears it before use. A concurrent list means an add from the screen
         * never races the reads made while idling.
         */
        static final List<String> calls = new CopyOnWriteArrayList<>();

        @Override
        public void startStandardOnboarding(Fragment fragment) {
            calls.add("standard");
        }

        @Override
        public void startDemoMode(Fragment fragment) {
            calls.add("demo");
        }
    }

    /**
     * The activity gets its configuration from the intent, so the settings are written into it
     * before launch.
     */
    private static LaunchScreenActivity startWith(OnboardingType type) {
        LaunchScreenSettings settings = new LaunchScreenSettings();
        settings.setActionHandler(Handler.class.getName());
        settings.setWelcomeScreenType(type);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LaunchScreenActivity.class);
        settings.saveToIntent(intent);
        return launch(LaunchScreenActivity.class, intent);
    }

    @Test
    public void o1_launchScreen_buttonsReachHandler_andTypeLeadsToActivation() {
        Handler.calls.clear();
        LaunchScreenActivity standard = startWith(OnboardingType.STANDARD_ONBOARDING);

        standard.primaryButton.performClick();
        // Waiting for the button to be enabled again, not just for the call, keeps the demo click
        // below from arriving while the screen is still busy with the first one.
        idleUntil(() -> Handler.calls.contains("standard") && standard.primaryButton.isEnabled());
        standard.demoButton.performClick();
        idleUntil(() -> Handler.calls.contains("demo") && standard.demoButton.isEnabled());
        // Equality checks that each button reached its own handler method exactly once, in click
        // order.
        assertEquals(List.of("standard", "demo"), Handler.calls);

        LaunchScreenActivity discovery = startWith(OnboardingType.DISCOVERY_SERVICE_ONBOARDING);
        discovery.primaryButton.performClick();
        // The request code must match the screen's activation code so the result fed back below is
        // routed to its activation branch.
        ShadowActivity.IntentForResult next = shadowOf(discovery).getNextStartedActivityForResult();
        assertEquals(ActivationActivity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(LaunchScreenActivity.REQ_ACTIVATION_SCREEN, next.requestCode);
        // Reading the settings back from the started intent shows the type and handler name are
        // forwarded unchanged.
        ActivationSettings activation = new ActivationSettings(next.intent);
        assertEquals(OnboardingType.DISCOVERY_SERVICE_ONBOARDING, activation.getActivationType());
        assertEquals(Handler.class.getName(), activation.getActionHandler());

        Intent configured = new Intent().putExtra("configured", true);
        // The activation result's extras come back out: the "configured" flag set here must reach
        // the launch screen's own result intent.
        shadowOf(discovery).receiveResult(next.intent, Activity.RESULT_OK, configured);
        assertTrue(discovery.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(discovery).getResultCode());
        assertTrue(shadowOf(discovery).getResultIntent().getBooleanExtra("configured", false));
    }
}
