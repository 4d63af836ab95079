package com.sap.cloud.mobile.foundation.common;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <h3>Description</h3>
 * Holds a singleton object to keep parameters for the client provisioning and management (CPMS) service.
 * <h3>Limitations</h3>
 * The object is thread safe for the initialization.
 */
@SuppressWarnings("WeakerAccess")
@Deprecated
public class CpmsParameters {

  private static Logger logger = LoggerFactory.getLogger(CpmsParameters.class);
  /**
   * Static instance holding all CPMS parameters.
   */
  private static CpmsParameters cpmsParameters = null;
  /**
   * Instance holding all CPMS parameters.
   */
  private SettingsParameters settingsParameters;

  /**
   * Private constructor for the class. Called from the init method (atomic synchronized).
   *
   * @param settingsParameters Settings parameters for creating the object
   */
  private CpmsParameters(SettingsParameters settingsParameters) {
    // A null application version is logged as an empty string.
    Object[] os = new Object[]{settingsParameters.getBackendUrl(), settingsParameters.getApplicationId(),
        settingsParameters.getApplicationVersion() == null ? "" : settingsParameters.getApplicationVersion(),
        settingsParameters.getDeviceId()};
    this.settingsParameters = settingsParameters;
    logger.debug("Set backend URL[{}], appID[{}], appVersion[{}], device ID[{}}.", os);
  }

  /**
   * Initializes the class for future use.
   *
   * @param settingsParameters All CPMS parameters
   */
  public synchronized static void init(SettingsParameters settingsParameters) {
    // A second init is ignored with a warning; call reset first to replace the parameters.
    if (!initialized()) {
      cpmsParameters = new CpmsParameters(settingsParameters);
    } else {
      logger.warn("Initialization completed already.");
    }
  }

  /**
   * Erases the settings.
   */
  public synchronized static void reset() {
    // After reset, getSettingsParameters throws IllegalStateException until init runs again.
    cpmsParameters = null;
  }

  /**
   * Returns the settings parameters structure.
   *
   * @return The settings parameter object
   */
  public static SettingsParameters getSettingsParameters() {
    // Throws IllegalStateException if init has not been called or reset has been called.
    return getInstance().get();
  }

  /**
   * Returns the settings parameters structure.
   *
   * @return The settings parameter object
   */
  private SettingsParameters get() {
    return this.settingsParameters;
  }

  /**
   * Returns the singleton of this class.
   *
   * @return Settings instance
   */
  private synchronized static CpmsParameters getInstance() {
    // Reading the static field under the class lock keeps it consistent with init and reset.
    if (!initialized()) {
      throw new IllegalStateException("Not initialized.");
    }
    return cpmsParameters;
  }

  private static boolean initialized() {
    return cpmsParameters != null;
  }

}
