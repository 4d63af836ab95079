package com.sap.cloud.mobile.foundation.networking;

import java.io.IOException;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * The Remove API key header interceptor removes "X-API-KEY" headers from HTTP requests.
 * Using an API key should be avoided as it does not provide any identity to the user who runs the application.
 *
 * Direct use of the RemoveApiKeyHeaderInterceptor in any MobileSDK generated code is deprecated.
 */
@Deprecated
public class RemoveApiKeyHeaderInterceptor implements Interceptor {

    private static final String HTTP_HEADER_X_API_KEY = "X-API-KEY";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request originalRequest = chain.request();

        Headers.Builder hdrsBuilder = originalRequest.headers().newBuilder();
        // removeAll matches the header name case-insensitively and drops every occurrence.
        hdrsBuilder.removeAll(HTTP_HEADER_X_API_KEY);
        Headers newHdrs = hdrsBuilder.build();

        // The request is rebuilt only when something was actually removed; otherwise the original
        // request object is passed on unchanged.
        if (newHdrs.size() < originalRequest.headers().size()) {
            return chain.proceed( originalRequest.newBuilder()
                    .headers(newHdrs)
                    .build() );
        } else {
            return chain.proceed(originalRequest);
        }
    }

}
