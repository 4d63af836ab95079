/*
 * Test helpers that play Android, the device and the person around the app under Robolectric. Each
 * helper first waits, through waitFor, for the screen, step or started activity it needs, then
 * types or taps as a person would. onboard and restore chain these helpers in the order in which
 * the onboarding and restore flows show their screens. Both end by handing the welcome screen's
 * result back through JsSide. The helpers share no state except the main looper, whose clock tap
 * moves forward.
 */
package com.sap.appgyver.standalone.release;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.startup.AppInitializer;

import com.sap.btp.mobile.onboarding.WelcomeActivity;

import com.sap.cloud.mobile.fiori.R;
import com.sap.cloud.mobile.fiori.formcell.SimplePropertyFormCell;
import com.sap.cloud.mobile.fiori.onboarding.BasicAuthenticationScreen;
import com.sap.cloud.mobile.fiori.onboarding.ConfirmPasscodeScreen;
import com.sap.cloud.mobile.fiori.onboarding.LaunchScreen;
import com.sap.cloud.mobile.fiori.onboarding.SetPasscodeScreen;
import com.sap.cloud.mobile.flowv2.core.FlowActivity;
import com.sap.cloud.mobile.flowv2.core.FlowInitializer;
import com.sap.cloud.mobile.flowv2.steps.BasicAuthenticationFragment;
import com.sap.cloud.mobile.flowv2.steps.EulaFragment;
import com.sap.cloud.mobile.flowv2.steps.NotificationPrivacyNoticeFragment;
import com.sap.cloud.mobile.flowv2.steps.SetPasscodeFragment;
import com.sap.cloud.mobile.flowv2.steps.SignInFragment;
import com.sap.cloud.mobile.flowv2.steps.VerifyPasscodeFragment;
import com.sap.cloud.mobile.foundation.authentication.WebViewActivity;
import com.sap.cloud.mobile.foundation.testing.WebPage;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowNetwork;

import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Base64;
import java.util.function.Supplier;

/**
 * The device's, Android's and the person's part around the app, which Robolectric does not play: the
 * device's id and network, starting the activities that the app asks Android to start, and the taps,
 * typing and answers of the person at the sign-in screens (the sign-in page of the web view included:
 * the person signs in at the identity provider and the web view hands the redirect on to the app).
 */
public final class Device {
    /**
     * Only static helpers, so no instances are made.
     */
    private Device() {
    }

    /**
     * The app's process start on a device: the manifest's start-up initializers (androidx.startup's
     * provider runs them; Robolectric installs no content providers), the device's id, and its
     * default network being up, as Android tells the network callbacks registered at start-up.
     */
    public static void start(Application app) {
        // initializeComponent also runs the initializers that FlowInitializer declares as its
        // dependencies.
        AppInitializer.getInstance(app).initializeComponent(FlowInitializer.class);
        // A fixed ANDROID_ID, so the app sees the same device id on every run.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // Falls back to a new shadow network with id 1 when Robolectric reports no active network,
        // so the callbacks always receive a non-null network.
        Network network = connectivity.getActiveNetwork() != null ? connectivity.getActiveNetwork() : ShadowNetwork.newInstance(1);
        // Only callbacks registered before this call are told; a callback registered later gets no
        // onAvailable from here.
        shadowOf(connectivity).getNetworkCallbacks().forEach(callback -> callback.onAvailable(network));
    }

    /** How the person signs in on the flow's sign-in step. */
    public interface SignIn {
        /**
         * Declared to throw, so sign-ins that do network I/O, such as signInOnWebView, pass their
         * failures on to the test.
         */
        void signIn(FlowActivity flow) throws Exception;
    }

    /**
     * restoreAuthOrOnboardUser as JavaScript calls it, and what follows until the module's promise
     * is settled: Android starts the welcome screen from the current activity, the person taps its
     * button and goes through the onboarding flow's screens (EULA, sign-in, passcode, notification
     * notice), and Android hands the welcome screen's result back to React Native.
     */
    public static JsSide.JsPromise onboard(JsSide js, SignIn signIn, String passcode) throws Exception {
        JsSide.JsPromise promise = new JsSide.JsPromise("restoreAuthOrOnboardUser");
        // The call makes the React context's current activity start the welcome screen for a
        // result; the next line takes that intent and its request code from the shadow.
        js.call("SAPBTPMobile", "restoreAuthOrOnboardUser", promise);
        ShadowActivity.IntentForResult start = shadowOf(js.context.getCurrentActivity()).getNextStartedActivityForResult();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, start.intent).setup().get();
        tapWelcomeButton(welcome);
        // The welcome screen starts the flow after the tap, and started waits for that intent.
        FlowActivity flow = started(welcome, FlowActivity.class).get();
        acceptEula(flow);
        signIn.signIn(flow);
        setPasscode(flow, passcode);
        // Passing true grants the notification permission.
        answerNotificationNotice(flow, true);
        // Waits until the welcome screen is finishing before its result goes back through
        // activityResult with the request code held in start.
        waitFor("the welcome screen to finish", welcome::isFinishing);
        js.activityResult(start, welcome);
        // Returned so the caller can look at how the promise was settled.
        return promise;
    }

    /** restoreAuthOrOnboardUser for a user onboarded already: the restore flow, where the person enters the passcode. */
    public static JsSide.JsPromise restore(JsSide js, String passcode) throws Exception {
        JsSide.JsPromise promise = new JsSide.JsPromise("restoreAuthOrOnboardUser");
        js.call("SAPBTPMobile", "restoreAuthOrOnboardUser", promise);
        ShadowActivity.IntentForResult start = shadowOf(js.context.getCurrentActivity()).getNextStartedActivityForResult();
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, start.intent).setup().get();
        // There is no tap on a welcome button here; started takes the flow straight from the
        // welcome screen, and the passcode is entered on the flow's sign-in step.
        enterPasscode(started(welcome, FlowActivity.class).get(), passcode);
        waitFor("the welcome screen to finish", welcome::isFinishing);
        js.activityResult(start, welcome);
        return promise;
    }

    /** Runs the main looper until the probe gives a value (the app's background work runs on real threads). */
    public static <T> T waitFor(String what, Supplier<T> probe) {
        // A 20-second deadline in wall-clock time, independent of the looper's own clock.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            // Each round first runs the work posted to the main thread, so results that background
            // threads post there are delivered before the probe is read.
            shadowOf(Looper.getMainLooper()).idle();
            T value = probe.get();
            // A probe result of true, or any non-null object that is not a Boolean, ends the wait
            // and is returned. Null and false keep the loop waiting; for example,
            // welcome::isFinishing gives false until the activity finishes.
            if (value != null && !Boolean.FALSE.equals(value)) return value;
            if (System.currentTimeMillis() > end) throw new AssertionError("Timed out waiting for " + what);
            try {
                // A short real sleep lets background threads make progress between rounds.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // An interruption fails the test instead of being swallowed.
                throw new AssertionError(e);
            }
        }
    }

    /** A person's tap, some time after the screen came up (the screens ignore taps in quick succession). */
    public static void tap(View view) {
        // Moves the main looper's clock 3 seconds forward and runs what falls due, so a check for
        // quick succession that reads that clock sees the tap as well apart from the previous one.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        view.performClick();
    }

    /** Android creates the activity of the given type that the app has asked it to start. */
    public static <A extends Activity> ActivityController<A> started(Activity from, Class<A> type) {
        Intent intent = waitFor(type.getSimpleName() + " to be started", () -> {
            // getNextStartedActivity consumes each intent it returns, so intents for other
            // activities met before the match are dropped.
            Intent next = shadowOf(from).getNextStartedActivity();
            return next != null && next.getComponent() != null && type.getName().equals(next.getComponent().getClassName()) ? next : null;
        });
        // setup takes the new activity through create, start and resume.
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** The step the flow shows, once it is on screen. */
    public static <T extends Fragment> T step(FlowActivity flow, Class<T> type) {
        return waitFor("step " + type.getSimpleName(), () -> {
            // A finishing flow will never show the step, so the test fails at once instead of
            // waiting out the 20 seconds.
            if (flow.isFinishing()) throw new AssertionError("The flow ended before step " + type.getSimpleName());
            // The steps live inside a host fragment, and the step on screen is the host's own
            // primary navigation fragment.
            Fragment host = flow.getSupportFragmentManager().getPrimaryNavigationFragment();
            Fragment current = host == null ? null : host.getChildFragmentManager().getPrimaryNavigationFragment();
            // Requiring the step to be resumed makes sure its view exists and the step is in front
            // before the caller touches it.
            return type.isInstance(current) && current.isResumed() ? type.cast(current) : null;
        });
    }

    /** The welcome screen's button, which loads the configuration and starts the onboarding flow. */
    public static void tapWelcomeButton(Activity welcome) {
        LaunchScreen launch = waitFor("the welcome screen", () -> {
            // Waits until the first child of the content view is the LaunchScreen.
            ViewGroup content = welcome.findViewById(android.R.id.content);
            return content.getChildCount() > 0 && content.getChildAt(0) instanceof LaunchScreen ? (LaunchScreen) content.getChildAt(0) : null;
        });
        tap(launch.getPrimaryButton());
    }

    public static void acceptEula(FlowActivity flow) {
        tap(step(flow, EulaFragment.class).requireView().findViewById(R.id.eula_confirm));
    }

    /** The person cancels the basic sign-in and confirms it in the dialog the flow shows. */
    public static void cancelBasicSignIn(FlowActivity flow) {
        BasicAuthenticationScreen screen = step(flow, BasicAuthenticationFragment.class).requireView()
                .findViewById(R.id.basicAuthenticationScreen);
        tap(screen.getCancelButton());
        AlertDialog dialog = waitFor("the flow's dialog", () -> {
            // The flow shows its dialog as a DialogFragment tagged "ERROR"; the dialog exists only
            // once that fragment has been shown, hence the null check.
            DialogFragment shown = (DialogFragment) flow.getSupportFragmentManager().findFragmentByTag("ERROR");
            return shown != null && shown.getDialog() instanceof AlertDialog ? (AlertDialog) shown.getDialog() : null;
        });
        // The positive button confirms the cancel.
        tap(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    public static void signInWithBasicAuth(FlowActivity flow, String user, String password) {
        BasicAuthenticationScreen screen = step(flow, BasicAuthenticationFragment.class).requireView()
                .findViewById(R.id.basicAuthenticationScreen);
        // Typing is played by setting each field's text directly, without key events.
        screen.getUserNameField().getValueView().setText(user);
        screen.getPasswordField().getValueView().setText(password);
        tap(screen.getOkButton());
    }

    /**
     * The sign-in page in the web view: the person signs in at the identity provider (the stub server's
     * authorization endpoint, with the user's credentials), which redirects to the app's redirect URL;
     * the web view hands that redirect to the app's web view client.
     */
    public static void signInOnWebView(FlowActivity flow, String user, String password) throws Exception {
        ActivityController<WebViewActivity> page = started(flow, WebViewActivity.class);
        WebView webView = page.get().findViewById(com.sap.cloud.mobile.foundation.R.id.webview);
        // The last URL the web view loaded is the authorization URL that the app opened.
        String authorizeUrl = shadowOf(webView).getLastLoadedUrl();
        HttpURLConnection login = (HttpURLConnection) new URL(authorizeUrl).openConnection();
        // Redirects are not followed, so the Location header, the redirect to the app, can be
        // read.
        login.setInstanceFollowRedirects(false);
        // Sends the credentials as Basic authorization to the stub's endpoint; getHeaderField
        // performs the request.
        login.setRequestProperty("Authorization", "Basic "
                + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8)));
        String redirect = login.getHeaderField("Location");
        login.disconnect();
        // Hands the redirect to the app's web view client as a navigation the page made, as a real
        // web view would when the page redirects.
        shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, WebPage.Companion.requestOf(redirect));
        // The app asks Android to bring the page (a single-top activity) to the front again with an intent that closes it.
        Intent close = waitFor("the sign-in page to be closed", () -> {
            Intent next = shadowOf(flow).getNextStartedActivity();
            return next != null && next.getComponent() != null && WebViewActivity.class.getName().equals(next.getComponent().getClassName()) ? next : null;
        });
        // newIntent delivers the closing intent to the page that already exists instead of
        // creating a new one.
        page.newIntent(close);
        waitFor("the sign-in page to finish", () -> page.get().isFinishing());
        // Ends the page's lifecycle, so no live activity is left behind.
        page.pause().stop().destroy();
    }

    public static void setPasscode(FlowActivity flow, String passcode) {
        SetPasscodeScreen set = step(flow, SetPasscodeFragment.class).requireView().findViewById(R.id.passCodeScreen);
        // The same passcode is typed on the set screen and on the confirm screen that follows.
        set.getPassCodeInputField().getValueView().setText(passcode);
        tap(set.getDoneButton());
        ConfirmPasscodeScreen confirm = step(flow, VerifyPasscodeFragment.class).requireView().findViewById(R.id.confirmPassCodeScreen);
        confirm.getConfirmPassCodeInputField().getValueView().setText(passcode);
        tap(confirm.getDoneButton());
    }

    /** The notification notice: the person continues and answers Android's permission request. */
    public static void answerNotificationNotice(FlowActivity flow, boolean grant) {
        tap(step(flow, NotificationPrivacyNoticeFragment.class).requireView().findViewById(R.id.privacy_next_button));
        ShadowActivity.PermissionsRequest request = waitFor("the permission request", () -> shadowOf(flow).getLastRequestedPermission());
        // The first requested permission must be POST_NOTIFICATIONS; anything else fails with the
        // request in the message.
        if (!Manifest.permission.POST_NOTIFICATIONS.equals(request.requestedPermissions[0])) throw new AssertionError(request);
        // One result for the one permission; the answer goes straight to the flow, as Android
        // would deliver it.
        flow.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED});
    }

    /** The restore flow's sign-in screen: the person enters the passcode. */
    public static void enterPasscode(FlowActivity flow, String passcode) {
        View screen = step(flow, SignInFragment.class).requireView();
        SimplePropertyFormCell cell = screen.findViewById(R.id.sign_in_passcode_cell);
        // The screen clears the field once its user's retry count is read in the background; the person types again.
        long[] typedSince = {0};
        waitFor("the passcode to stay typed", () -> {
            if (!passcode.contentEquals(cell.getValueView().getText())) {
                cell.getValueView().setText(passcode);
                typedSince[0] = System.currentTimeMillis();
            }
            // True only once the field has kept the passcode for more than a second since it was
            // last typed. Because the start value is 0, a field that already holds the passcode on
            // the first check passes at once.
            return System.currentTimeMillis() - typedSince[0] > 1000;
        });
        tap(screen.findViewById(R.id.sign_in_screen_ok_button));
    }
}
