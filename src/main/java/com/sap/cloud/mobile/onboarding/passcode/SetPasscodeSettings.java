package com.sap.cloud.mobile.onboarding.passcode;

import android.content.Intent;

/**
 * Settings to be used during Passcode Create and Modify.
 * <p>
 * The various strings can be set, then retrieved from the Intent used for launch Set Passcode activity.
 * </p>
 */
@Deprecated
public class SetPasscodeSettings extends PasscodeSettings
{

    /**
     * Intent extra keys. Readers and writers must use the same constants, because values are
     * matched by exact key string; the spelling in a value must be kept as it stands.
     */
    static final String KEY_VALIDATION_ACTION_HANDLER = "VALIDAITON_ACTION_HANDLER";
    static final String KEY_PASSCODE_CREATE_TITLE = "PASSCODE_CREATE_TITLE";
    static final String KEY_PASSCODE_LOWERCASE_LABEL = "PASSCODE_LOWERCASE_LABEL";
    static final String KEY_PASSCODE_UPPERCASE_LABEL = "PASSCODE_UPPERCASE_LABEL";
    static final String KEY_PASSCODE_DIGITCASE_LABEL = "PASSCODE_DIGIT_LABEL";
    static final String KEY_PASSCODE_SYMBOLCASE_LABEL = "PASSCODE_SYMBOL_LABEL";
    static final String KEY_PASSCODE_CREATE_INSTRUCTION_TEXT = "PASSCODE_CREATE_INSTRUCTION_TEXT";
    static final String KEY_SKIP_BUTTON_TEXT = "SKIP_PASSCODE_TEXT";
    /**
     * These keys use lowercase strings, unlike the uppercase keys above. Changing any key string
     * stops values saved under the old key from being read.
     */
    static final String KEY_PASSCODE_NULL_POLICY_CANCEL_BUTTON_TEXT = "passcode_alert_dialog_null_policy_cancel_button_text";
    static final String KEY_PASSCODE_NULL_POLICY_RETRY_BUTTON_TEXT = "passcode_alert_dialog_null_policy_retry_button_text";
    static final String KEY_PASSCODE_NULL_POLICY_DESCRIPTION_TEXT = "passcode_alert_dialog_null_policy_desc_text";
    static final String KEY_PASSCODE_NULL_POLICY_HEADER_TEXT = "passcode_alert_dialog_null_policy_header_text";
    static final String KEY_SET_PASSCODE_DONE_BUTTON_TEXT = "passcode_done_button_text";

    /**
     * Every field defaults to null. Null means "not set" and callers fall back to built-in text.
     */
    private String validationActionHandler;
    private String lowerCaseLabel;
    private String upperCaseLabel;
    private String digitCaseLabel;
    private String symbolCaseLabel;
    private String skipButtonText;
    private String nullPolicyAlertHeaderText;
    private String nullPolicyAlertDescriptionText;
    private String nullPolicyAlertRetryButtonText;
    private String nullPolicyAlertCancelButtonText;

    /**
     * Construct SetPasscodeSettings object with defaults.
     * <p>Default values (usually null) will be used for all fields, until set later using the setters.</p>
     */
    public SetPasscodeSettings()
    {
        super();
    }

    /**
     * Construct SetPasscodeSettings object from values in intent of Set Passcode activity.
     * <p>
     * For any values not present in the intent, default values (usually null) will be used.
     * The semantics of <code>null</code> values is activity specific.
     * </p>
     * @param intent Intent to read values from.
     */
    public SetPasscodeSettings(Intent intent)
    {
        // The base constructor reads shared values first. This constructor then reads the title,
        // instruction text and done button text under set-passcode keys, so the presenter picks up
        // the create-specific text when these extras are present.
        super(intent);
        // Each extra is read only if present, so a missing extra keeps the null default and never
        // overwrites a field with null.
        if (intent.hasExtra(KEY_VALIDATION_ACTION_HANDLER))
            this.validationActionHandler = intent.getStringExtra(KEY_VALIDATION_ACTION_HANDLER);
        if (intent.hasExtra(KEY_PASSCODE_CREATE_TITLE))
            this.title = intent.getStringExtra(KEY_PASSCODE_CREATE_TITLE);
        if (intent.hasExtra(KEY_PASSCODE_CREATE_INSTRUCTION_TEXT))
            this.instructionText = intent.getStringExtra(KEY_PASSCODE_CREATE_INSTRUCTION_TEXT);
        if (intent.hasExtra(KEY_PASSCODE_LOWERCASE_LABEL))
            this.lowerCaseLabel = intent.getStringExtra(KEY_PASSCODE_LOWERCASE_LABEL);
        if (intent.hasExtra(KEY_PASSCODE_UPPERCASE_LABEL))
            this.upperCaseLabel = intent.getStringExtra(KEY_PASSCODE_UPPERCASE_LABEL);
        if (intent.hasExtra(KEY_PASSCODE_DIGITCASE_LABEL))
            this.digitCaseLabel = intent.getStringExtra(KEY_PASSCODE_DIGITCASE_LABEL);
        if (intent.hasExtra(KEY_PASSCODE_SYMBOLCASE_LABEL))
            this.symbolCaseLabel = intent.getStringExtra(KEY_PASSCODE_SYMBOLCASE_LABEL);
        if (intent.hasExtra(KEY_SKIP_BUTTON_TEXT))
            this.skipButtonText = intent.getStringExtra(KEY_SKIP_BUTTON_TEXT);
        if (intent.hasExtra(KEY_PASSCODE_NULL_POLICY_HEADER_TEXT))
            this.nullPolicyAlertHeaderText = intent.getStringExtra(KEY_PASSCODE_NULL_POLICY_HEADER_TEXT);
        if (intent.hasExtra(KEY_PASSCODE_NULL_POLICY_DESCRIPTION_TEXT))
            this.nullPolicyAlertDescriptionText = intent.getStringExtra(KEY_PASSCODE_NULL_POLICY_DESCRIPTION_TEXT);
        if (intent.hasExtra(KEY_PASSCODE_NULL_POLICY_RETRY_BUTTON_TEXT))
            this.nullPolicyAlertRetryButtonText = intent.getStringExtra(KEY_PASSCODE_NULL_POLICY_RETRY_BUTTON_TEXT);
        if (intent.hasExtra(KEY_PASSCODE_NULL_POLICY_CANCEL_BUTTON_TEXT))
            this.nullPolicyAlertCancelButtonText = intent.getStringExtra(KEY_PASSCODE_NULL_POLICY_CANCEL_BUTTON_TEXT);
        if (intent.hasExtra(KEY_SET_PASSCODE_DONE_BUTTON_TEXT))
            this.doneButtonText = intent.getStringExtra(KEY_SET_PASSCODE_DONE_BUTTON_TEXT);
    }
    /**
     * Save non-null Set Passcode values to activity intent.
     * <p>
     * Only non-null values are transferred to intent. The intent values will be defaulted later, if needed.
     * </p>
     * @param intent Intent to save values to.
     */
    @Override
    public void saveToIntent(Intent intent)
    {
        // The base values are written first. The title, instruction text and done button text are
        // then written again under the set-passcode keys, so the constructor above finds them
        // there.
        super.saveToIntent(intent);
        // Only non-null fields are written, so reading an intent back leaves unset fields null.
        if (this.title != null)
            intent.putExtra(KEY_PASSCODE_CREATE_TITLE,this.title);
        if (this.validationActionHandler != null)
            intent.putExtra(KEY_VALIDATION_ACTION_HANDLER,this.validationActionHandler);
        if (this.instructionText != null)
            intent.putExtra(KEY_PASSCODE_CREATE_INSTRUCTION_TEXT,this.instructionText);
        if (this.lowerCaseLabel != null)
            intent.putExtra(KEY_PASSCODE_LOWERCASE_LABEL, this.lowerCaseLabel);
        if (this.upperCaseLabel != null)
            intent.putExtra(KEY_PASSCODE_UPPERCASE_LABEL, this.upperCaseLabel);
        if (this.digitCaseLabel != null)
            intent.putExtra(KEY_PASSCODE_DIGITCASE_LABEL, this.digitCaseLabel);
        if (this.symbolCaseLabel != null)
            intent.putExtra(KEY_PASSCODE_SYMBOLCASE_LABEL, this.symbolCaseLabel);
        if (this.skipButtonText != null)
            intent.putExtra(KEY_SKIP_BUTTON_TEXT, this.skipButtonText);
        if (this.nullPolicyAlertHeaderText != null)
            intent.putExtra(KEY_PASSCODE_NULL_POLICY_HEADER_TEXT, this.nullPolicyAlertHeaderText);
        if (this.nullPolicyAlertDescriptionText != null)
            intent.putExtra(KEY_PASSCODE_NULL_POLICY_DESCRIPTION_TEXT, this.nullPolicyAlertDescriptionText);
        if (this.nullPolicyAlertRetryButtonText != null)
            intent.putExtra(KEY_PASSCODE_NULL_POLICY_RETRY_BUTTON_TEXT, this.nullPolicyAlertRetryButtonText);
        if (this.nullPolicyAlertCancelButtonText != null)
            intent.putExtra(KEY_PASSCODE_NULL_POLICY_CANCEL_BUTTON_TEXT, this.nullPolicyAlertCancelButtonText);
        if(this.doneButtonText != null)
            intent.putExtra(KEY_SET_PASSCODE_DONE_BUTTON_TEXT, this.doneButtonText);
    }

    /**
     * Get the lower case label shown on lower case section or null
     */
    public String getLowerCaseLabel()
    {
        // Null means no custom label is set; the presenter then keeps the view's default label.
        return lowerCaseLabel;
    }

    /**
     * Set the password lower case label
     * @param lowerCaseLabel String to be displayed at the lower case section of the passcode
     */
    public void setLowerCaseLabel(String lowerCaseLabel)
    {
        this.lowerCaseLabel = lowerCaseLabel;
    }

    /**
     * Get the upper case label shown at upper case section or null
     */
    public String getUpperCaseLabel()
    {
        return upperCaseLabel;
    }

    /**
     * Set the password upper case label
     * @param upperCaseLabel String to be displayed at the upper case section of the passcode
     */
    public void setUpperCaseLabel(String upperCaseLabel)
    {
        this.upperCaseLabel = upperCaseLabel;
    }

    /**
     * Get the symbol case label shown at symbol section or null
     */
    public String getSymbolCaseLabel()
    {
        return symbolCaseLabel;
    }

    /**
     * Set the password symbol case label
     * @param symbolCaseLabel String to be displayed at the symbol case section of the passcode
     */
    public void setSymbolCaseLabel(String symbolCaseLabel)
    {
        this.symbolCaseLabel = symbolCaseLabel;
    }

    /**
     * Get the digit case label shown at digit case section or null
     */
    public String getDigitCaseLabel()
    {
        return digitCaseLabel;
    }

    /**
     * Set the password digit case label
     * @param digitCaseLabel String to be displayed at the digit case section of the passcode
     */
    public void setDigitCaseLabel(String digitCaseLabel)
    {
        this.digitCaseLabel = digitCaseLabel;
    }

    /**
     * Get the skip button textual value or null
     */
    public String getSkipButtonText()
    {
        // Used only when the policy enables skip; null keeps the default button text.
        return skipButtonText;
    }

    /**
     * Set skip button text
     * @param skipButtonText String to be displayed as skip button text
     */
    public void setSkipButtonText(String skipButtonText)
    {
        this.skipButtonText = skipButtonText;
    }

    /**
     * Get the alert header text for null policy alert
     */
    public String getNullPolicyAlertHeaderText()
    {
        // Passed to the null-policy alert as is, even if null.
        return nullPolicyAlertHeaderText;
    }

    /**
     * Set alert header text for null policy alert
     * @param nullPolicyAlertHeaderText String to be used as null policy header text
     */
    public void setNullPolicyAlertHeaderText(String nullPolicyAlertHeaderText)
    {
        this.nullPolicyAlertHeaderText = nullPolicyAlertHeaderText;
    }

    /**
     * Get the description Text for null policy alert
     */
    public String getNullPolicyAlertDescriptionText()
    {
        return nullPolicyAlertDescriptionText;
    }

    /**
     * Set alert description text for null policy alert
     * @param nullPolicyAlertDescriptionText String to be used as null policy description text
     */
    public void setNullPolicyAlertDescriptionText(String nullPolicyAlertDescriptionText)
    {
        this.nullPolicyAlertDescriptionText = nullPolicyAlertDescriptionText;
    }

    /**
     * Get the retry button text for null policy alert
     */
    public String getNullPolicyAlertRetryButtonText()
    {
        return nullPolicyAlertRetryButtonText;
    }

    /**
     * Set retry button text for null policy alert
     * @param nullPolicyAlertRetryButtonText String to be used as null policy retry button text
     */
    public void setNullPolicyAlertRetryButtonText(String nullPolicyAlertRetryButtonText)
    {
        this.nullPolicyAlertRetryButtonText = nullPolicyAlertRetryButtonText;
    }

    /**
     * Get the cancel button text for null policy alert
     */
    public String getNullPolicyAlertCancelButtonText()
    {
        return nullPolicyAlertCancelButtonText;
    }

    /**
     * Set cancel button text for null policy alert
     * @param nullPolicyAlertCancelButtonText String to be used as null policy cancel button text
     */
    public void setNullPolicyAlertCancelButtonText(String nullPolicyAlertCancelButtonText)
    {
        this.nullPolicyAlertCancelButtonText = nullPolicyAlertCancelButtonText;
    }

    /**
     * Get validation action handler class name
     * @return validationActionHandler
     */
    public String getValidationActionHandler()
    {
        // Holds a class name as a string so it can be passed as an intent extra.
        return validationActionHandler;
    }
    /**
     * Set validation action handler class name
     * @param validationActionHandler String to set validation action handler class name.
     */
    public void setValidationActionHandler(String validationActionHandler)
    {
        this.validationActionHandler = validationActionHandler;
    }
}
