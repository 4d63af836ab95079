/*
 * Exposes SAP BTP mobile sign-in, logout and token access to JavaScript as the native module
 * SAPBTPMobile. configure stores the JSON config, builds a base URL from it, and starts the SDK
 * with device-security and lock-and-wipe services. restoreAuthOrOnboardUser passes that JSON to
 * WelcomeActivity. The activity listener set up in the constructor settles the stored promise when
 * that activity returns. getAccessToken reads the stored OAuth token and, if its JWT has expired,
 * asks UserService for the user before reading the token again.
 */
package com.sap.btp.mobile;

import android.app.Activity;
import android.content.Intent;

import androidx.annotation.NonNull;

import com.auth0.android.jwt.JWT;
import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.module.annotations.ReactModule;
import com.sap.btp.mobile.onboarding.WelcomeActivity;
import com.sap.cloud.mobile.flowv2.core.FlowContextRegistry;
import com.sap.cloud.mobile.flowv2.securestore.UserSecureStoreDelegate;
import com.sap.cloud.mobile.foundation.app.security.DeviceSecurityService;
import com.sap.cloud.mobile.foundation.app.security.LockAndWipeService;
import com.sap.cloud.mobile.foundation.authentication.OAuth2Token;
import com.sap.cloud.mobile.foundation.mobileservices.MobileService;
import com.sap.cloud.mobile.foundation.mobileservices.SDKInitializer;
import com.sap.cloud.mobile.foundation.mobileservices.ServiceListener;
import com.sap.cloud.mobile.foundation.mobileservices.ServiceResult;
import com.sap.cloud.mobile.foundation.user.User;
import com.sap.cloud.mobile.foundation.user.UserService;

import java.util.Date;

import org.json.JSONObject;

@ReactModule(name = SapBtpMobileModule.NAME)
public class SapBtpMobileModule extends ReactContextBaseJavaModule {
  public static final String NAME = "SAPBTPMobile";
  private final ReactContext reactContext;
  /**
   * Holds the promise of the latest onboarding request; a second call to restoreAuthOrOnboardUser
   * replaces it, so only the newest caller is settled.
   */
  private Promise onboardingPromise;
  int onboardingActivityRequestCode = 1;
  private String json;
  /**
   * Stays null until configure runs, so getApplicationBaseUrl resolves null before then.
   */
  private String applicationBaseUrl;

  public SapBtpMobileModule(ReactApplicationContext reactContext) {
    super(reactContext);
    this.reactContext = reactContext;

    if (this.reactContext != null) {
      this.reactContext.addActivityEventListener(new ActivityEventListener() {
        @Override
        public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {
          // Ignores results from other activities and results that arrive while no onboarding
          // promise is held.
          if (onboardingPromise != null && requestCode == onboardingActivityRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
              onboardingPromise.resolve(null);
            } else {
              String errorMsg = "cancelled";
              // With no result intent the reason stays "cancelled"; with an intent that lacks an
              // "error" extra, the reason becomes null.
              if (intent != null) {
                errorMsg = intent.getStringExtra("error");
              }
              onboardingPromise.reject("auth_error", errorMsg);
            }
          }
        }

        @Override
        public void onNewIntent(Intent intent) {

        }
      });
    }
  }

  @Override
  @NonNull
  public String getName() {
    return NAME;
  }

  @ReactMethod
  void configure(String logLevel, String json) {
    this.json = json;

    try {
      // Reset first so a repeated configure does not append to the previous URL; if parsing throws
      // partway, the URL keeps only the parts appended before the failure.
      this.applicationBaseUrl = "";

      JSONObject jsonObject = new JSONObject(json);
      if (jsonObject.has("protocol")) {
        String protocol = jsonObject.getString("protocol");
        this.applicationBaseUrl += protocol + "://";
      }

      if (jsonObject.has("host")) {
        String host = jsonObject.getString("host");
        this.applicationBaseUrl += host;
      }

      if (jsonObject.has("port")) {
        String port = jsonObject.getString("port");
        this.applicationBaseUrl += ":" + port;
      }
    } catch (Exception ex) {

    }

    Activity activity = getCurrentActivity();
    // The SDK is started only when an activity is attached; without one the JSON is still stored
    // and parsed, but no services start.
    if (activity != null && activity.getApplication() != null) {
      MobileService[] mobileServices = new MobileService[2];
      mobileServices[0] = new DeviceSecurityService();
      mobileServices[1] = new LockAndWipeService();
      SDKInitializer.INSTANCE.start(activity.getApplication(), mobileServices, null);
    }
  }

  @ReactMethod
  void restoreAuthOrOnboardUser(Promise promise) {
    Activity activity = this.reactContext.getCurrentActivity();

    if (activity == null) {
      promise.reject("auth_error", "Could not start authentication flow");
      return;
    }

    // Stored before the activity starts so the listener can settle it when WelcomeActivity returns
    // with request code 1.
    this.onboardingPromise = promise;

    final Intent intent = new Intent(activity, WelcomeActivity.class);
    intent.putExtra("json", this.json);
    activity.startActivityForResult(intent, this.onboardingActivityRequestCode);
  }

  @ReactMethod
  void logout(Promise promise) {
    if (this.reactContext.getCurrentActivity() == null) {
      promise.reject("auth_error", "Could noty start logout flow");
      return;
    }

    // Logout needs an app config in the flow context, which provides the user being logged out.
    if (FlowContextRegistry.getFlowContext().getAppConfig() == null) {
      promise.reject("auth_error", "Could noty start logout flow");
      return;
    }

    UserService userService = new UserService();
    userService.logoutUser(
      new ServiceListener<Boolean>() {
        @Override
        public void onServiceDone(@NonNull ServiceResult<Boolean> serviceResult) {
        }
      },
      FlowContextRegistry.getFlowContext().getCurrentUserId()
    );
    // Clears the user store and resolves right after requesting the logout, without waiting for
    // the listener's result.
    FlowContextRegistry.userStoreManager.getUserStore().removeAll();
    promise.resolve(null);
  }

  @ReactMethod
  void getAccessToken(Promise promise) {
    // Every failure here resolves null instead of rejecting, so callers treat "no token" and
    // "error" the same way.
    try {
      OAuth2Token token = UserSecureStoreDelegate.getInstance().getOAuthToken();
      if (token == null) {
        promise.resolve(null);
        return;
      }

      if (isTokenExpired(token)) {
        refreshAccessToken(promise);
        return;
      }

      promise.resolve(token.getAccessToken());
    } catch (Exception ex) {
      promise.resolve(null);
    }
  }

  Boolean isTokenExpired(OAuth2Token oAuth2Token) {
    JWT jwtToken = new JWT(oAuth2Token.getAccessToken());
    Date expiresAtDate = jwtToken.getExpiresAt();
    // A token without an exp claim counts as expired, so getAccessToken takes the refresh path for
    // it.
    if (expiresAtDate == null) {
      return true;
    }
    return expiresAtDate.before(new Date());
  }

  void refreshAccessToken(Promise promise) {
    UserService userService = new UserService();
    userService.retrieveUser(new ServiceListener<User>() {
      @Override
      public void onServiceDone(@NonNull ServiceResult<User> result) {
        // Any non-success result resolves null; only an exception while reading the store rejects
        // the promise.
        if (!(result instanceof ServiceResult.SUCCESS)) {
          promise.resolve(null);
          return;
        }
        try {
          OAuth2Token token = UserSecureStoreDelegate.getInstance().getOAuthToken();
          if (token != null) {
            promise.resolve(token.getAccessToken());
          } else {
            promise.resolve(null);
          }
        } catch (Exception ex) {
          promise.reject(ex);
        }
      }
    });
  }

  @ReactMethod
  void getApplicationBaseUrl(Promise promise) {
    promise.resolve(this.applicationBaseUrl);
  }
}
