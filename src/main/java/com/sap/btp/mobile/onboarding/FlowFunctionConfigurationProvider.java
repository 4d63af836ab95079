/*
 * Feeds a JSON string, fixed at construction, into the configuration-loading framework under a
 * fixed provider identifier. It declares no expected inputs. When asked for configuration, it adds
 * the string to the inputs it receives and lets JsonConfigurationProvider build the result.
 */
package com.sap.btp.mobile.onboarding;

import androidx.annotation.NonNull;

import com.sap.cloud.mobile.foundation.configurationprovider.ConfigurationProvider;
import com.sap.cloud.mobile.foundation.configurationprovider.JsonConfigurationProvider;
import com.sap.cloud.mobile.foundation.configurationprovider.ProviderConfiguration;
import com.sap.cloud.mobile.foundation.configurationprovider.ProviderIdentifier;
import com.sap.cloud.mobile.foundation.configurationprovider.ProviderInputs;

public class FlowFunctionConfigurationProvider implements ConfigurationProvider {

    private final String json;

    public FlowFunctionConfigurationProvider(String json) {
        this.json = json;
    }

    @NonNull
    @Override
    public ProviderIdentifier getProviderIdentifier() {
        return new FlowFunctionProviderIdentifier("appgyver.flowfunctionconfigurator");
    }

    @NonNull
    @Override
    public ProviderInputs getExpectedInput() {
        return new ProviderInputs();
    }

    @NonNull
    @Override
    public ProviderConfiguration provideConfiguration(@NonNull ProviderInputs providerInputs) {
        // Writes into the caller's inputs object itself, so the JSON travels along with whatever
        // inputs were already there.
        providerInputs.addInput("json_data", json);
        return new JsonConfigurationProvider().provideConfiguration(providerInputs);
    }
}
