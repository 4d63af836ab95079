/*
 * Exercises the SAPBTPMobile native module through JsSide, as JavaScript calls it. Each test
 * launches a plain host activity, starts Device, builds the JavaScript side and gives the local
 * server a user; configure points the module at the server, and Device helpers drive the
 * onboarding screens. Promises are checked right after a call when they settle on the call's
 * thread, and polled with waitFor when they settle on background threads. tearDown stops the
 * server and resets the flow context registry, client provider and SDK initializer, since those
 * outlive a test.
 */
package com.sap.btp.mobile;

import static com.sap.appgyver.standalone.release.Device.acceptEula;
import static com.sap.appgyver.standalone.release.Device.cancelBasicSignIn;
import static com.sap.appgyver.standalone.release.Device.started;
import static com.sap.appgyver.standalone.release.Device.tapWelcomeButton;
import static com.sap.appgyver.standalone.release.Device.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.sap.appgyver.standalone.release.Device;
import com.sap.appgyver.standalone.release.JsSide;
import com.sap.appgyver.standalone.release.JsSide.JsPromise;
import com.sap.btp.mobile.onboarding.WelcomeActivity;
import com.sap.cloud.mobile.flowv2.core.FlowActivity;
import com.sap.cloud.mobile.flowv2.core.FlowContext;
import com.sap.cloud.mobile.flowv2.core.FlowContextRegistry;
import com.sap.cloud.mobile.foundation.app.security.DeviceSecurityService;
import com.sap.cloud.mobile.foundation.app.security.LockAndWipeService;
import com.sap.cloud.mobile.foundation.common.ClientProvider;
import com.sap.cloud.mobile.foundation.mobileservices.MobileService;
import com.sap.cloud.mobile.foundation.mobileservices.SDKInitializer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.Comparator;

import kotlinx.coroutines.BuildersKt;
import kotlinx.coroutines.Dispatchers;
import stubs.server.MobileServicesServer;
import stubs.server.SignInServer;

/** A2-A6: SAPBTPMobile taken from MainApplication's React host and called as JavaScript calls it, against the stub server. */
@RunWith(RobolectricTestRunner.class)
public class SapBtpMobileModuleTest {
    /**
     * A minimum length of 8 is set, so the passcode "abcd1234" used in the tests, exactly 8
     * characters, meets it.
     */
    private static final String PASSCODE_POLICY = "{\"passwordPolicyEnabled\":true,\"passwordPolicyMinLength\":8}";
    /**
     * Keyed by the application id, the same id the OAuth redirect URI uses as its scheme.
     */
    private final MobileServicesServer server = new MobileServicesServer("com.sap.appgyver.standalone.release");
    private Activity host;
    private JsSide js;

    @Before
    public void setUp() throws Exception {
        host = Robolectric.buildActivity(Activity.class).setup().get();
        Device.start(host.getApplication());
        js = new JsSide(host);
        // The user and password that both the basic and the web sign-in helpers enter.
        server.signIn().addUser("alice", "secret");
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
        // Robolectric keeps the process's singletons from one test to the next.
        BuildersKt.runBlocking(Dispatchers.getUnconfined(), (scope, c) -> FlowContextRegistry.INSTANCE.reset$release(c));
        // After the registry's suspending reset, its flow context is replaced with a new default
        // one, so the next test's onboarding starts from nothing.
        FlowContextRegistry.INSTANCE.flowContextTo(new FlowContext());
        ClientProvider.clear();
        SDKInitializer.INSTANCE.reset();
    }

    /**
     * The promise goes last, where the bridge passes it for promise methods, and is named after
     * the method for its printout; call("getAccessToken") invokes getAccessToken(promise).
     */
    private JsPromise call(String method, Object... args) throws Exception {
        JsPromise promise = new JsPromise(method);
        Object[] all = new Object[args.length + 1];
        System.arraycopy(args, 0, all, 0, args.length);
        all[args.length] = promise;
        js.call("SAPBTPMobile", method, all);
        return promise;
    }

    /**
     * Order matters: the auth type is set before the server starts, and the server starts before
     * its policy and app configuration are read; the configuration carries the port, as the base
     * URL assertion shows. configure itself takes no promise.
     */
    private void configure(String authType) throws Exception {
        server.setAuthType(authType);
        server.start();
        server.putPolicy(MobileServicesServer.GLOBAL, "passwordPolicy", PASSCODE_POLICY);
        js.call("SAPBTPMobile", "configure", "debug", server.appConfigJson());
    }

    /**
     * Matches by type among the services SDKInitializer holds.
     */
    private static boolean registered(Class<? extends MobileService> type) {
        return SDKInitializer.getServices().stream().anyMatch(type::isInstance);
    }

    /**
     * The newest token is the one with the latest expiry; get() throws if the server has issued
     * none.
     */
    private String newestToken() {
        return server.signIn().tokens().stream().max(Comparator.comparingLong(SignInServer.Token::getExpiresAt)).get().accessToken;
    }

    @Test
    public void a2_a3_configureBuildsTheBaseUrlAndStartsTheServices() throws Exception {
        // Before configure, the base URL resolves to null.
        assertNull(call("getApplicationBaseUrl").value);

        configure(MobileServicesServer.AUTH_BASIC);

        assertEquals("http://127.0.0.1:" + server.getPort(), call("getApplicationBaseUrl").value);
        assertTrue(registered(DeviceSecurityService.class));
        assertTrue(registered(LockAndWipeService.class));
    }

    @Test
    public void a4_restoreAuthOrOnboardUser_onboardsThenRestores() throws Exception {
        configure(MobileServicesServer.AUTH_BASIC);
        // Asks for jailbroken-device reporting; the test then waits for the server to hold a
        // report from device-1.
        server.putPolicy(MobileServicesServer.GLOBAL, "securityPolicy", "{\"jailbrokenDevices\":\"report\"}");

        JsPromise onboarding = Device.onboard(js, flow -> Device.signInWithBasicAuth(flow, "alice", "secret"), "abcd1234");
        // Device.onboard returns with the promise already settled, so no polling is needed here.
        assertTrue(onboarding.settled);
        assertNull(onboarding.code);
        // The report reaches the server asynchronously, so it is polled for.
        waitFor("DeviceSecurityService's report", () -> server.deviceSecurityReports().containsKey("device-1"));

        JsPromise restore = Device.restore(js, "abcd1234");
        assertTrue(restore.settled);
        assertNull(restore.code);
    }

    @Test
    public void a4_a5_signInWithOAuth2_getAccessTokenReturnsTheStoredTokenAndRefreshesAnExpiredOne() throws Exception {
        server.signIn().addOAuthClient("client-1", "com.sap.appgyver.standalone.release://oauth2redirect");
        // A short lifetime, so the first token expires while the test sleeps below.
        server.signIn().setAccessTokenLifetime(3);
        configure(MobileServicesServer.AUTH_OAUTH2);
        assertNull(Device.onboard(js, flow -> Device.signInOnWebView(flow, "alice", "secret"), "abcd1234").code);

        JsPromise first = call("getAccessToken");
        // getAccessToken settles on a background thread, so settled is polled.
        waitFor("the token", () -> first.settled);
        assertEquals(newestToken(), first.value);

        // Sleeps until one second past the latest expiry, read as epoch milliseconds: an expiry
        // 3000 ms away gives a 4000 ms sleep.
        Thread.sleep(server.signIn().tokens().stream().mapToLong(SignInServer.Token::getExpiresAt).max().getAsLong()
                - System.currentTimeMillis() + 1000);
        JsPromise refreshed = call("getAccessToken");
        waitFor("the refreshed token", () -> refreshed.settled);
        assertEquals(newestToken(), refreshed.value);
        // A different value shows a new token was issued rather than the stored one returned
        // again.
        assertFalse(first.value.equals(refreshed.value));
    }

    @Test
    public void a6_logout_endsTheServerSessionAndEmptiesTheUserStore() throws Exception {
        configure(MobileServicesServer.AUTH_BASIC);
        Device.onboard(js, flow -> Device.signInWithBasicAuth(flow, "alice", "secret"), "abcd1234");
        // A session exists after basic sign-in, so its disappearance below shows logout reached
        // the server.
        assertFalse(server.signIn().sessions().isEmpty());

        JsPromise logout = call("logout");
        assertTrue(logout.settled);
        assertNull(logout.code);
        // The user store is already empty when the promise settles; the server's logout arrives
        // later and is polled.
        assertTrue(FlowContextRegistry.userStoreManager.getUserStore().keys().isEmpty());
        waitFor("the server's logout", () -> server.signIn().sessions().isEmpty());
    }

    @Test
    public void a4_rejectsWhenTheConfigurationIsEmpty_andOnlyForItsOwnRequestCode() throws Exception {
        // No configure here, so the module works from an empty configuration.
        JsPromise onboarding = call("restoreAuthOrOnboardUser");
        // The module starts the welcome screen for a result; its recorded intent is used to build
        // that screen.
        ShadowActivity.IntentForResult start = shadowOf(host).getNextStartedActivityForResult();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, start.intent).setup().get();
        tapWelcomeButton(welcome);
        waitFor("the welcome screen to finish", welcome::isFinishing);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(welcome).getResultCode());

        // A result under a different request code must be ignored, so the promise stays unsettled.
        js.context.onActivityResult(host, start.requestCode + 1, Activity.RESULT_CANCELED, shadowOf(welcome).getResultIntent());
        assertFalse(onboarding.settled);
        // The matching request code rejects with "auth_error" and the error extra of the result
        // intent as message.
        js.activityResult(start, welcome);
        assertEquals("auth_error", onboarding.code);
        assertNotNull(onboarding.message);
        assertEquals(shadowOf(welcome).getResultIntent().getStringExtra("error"), onboarding.message);
    }

    @Test
    public void a4_rejectsWhenTheSignInIsCancelled() throws Exception {
        configure(MobileServicesServer.AUTH_BASIC);
        JsPromise onboarding = call("restoreAuthOrOnboardUser");
        ShadowActivity.IntentForResult start = shadowOf(host).getNextStartedActivityForResult();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, start.intent).setup().get();
        tapWelcomeButton(welcome);
        // started returns the FlowActivity that the welcome screen launched.
        FlowActivity flow = started(welcome, FlowActivity.class).get();
        acceptEula(flow);
        cancelBasicSignIn(flow);
        waitFor("the welcome screen to finish", welcome::isFinishing);
        // Handed on only after the welcome screen finishes, so its shadow holds the final result.
        js.activityResult(start, welcome);
        assertEquals("auth_error", onboarding.code);
        assertEquals("cancelled", onboarding.message);
    }

    @Test
    public void promisesWithoutSignInOrCurrentActivity() throws Exception {
        // Without a sign-in, getAccessToken resolves null at once rather than rejecting, while
        // logout rejects.
        JsPromise token = call("getAccessToken");
        assertTrue(token.settled);
        assertNull(token.value);
        assertEquals("auth_error", call("logout").code);

        // Clears the context's current activity, so the onboarding flow cannot start and rejects
        // with that message; logout still rejects.
        js.context.onHostDestroy();
        JsPromise onboarding = call("restoreAuthOrOnboardUser");
        assertEquals("auth_error", onboarding.code);
        assertEquals("Could not start authentication flow", onboarding.message);
        assertEquals("auth_error", call("logout").code);
    }
}
