/*
 * Builds a ProviderIdentifier from a plain string for this package's configuration provider.
 */
package com.sap.btp.mobile.onboarding;

import com.sap.cloud.mobile.foundation.configurationprovider.ProviderIdentifier;

class FlowFunctionProviderIdentifier extends ProviderIdentifier {
    protected FlowFunctionProviderIdentifier(String s) {
        super(s);
    }
}
