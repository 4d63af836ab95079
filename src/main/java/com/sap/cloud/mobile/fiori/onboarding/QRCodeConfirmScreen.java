package com.sap.cloud.mobile.fiori.onboarding;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sap.cloud.mobile.fiori.onboarding.ext.QRCodeConfirmSettings;
import com.sap.cloud.mobile.onboarding.R;

/**
 * {@code QRCodeConfirmScreen} is the screen to acknowledge the QR code scanning result.
 */
public class QRCodeConfirmScreen extends FrameLayout implements BaseScreen<QRCodeConfirmSettings> {

    /**
     * Assigned once in the four-argument constructor from the inflated layout; every setter
     * assumes these lookups succeeded.
     */
    private ImageView logo;
    private ImageView illustrationImage;
    private TextView headline;
    private TextView detail;
    private TextView destinationPath;
    private Button okButton;
    private ProgressBar progressBar;

    /**
     * {@code QRCodeConfirmScreen} contains the layout for QR code confirm screen.
     */
    public QRCodeConfirmScreen(Context context) {
        // The one- to three-argument constructors all chain down to the four-argument one, so the
        // layout is inflated exactly once whichever is used.
        this(context, null);
    }

    /**
     * {@code QRCodeConfirmScreen} contains the layout for QR code confirm screen.
     */
    public QRCodeConfirmScreen(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * {@code QRCodeConfirmScreen} contains the layout for QR code confirm screen.
     */
    public QRCodeConfirmScreen(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    /**
     * {@code QRCodeConfirmScreen} contains the layout for QR code confirm screen.
     */
    public QRCodeConfirmScreen(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // The layout must be inflated into this frame before any findViewById call, or every field
        // below would be null.
        inflate(context, R.layout.screen_onboarding_qrcode_confirm, this);
        logo = findViewById(R.id.header_logo);
        illustrationImage = findViewById(R.id.illustration_image);
        headline = findViewById(R.id.qr_confirm_headline_label);
        detail = findViewById(R.id.qr_confirm_detail_label);
        destinationPath = findViewById(R.id.qr_confirm_path);
        okButton = findViewById(R.id.qr_confirm_continue);
        progressBar = findViewById(R.id.progress_bar);
    }

    /**
     * Get image view of logo
     */
    public ImageView getLogo() {
        return logo;
    }

    /**
     * Get text view of headline
     */
    public TextView getHeadline() {
        return headline;
    }

    /**
     * Get text view of detail
     */
    public TextView getDetail() {
        return detail;
    }

    /**
     * Get text view of destination path
     */
    public TextView getDestinationPath() {
        return destinationPath;
    }

    /**
     * Get button view of Confirm button
     */
    public Button getOkButton() {
        return okButton;
    }

    /**
     * Get progress bar
     */
    public ProgressBar getProgressBar() { return  progressBar; }

    @Override
    public void initialize(QRCodeConfirmSettings screenSettings) {
        // A resource id of 0 means no image was configured, and the layout's own illustration is
        // kept.
        if (screenSettings.getImageResId() != 0) {
            illustrationImage.setImageResource(screenSettings.getImageResId());
        }
        // Null texts fall back to string resources inside each setter, so initialize never leaves
        // a label empty because a setting is missing.
        setDetail(screenSettings.getQrCodeConfirmDetail());
        setHeadline(screenSettings.getQrCodeConfirmHeadline());
        // The destination path gets no default; a null path is passed to setText as it is.
        setDestinationPath(screenSettings.getQrCodeConfirmDestinationPath());
        setDestinationPath(screenSettings.getQrCodeConfirmDestinationPath());
        setOkButtonText(screenSettings.getQrCodeConfirmContinueTitle());
    }

    /**
     * A null title falls back to the built-in continue string, matching how the headline and
     * detail handle null.
     */
    private void setOkButtonText(String qrCodeConfirmContinueTitle) {
        if (qrCodeConfirmContinueTitle == null) {
            getOkButton().setText(R.string.qr_confirm_continue_title);
        } else {
            getOkButton().setText(qrCodeConfirmContinueTitle);
        }
    }

    /**
     * Set the destination path which will show in the textview
     */
    public void setDestinationPath(String destinationPath) {
        this.destinationPath.setText(destinationPath);
    }

    /**
     * Set the click listener for ok button.
     */
    public void setOkButtonOnClickLinstener(OnClickListener listener) {
        okButton.setOnClickListener(listener);
    }

    /**
     * Set the headline title from params. 
     * If params is null, it will use the default string as title.
     */
    public void setHeadline(String headline) {
        // Null selects the built-in success headline; an empty string is shown as given and clears
        // the label.
        if (headline == null) {
            this.headline.setText(R.string.qr_scan_succeeded_label);
        } else {
            this.headline.setText(headline);
        }
    }

    /**
     * Set the headline detail from params. 
     * If params is null, it will use the default string as detail.
     */
    public void setDetail(String detail) {
        // Null selects the built-in detail message; any other value, empty included, replaces it.
        if (detail == null) {
            this.detail.setText(R.string.qr_confirm_detailed_msg_label);
        } else {
            this.detail.setText(detail);
        }
    }

}
