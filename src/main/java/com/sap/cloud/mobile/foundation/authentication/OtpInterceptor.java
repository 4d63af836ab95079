package com.sap.cloud.mobile.foundation.authentication;

import java.io.IOException;
import java.util.Collection;
import java.util.Collections;
import java.util.Objects;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.locks.ReentrantLock;

import okhttp3.Call;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * An {@link Interceptor} for processing One Time Password (OTP) challenges and authenticating a user via OTP flows.
 * <p>
 * Use of this interceptor with an {@link okhttp3.OkHttpClient} requires the client being configured with a backend
 * service that utilizes the OTP protocol, for instance, the SAP Mobile Service product.
 * </p>
 * <p>
 * A configured {@link OtpInterceptor} may be added as an {@link okhttp3.Interceptor}
 * when creating an {@link okhttp3.OkHttpClient}.
 * </p>
 * <pre>
 * &nbsp;&nbsp;&nbsp;&nbsp;OkHttpClient httpClient = new OkHttpClient.Builder()
 * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;.addInterceptor(new OtpInterceptor(otpWebViewProcessor, otpConfiguration))
 * &nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;.build();
 * </pre>
 */
public class OtpInterceptor implements Interceptor {

    private final OtpProcessor otpProcessor;
    private final OtpConfiguration otpConfiguration;
    /**
     * Volatile so getAuthenticatingCall() on another thread sees the current flow owner.
     */
    private volatile Call authenticatingCall;

    /**
     * The lock used for synchronizing starting the OTP authentication flows; all intercepted
     * requests that receive an OTP challenge will try to acquire this lock and the first one
     * to get it will initiate the real authentication flow, while the rest get added to the concurrent queue and
     * wait for the flow to finish.
     */
    private final ReentrantLock flowLock = new ReentrantLock();

    /**
     * Indicates whether the last authentication flow succeeded.
     */
    private boolean flowSucceeded = false;

    /**
     * The concurrent queue containing all HTTP calls waiting for the authentication flow to finish.
     *
     * @see OtpInterceptor#isChallenge(Response)
     * @see OtpInterceptor#performFlow(Call)
     */
    private final ConcurrentLinkedQueue<Call> queuedCalls = new ConcurrentLinkedQueue<>();

    /**
     * @return The {@link Call} that is executing the authentication flow, or {@code null} if no flow is being executed.
     */
    public Call getAuthenticatingCall() {
        return authenticatingCall;
    }

    /**
     * @return The {@link Collection} of {@link Call} objects that are awaiting an authentication flow being executed.
     */
    public Collection<Call> getQueuedCalls() {
        return Collections.unmodifiableCollection(queuedCalls);
    }

    /**
     * The constructor can be used when the client wants to configure its own otpProcessor.
     */
    public OtpInterceptor(OtpProcessor otpProcessor, OtpConfiguration otpConfiguration) {
        this.otpProcessor = otpProcessor;
        this.otpConfiguration = otpConfiguration;
    }

    /**
     * The constructor initializes the otpProcessor with an {@link OtpWebViewProcessor}.
     */
    public OtpInterceptor(OtpConfiguration otpConfiguration) {
        this.otpConfiguration = otpConfiguration;
        this.otpProcessor = new OtpWebViewProcessor(this.otpConfiguration);
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();

        // First call to the service; it may be successful (no OTP authentication needed) or it may return a
        // challenges response that requires we run an OTP authentication flow.
        Response response = chain.proceed(request);

        // The first response is dropped when it is a challenge, so the caller only sees the
        // retried response.
        if (isChallenge(response)) {
            // If we have a body close it, since we are not passing up the Response object.
            if (response.body() != null)
                Objects.requireNonNull(response.body()).close();
            // This resets a field shared across all calls without holding the lock; queued calls
            // read it after acquiring the lock to decide whether to run the flow again.
            flowSucceeded = false;
            performFlow(chain.call());

            // Discard the original response since it was unauthenticated, and run the intercept chain to try again.
            return chain.proceed(request);
        } else {
            return response;
        }
    }

    /**
     * Executes the OTP authentication flow only once for all queued OTP authentication requests.
     * <p>
     * This uses a concurrent queue that is filled by the calls that received an OTP challenge. The first
     * request will kick off a flow which will have exclusive access to the
     * {@link #flowLock}, and all other challenged calls will add themselves to the queue
     * and wait for the lock until the first {@link Call} object finishes the flow.
     *
     * @param call The call for the OTP challenged request.
     * @throws IOException in case something goes wrong while performing the flow.
     */
    private void performFlow(Call call) throws IOException {
        // tryLock lets exactly one challenged call run the flow; others fall through and block
        // until it ends.
        boolean gotLock = flowLock.tryLock();
        if (gotLock) {
            authenticatingCall = call; // This is in case we need to cancel the call in otpProcessor.cancelAuthentication

            // The authenticating call is no longer waiting.
            queuedCalls.remove(authenticatingCall);

            // Perform the synchronous flow.
            try {
                otpProcessor.authenticate();
                // Only set when authenticate() returns normally; an exception leaves it false, so
                // waiting calls will each try the flow themselves.
                this.flowSucceeded = true;
            } finally {
                authenticatingCall = null;
                flowLock.unlock();
            }
        } else {
            // Queued before blocking so getQueuedCalls() shows it while it waits.
            queuedCalls.add(call);

            // The flow is in progress, wait until it is done then discover success or failure.
            flowLock.lock();
            try {
                // After the flow, a waiter re-runs it only if that flow failed and this call is
                // still live. The recursive call uses tryLock again, which succeeds reentrantly
                // since this thread holds the lock.
                if (!flowSucceeded && !call.isCanceled()) {
                    performFlow(call);
                } else {
                    queuedCalls.remove(call);
                }
            } finally {
                flowLock.unlock();
            }
        }
    }

    /**
     * Checks the response for an indication that an OTP authentication flow must be executed.
     *
     * @param response the {@link okhttp3.Response} object whose headers will be checked.
     * @return indication of whether this response indicates that an OTP authentication flow must be executed.
     */
    private boolean isChallenge(Response response) {
        boolean result = false;

        // The OTP challenge notification header with the configured value indicates an OTP authentication request.
        String headerValue = response.header(otpConfiguration.getChallengeHeaderName());
        // Compared case-sensitively and exactly; a differing value is treated as a normal
        // response.
        if (headerValue != null && headerValue.equals(otpConfiguration.getChallengeHeaderValue())) {
            result = true;
        }

        return result;
    }
}
