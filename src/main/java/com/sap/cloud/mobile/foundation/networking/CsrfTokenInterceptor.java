package com.sap.cloud.mobile.foundation.networking;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The CsrfTokenInterceptor fetches and sets the CSRF token for every "protected"
 * request (which is any request other than GET or HEAD).
 *
 * While no CSRF token is stored, non-protected requests ask the backend for a token,
 * and a token returned in a response header is stored.
 *
 * On each "protected" request, this interceptor will set "X-CSRF-Token" in the
 * request header with the stored token, if there is one.
 * <p>
 * When a request receives an HTTP 403 forbidden response from the backend with the
 * "X-CSRF-Token: required" header, the interceptor will request a new CSRF token,
 * cache the new token, and resend the request.
 *
 * If the backend does not return a token when one is requested, the interceptor raises an IOException.
 */
public class CsrfTokenInterceptor implements Interceptor {

    private static final String X_CSRF_TOKEN = "X-CSRF-Token";

    private static Logger sLogger = LoggerFactory.getLogger(CsrfTokenInterceptor.class);

    private CsrfTokenUrlProvider urlProvider;
    private CsrfTokenStore store;

    public CsrfTokenInterceptor(String rootUrl) {
        this(rootUrl, new DefaultCsrfTokenStore());
    }

    public CsrfTokenInterceptor(String rootUrl, CsrfTokenStore store) {
        this(new DefaultCsrfTokenUrlProvider(rootUrl), store);
    }

    public CsrfTokenInterceptor(CsrfTokenUrlProvider provider) {
        this(provider, new DefaultCsrfTokenStore());
    }

    public CsrfTokenInterceptor(CsrfTokenUrlProvider provider, CsrfTokenStore store) {
        urlProvider = provider;
        this.store = store;
    }

    /**
     * Called to intercept the request and response.
     *
     * @param chain The interceptor chain.
     * @return An OK HTTP response.
     * @throws IOException
     */
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        String requestUrl = request.url().toString();

        String tokenUrl = urlProvider.getTokenUrl(requestUrl);
        if (tokenUrl != null) {
            String token = store.getToken(tokenUrl);
            // An empty stored token is treated like no token, so a fetch is requested again.
            if (token == null || token.isEmpty()) {
                //
                // No token, so fetch one, but only if request is not protected
                //
                if (!isProtectedMethod(request.method())) {
                    sLogger.debug("Requesting CSRF token with request.");
                    request = chain.request().newBuilder()
                            .header(X_CSRF_TOKEN, "Fetch")
                            .build();
                }
            } else {
                //
                // Token exists, so we need to send it only if request is protected
                //
                if (isProtectedMethod(request.method())) {
                    sLogger.debug("Adding stored CSRF token to request.");
                    request = chain.request().newBuilder()
                            .header(X_CSRF_TOKEN, token)
                            .build();
                }
            }
        } else {
            sLogger.debug("No CSRF token URL found for request: {}", requestUrl);
        }

        //
        // Proceed with the request
        //
        Response response = chain.proceed(request);

        String responseToken = response.header(X_CSRF_TOKEN);
        if (responseToken != null) {
            // Any non-"required" token header on a response, including one on an ordinary success,
            // replaces the stored token.
            if (responseToken.equalsIgnoreCase("required") && response.code() == 403) {
                sLogger.debug("CSRF token challenge detected.");
                if (tokenUrl != null) {
                    //
                    // Close existing response body before making a new request
                    //
                    if (response.body() != null) {
                        response.close();
                    }
                    String newToken = requestToken(tokenUrl, chain);
                    sLogger.debug("Proceeding with new CSRF token.");
                    // The retry is built from the possibly modified request, so it keeps the other
                    // headers that were already set.
                    request = request.newBuilder().header(X_CSRF_TOKEN, newToken).build();
                    response = chain.proceed(request);
                } else {
                    sLogger.error("No CSRF URL found for request: {}", requestUrl);
                }
            } else {
                if (tokenUrl != null) {
                    sLogger.debug("CSRF token received for request: {}", requestUrl);
                    store.setToken(responseToken, tokenUrl);
                } else {
                    sLogger.debug("Unable to handle token received from request: {}", requestUrl);
                }
            }
        }
        return response;
    }


    private boolean isProtectedMethod(String method) {
        return (!method.equalsIgnoreCase("get") && !method.equalsIgnoreCase("head"));
    }

    /**
     * Requests a CSRF token and adds the header as retrieved.
     *
     * @param tokenUrl  URL to request the token for
     * @param chain     Interceptor.Chain
     * @return  CSRF token from the Service.
     * @throws IOException
     */
    private String requestToken(String tokenUrl, Chain chain) throws IOException {
        // force to fetch the token from the backend
        store.deleteToken(tokenUrl);

        sLogger.debug("Requesting CSRF token.");
        Request request = new Request.Builder()
                .get()
                .url(tokenUrl)
                .header(X_CSRF_TOKEN, "Fetch")
                .build();

        Response response = chain.proceed(request);
        String token = response.header(X_CSRF_TOKEN);
        if (token == null) {
            sLogger.error("No CSRF token found in response.");
            // Throwing here also means the original request is not retried.
            throw new IOException("No CSRF token found in response.");
        }
        //
        // Add new CSRF token to the store
        //
        store.setToken(token, tokenUrl);
        //
        // Close the token response body
        //
        if (response.body() != null) {
            response.close();
        }
        return token;
    }

    /*
     * The default CSRF token URL provider returns the root URL for request URLs that have the
     * same host and port as the root URL, and null otherwise.
     */
    private static class DefaultCsrfTokenUrlProvider implements CsrfTokenUrlProvider {

        private HttpUrl rootHttpUrl;

        public DefaultCsrfTokenUrlProvider(String rootUrl) {
            rootHttpUrl = HttpUrl.parse(rootUrl);
        }

        @Override
        public String getTokenUrl(String requestUrl) {
            HttpUrl url = HttpUrl.parse(requestUrl);
            // Host and port must both match; the scheme and path are ignored, so http and https on
            // the same port share one token URL.
            if (url != null && rootHttpUrl.host().equalsIgnoreCase(url.host())
                    && rootHttpUrl.port() == url.port()) {
                return rootHttpUrl.toString();
            }
            return null;
        }
    }

    /*
     * The default CSRF token store caches CSRF tokens in memory.
     */
    private static class DefaultCsrfTokenStore implements CsrfTokenStore {

        private HashMap<String,String> store = new HashMap<>();

        @Override
        public synchronized void setToken(String token, String url) {
            // Tokens are keyed by host:port, so every URL on the same origin shares one token.
            store.put(getKey(url), token);
        }

        @Override
        public synchronized String getToken(String url) {
            return store.get(getKey(url));
        }

        @Override
        public synchronized void deleteToken(String key) {
            store.remove(getKey(key));
        }

        /**
         * Resolves the store key for a URL. The key is in the form "host:port", or "null:null"
         * if the URL cannot be parsed.
         * @return   store key
         */
        private synchronized String getKey(String url) {
            HttpUrl httpUrl = HttpUrl.parse(url);
            // All unparseable URLs share the single key "null:null".
            if (httpUrl == null)
                return "null:null";
            return httpUrl.host() + ":" + httpUrl.port();
        }
    }
}
