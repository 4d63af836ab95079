package com.sap.cloud.mobile.fiori.onboarding;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sap.cloud.mobile.onboarding.R;

/**
 * This allows for add multiple LaunchInfoView instances in a single Launch Screen. Each LaunchInfoView represents an
 * information card on the Walkthrough screen.
 */
public class LaunchInfoView extends FrameLayout {
    private ImageView imageView;
    private TextView titleView;
    private TextView descriptionView;

    public LaunchInfoView(@NonNull Context context) {
        this(context, null);
    }

    public LaunchInfoView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LaunchInfoView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public LaunchInfoView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // The content_launch_screen layout must provide the three ids looked up below.
        inflate(context, R.layout.content_launch_screen, this);
        imageView = findViewById(R.id.launchscreen_image);
        titleView = findViewById(R.id.launchscreen_title);
        descriptionView = findViewById(R.id.launchscreen_description);
    }

    /**
     * @param imageId Resource ID of the image.
     */
    public void setImage(int imageId) {
        // This only takes effect when called. LaunchScreen skips the call for the -1 image id,
        // leaving the layout's image.
        imageView.setImageResource(imageId);
    }

    /**
     * @param title Title for a Launch Screen
     */
    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * @param description Description for the Launch Screen
     */
    public void setDescription(String description) {
        descriptionView.setText(description);
    }

    public ImageView getImageView() {
        return imageView;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public TextView getDescriptionView() {
        return descriptionView;
    }

}
