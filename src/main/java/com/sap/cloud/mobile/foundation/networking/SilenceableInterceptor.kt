package com.sap.cloud.mobile.foundation.networking

import okhttp3.Interceptor

/**
 * Interceptors implementing this interface provide an engine to convert itself
 * to a silent interceptor. A silent interceptor is used in the backend for
 * internal operations that should not be part of the usage metrology.
 */
interface SilenceableInterceptor {
  /**
   * Clone and silence the interceptor. It must return a decorated clone of the
   * interceptor. It must not modify the receiver itself.
   */
  fun cloneSilent() : Interceptor
}
