/*
 * Decides at launch whether to go straight into the SDK flow or to show a welcome screen first,
 * based on an asynchronous lookup for an onboarded device user. The welcome screen's primary
 * button loads configuration from the "json" intent extra, and a successful load starts the flow.
 * The flow parses the persisted configuration, so it depends on one already being stored. Every
 * exit goes through finishActivity, and errors come back as RESULT_CANCELED with an "error" extra.
 */
package com.sap.btp.mobile.onboarding;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.sap.cloud.mobile.fiori.R;
import com.sap.cloud.mobile.fiori.onboarding.LaunchScreen;
import com.sap.cloud.mobile.fiori.onboarding.ext.LaunchScreenSettings;
import com.sap.cloud.mobile.flowv2.core.Flow;
import com.sap.cloud.mobile.flowv2.core.FlowContextBuilder;
import com.sap.cloud.mobile.flowv2.ext.FlowStateListener;
import com.sap.cloud.mobile.foundation.configurationprovider.ConfigurationLoader;
import com.sap.cloud.mobile.foundation.configurationprovider.ConfigurationLoaderCallback;
import com.sap.cloud.mobile.foundation.configurationprovider.ConfigurationProvider;
import com.sap.cloud.mobile.foundation.configurationprovider.ConfigurationProviderError;
import com.sap.cloud.mobile.foundation.configurationprovider.DefaultPersistenceMethod;
import com.sap.cloud.mobile.foundation.configurationprovider.ProviderIdentifier;
import com.sap.cloud.mobile.foundation.configurationprovider.UserInputs;
import com.sap.cloud.mobile.foundation.model.AppConfig;
import com.sap.cloud.mobile.foundation.user.DeviceUser;
import com.sap.cloud.mobile.foundation.user.DeviceUserManager;

import java.util.List;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.CoroutineContext;
import kotlin.coroutines.intrinsics.IntrinsicsKt;

import kotlinx.coroutines.Dispatchers;

public class WelcomeActivity extends Activity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Set before super.onCreate so that views created afterwards use the Fiori theme.
        setTheme(R.style.FioriTheme);
        super.onCreate(savedInstanceState);

        // A hand-built Kotlin continuation lets this Java code call the suspending user lookup and
        // receive its result.
        final Continuation<List<DeviceUser>> continuation = new Continuation<List<DeviceUser>>() {
            @NonNull
            @Override
            public CoroutineContext getContext() {
                // With the default dispatcher, a suspended lookup may resume off the main thread,
                // which is why both branches go through runOnUiThread.
                return Dispatchers.getDefault();
            }

            @Override
            public void resumeWith(@NonNull Object o) {
                // A non-empty list means a user exists; an empty list or any non-list value, such
                // as a failed result, shows the welcome screen.
                if (o instanceof List && !((List<?>) o).isEmpty()) {
                    runOnUiThread(() -> startFlow());
                } else {
                    runOnUiThread(() -> showWelcomeScreen());
                }
            }
        };

        final DeviceUserManager deviceUserManager = new DeviceUserManager(this);
        // Asks for at most one onboarded user, because only whether any exists matters here.
        // A lookup that finishes before the call returns hands its result back here, not to the continuation.
        Object users = deviceUserManager.getOnBoardedUsers(1, 0, null, continuation);
        // Resuming by hand sends an immediate result down the same branches as a suspended one.
        if (users != IntrinsicsKt.getCOROUTINE_SUSPENDED()) continuation.resumeWith(users);
    }

    void showWelcomeScreen() {
        LaunchScreen welcomeScreen = new LaunchScreen(this);

        // The demo button and footer are hidden, leaving the primary button as the way forward.
        LaunchScreenSettings settings = new LaunchScreenSettings.Builder()
                .setDemoButtonVisible(false)
                .setFooterVisible(false)
                .build();
        welcomeScreen.initialize(settings);

        welcomeScreen.setPrimaryButtonOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startConfigurationLoader();
            }
        });

        setContentView(welcomeScreen);
    }

    /**
     * Returns null after finishing the activity when anything fails, including a null persisted
     * configuration, whose toString call would throw; callers must stop on null.
     */
    private AppConfig prepareAppConfig() {
        try {
            return AppConfig.createAppConfigFromJsonString(
                    DefaultPersistenceMethod.getPersistedConfiguration(this).toString());
        } catch (Exception e) {
            finishActivityWithError(e.getMessage());
        }

        return null;
    }

    void startConfigurationLoader() {
        ConfigurationLoaderCallback configurationLoaderCallback = new ConfigurationLoaderCallback() {

            @Override
            public void onInputRequired(ConfigurationLoader configurationLoader, UserInputs userInputs) {
                // Answers each input request with the inputs it was given, without asking the
                // user.
                configurationLoader.processRequestedInputs(userInputs);
            }

            @Override
            public void onError(ConfigurationLoader configurationLoader, ProviderIdentifier providerId, UserInputs userInputs, ConfigurationProviderError error) {
                finishActivityWithError(error.getErrorMessage());
            }

            @Override
            public void onCompletion(ProviderIdentifier providerId, boolean loadResult) {
                // Only a successful load starts the flow, which then parses whatever configuration
                // is persisted.
                if (loadResult) {
                    startFlow();
                } else {
                    finishActivityWithError("Application configuration loading failed");
                }
            }
        };

        String json = getIntent().getStringExtra("json");
        // A missing extra becomes an empty string, so the provider never holds null.
        if (json == null || json.isEmpty()) {
            json = "";
        }

        final String finalJson = json;
        final FlowFunctionConfigurationProvider provider = new FlowFunctionConfigurationProvider(finalJson);
        // The flow-function provider is the only source handed to the loader.
        runOnUiThread(() -> new ConfigurationLoader(WelcomeActivity.this, configurationLoaderCallback, new ConfigurationProvider[] {provider})
                .loadConfiguration());
    }

    void startFlow() {
        AppConfig config = prepareAppConfig();
        if (config == null) {
            return;
        }

        // Multi-user mode is off, and the flow's result code and intent become this activity's
        // result.
        Flow.start(this, new FlowContextBuilder()
                .setApplication(config)
                .setMultipleUserMode(false)
                .setFlowStateListener(new FlowStateListener() {
                })
                .build(), (flowResult, resultCode, intent) -> {
            finishActivity(resultCode, intent);
            return null;
        });
    }

    private void finishActivityWithError(String errorMessage) {
        // Exception messages can be null, so a fixed text replaces them.
        String reason = (errorMessage == null) ? "Unexpected error" : errorMessage;
        Intent errorIntent = new Intent();
        errorIntent.putExtra("error", reason);
        finishActivity(RESULT_CANCELED, errorIntent);
    }

    private void finishActivity(int code, @Nullable Intent intent) {
        // A null intent sets only the result code.
        if (intent != null) {
            setResult(code, intent);
        } else {
            setResult(code);
        }

        finish();
    }
}
