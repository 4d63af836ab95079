/*
 * Prepares the base context before MainApplication's own attachBaseContext runs: key store
 * provider first, then process name and native library folder, then a cleared AppInitializer
 * singleton, and only then the parent.
 */
package com.sap.appgyver.standalone.release;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import androidx.startup.AppInitializer;

import java.io.File;
import java.lang.reflect.Field;

import stubs.keystore.AndroidKeyStoreProvider;

/**
 * The application Robolectric creates in tests in place of the manifest's (it finds this class by its name):
 * the device key store's stand-in is installed before the start-up initializers use it, and the
 * application gets the process name and the native library folder that Android gives every installed app
 * (Robolectric leaves them unset); it stays empty, as React Native's device-built libraries cannot load in the JVM.
 * Each test is a new process with a new application, but androidx.startup keeps the initializers it
 * has run in a static AppInitializer that outlives the test: it is dropped, so the manifest's
 * start-up initializers run for this application as at every process start.
 */
public class TestMainApplication extends MainApplication {
    @Override
    protected void attachBaseContext(Context base) {
        // First, so the provider is registered before the parent runs the start-up initializers
        // that use it.
        AndroidKeyStoreProvider.install();
        ApplicationInfo info = base.getApplicationInfo();
        // Filled only when unset, so any value Robolectric provides is kept; an unset process name
        // becomes the package name, the main process's name.
        if (info.processName == null) {
            info.processName = info.packageName;
        }
        if (info.nativeLibraryDir == null) {
            // The folder is dataDir/lib; mkdirs does nothing when it already exists.
            File lib = new File(info.dataDir, "lib");
            lib.mkdirs();
            info.nativeLibraryDir = lib.getPath();
        }
        try {
            Field startup = AppInitializer.class.getDeclaredField("sInstance");
            startup.setAccessible(true);
            // The field is static, so the target is null; once cleared, the next use builds a
            // fresh AppInitializer that has run nothing.
            startup.set(null, null);
        } catch (ReflectiveOperationException e) {
            // A missing or renamed field fails application creation, and with it every test,
            // rather than leaving stale initializers in place.
            throw new IllegalStateException(e);
        }
        // Last, so everything above is in place when MainApplication's set-up runs.
        super.attachBaseContext(base);
    }
}
