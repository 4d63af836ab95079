package com.sap.cloud.mobile.foundation.networking;

import okhttp3.Response;

/**
 * Exception which represents attempting to make an HTTP call which fails due to HTTP
 * status code semantics (that is, response is received but with an unsuccessful response code).
 * Failures due to network connectivity or response parsing may be represented by alternate exception types.
 *
 */
public class HttpException extends RuntimeException {
    private final Response exceptionalResponse;

    public HttpException(Response exceptionalResponse) {
        // The message is fixed at construction, for example "HTTP 404 Not Found".
        super("HTTP " + exceptionalResponse.code() + " " + exceptionalResponse.message());
        this.exceptionalResponse = exceptionalResponse;
    }

    public int code() {
        return exceptionalResponse.code();
    }

    /**
     * HTTP status message.
     */
    public String message() {
        return exceptionalResponse.message();
    }

    /**
     * The full HTTP response which contains information about where the error came from. May be useful for
     * get additional information from the error.
     */
    public Response response() {
        return exceptionalResponse;
    }
}
