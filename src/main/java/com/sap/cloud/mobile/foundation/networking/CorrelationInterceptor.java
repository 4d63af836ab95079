package com.sap.cloud.mobile.foundation.networking;

import java.io.IOException;
import java.util.UUID;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.slf4j.MDC;

/**

 * The Correlation interceptor intercepts requests to and responses
 * from the Mobile Service for Development and Operations (MDO)-Server.
 *
 * The purpose of the correlation interceptor is to include relevant "correlation" information in
 * the HTTP headers so that subsequent systems can retrieve these IDs from logs and see the entire request/response chain.
 *
 * The correlation interceptor generates a correlation ID if the request does not already carry one.
 * For example, due to load balancing, the server might not be able to determine if the request and
 * associated response belong to the same client-server exchange. To make this correlation possible,
 * the correlation interceptor generates a correlation ID and has it set in the HTTP
 * header of the request. Intermediate systems can then determine it, and add it to the response
 * headers, or use it for logging.
 *
 */

public class CorrelationInterceptor implements Interceptor {

    /**
     * The HTTP request or response header name for the SAP correlation ID.
     */
    private final static String CORRELATION_ID_HEADER_NAME = "X-SAP-CorrelationID";

    private static Logger sLogger = LoggerFactory.getLogger(CorrelationInterceptor.class);

    /**
     * Called to intercept the request and response. The intercept method takes the correlation ID from the
     * request header, or generates a new one and adds it to the request header, and puts it into the MDC.
     * <p>
     * Once the response is returned from the backend the interceptor will delete the correlation ID
     * from the MDC so that any intervening threads will not inadvertently use the wrong ID.
     * </p>
     *
     * @param chain The interceptor chain.
     * @return An OK HTTP response.
     * @throws IOException
     */
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();

        /**
         * If the request already has a correlation header we use that instead of a generated
         * correlation ID to allow for linking requests and responses between different systems.
         */
        String correlationId = request.header(CORRELATION_ID_HEADER_NAME);
        // A caller-supplied ID is kept untouched, so one ID can span several systems; only
        // requests without the header get a random UUID.
        if (correlationId == null) {
            correlationId = UUID.randomUUID().toString();
            request = request.newBuilder()
                    .header(CORRELATION_ID_HEADER_NAME, correlationId)
                    .build();
        }
        // The MDC is per-thread, so log lines written while the call proceeds on this thread carry
        // the ID.
        MDC.put(CORRELATION_ID_HEADER_NAME, correlationId);

        try {
            return chain.proceed(request);
        }
        finally {
            // The removal runs in finally so the ID never leaks onto the next request handled by a
            // pooled thread, even when proceed throws.
            try {
                MDC.remove(CORRELATION_ID_HEADER_NAME);
            } catch (IllegalArgumentException ex) {
                sLogger.debug("Error removing correlation from the thread: ", ex);
            }
        }
    }
}
