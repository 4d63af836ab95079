/*
 * Base class of the foundation tests, run by Robolectric. Before each test, startFoundation sets
 * up the process in order: the key store provider, the application, EncryptionUtil, the
 * androidx.startup initializer, and a WorkManager whose executors run tasks on the calling thread.
 * After each test, stopFoundation drains the main looper and clears the SDK's process-wide state.
 * Subclasses use app and idleMain.
 */
package com.sap.cloud.mobile.foundation.testing;

import android.app.Application;
import android.os.Looper;

import androidx.startup.AppInitializer;
import androidx.work.Configuration;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.WorkManagerImplExtKt;
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor;

import com.sap.cloud.mobile.foundation.common.ClientProvider;
import com.sap.cloud.mobile.foundation.common.EncryptionUtil;
import com.sap.cloud.mobile.foundation.common.SettingsProvider;
import com.sap.cloud.mobile.foundation.core.SDKProcessObserverInitializer;
import com.sap.cloud.mobile.foundation.mobileservices.ApplicationStates;
import com.sap.cloud.mobile.foundation.mobileservices.SDKInitializer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.concurrent.Executor;

import stubs.keystore.AndroidKeyStoreProvider;

import static org.robolectric.Shadows.shadowOf;

/**
 * Base of foundation's tests. Each test starts as the app's process starts: the device key store
 * stand-in is installed before any encryption class loads, the manifest's start-up initializer
 * (SDKProcessObserverInitializer) runs through androidx.startup, and WorkManager runs its work at
 * once on the calling thread (as WorkManager's own test support sets it up). The SDK's
 * process-wide singletons are cleared after each test, since Robolectric keeps them from one test
 * to the next. The application is the manifest's (TestMainApplication in tests).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class FoundationTest {

    static {
        // Installed in the static initializer, so the provider is in place before any class that
        // loads the key store is initialized.
        AndroidKeyStoreProvider.install();
    }

    protected Application app;

    @Before
    public final void startFoundation() {
        // Installed again for each test, because the static block runs only once for each loading
        // of the class.
        AndroidKeyStoreProvider.install();
        app = RuntimeEnvironment.getApplication();
        // Needs app, so it runs after the application has been read.
        EncryptionUtil.initialize(app);
        startProcessInitializers();
        // This executor runs each task at once on the caller's thread. It is used for both
        // WorkManager executors, so work runs synchronously on the thread that hands it over.
        Executor now = Runnable::run;
        // the process is the app's own: Robolectric leaves ApplicationInfo.processName empty when the
        // manifest's application has meta-data, and WorkManager then runs no work in "a secondary process"
        Configuration configuration = new Configuration.Builder().setExecutor(now).setTaskExecutor(now)
                .setDefaultProcessName(app.getPackageName()).build();
        // Makes WorkManager.getInstance return this test instance until the delegate is cleared.
        WorkManagerImpl.setDelegate(WorkManagerImplExtKt.createTestWorkManager(app, configuration, new WorkManagerTaskExecutor(now)));
    }

    @After
    public final void stopFoundation() {
        // Drains the main looper first, so work posted during the test runs before the singletons
        // are cleared rather than in the next test.
        idleMain();
        // After these resets the next test starts signed out, with no client or settings provided.
        SDKInitializer.INSTANCE.reset();
        ClientProvider.clear();
        SettingsProvider.clear();
        ApplicationStates.INSTANCE.setAuthenticated(false);
        // Clearing the delegate lets the next test install its own WorkManager.
        WorkManagerImpl.setDelegate(null);
    }

    /**
     * What the manifest's androidx.startup InitializationProvider does at process start. Each test
     * is a new process with a new application, so the start-up singleton of the last one is dropped.
     */
    private void startProcessInitializers() {
        try {
            // sInstance is AppInitializer's private static singleton. Clearing it by reflection
            // makes getInstance build a new one for this test's application.
            Field instance = AppInitializer.class.getDeclaredField("sInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            // If the field is missing, every test fails at once rather than reusing the earlier
            // application's initializer.
            throw new IllegalStateException(e);
        }
        // Runs only SDKProcessObserverInitializer, together with whatever dependencies
        // AppInitializer resolves for it.
        AppInitializer.getInstance(app).initializeComponent(SDKProcessObserverInitializer.class);
    }

    /** Runs what is posted to the main thread (coroutines of Dispatchers.Main, LiveData, handlers). */
    protected static void idleMain() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
