/*
 * Connects the mobile service lifecycle to the static Logging facade through one shared instance.
 * It configures logging on init, copies network and log policy settings into Logging, and starts
 * one automatic upload after authentication. isUploaded is the only instance state and holds back
 * further uploads until reset clears it.
 */
package com.sap.cloud.mobile.foundation.logging;

import android.app.Application;

import com.sap.cloud.mobile.foundation.mobileservices.ApplicationState;
import com.sap.cloud.mobile.foundation.mobileservices.ApplicationStates;
import com.sap.cloud.mobile.foundation.mobileservices.MobileService;
import com.sap.cloud.mobile.foundation.settings.policies.LogPolicy;
import com.sap.cloud.mobile.foundation.settings.policies.NetworkPolicy;

@Deprecated
public class LogService extends MobileService {
    private static final LogService logService = new LogService();
    private boolean isUploaded = false;


    @Deprecated
    public static LogService getInstance() {
        return logService;
    }

    @Override
    public void init(Application application, String headers) {
        super.init(application, headers);
        Logging.configLog(application, null);
    }

    @Override
    public void onStateChange(ApplicationState state) {
        // Authentication changes stop here and never reach super. An upload needs auto upload on,
        // no earlier upload, an authenticated event and ready settings parameters; if settings are
        // not ready, isUploaded stays false, so a later authentication can still upload.
        if (state instanceof ApplicationState.AuthenticationChange) {
            boolean authEvent = ((ApplicationState.AuthenticationChange) state).getAuthenticated();
            if (Logging.autoUploadEnabled && !isUploaded) {
                if (authEvent && ApplicationStates.INSTANCE.getSettingsParametersReady()) {
                    Logging.autoUpload();
                    isUploaded = true;
                }
            }
        } else {
            super.onStateChange(state);
        }
    }

    @Override
    public void enableNetworkPolicy(NetworkPolicy policy) {
        super.enableNetworkPolicy(policy);
        Logging.networkType = getNetworkType("logs");
    }

    public LogService setAutoUpload(boolean flag) {
        Logging.autoUploadEnabled = flag;
        return this;
    }

    public LogService setLogPolicy(LogPolicy logPolicy) {
        Logging.ConfigurationBuilder configurationBuilder = new Logging.ConfigurationBuilder();
        // The builder is new, but debugLogback and logToConsole are copied from the current
        // Logging builder, so those settings survive a policy change.
        configurationBuilder.initialLevel(LogPolicy.getLogLevel(logPolicy)).logExpiration(logPolicy.getEntryExpiry())
                .debugLogback(Logging.getConfigurationBuilder().builderDebugLogback).logToConsole(Logging.getConfigurationBuilder().builderLogToConsole);
        // file count is kept between 2 and 99
        if (logPolicy.getMaxFileNumber() > 99) {
            // Example: 150 is capped to 99, 1 is raised to 2, and zero or a negative number sets
            // no count.
            configurationBuilder.logFileCount(99);
        } else if (logPolicy.getMaxFileNumber() >= 2) {
            configurationBuilder.logFileCount(logPolicy.getMaxFileNumber());
        } else if (logPolicy.getMaxFileNumber() == 1){
            configurationBuilder.logFileCount(2);
        }
        // A positive size becomes a megabyte string, so 5 becomes "5MB"; zero or less leaves the
        // size unset.
        if (logPolicy.getMaxFileSize() > 0) {
            configurationBuilder.logFileSize(logPolicy.getMaxFileSize() + "MB");
        }
        return setLogConfiguration(configurationBuilder);
    }

    public LogService setLogConfiguration(Logging.ConfigurationBuilder configurationBuilder) {
        // Before init supplies an application, the builder is only stored in Logging; afterwards,
        // logging is reconfigured at once.
        if (this.application == null) {
            Logging.setConfigurationBuilder(configurationBuilder);
        } else {
            Logging.configLog(this.application, configurationBuilder);
        }
        return this;
    }

    @Override
    public void reset() {
        // Files are deleted only when Logging is initialized, but isUploaded is always cleared so
        // the next authentication can upload again.
        if (isInitialized()) {
            Logging.deleteAllLogFiles();
        }
        isUploaded = false;
    }

    public static boolean isInitialized() {
        return Logging.isInitialized();
    }
 }
