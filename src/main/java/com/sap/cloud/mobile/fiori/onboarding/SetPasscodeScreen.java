/*
 * Shows a passcode-creation form whose policy checklist is built from a SetPasscodeScreenSettings
 * object and updated as the user types. initialize stores the settings, applies optional texts and
 * the image, clears the field, disables Done, and fills seven fixed policy rows in a fixed rule
 * order, keeping the check image of each enabled rule. validatePasscode tests the text against
 * every enabled rule, repaints each check image and enables Done only when all pass.
 * setHistoryValid reports the history rule, whose result is worked out elsewhere. onScreenDestroy
 * drops listeners, rule images and settings.
 */
package com.sap.cloud.mobile.fiori.onboarding;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sap.cloud.mobile.fiori.formcell.SimplePropertyFormCell;
import com.sap.cloud.mobile.fiori.onboarding.ext.SetPasscodeScreenSettings;
import com.sap.cloud.mobile.onboarding.R;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * SetPasscodeScreen contains the layout to set passcode.
 */
public class SetPasscodeScreen extends FrameLayout implements BaseScreen<SetPasscodeScreenSettings> {
    private final ImageView illustrationImage;
    private final TextView title;
    private final TextView instruction;
    private final SimplePropertyFormCell passCodeInputField;
    private final Button doneButton;
    private final Button skipButton;
    private final ProgressBar progressBar;

    /**
     * Check images of the enabled rules. Each stays null until initPolicyGroups gives it a row,
     * and the rule setters skip a null image, so a disabled rule is never repainted or announced.
     */
    private ImageView minLengthImage;
    private ImageView lowerCaseImage;
    private ImageView upperCaseImage;
    private ImageView digitRequiredImage;
    private ImageView specialCharImage;
    private ImageView uniqueCharImage;
    private ImageView digitOnlyImage;
    private ImageView historyImage;

    /**
     * Kept from initialize. validatePasscode and setHistoryValid read it, so they rely on
     * initialize having run and on onScreenDestroy not having cleared it yet.
     */
    private SetPasscodeScreenSettings screenSettings;
    /**
     * Fallback text for a history violation. It is set only when the history count is positive.
     */
    private String defaultHistoryErrorMsg;

    // constructors

    /**
     * SetPasscodeScreen contains the layout to set passcode.
     */
    public SetPasscodeScreen(Context context) {
        // Each shorter constructor passes null attributes and zero style values on to the
        // four-argument one.
        this(context, null);
    }

    /**
     * SetPasscodeScreen contains the layout to set passcode.
     */
    public SetPasscodeScreen(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * SetPasscodeScreen contains the layout to set passcode.
     */
    public SetPasscodeScreen(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * SetPasscodeScreen contains the layout to set passcode.
     */
    public SetPasscodeScreen(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // Inflating into this view makes the layout's children reachable through the findViewById
        // calls that follow.
        inflate(context, R.layout.screen_set_passcode, this);
        illustrationImage = findViewById(R.id.illustration_image);
        title = findViewById(R.id.header_title);
        instruction = findViewById(R.id.header_instruction_text);
        passCodeInputField = findViewById(R.id.set_passcode_cell);
        doneButton = findViewById(R.id.done_button);
        skipButton = findViewById(R.id.skip_button);
        progressBar = findViewById(R.id.progress_bar);
        minLengthImage = findViewById(R.id.policy_minLength_image); //use to keep the step

        layoutList = new ArrayList<>();
        imageViewList = new ArrayList<>();
        textViewList = new ArrayList<>();

        // The field starts as masked text. initPolicyGroups switches it to a masked numeric field
        // when only digits are allowed.
        passCodeInputField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);

        // The layout provides seven policy rows, one for each optional rule. Each row has a
        // container, a check image and a label.
        ViewGroup layout1 = findViewById(R.id.policy_layout1);
        ImageView imageView1 = findViewById(R.id.policy_image1);
        TextView label1 = findViewById(R.id.policy_label1);
        ViewGroup layout2 = findViewById(R.id.policy_layout2);
        ImageView imageView2 = findViewById(R.id.policy_image2);
        TextView label2 = findViewById(R.id.policy_label2);
        ViewGroup layout3 = findViewById(R.id.policy_layout3);
        ImageView imageView3 = findViewById(R.id.policy_image3);
        TextView label3 = findViewById(R.id.policy_label3);
        ViewGroup layout4 = findViewById(R.id.policy_layout4);
        ImageView imageView4 = findViewById(R.id.policy_image4);
        TextView label4 = findViewById(R.id.policy_label4);
        ViewGroup layout5 = findViewById(R.id.policy_layout5);
        ImageView imageView5 = findViewById(R.id.policy_image5);
        TextView label5 = findViewById(R.id.policy_label5);
        ViewGroup layout6 = findViewById(R.id.policy_layout6);
        ImageView imageView6 = findViewById(R.id.policy_image6);
        TextView label6 = findViewById(R.id.policy_label6);
        ViewGroup layout7 = findViewById(R.id.policy_layout7);
        ImageView imageView7 = findViewById(R.id.policy_image7);
        TextView label7 = findViewById(R.id.policy_label7);

        // The three lists are parallel: index i of each belongs to row i. The rule setters rely on
        // this when they map an image back to its label with indexOf.
        layoutList.add(layout1);
        layoutList.add(layout2);
        layoutList.add(layout3);
        layoutList.add(layout4);
        layoutList.add(layout5);
        layoutList.add(layout6);
        layoutList.add(layout7);
        imageViewList.add(imageView1);
        imageViewList.add(imageView2);
        imageViewList.add(imageView3);
        imageViewList.add(imageView4);
        imageViewList.add(imageView5);
        imageViewList.add(imageView6);
        imageViewList.add(imageView7);
        textViewList.add(label1);
        textViewList.add(label2);
        textViewList.add(label3);
        textViewList.add(label4);
        textViewList.add(label5);
        textViewList.add(label6);
        textViewList.add(label7);
    }

    /**
     * Get passcode input field
     */
    public SimplePropertyFormCell getPassCodeInputField() {
        return passCodeInputField;
    }

    /**
     * Get Done button
     */
    public Button getDoneButton() { return doneButton; }

    /**
     * Set click listener for Done button
     */
    public void setDoneButtonClickListener(OnClickListener listener) {
        doneButton.setOnClickListener(listener);
    }

    /**
     * Set click listener for Skip button
     */
    public void setSkipButtonClickListener(OnClickListener listener) {
        skipButton.setOnClickListener(listener);
    }

    /**
     * Get skip button
     */
    public Button getSkipButton() {
        return skipButton;
    }
    /**
     * Show or hide progress bar
     */
    public void showProgressBar(boolean isShow) {
        // INVISIBLE rather than GONE keeps the bar's space, so the layout does not shift.
        progressBar.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Set 'Lowercase exists' rule valid state
     */
    public void setLowerCaseRuleValid(boolean valid){
        if(lowerCaseImage != null) {
            setRuleValid(lowerCaseImage, valid);
            if(valid){
                // The label is found by the image's position in imageViewList, because the row a
                // rule lands in depends on which rules are enabled. Only a passing rule is
                // announced, so a screen reader hears each rule when it becomes satisfied.
                triggerAnnounceForLabelAccessibility((TextView) textViewList.get(imageViewList.indexOf(lowerCaseImage)));
            }
        }
    }

    /**
     * Set 'Uppercase exists' rule valid state
     */
    public void setUpperCaseRuleValid(boolean valid){
        if(upperCaseImage != null) {
            setRuleValid(upperCaseImage, valid);
            if(valid){
                triggerAnnounceForLabelAccessibility((TextView) textViewList.get(imageViewList.indexOf(upperCaseImage)));
            }
        }
    }

    /**
     * Set 'Digit exists' rule valid state
     */
    public void setDigitRequiredRuleValid(boolean valid){
        if(digitRequiredImage != null) {
            setRuleValid(digitRequiredImage, valid);
            if(valid){
                triggerAnnounceForLabelAccessibility((TextView) textViewList.get(imageViewList.indexOf(digitRequiredImage)));
            }
        }
    }

    /**
     * Set 'Special character exists' rule valid state
     */
    public void setSpecialCharRuleValid(boolean valid){
        if(specialCharImage != null) {
            setRuleValid(specialCharImage, valid);
            if(valid){
                triggerAnnounceForLabelAccessibility((TextView) textViewList.get(imageViewList.indexOf(specialCharImage)));
            }
        }
    }

    /**
     * Set 'MinLength' rule valid state
     */
    public void setMinLengthRuleValid(boolean valid){
        if(minLengthImage != null) {
            setRuleValid(minLengthImage, valid);
            if(valid){
                // The min-length row sits outside the seven shared rows, so its label is looked up
                // by its own id.
                triggerAnnounceForLabelAccessibility((TextView) findViewById(R.id.policy_minLength_label));
            }
        }
    }

    /**
     * Set 'Unique characters exist' rule valid state
     */
    public void setUniqueCharRuleValid(boolean valid) {
        if(uniqueCharImage != null) {
            setRuleValid(uniqueCharImage, valid);
            if(valid){
                triggerAnnounceForLabelAccessibility((TextView) textViewList.get(imageViewList.indexOf(uniqueCharImage)));
            }
        }
    }

    /**
     * Set 'Digit enabled' rule valid state
     */
    public void setDigitOnlyRuleValid(boolean valid) {
        if(digitOnlyImage != null) {
            setRuleValid(digitOnlyImage, valid);
            if(valid){
                triggerAnnounceForLabelAccessibility((TextView) textViewList.get(imageViewList.indexOf(digitOnlyImage)));
            }
        }
    }

    /**
     * Set 'History pass code' rule valid state
     */
    public void setHistoryCountRuleValid(boolean valid) {
        if(historyImage != null) {
            setRuleValid(historyImage, valid);
            if(valid){
                triggerAnnounceForLabelAccessibility((TextView) textViewList.get(imageViewList.indexOf(historyImage)));
            }
        }
    }

    /**
     * Clear default passcode text
     */
    public void clearPasscodeText() {
        // Empties the field without touching the rule images or the Done button.
        passCodeInputField.setValue("");
    }

    /**
     * Get passcode text
     */
    public String getPasscodeText() {
        CharSequence value = passCodeInputField.getValue();
        // Returns null, not an empty string, when the cell holds no value.
        return value != null ? value.toString() : null;
    }

    @Override
    public void initialize(SetPasscodeScreenSettings screenSettings) {
        // Stored first because initPolicyGroups and later validation read it.
        this.screenSettings = screenSettings;
        // INVISIBLE keeps the skip button's space when it is hidden.
        skipButton.setVisibility(screenSettings.isShowSkipButton() ? View.VISIBLE : View.INVISIBLE);

        // Each optional text and the image are applied only when set; otherwise the layout's own
        // value stays. An image id of zero means no image.
        if (screenSettings.getDoneButtonText() != null) {
            doneButton.setText(screenSettings.getDoneButtonText());
        }
        if (screenSettings.getSkipButtonText() != null) {
            skipButton.setText(screenSettings.getSkipButtonText());
        }
        if (screenSettings.getImageResId() != 0) {
            illustrationImage.setImageResource(screenSettings.getImageResId());
        }
        if (screenSettings.getTitle() != null) {
            title.setText(screenSettings.getTitle());
        }
        if (screenSettings.getInstruction() != null) {
            instruction.setText(screenSettings.getInstruction());
        }
        if (screenSettings.getPasscodeHint() != null) {
            passCodeInputField.setHint(screenSettings.getPasscodeHint());
        }

        // The field starts empty with Done disabled, so Done stays off until validatePasscode
        // passes.
        clearPasscodeText();
        doneButton.setEnabled(false);
        initPolicyGroups(screenSettings);
    }

    @Override
    public void onScreenDestroy() {
        // Removing the cell listeners and nulling the rule images turns later rule setter calls
        // into no-ops. minLengthImage, which the constructor looked up, is cleared as well.
        BaseScreen.super.onScreenDestroy();
        passCodeInputField.setCellValueChangeListener(null);
        passCodeInputField.getValueView().setOnEditorActionListener(null);
        minLengthImage = null;
        lowerCaseImage = null;
        upperCaseImage = null;
        digitRequiredImage = null;
        specialCharImage = null;
        uniqueCharImage = null;
        digitOnlyImage = null;
        historyImage = null;
        screenSettings = null;
    }

    /**
     * Declared here but filled in the constructor. Each list holds seven entries in row order.
     */
    private final List<ViewGroup> layoutList;
    private final List<View> imageViewList;
    private final List<View> textViewList;

    /**
     * check for done button
     */
    public boolean validatePasscode(CharSequence text) {
        // Starts with the length rule, then ANDs in every enabled rule. A rule is still tested
        // after an earlier one fails, so every visible check image matches the current text.
        // Example: min length 4, digits only and digit required, text "12a4": the length passes
        // and a digit is found, but "\d+" fails on the letter, so the result is false and Done is
        // disabled.
        boolean isDoneButtonValid;

        isDoneButtonValid = (text.length() >= screenSettings.getMinLength());
        setMinLengthRuleValid(isDoneButtonValid);

        if(screenSettings.isLowerRequired()) {
            // matches() must cover the whole text, so the leading and trailing .* let the class
            // appear anywhere. Only ASCII a to z counts.
            Pattern pattern = Pattern.compile(".*[a-z]+.*");
            boolean isMatched = pattern.matcher(text).matches();
            setLowerCaseRuleValid(isMatched);
            isDoneButtonValid = isDoneButtonValid && isMatched;
        }
        if(screenSettings.isUpperRequired()) {
            Pattern pattern = Pattern.compile(".*[A-Z]+.*");
            boolean isMatched = pattern.matcher(text).matches();
            setUpperCaseRuleValid(isMatched);
            isDoneButtonValid = isDoneButtonValid && isMatched;
        }
        if(screenSettings.isDigitRequired()) {
            Pattern pattern = Pattern.compile(".*[0-9]+.*");
            boolean isMatched = pattern.matcher(text).matches();
            setDigitRequiredRuleValid(isMatched);
            isDoneButtonValid = isDoneButtonValid && isMatched;
        }
        if (screenSettings.isDigitOnly()) {
            // With no wildcards around it, the whole text must be digits, and an empty text fails.
            Pattern pattern = Pattern.compile("\\d+");
            boolean isMatched = pattern.matcher(text).matches();
            setDigitOnlyRuleValid(isMatched);
            isDoneButtonValid = isDoneButtonValid && isMatched;
        }
        if(screenSettings.isSpecialCharRequired()) {
            // The class lists the accepted punctuation. A character outside it, such as a space,
            // does not satisfy the rule.
            Pattern pattern = Pattern.compile(".*[~`@#%&_/:;\"',\\\\\\.\\{\\}\\[\\]\\(\\)\\<\\>\\*\\+\\-\\=\\!\\?\\^\\$\\|].*");
            boolean isMatched = pattern.matcher(text).matches();
            setSpecialCharRuleValid(isMatched);
            isDoneButtonValid = isDoneButtonValid && isMatched;
        }
        // A count of zero or less turns this rule off.
        if(screenSettings.getUniqueCharNum() > 0){
            boolean isMatched = checkUniqueChars(text);
            setUniqueCharRuleValid(isMatched);
            isDoneButtonValid = isDoneButtonValid && isMatched;
        }

        // The history rule is not part of this result; setHistoryValid reports it separately.
        doneButton.setEnabled(isDoneButtonValid);
        return isDoneButtonValid;
    }

    /**
     * Set 'History pass code' rule valid state
     */
    public void setHistoryValid(Boolean isValid, String message){
        // Does nothing unless a history count was configured. A failing result shows the given
        // message, or the default one when the message is empty, and disables Done. A passing
        // result clears the error but leaves Done as validatePasscode set it.
        if (screenSettings.getHistoryCount() > 0) {
            setHistoryCountRuleValid(isValid);
            if (!isValid) {
                String errorMessage = message.isEmpty() ? defaultHistoryErrorMsg : message;
                passCodeInputField.setError(errorMessage);
                doneButton.setEnabled(false);
            } else {
                // Turning off error display and clearing the text removes the message from the
                // cell.
                passCodeInputField.setErrorEnabled(false);
                passCodeInputField.setError(null);
            }
        }
    }

    private boolean checkUniqueChars(CharSequence text){
        // Counts distinct chars by adding each UTF-16 char to a set, and case matters. Example:
        // "aabbA" gives {a, b, A}, size 3, which passes a required count of 3 and fails a count of
        // 4.
        Set<Character>  setChars = new HashSet<>();
        for(int i = 0; i < text.length(); i++){
            Character ch = text.charAt(i);
            setChars.add(ch);
        }
        return setChars.size() >= screenSettings.getUniqueCharNum();
    }

    private void setRuleValid(ImageView imageView, boolean isValid){
        // The check state is shown only by swapping the background drawable, which is resolved
        // against the current theme.
        imageView.setBackground(isValid ?
                getResources().getDrawable(R.drawable.ic_policy_check_background_done_24dp, getContext().getTheme()) :
                getResources().getDrawable(R.drawable.ic_policy_check_background_not_done_24dp, getContext().getTheme()));
    }

    private void triggerAnnounceForLabelAccessibility(TextView textView){
        if(textView != null) {
            textView.announceForAccessibility(textView.getText());
        }
    }

    private void initPolicyGroups(SetPasscodeScreenSettings screenSettings) {
        // MessageFormat inserts the minimum length at the label string's placeholder.
        String minLenLabel = MessageFormat.format(getResources().getString(R.string.passcode_create_minLen_label), screenSettings.getMinLength());
        ((TextView) findViewById(R.id.policy_minLength_label)).setText(minLenLabel);
        // index is the next free row. Rules take rows in this fixed order: lowercase, uppercase,
        // special, digit, unique, digits only, history. There are seven rows and seven rules, so
        // index never passes the end of the list. Example: with only lowercase and digit required,
        // lowercase gets row 0, digit gets row 1, and the loop at the end hides rows 2 to 6.
        int index = 0;
        if (screenSettings.isLowerRequired()) {
            layoutList.get(index).setVisibility(View.VISIBLE);
            ((TextView) textViewList.get(index)).setText(getResources().getText(R.string.passcode_create_lowercase_label));
            lowerCaseImage = ((ImageView) imageViewList.get(index));
            index++;
        }
        if(screenSettings.isUpperRequired()){
            layoutList.get(index).setVisibility(View.VISIBLE);
            ((TextView) textViewList.get(index)).setText(getResources().getText(R.string.passcode_create_uppercase_label));
            upperCaseImage = ((ImageView) imageViewList.get(index));
            index++;
        }
        if(screenSettings.isSpecialCharRequired()){
            layoutList.get(index).setVisibility(View.VISIBLE);
            ((TextView) textViewList.get(index)).setText(getResources().getText(R.string.passcode_create_symbols_label_new));
            specialCharImage = ((ImageView) imageViewList.get(index));
            index++;
        }

        if(screenSettings.isDigitRequired()){
            layoutList.get(index).setVisibility(View.VISIBLE);
            ((TextView) textViewList.get(index)).setText(getResources().getText(R.string.passcode_create_digits_label));
            digitRequiredImage = ((ImageView) imageViewList.get(index));
            index++;
        }

        if(screenSettings.getUniqueCharNum() > 0) {
            layoutList.get(index).setVisibility(View.VISIBLE);
            String uniqueCharLabel = MessageFormat.format(getResources().getString(R.string.passcode_create_uniqueNum_label), screenSettings.getUniqueCharNum());
            ((TextView) textViewList.get(index)).setText(uniqueCharLabel);
            uniqueCharImage = ((ImageView) imageViewList.get(index));
            index++;
        }

        if(screenSettings.isDigitOnly()){
            layoutList.get(index).setVisibility(View.VISIBLE);
            ((TextView) textViewList.get(index)).setText(getResources().getText(R.string.passcode_create_digital_only_rule));
            digitOnlyImage = ((ImageView) imageViewList.get(index));
            index++;
            // Digits only also swaps the input to a masked numeric keyboard.
            passCodeInputField.setInputType(InputType.TYPE_NUMBER_VARIATION_PASSWORD | InputType.TYPE_CLASS_NUMBER);
        }

        if(screenSettings.getHistoryCount() > 0) {
            layoutList.get(index).setVisibility(View.VISIBLE);
            String historyLabel = MessageFormat.format(getResources().getString(R.string.passcode_create_history_rule), screenSettings.getHistoryCount());
            ((TextView) textViewList.get(index)).setText(historyLabel);
            historyImage = ((ImageView) imageViewList.get(index));
            index++;
            // The history count is the format argument of the default error text.
            defaultHistoryErrorMsg = getContext().getString(R.string.passcode_create_error_history_violation, screenSettings.getHistoryCount());
        }

        // Rows left unused are made INVISIBLE, not GONE, so they keep their space in the layout.
        while (index < layoutList.size()) {
            layoutList.get(index).setVisibility(View.INVISIBLE);
            index++;
        }
    }
}
