/*
 * Static helpers that hold no state, so tests can call them in any order. launch builds every
 * screen from a parcelled copy of its intent, and idleUntil is called after a click or sensor
 * event whose outcome arrives later, failing with an AssertionError after ten seconds.
 */
package com.sap.cloud.mobile.onboarding;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Parcel;

import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;

/**
 * What the onboarding tests share: a screen started as a caller starts it, and waiting for a screen's task.
 */
public final class OnboardingTestSupport {

    /**
     * Private constructor: only the static members are used.
     */
    private OnboardingTestSupport() {
    }

    /**
     * Starts the activity with the caller's intent as Android delivers it: written to a parcel and read back, as
     * startActivity hands it through the system.
     */
    public static <T extends Activity> T launch(Class<T> activityClass, Intent intent) {
        Parcel parcel = Parcel.obtain();
        try {
            intent.writeToParcel(parcel, 0);
            // Reading must start at the beginning, so the position is reset after writing.
            parcel.setDataPosition(0);
            // The new Intent holds only what survived the parcel round trip, so a setting that
            // does not parcel correctly shows up in the test.
            Intent delivered = Intent.CREATOR.createFromParcel(parcel);
            return Robolectric.buildActivity(activityClass, delivered).setup().get();
        } finally {
            // Recycled in finally, so the parcel is released even when building the activity
            // throws.
            parcel.recycle();
        }
    }

    /**
     * The onboarding screens run their action handlers' work on the task fragment's own thread, which hands the
     * outcome back through the main looper: idles the main looper until the screen shows the outcome.
     */
    public static void idleUntil(BooleanSupplier done) {
        // Deadline ten seconds ahead, measured on the wall clock.
        long end = System.currentTimeMillis() + 10_000;
        // One idle before the first check, so work already posted runs first.
        shadowOf(Looper.getMainLooper()).idle();
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the screen's task did not finish");
            }
            try {
                // A short sleep gives the other thread time to progress before the looper is idled
                // again.
                Thread.sleep(2);
            } catch (InterruptedException e) {
                // An interruption ends the wait as a test failure.
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
