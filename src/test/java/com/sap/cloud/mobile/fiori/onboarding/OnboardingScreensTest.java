/*
 * Exercises the onboarding screens in one Robolectric activity. show() sets each screen as the
 * content view, it is configured from its settings builder, and then checked for the texts and
 * enabled states those settings produce. Listeners made by click() append a name to the shared
 * clicks list. Each test ends by comparing the list's text with the exact order of clicks it made,
 * so a listener that did not fire, or fired twice, changes that string. The passcode test also
 * covers policy checks, history refusal and a retry lock. The EULA tests check that content
 * reaches the screen's web view.
 */
package com.sap.cloud.mobile.fiori.onboarding;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.sap.cloud.mobile.fiori.R;
import com.sap.cloud.mobile.fiori.onboarding.ext.ActivationScreenSettings;
import com.sap.cloud.mobile.fiori.onboarding.ext.ConfirmBiometricScreenSettings;
import com.sap.cloud.mobile.fiori.onboarding.ext.ConfirmPasscodeScreenSettings;
import com.sap.cloud.mobile.fiori.onboarding.ext.ConsentScreenSettings;
import com.sap.cloud.mobile.fiori.onboarding.ext.EnableBiometricScreenSettings;
import com.sap.cloud.mobile.fiori.onboarding.ext.EnterPasscodeScreenSettings;
import com.sap.cloud.mobile.fiori.onboarding.ext.EulaScreenSettings;
import com.sap.cloud.mobile.fiori.onboarding.ext.LaunchScreenSettings;
import com.sap.cloud.mobile.fiori.onboarding.ext.OfflineNetworkErrorScreenSettings;
import com.sap.cloud.mobile.fiori.onboarding.ext.QRCodeConfirmSettings;
import com.sap.cloud.mobile.fiori.onboarding.ext.SetPasscodeScreenSettings;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class OnboardingScreensTest {
    private AppCompatActivity activity;
    private final List<String> clicks = new ArrayList<>();

    @Before
    public void setUp() {
        // JUnit builds a new instance for each test, so each test gets both a fresh resumed
        // activity and an empty clicks list.
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    private <V extends View> V show(V screen) {
        // Replacing the content view lets several screens in one test follow each other in the
        // same activity; idling runs layout and posted work first.
        activity.setContentView(screen);
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    private View.OnClickListener click(String name) {
        // Appends the given name on every click, in order.
        return v -> clicks.add(name);
    }

    private static String text(View root, int id) {
        // Fails the test with an exception if the id is missing or is not a TextView.
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void u33_launchAndActivation() {
        LaunchScreen launch = show(new LaunchScreen(activity));
        launch.initialize(new LaunchScreenSettings.Builder()
                .setHeaderLineLabel("Welcome")
                .setPrimaryButtonText("Start")
                .setDemoButtonVisible(false)
                .setEulaAgreeVisibile(true)
                .setDefaultAgreeStatus(false)
                .setUrlTermsOfService("https://example.com/tos")
                .addInfoViewSettings(new LaunchScreenSettings.LaunchScreenInfoViewSettings(-1, "Fast", "It is fast"))
                .build());
        launch.setPrimaryButtonOnClickListener(click("start"));
        // The listener sets the primary action to the box's checked state, so Start is enabled
        // exactly while the EULA box is checked.
        launch.setAgreeButtonOnClickListener(v -> launch.setPrimaryActionEnabled(launch.getAgreeCheckBox().isChecked()));
        assertEquals("Welcome", launch.getHeadlineView().getText().toString());
        assertEquals("Start", launch.getPrimaryButton().getText().toString());
        assertEquals(View.INVISIBLE, launch.getDemoButton().getVisibility());
        assertFalse("the EULA must be agreed to first", launch.getPrimaryButton().isEnabled());
        // One click checks the box, and the listener above then enables Start.
        launch.getAgreeCheckBox().performClick();
        assertTrue(launch.getPrimaryButton().isEnabled());
        launch.getPrimaryButton().performClick();
        // One info view setting was added, giving one child in the flipper.
        assertEquals(1, launch.getViewFlipper().getChildCount());
        // A terms-of-service URL is set, so some footnote text is expected.
        assertTrue(launch.getFootnoteView().getText().length() > 0);

        ActivationScreen activation = show(new ActivationScreen(activity));
        activation.initialize(new ActivationScreenSettings.Builder()
                .setScreenType(ActivationScreenSettings.ActivationScreenType.ACTIVATION_METHOD_DISCOVERY)
                .setTitle("Activate")
                .setDiscoveryButtonText("Next")
                .build());
        activation.setDiscoveryButtonOnClickListener(click("discover"));
        assertFalse(activation.getDiscoveryButton().isEnabled());
        com.sap.cloud.mobile.fiori.formcell.SimplePropertyFormCell email = activation.findViewById(R.id.activation_screen_email);
        // Setting the text on the form cell's value view, with no key event, is enough to enable
        // the discovery button.
        email.getValueView().setText("user@example.com");
        assertTrue("an e-mail enables the discovery button", activation.getDiscoveryButton().isEnabled());
        assertEquals("user@example.com", activation.getEmailDomainValue());
        activation.getDiscoveryButton().performClick();
        assertEquals("Next", activation.getDiscoveryButton().getText().toString());
        // start comes from the launch screen and discover from activation, in the order clicked.
        assertEquals("[start, discover]", clicks.toString());
    }

    @Test
    public void u33_eulaAndConsent() {
        EulaScreen eula = show(new EulaScreen(activity));
        eula.initialize(new EulaScreenSettings.Builder().setTitle("Terms").setAgreeButtonText("Agree").setRejectButtonText("Disagree").build());
        eula.setAgreeClickListener(click("agree"));
        eula.setRejectClickListener(click("reject"));
        assertEquals("Terms", text(eula, R.id.eula_title));
        ((Button) eula.findViewById(R.id.eula_confirm)).performClick();
        ((Button) eula.findViewById(R.id.eula_reject)).performClick();
        // The shadow records the last loadDataWithBaseURL call, so a non-null value shows that the
        // EULA was loaded as data.
        eula.setWebViewClientAndLoad(new android.webkit.WebViewClient());
        assertNotNull(shadowOf(eula.getEulaWebView()).getLastLoadDataWithBaseURL());

        ConsentScreen consent = show(new ConsentScreen(activity));
        consent.initialize(new ConsentScreenSettings.Builder()
                .setScreenType(ConsentScreenSettings.ScreenType.OPTIONAL)
                .setAllowButtonText("Allow")
                .addContentPage(new ConsentScreenSettings.ContentPage("Usage", "We collect usage.", null, null))
                .addContentPage(new ConsentScreenSettings.ContentPage("Crashes", "We collect crashes.", "More", "https://example.com"))
                .build());
        consent.setAllowButtonOnClickListener(click("allow"));
        consent.setDenyButtonOnClickListener(click("deny"));
        consent.setSkipButtonOnClickListener(click("skip"));
        assertEquals("Usage", text(consent, R.id.consent_content_title));
        // On the first page of an optional consent the allow button is INVISIBLE; it appears on
        // the second page, after next.
        assertEquals(View.INVISIBLE, consent.findViewById(R.id.consent_content_allow).getVisibility());
        consent.findViewById(R.id.consent_footer_next_button).performClick();
        // Idling lets any posted page change finish before the title is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Crashes", text(consent, R.id.consent_content_title));
        assertEquals(View.VISIBLE, consent.findViewById(R.id.consent_content_allow).getVisibility());
        assertEquals("Allow", text(consent, R.id.consent_content_allow));
        consent.findViewById(R.id.consent_content_allow).performClick();
        // The header's close button fires the deny listener, and its skip button fires the skip
        // listener.
        consent.findViewById(R.id.consent_header_close_button).performClick();
        consent.findViewById(R.id.consent_header_skip_button).performClick();
        // Both EULA buttons fired before the three consent buttons, in click order.
        assertEquals("[agree, reject, allow, deny, skip]", clicks.toString());
    }

    @Test
    public void u33_passcodeScreens_policyChecks() {
        SetPasscodeScreen set = show(new SetPasscodeScreen(activity));
        set.initialize(new SetPasscodeScreenSettings.Builder().setTitle("Create Passcode")
                .setMinLength(6).setIsUpperRequired(true).setIsDigitRequired(true).setUniqueCharNum(4).setHistoryCount(2).build());
        set.setDoneButtonClickListener(click("set"));
        assertFalse(set.getDoneButton().isEnabled());
        // abc has 3 characters, short of 6, and has no upper-case letter or digit.
        assertFalse(set.validatePasscode("abc"));
        // aaaaA1 has 6 characters, an upper-case A and a digit, but at most 3 distinct characters,
        // below the 4 required.
        assertFalse(set.validatePasscode("aaaaA1"));
        // Secret1 has 7 characters, an upper-case S, a digit and 6 distinct characters, so it
        // passes and the done button turns on.
        assertTrue(set.validatePasscode("Secret1"));
        assertTrue(set.getDoneButton().isEnabled());
        set.getDoneButton().performClick();
        // A history failure reported after a passing validation overrides it: the done button
        // turns off and the field gets an error.
        set.setHistoryValid(false, "");
        assertFalse("a passcode used before is refused", set.getDoneButton().isEnabled());
        assertNotNull(set.getPassCodeInputField().getError());

        ConfirmPasscodeScreen confirm = show(new ConfirmPasscodeScreen(activity));
        confirm.initialize(new ConfirmPasscodeScreenSettings.Builder().setDoneButtonText("Confirm").build());
        confirm.setDoneButtonClickListener(click("confirm"));
        confirm.getConfirmPassCodeInputField().getValueView().setText("Secret1");
        // The text set on the confirm field's value view is read back unchanged.
        assertEquals("Secret1", confirm.getPasscodeText());
        confirm.getDoneButton().performClick();
        confirm.showErrorMessage("Passcodes do not match");
        assertEquals("Passcodes do not match", confirm.getConfirmPassCodeInputField().getError().toString());

        EnterPasscodeScreen enter = show(new EnterPasscodeScreen(activity));
        enter.initialize(new EnterPasscodeScreenSettings.Builder().setResetButtonVisible(true).setResetButtonText("Forgot?").build());
        enter.setResetButtonClickListener(click("reset"));
        enter.getResetButton().performClick();
        assertEquals("Forgot?", enter.getResetButton().getText().toString());
        // Called with 0 attempts left; both the input field and the done button end up disabled.
        enter.showRetryLimitReachedError(0);
        assertFalse("no attempts left locks the field", enter.getPassCodeInputField().isEnabled());
        assertFalse(enter.getDoneButton().isEnabled());
        assertEquals("[set, confirm, reset]", clicks.toString());
    }

    @Test
    public void u33_biometric_qrConfirm_offline_progress() {
        EnableBiometricScreen enable = show(new EnableBiometricScreen(activity));
        enable.initialize(new EnableBiometricScreenSettings.Builder().setTitle("Use Biometrics").setEnableButtonText("Enable")
                .setSkipButtonVisible(true).build());
        enable.setEnableButtonClickListener(click("enable"));
        enable.setSkipButtonClickListener(click("skip"));
        // Enable fires before skip, and the list order at the end checks this.
        enable.getEnableButton().performClick();
        enable.getSkipButton().performClick();
        assertEquals("Enable", enable.getEnableButton().getText().toString());

        ConfirmBiometricScreen confirm = show(new ConfirmBiometricScreen(activity));
        confirm.initialize(new ConfirmBiometricScreenSettings.Builder().setPasscodeButtonText("Use Passcode").build());
        confirm.setPasscodeButtonClickListener(click("passcode"));
        confirm.getPasscodeButton().performClick();
        assertEquals("Use Passcode", confirm.getPasscodeButton().getText().toString());

        QRCodeConfirmScreen qr = show(new QRCodeConfirmScreen(activity));
        qr.initialize(new QRCodeConfirmSettings.Builder().setQrCodeConfirmDestinationPath("https://example.com/app").build());
        qr.setOkButtonOnClickLinstener(click("continue"));
        qr.getOkButton().performClick();
        assertEquals("https://example.com/app", qr.getDestinationPath().getText().toString());
        // The headline is not set by the settings; it comes from the qr_scan_succeeded_label
        // string resource.
        assertEquals(activity.getString(R.string.qr_scan_succeeded_label), qr.getHeadline().getText().toString());

        OfflineNetworkErrorScreen offline = show(new OfflineNetworkErrorScreen(activity));
        offline.initialize(new OfflineNetworkErrorScreenSettings.Builder().setHeaderText("No network").setButtonText("Retry").build());
        offline.setButtonClickListener(click("retry"));
        ((Button) offline.findViewById(R.id.offline_network_error_button)).performClick();
        assertEquals("No network", text(offline, R.id.offline_network_error_label));

        SimpleProgressScreen progress = show(new SimpleProgressScreen(activity));
        progress.updateProgressDescription("Signing in...");
        TextView label = progress.findViewById(R.id.progressDescription);
        assertEquals("Signing in...", label.getText().toString());
        assertEquals(View.VISIBLE, label.getVisibility());
        // Null hides the label as INVISIBLE, keeping its space, where a non-null description
        // showed it as VISIBLE.
        progress.updateProgressDescription(null);
        assertEquals(View.INVISIBLE, label.getVisibility());
        // Five screens, one click each, in the order clicked.
        assertEquals("[enable, skip, passcode, continue, retry]", clicks.toString());
    }

    @Test
    public void u33_eulaRawResourceWithoutExtension() {
        EulaScreen eula = show(new EulaScreen(activity));
        // The EULA location is a raw resource path with no file extension; loading must still end
        // in a loadDataWithBaseURL call.
        eula.initialize(new EulaScreenSettings.Builder().setEulaUrl("file:///android_res/raw/eula").build());
        eula.setWebViewClientAndLoad(new android.webkit.WebViewClient());
        assertNotNull(shadowOf(eula.getEulaWebView()).getLastLoadDataWithBaseURL());
    }
}
