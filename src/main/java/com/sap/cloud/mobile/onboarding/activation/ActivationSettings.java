/*
 * Carries the activation screen's configuration: the onboarding type plus optional texts, an image
 * id, an email, a hint, a discovery service value and a QR reader class name. Values travel in an
 * Intent. The Intent constructor reads every key, and saveToIntent writes back only the fields
 * that are set, after the base Settings has written its own. Unset strings stay null, the image
 * stays NO_IMAGE, and the type defaults to activation mail onboarding.
 */
package com.sap.cloud.mobile.onboarding.activation;

import android.content.Intent;

import com.sap.cloud.mobile.onboarding.utility.OnboardingType;
import com.sap.cloud.mobile.onboarding.utility.Settings;

/**
 * Mutable holder with plain getters and setters; only the QR reader getter applies a fallback, and
 * the rest return what was stored, null included.
 */
@Deprecated
public class ActivationSettings extends Settings {
    // settings for the type of ActivationActivity
    static final String KEY_ACTIVATION_TYPE = "ActivationScreenType";
    /**
     * Marks the image as unset. It is the default read from an Intent, and saveToIntent omits the
     * extra when the field holds it. The presenter then shows its built-in drawable.
     */
    public static final int NO_IMAGE = -1;
    // side-loaded activation settings for the content of the UI
    static final String KEY_ACTIVATION_TITLE = "ActivationScreenActivationTitle";
    static final String KEY_ACTIVATION_INSTRUCTION = "ActivationScreenActivationInstruction";
    static final String KEY_ACTIVATION_DISCOVERY_TITLE = "ActivationScreenDiscoveryActivationTitle";
    static final String KEY_ACTIVATION_DISCOVERY_INSTRUCTION = "ActivationScreenDiscoveryActivationInstruction";
    static final String KEY_ACTIVATION_NEXT = "ActivationScreenNextButtonTitle";
    static final String KEY_ACTIVATION_START = "ActivationScreenStartButtonTitle";
    static final String KEY_ACTIVATION_SCAN = "ActivationScreenScanButtonTitle";
    /**
     * Public, unlike the other keys, so code outside the package can put the reader class into an
     * Intent directly.
     */
    public static final String KEY_ACTIVATION_QR_READER_CLASS = "activation_qr_reader_class";
    static final String KEY_ACTIVATION_IMAGE = "ActivationScreenActivationImage";
    static final String KEY_ACTIVATION_EMAIL = "ActivationEmail";
    static final String KEY_ACTIVATION_EMAIL_HINT = "ActivationEmailHint";
    static final String KEY_ACTIVATION_DISCOVERY_SERVICE = "ActivationDiscoveryService";

    // default QR reader
    private static final String DEFAULT_WELCOME_QR_ACIVITY = "com.sap.cloud.mobile.onboarding.qrcodereader.google.QRCodeReaderActivity";

    /**
     * Used when neither the Intent nor a setter supplies a type; the presenter lays out mail
     * onboarding for it.
     */
    private OnboardingType activationType = OnboardingType.ACTIVATION_MAIL_ONBOARDING;
    private String activationTitle;
    private String activationInstruction;
    private String activationDiscoveryTitle;
    private String activationDiscoveryInstruction;
    private String activationNextTitle;
    private String activationStartTitle;
    private String activationScanTitle;
    /**
     * Null means the default reader; see getQRReaderClass.
     */
    private String activationQRReaderClass;
    private int activationImage = NO_IMAGE;
    private String activationEmail;
    private String activationEmailHint;
    private String activationDiscoveryService;

    public ActivationSettings() {
        super();
    }

    /**
     * Missing string extras become null. The type name must match an OnboardingType constant
     * exactly, since valueOf throws IllegalArgumentException for any other string, for example a
     * lowercase "barcode_onboarding".
     */
    public ActivationSettings(Intent intent) {
        super(intent);

        String type = intent.getStringExtra(KEY_ACTIVATION_TYPE);
        if (type != null) {
            activationType = OnboardingType.valueOf(type);
        }

        activationTitle = intent.getStringExtra(KEY_ACTIVATION_TITLE);
        activationInstruction = intent.getStringExtra(KEY_ACTIVATION_INSTRUCTION);
        activationDiscoveryTitle = intent.getStringExtra(KEY_ACTIVATION_DISCOVERY_TITLE);
        activationDiscoveryInstruction = intent.getStringExtra(KEY_ACTIVATION_DISCOVERY_INSTRUCTION);
        activationNextTitle = intent.getStringExtra(KEY_ACTIVATION_NEXT);
        activationScanTitle = intent.getStringExtra(KEY_ACTIVATION_SCAN);
        activationStartTitle = intent.getStringExtra(KEY_ACTIVATION_START);
        activationQRReaderClass = intent.getStringExtra(KEY_ACTIVATION_QR_READER_CLASS);
        // A missing image extra yields NO_IMAGE rather than zero.
        activationImage = intent.getIntExtra(KEY_ACTIVATION_IMAGE, NO_IMAGE);
        activationEmail = intent.getStringExtra(KEY_ACTIVATION_EMAIL);
        activationEmailHint = intent.getStringExtra(KEY_ACTIVATION_EMAIL_HINT);
        activationDiscoveryService = intent.getStringExtra(KEY_ACTIVATION_DISCOVERY_SERVICE);
    }

    public String getActivationTitle() {
        return this.activationTitle;
    }

    public void setActivationTitle(String activationTitle) {
        this.activationTitle = activationTitle;
    }

    public String getActivationInstruction() {
        return this.activationInstruction;
    }

    public void setActivationInstruction(String activationInstruction) {
        this.activationInstruction = activationInstruction;
    }

    public String getActivationDiscoveryTitle() {
        return this.activationDiscoveryTitle;
    }

    public void setActivationDiscoveryTitle(String activationDiscoveryTitle) {
        this.activationDiscoveryTitle = activationDiscoveryTitle;
    }

    public String getActivationDiscoveryInstruction() {
        return this.activationDiscoveryInstruction;
    }

    public void setActivationDiscoveryInstruction(String activationDiscoveryInstruction) {
        this.activationDiscoveryInstruction = activationDiscoveryInstruction;
    }

    public String getActivationNextTitle() {
        return this.activationNextTitle;
    }

    public void setActivationNextTitle(String activationNextTitle) {
        this.activationNextTitle = activationNextTitle;
    }

    public String getActivationScanTitle() {
        return this.activationScanTitle;
    }

    public void setActivationScanTitle(String activationScanTitle) {
        this.activationScanTitle = activationScanTitle;
    }

    public void setQRReaderClass(String qrReaderClass) {
        this.activationQRReaderClass = qrReaderClass;
    }

    /**
     * Falls back to the default reader activity name when no class was set, so callers such as the
     * presenter always get a non-null name.
     */
    public String getQRReaderClass() {
        return this.activationQRReaderClass == null ? DEFAULT_WELCOME_QR_ACIVITY : this.activationQRReaderClass;
    }

    public void setActivationDiscoveryService(String activationDiscoveryService) {
        this.activationDiscoveryService = activationDiscoveryService;
    }

    public String getActivationDiscoveryService() {
        return this.activationDiscoveryService;
    }

    public int getActivationImage() {
        return this.activationImage;
    }

    public void setActivationImage(int activationImage) {
        this.activationImage = activationImage;
    }

    public OnboardingType getActivationType() {
        return this.activationType;
    }

    public void setActivationType(OnboardingType activationType) {
        this.activationType = activationType;
    }

    public String getActivationEmail() {
        return this.activationEmail;
    }

    public void setActivationEmail(String activationEmail) {
        this.activationEmail = activationEmail;
    }

    public String getActivationEmailHint() {
        return this.activationEmailHint;
    }

    public void setActivationEmailHint(String activationEmailHint) {
        this.activationEmailHint = activationEmailHint;
    }

    public String getActivationStartTitle() {
        return this.activationStartTitle;
    }

    public void setActivationStartTitle(String activationStartTitle) {
        this.activationStartTitle = activationStartTitle;
    }

    @Override
    public void saveToIntent(Intent intent) {
        // Base settings are written first, then only non-null fields and a set image. Keys are
        // never removed, so reusing an Intent that already holds a value keeps that old value when
        // the field here is unset.
        super.saveToIntent(intent);

        if (this.activationType != null) {
            // Stored by name so the Intent constructor can turn it back with valueOf.
            intent.putExtra(ActivationSettings.KEY_ACTIVATION_TYPE, this.activationType.toString());
        }

        if (this.activationTitle != null) {
            intent.putExtra(ActivationSettings.KEY_ACTIVATION_TITLE, this.activationTitle);
        }

        if (this.activationInstruction != null) {
            intent.putExtra(ActivationSettings.KEY_ACTIVATION_INSTRUCTION, this.activationInstruction);
        }

        if (this.activationDiscoveryTitle != null) {
            intent.putExtra(ActivationSettings.KEY_ACTIVATION_DISCOVERY_TITLE, this.activationDiscoveryTitle);
        }

        if (this.activationDiscoveryInstruction != null) {
            intent.putExtra(ActivationSettings.KEY_ACTIVATION_DISCOVERY_INSTRUCTION, this.activationDiscoveryInstruction);
        }

        if (this.activationNextTitle != null) {
            intent.putExtra(ActivationSettings.KEY_ACTIVATION_NEXT, this.activationNextTitle);
        }

        if (this.activationScanTitle != null) {
            intent.putExtra(ActivationSettings.KEY_ACTIVATION_SCAN, this.activationScanTitle);
        }

        if (this.activationStartTitle != null) {
            intent.putExtra(ActivationSettings.KEY_ACTIVATION_START, this.activationStartTitle);
        }

        if (this.activationQRReaderClass != null) {
            // Only an explicitly set class is written, not the default from getQRReaderClass, so
            // an unset reader is still unset after a round trip.
            intent.putExtra(ActivationSettings.KEY_ACTIVATION_QR_READER_CLASS, this.activationQRReaderClass);
        }

        if (this.activationImage != NO_IMAGE) {
            // Written as an int extra, matching getIntExtra in the Intent constructor.
            intent.putExtra(ActivationSettings.KEY_ACTIVATION_IMAGE, this.activationImage);
        }

        if (this.activationEmail != null) {
            intent.putExtra(ActivationSettings.KEY_ACTIVATION_EMAIL, this.activationEmail);
        }

        if (this.activationEmailHint != null) {
            intent.putExtra(ActivationSettings.KEY_ACTIVATION_EMAIL_HINT, this.activationEmailHint);
        }

        if (this.activationDiscoveryService != null) {
            intent.putExtra(ActivationSettings.KEY_ACTIVATION_DISCOVERY_SERVICE, this.activationDiscoveryService);
        }
    }
}
