/*
 * Robolectric shadows that a test enables through @Config so that Play services and Play Integrity
 * answer in the host. The availability check always succeeds. The integrity manager completes
 * every token request at once with a token that contains the request's nonce, so the nonce the
 * server issued comes back to it inside the verdict.
 */
package com.sap.cloud.mobile.foundation.app.security;

import android.app.Activity;
import android.content.Context;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.play.core.integrity.IntegrityManager;
import com.google.android.play.core.integrity.IntegrityManagerFactory;
import com.google.android.play.core.integrity.IntegrityTokenResponse;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stands for Google Play services on a device that has them (the host has none): Play services are
 * reported available, and the Play Integrity API answers each token request with a verdict that
 * carries the request's nonce, as Google's signed verdict does.
 */
public final class PlayIntegrityStandIn {

    /**
     * Holds only the nested shadows and is never instantiated.
     */
    private PlayIntegrityStandIn() {
    }

    @Implements(GoogleApiAvailability.class)
    public static class ShadowGoogleApiAvailability {
        @Implementation
        protected int isGooglePlayServicesAvailable(Context context) {
            // Returns SUCCESS for every context, so callers that check availability go on to
            // request a token.
            return ConnectionResult.SUCCESS;
        }
    }

    @Implements(IntegrityManagerFactory.class)
    public static class ShadowIntegrityManagerFactory {
        @Implementation
        protected static IntegrityManager create(Context context) {
            // The lambda implements IntegrityManager's single request method. Tasks.forResult
            // returns a task that has already completed, so listeners run without waiting.
            return request -> Tasks.forResult(new IntegrityTokenResponse() {
                @Override
                public String token() {
                    // The token is the nonce with a fixed prefix; for example, nonce abc gives
                    // verdict.abc.
                    return "verdict." + request.nonce();
                }

                @Override
                public Task<Integer> showDialog(Activity activity, int code) {
                    // No dialog is shown, and the task completes with 0.
                    return Tasks.forResult(0);
                }
            });
        }
    }
}
