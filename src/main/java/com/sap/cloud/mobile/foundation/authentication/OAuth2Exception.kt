package com.sap.cloud.mobile.foundation.authentication

import java.io.IOException

/**
 * The error response of an OAuth2 authorization request (RFC 6749, 4.1.2.1), as the redirect URL
 * carries it.
 *
 * @property error The `error` parameter, e.g. "access_denied".
 * @property description The `error_description` parameter, if given.
 * @property uri The `error_uri` parameter, if given.
 * @property state The `state` parameter, if given.
 */
class OAuth2Exception(
    val error: String,
    val description: String?,
    val uri: String?,
    val state: String?
) : IOException(if (description == null) error else "$error: $description")
