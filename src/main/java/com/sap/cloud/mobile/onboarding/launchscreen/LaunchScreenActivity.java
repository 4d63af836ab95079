/*
 * Hosts a launch screen with a headline, a flipping set of feature pages, primary and demo
 * buttons, a linked footnote and a progress bar, and leaves every decision to
 * LaunchScreenPresenter through a LaunchScreenView wrapper. onCreate finds or adds a headless
 * ActionHandlerTaskFragment by tag, so a running task outlives activity recreation. It also
 * restores the presenter's state from the saved bundle and applies settings read from the
 * launching intent. Clicks, back presses, resume and activity results are forwarded to the
 * presenter or the task fragment. Package-private helpers give the wrapper access to inflation,
 * the newest flipper page, animations, footnote links and the action handler.
 */
package com.sap.cloud.mobile.onboarding.launchscreen;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;

import com.sap.cloud.mobile.onboarding.R;
import com.sap.cloud.mobile.onboarding.utility.ActionHandler;
import com.sap.cloud.mobile.onboarding.utility.ActionHandlerHelper;
import com.sap.cloud.mobile.onboarding.utility.ActionHandlerTaskFragment;
import com.sap.cloud.mobile.onboarding.utility.ButtonHelper;

import java.lang.ref.WeakReference;

/**
 * This is a sample class of how you can set up the usage of the {@link LaunchScreenPresenter} way.
 */
@Deprecated
public class LaunchScreenActivity extends AppCompatActivity {

    /**
     * Bundle key for the presenter's state enum; written in onSaveInstanceState and read back in
     * onCreate.
     */
    static final String PRESENTER_STATE = "WPRESENTER_STATE";
    /**
     * Tag for looking up the headless task fragment, so a recreated activity finds the existing
     * one instead of adding another.
     */
    static final String TAG_TASK = "taskWelcomeFragment";

    /**
     * Created in onCreate before state restore and configuration, both of which rely on it.
     */
    LaunchScreenPresenter presenter;
    private static final String TAG = "LaunchScreenActivity";
    /**
     * Used to inflate additional content views for the view flipper
     */
    LayoutInflater inflater;
    /**
     * Widget fields are package-private and filled in onCreate after setContentView; they are null
     * before that.
     */
    TextView headlineLabel;
    ViewFlipper viewFlipper;
    Button primaryButton;
    Button demoButton;
    TextView footnoteLabel;
    ProgressBar progressBar;
    /**
     * Held weakly; onResume and onActivityResult skip their work once it has been cleared.
     */
    WeakReference<ActionHandlerTaskFragment> actionHandlerTaskFragment;

    /**
     * The activation request code is routed to the presenter; every other code goes to the task
     * fragment.
     */
    public static final int REQ_ACTIVATION_SCREEN = 150;
    public static final int REQ_QRCODE = 160;

    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i(TAG, "onCreate");

        final FragmentManager fragmentManager = getSupportFragmentManager();
        ActionHandlerTaskFragment localActionHandlerTaskFragment;
        boolean newFragment = false;
        // A hit means the activity was recreated while the fragment survived; newFragment then
        // stays false, so the presenter does not rebuild its task.
        localActionHandlerTaskFragment = (ActionHandlerTaskFragment) fragmentManager.findFragmentByTag(TAG_TASK);
        if (localActionHandlerTaskFragment == null) {
            localActionHandlerTaskFragment = new ActionHandlerTaskFragment();
            // The commit is scheduled asynchronously, but the local reference is kept directly, so
            // the fragment can be used right away.
            fragmentManager.beginTransaction().add(localActionHandlerTaskFragment, TAG_TASK).commit();
            newFragment = true;
        }
        this.actionHandlerTaskFragment = new WeakReference<>(localActionHandlerTaskFragment);
        this.setContentView(R.layout.activity_launch_screen);

        // Create and provide presenter with a view instance
        presenter = new LaunchScreenPresenter(new LaunchScreenView(this));

        // Read settings from initial intent
        final LaunchScreenSettings launchScreenSettings = new LaunchScreenSettings(getIntent());

        // Populate fields from layout, retrieve Objects which we might need later
        this.headlineLabel = (TextView) this.findViewById(R.id.launchscreen_headline);
        this.viewFlipper = (ViewFlipper) this.findViewById(R.id.launchscreen_viewflipper);
        this.primaryButton = (Button) this.findViewById(R.id.launchscreen_button_primary);
        this.demoButton = (Button) this.findViewById(R.id.launchscreen_button_demo);
        this.footnoteLabel = (TextView) this.findViewById(R.id.launchscreen_footnote);
        this.progressBar = (ProgressBar) this.findViewById(R.id.progress_bar);
        this.inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Restore according to saved instance state
        if (savedInstanceState != null) {
            Log.i(TAG, "restore InstanceState");
            // The restored state must be set before applyConfiguration, which picks the enabled or
            // disabled layout from it.
            presenter.setState((LaunchScreenPresenter.WelcomeScreenState) savedInstanceState.getSerializable(PRESENTER_STATE));
            Log.d(TAG, "restore InstanceState: " + presenter.getState());
        }

        // Prepare views
        ButtonHelper.addTouchableDelegate(this.primaryButton, getApplicationContext());

        this.primaryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                presenter.onPrimaryActionTriggered();
            }
        });
        this.demoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                presenter.onDemoModeTriggered();
            }
        });
        // A boolean resource decides whether the screen is locked to portrait.
        if (getResources().getBoolean(R.bool.portrait_only)) {
            this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // Initialize launch screen
        presenter.setLaunchScreenSettings(launchScreenSettings);
        // Mismatched feature arrays make applyConfiguration throw; the exception is logged and
        // rethrown, so creation of the activity fails.
        try{
            presenter.applyConfiguration(newFragment);
        } catch(java.lang.IllegalArgumentException iae) {
            Log.e(TAG, "Check the validity of LaunchScreenSettings");
            throw iae;
        }
    }

    @Override
    public void onSaveInstanceState(final Bundle outState) {
        Log.i(TAG, "onSaveInstanceState");
        // Saving the state lets a screen recreated mid-onboarding come back with its controls
        // disabled and its task handling intact.
        outState.putSerializable(PRESENTER_STATE, presenter.getState());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onBackPressed() {
        Log.i(TAG, "onBackPressed");
        // super is not called; the presenter decides whether back closes the screen, stops a
        // running task, or does nothing.
        presenter.onBackTriggered();
    }

    /**
     * This method cleans up the listeners of several UI elements of {@link LaunchScreenActivity}. Cleanup should be always done in {@code onDestroy}.
     */
    @Override
    protected void onDestroy() {
        // Removing the listeners drops the references from the buttons to the presenter held by
        // the anonymous classes.
        this.primaryButton.setOnClickListener(null);
        this.demoButton.setOnClickListener(null);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        final ActionHandlerTaskFragment localActionHandlerTaskFragment = actionHandlerTaskFragment.get();
        if(localActionHandlerTaskFragment == null){
            return;
        }
        // Forwarded only while the task fragment is still reachable.
        presenter.onResume(localActionHandlerTaskFragment);
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        Log.i(TAG, "onActivityResult");
        // Only the activation screen's result goes to the presenter; other results go to the task
        // fragment, which dispatches them to its task.
        if (requestCode == REQ_ACTIVATION_SCREEN) {
            presenter.onActivationScreenActivityResult(resultCode, data);
        } else {
            final ActionHandlerTaskFragment localActionHandlerTaskFragment = actionHandlerTaskFragment.get();
            if(localActionHandlerTaskFragment == null){
                return;
            }
            localActionHandlerTaskFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    // *** Wrappers for independent logic in the method


    /**
     * @see LayoutInflater#inflate(int, ViewGroup)
     */
    View getInflatedContentView() {
        // Inflated with no parent, so no parent layout params are applied to the returned view.
        return inflater.inflate(R.layout.content_launch_screen, null);
    }

    /**
     * @see View#findViewById(int)
     */
    ImageView getLaunchScreenImageView() {
        // Always reads the last child of the flipper, so setters called after a new page is
        // appended act on that page.
        return viewFlipper.getChildAt(viewFlipper.getChildCount() - 1).findViewById(R.id.launchscreen_image);
    }

    /**
     * @see View#findViewById(int)
     */
    TextView getLaunchScreenTitleLabel() {
        return viewFlipper.getChildAt(viewFlipper.getChildCount() - 1).findViewById(R.id.launchscreen_title);
    }

    /**
     * @see View#findViewById(int)
     */
    TextView getLaunchScreenDescriptionLabel() {
        return viewFlipper.getChildAt(viewFlipper.getChildCount() - 1).findViewById(R.id.launchscreen_description);
    }

    /**
     * @see AnimationUtils#loadAnimation(Context, int)
     */
    Animation setViewFlipperInRightAnimation() {
        return AnimationUtils.loadAnimation(this, R.anim.slide_in_right);
    }

    /**
     * @see AnimationUtils#loadAnimation(Context, int)
     */
    Animation setViewFlipperOutLeftAnimation() {
        return AnimationUtils.loadAnimation(this, R.anim.slide_out_left);
    }

    /**
     * @see Html#fromHtml(String)
     */
    Spanned getLinkableUrl(@NonNull final String urlTermsOfService, @NonNull final String urlPrivacy) {
        // The footnote string resource is formatted with both URLs and then parsed as HTML, which
        // turns them into links.
        return Html.fromHtml(this.getString(R.string.launchscreen_footnote, urlTermsOfService, urlPrivacy));
    }

    /**
     * @see LinkMovementMethod#getInstance()
     */
    LinkMovementMethod getLinkedMovementInstance() {
        // The cast narrows the shared MovementMethod instance so the footnote can follow its
        // links.
        return (LinkMovementMethod) LinkMovementMethod.getInstance();
    }

    /**
     * @see ActionHandler
     */
    ActionHandler getActionHandler() {
        // Use the action handler from the settings if one is given
        if (this.presenter.launchScreenSettings.getActionHandler() != null) {
            // A handler supplied in the settings takes precedence; otherwise the helper resolves
            // one through this context under the key action_handler.
            return ActionHandlerHelper.initializeActionHandler(WelcomeScreenActionHandler.class, this.presenter.launchScreenSettings.getActionHandler());
        } else {
            return ActionHandlerHelper.initializeActionHandler(this, "action_handler", WelcomeScreenActionHandler.class);
        }
    }

    /**
     * @see #getIntent()
     */
    Intent getCopyIntent() {
        // Wraps the launching intent in a new Intent instead of returning the activity's own
        // intent object.
        return new Intent(super.getIntent());
    }

}
