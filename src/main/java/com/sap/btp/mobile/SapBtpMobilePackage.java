/*
 * Registers one native module with the React Native bridge. Each createNativeModules call makes a
 * new SapBtpMobileModule bound to the given application context, and createViewManagers
 * contributes nothing, so the package adds no native views.
 */
package com.sap.btp.mobile;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

/**
 * Registers the SAPBTPMobile module and no view managers with the React Native host.
 */
public class SapBtpMobilePackage implements ReactPackage {

  @Override
  public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
    return Collections.<NativeModule>singletonList(new SapBtpMobileModule(reactContext));
  }

  @Override
  public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
    return Collections.emptyList();
  }
}
