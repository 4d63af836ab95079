/*
 * Lists the native packages the React host loads. getPackages builds a new list on every call, in
 * a fixed order with the core package first, and the constructor keeps nothing of the host it is
 * given.
 */
package com.facebook.react;

import com.facebook.react.shell.MainReactPackage;
import com.reactlibrary.RNSimpleCompassPackage;
import com.sap.btp.mobile.SapBtpMobilePackage;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The app's native packages, as React Native's autolinking would generate this class: the core package,
 * the compass package of react-native-simple-compass and the SAPBTPMobile package.
 */
public class PackageList {
  public PackageList(ReactNativeHost reactNativeHost) {
  }

  public ArrayList<ReactPackage> getPackages() {
    return new ArrayList<>(Arrays.<ReactPackage>asList(
      new MainReactPackage(),
      new RNSimpleCompassPackage(),
      new SapBtpMobilePackage()
    ));
  }
}
