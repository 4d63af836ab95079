package com.sap.cloud.mobile.foundation.common

/**
 * [NoAuthorizationTag] can be set on a retrofit Request via a [TagInterceptor] or from an ApiFactory.
 * if set, the AuthorizationHandler will not add the SAP-User-Id & the Authorization header or add cookies to the request.
 */
internal class NoAuthorizationTag
