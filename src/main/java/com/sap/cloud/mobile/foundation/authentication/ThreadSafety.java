/*
 * Keeps blocking authentication off the main thread: checkWorker throws the unchecked
 * CalledFromWrongThreadException when it runs on the main looper's thread.
 */
package com.sap.cloud.mobile.foundation.authentication;

import android.os.Looper;

/**
 * The ThreadSafety class centralizes logic to implement thread safety rules.
 */
class ThreadSafety {

   private ThreadSafety() {
    }

    static void checkWorker() {
        if (Looper.getMainLooper().isCurrentThread()) {
            throw new CalledFromWrongThreadException("Method must be called on a worker thread.");
        }
    }

    static final class CalledFromWrongThreadException extends RuntimeException {
        CalledFromWrongThreadException(String message) {
            super(message);
        }
    }

}
