/*
 * Answers HTTP 401 and 407 challenges for OkHttp by prompting the user for basic-auth credentials.
 * authenticate rejects plain-HTTP challenges unless insecure mode is on, derives an origin and
 * realm, and asks getBasicAuthCredentials for a username/password pair. That method checks the
 * credential store first and otherwise launches BasicAuthActivity, blocking the OkHttp thread on a
 * latch until the dialog reports back. A ReentrantLock serializes the whole lookup-or-prompt step,
 * so only one dialog is open at a time and later waiters can reuse credentials the first prompt
 * saved.
 */
package com.sap.cloud.mobile.foundation.authentication;

import android.app.Activity;

import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.locks.ReentrantLock;

import okhttp3.Authenticator;
import okhttp3.Credentials;
import okhttp3.HttpUrl;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.Route;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BasicAuthDialogAuthenticator implements Authenticator {

    private static Logger sLogger = LoggerFactory.getLogger(BasicAuthDialogAuthenticator.class);

    private BasicAuthCredentialStore basicAuthCredentialStore;
    /**
     * Held across both the store lookup and the dialog, so concurrent requests for the same origin
     * and realm wait and then find the stored pair instead of prompting again.
     */
    private final ReentrantLock flowLock = new ReentrantLock();
    private boolean allowInsecureBasicAuth = false;

    public BasicAuthDialogAuthenticator() {
        basicAuthCredentialStore = new BasicAuthInMemoryStore();
    }

    public BasicAuthDialogAuthenticator(BasicAuthCredentialStore basicAuthCredentialStore) {
        this.basicAuthCredentialStore = basicAuthCredentialStore == null ? new BasicAuthInMemoryStore() : basicAuthCredentialStore;
    }

    public BasicAuthDialogAuthenticator(BasicAuthCredentialStore basicAuthCredentialStore, boolean allowInsecureBasicAuth) {
        this.basicAuthCredentialStore = basicAuthCredentialStore == null ? new BasicAuthInMemoryStore() : basicAuthCredentialStore;
        this.allowInsecureBasicAuth = allowInsecureBasicAuth;
        if(allowInsecureBasicAuth) { // warn that we are doing this
            sLogger.warn("BasicAuthDialogAuthenticator was constructed with the option allowInsecureBasicAuth set to true.");
        }
    }

    /**
     * Returns a two-element array of username and password, or an empty array when nothing usable
     * is available. A stored entry is used only when it has exactly two elements.
     */
    String[] getBasicAuthCredentials(String origin, String realm, boolean useStoredCredential) {
        String[] credential = new String[0];
        flowLock.lock();
        try {
            // Try to get a cached username/password pair from the credential store
            if(useStoredCredential) {
                String[] storedCredential = basicAuthCredentialStore.getCredential(origin, realm);
                if(storedCredential != null && storedCredential.length == 2)
                    return storedCredential;
            }

            try {
                // The prompt is shown only when the app permits authentication UI and an activity
                // is in the foreground; otherwise the empty array is returned and the request gets
                // no credentials.
                if (AuthenticationUiCallbackManager.allowShowingUiToAuthenticate()) {

                    // only show the dialog while the app is in the foreground
                	if (AppLifecycleCallbackHandler.getInstance().isInForeground()) {
	                    credential = showBasicAuthDialog();
	                    // Only an accepted dialog is cached; a cancelled dialog yields an empty
	                    // array and stores nothing.
	                    if (credential.length == 2) {
	                        basicAuthCredentialStore.storeCredential(origin, realm, credential);
	                    }

                	} else {
                		sLogger.debug("Not showing basic auth dialog because the app is not in the foreground.");
                	}

                } else {
                    sLogger.debug("Not showing basic auth dialog because authenticationUiCallback returned false.");
                }
            } catch (InterruptedException e) {
                sLogger.warn("InterruptedException while getting basic auth credentials: {}", e.getMessage());
                // Restores the interrupt flag so the caller can still see it; the empty array then
                // causes authenticate to give up.
                Thread.currentThread().interrupt();
            }

        } finally {
            flowLock.unlock();
        }

        return credential;
    }

    /**
     * Must not run on the main thread, because it blocks until BasicAuthActivity calls back, and
     * that activity needs the main thread to show its dialog.
     */
    private String[] showBasicAuthDialog() throws InterruptedException {
        final CountDownLatch latch = new CountDownLatch(1);
        final String[] credentials = new String[2];

        Activity foregroundActivity = AppLifecycleCallbackHandler.getInstance().getActivity();
        if(foregroundActivity == null) {
            // This shouldn't happen if the check for AppLifecycleCallbackHandler.isInForeground()
            // immediately preceded this, but if we don't check this an exception will be thrown and
            // further processing of the authentication request won't occur.
            sLogger.warn("Foreground activity is not available; BasicAuthDialogAuthenticator cannot show UI to authenticate.");
            return new String[0];
        }

        BasicAuthActivity.Callback callback = new BasicAuthActivity.Callback() {
            @Override
            public void credentials(String username, String password) {
                credentials[0] = username;
                credentials[1] = password;
                latch.countDown();
            }
        };

        // The result arrives on a binder call from BasicAuthActivity, which fills the shared array
        // and releases the latch.
        foregroundActivity.startActivity(BasicAuthActivity.createStartIntent(foregroundActivity, callback));

        // Waits with no timeout; if the activity never reports back, this thread stays blocked
        // while holding flowLock.
        latch.await();
        // A cancel reports a null username, which becomes an empty array. An accepted dialog
        // always returns two elements, even if the fields were left blank.
        return credentials[0] == null ? new String[0] : credentials;
    }

    @Override
    public Request authenticate(Route route, Response response) throws IOException {
        Request request = response.request();
        HttpUrl url = request.url();

        // Returning null tells OkHttp to stop retrying, so without insecure mode the original 401
        // or 407 response reaches the caller.
        if (url.scheme().equalsIgnoreCase("http")) {
            if (!allowInsecureBasicAuth) {
                sLogger.error("Ignoring basic auth challenge over insecure (HTTP) connection.");
                return null; // null indicates no further attempt to authenticate should be made
            }
            sLogger.warn("BasicAuthDialogAuthenticator will attempt to handle basic auth challenge over HTTP because it was configured to be insecure.");
        }

        // The key uses only scheme, host and port, so every path on the same server shares one
        // credential per realm.
        String origin = new HttpUrl.Builder().scheme(url.scheme()).host(url.host()).port(url.port()).build().toString();
        String realm = getRealm(response);

        if(realm == null) {
            return null;
        }

        // On the first challenge (no prior response) the stored pair is tried. On a repeated
        // challenge the previous credentials were rejected, so the store is skipped and the user
        // is prompted again, which overwrites the bad entry.
        String[] credential = getBasicAuthCredentials(origin, realm, response.priorResponse() == null);

        if (credential.length != 2) {
            return null;
        }

        String headerName;
        // A 407 comes from a proxy and needs Proxy-Authorization; anything else gets
        // Authorization.
        if (response.code() == 407) {
            headerName = "Proxy-Authorization";
        } else {
            headerName = "Authorization";
        }

        // The header is removed before it is added, so a retry replaces the rejected credentials
        // instead of sending two headers.
        return request.newBuilder()
                .removeHeader(headerName)
                .addHeader(headerName, Credentials.basic(credential[0], credential[1])).build();
    }

    /**
     * Reads the challenge header that matches the status code and returns the quoted realm after
     * the first "basic" token, or null, which makes authenticate give up.
     */
    private String getRealm(Response response) {
        String wwwAutheticate = response.header(response.code() == 407 ? "proxy-authenticate" : "www-authenticate");
        if(wwwAutheticate != null) {
            int basicIndex = wwwAutheticate.toLowerCase(Locale.getDefault()).indexOf("basic");
            if(basicIndex >= 0) {
                // Example: for Basic realm="Users", the text after "basic" is realm="Users". It
                // passes the startsWith check once trimmed, and splitting on quotes gives ["
                // realm=", "Users"], so "Users" is returned.
                String basicVal = wwwAutheticate.substring(basicIndex + "basic".length());
                if(basicVal.trim().toLowerCase(Locale.getDefault()).startsWith("realm=\"")) {
                    String [] realmVal = basicVal.split("\"");
                    if(realmVal.length >= 2) {
                        return realmVal[1];
                    } else {
                        sLogger.error("Realm is not in expected format.  www-authenticate header: {}", wwwAutheticate);
                    }
                } else {
                    sLogger.error("Realm is not in the www-authenticate header: {}", wwwAutheticate);
                }
            } else {
                sLogger.error("Could not get realm: response was not a basic auth challenge.  www-authenticate header: {}", wwwAutheticate);
            }
        } else {
            sLogger.error("Could not get realm: www-authenticate header in basic auth challenge was null.");
        }
        return null;
    }
}
