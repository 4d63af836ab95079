package com.sap.appgyver.standalone.release;

import android.app.Application;
import android.content.Context;

import stubs.keystore.AndroidKeyStoreProvider;

/**
 * The application Robolectric creates in tests in place of the manifest's (it finds this class by its name):
 * the device key store's stand-in is installed before the start-up initializers use it.
 */
public class TestMainApplication extends Application {
    @Override
    protected void attachBaseContext(Context base) {
        AndroidKeyStoreProvider.install();
        super.attachBaseContext(base);
    }
}
