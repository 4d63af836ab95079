package com.sap.cloud.mobile.foundation.common;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * DiscoveryServiceProvider host url
 */
@SuppressWarnings("WeakerAccess")
public class DiscoveryServiceProvider {

  private static Logger logger = LoggerFactory.getLogger(DiscoveryServiceProvider.class);

  /**
   * Actual discovery service host url string
   */
  private static String sHost = null;

  static {
    // Default host used until set is called.
    sHost = "https://mobile-service-discovery-hub.cfapps.eu10.hana.ondemand.com";
  }

  /**
   * Private constructor.
   */
  private DiscoveryServiceProvider() {
  }

  /**
   * Set the host url string
   *
   * @param urlString URL string
   */
  public synchronized static void set(String urlString) {
    // Only one trailing slash is removed; a null argument throws NullPointerException.
    if (urlString.endsWith("/")) {
      urlString = urlString.substring(0, urlString.length() - 1);
    }
    logger.debug("Set discovery service to " + urlString);
    DiscoveryServiceProvider.sHost = urlString;
  }

  /**
   * Get the predefined host url string
   *
   * @return the host url string
   */
  public synchronized static String get() {
    return sHost;
  }


}
