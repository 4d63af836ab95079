package com.sap.cloud.mobile.foundation.mobileservices

/**
 * Enum class that defines error code for service.
 *
 * The error code:
 *
 * GENERAL_NO_NETWORK = 9000:
 * No network case could occur in all service.
 * Means that all current valid network connections no longer exists.
 *
 * TIME_OUT = 9001:
 * Request timeout case could occur in three service: user service, log service and metric service.
 *
 * USER_SERVICE_USER_SESSION_IN_CCT_NOT_CLEARED = 3000:
 * Multi user registration would occur in user service. It means that when you register an user,
 * then you will login another user in SFSF SSO process without logging out, it will generated error code 3000.
 * USER_SERVICE_USER_SESSION_IN_CCT_NOT_CLEARED = 3000 is a recoverable error case, call reset() method and restart onboarding flow will
 * fix it.
 *
 * USER_ACCESS_TOKEN_EXPIRED = 3001:
 * SFSF access_token expired during userService's SSO or suspend/resume refresh process.
 * USER_ACCESS_TOKEN_EXPIRED = 3001 is a recoverable error case, in this situation, since SAML token is returned by SFSF server,
 * just obtain the new one and invoke the previous SSO/refresh invocation once again will solve this problem on the fly.
 *
 * USER_SERVICE_NOT_PRIMARY_USER = 3002:
 * Same user registration would occur in user service.
 * It means that when logout the first user and register a different user in SFSF SSO process, it will generated error code 3002.
 * USER_SERVICE_NOT_PRIMARY_USER = 3002 is a recoverable error case, you have to login the first user during SSO process.
 *
 * USER_SESSION_INVALID = 9002:
 * User session would be stopped in user service refresh process.
 * It means that when a user service refresh is performed but its user service status is already in the stop status, it will generated error code 9002.
 * USER_SESSION_INVALID = 9002 is a recoverable error case, re-onboarding the app would fix it
 *
 * SERVICE_INTERRUPTED = 9003:
 * Service Interruption case could occur in all uploading process.
 * It most likely happen when the upload request is canceled by the radio communication shutdown,
 * which is the mobile service exception of 'Canceled'.
 * SERVICE_INTERRUPTED = 9003 is a recoverable error case, which means that the upload request can be reused after canceled error.
 *
 * NON_RECOVERABLE_NET_ERROR = 9004:
 * Indicates a non-recoverable error during network request. This error is returned only during offline usage.
 * For example the network settings token could have expired so that service must also be reset.
 *
 * HTTP_STATUS_ERROR_FOR_JOULE = 9999:
 * Generic backend error occurred. Typically this is a 4xx or 5xx error.
 * HTTP_STATUS_ERROR_FOR_JOULE = 9999 is not a recoverable error case.
 * This error code is thrown only in joule service for known network errors.
 *
 * USAGE_SERVICE_UPLOAD_EMPTY = 2000:
 * No error occurs during the usage uploading process, but there are no uploaded usage to the backend.
 *
 * USAGE_SERVICE_UPLOAD_TOO_FREQUENT = 2001:
 * Pending requests are already established, and the user is trying to upload usage too frequently
 *
 * LOGGING_SERVICE_UPLOAD_EMPTY_LOG = 1000:
 * No error occurs during the logging service uploading process, but there are no uploaded log files to the backend.
 *
 * LOGGING_SERVICE_UPLOAD_FAILED = 1001:
 * When the severity is greater than the severity threshold, error can be recorded with error code 1001
 *
 * ATTESTATION_SERVICE_TOKEN_INVALID = 5000
 * ATTESTATION_SERVICE_TOKEN_MISSING = 5001
 * INTEGRITY_SERVICE_TOKEN_ERROR = 5002
 * On errors in App Attestation due to token missing, user has to re-onboard the application to refresh the token.
 * IntegrityService.getToken() can be used to check the current errors
 *
 * REG_BLOCKED_BY_ADMIN = 6001
 * REG_WIPED_BY_ADMIN = 6002
 * Registration is removed due to blocking/wiping, user has to re-onboard the application.
 *
 * REG_BLOCKED_BY_NETWORK_POLICY = 6003
 * Registration is blocked because of network policies, user has to check his network connection.
 */
enum class ServiceErrorCode(internal val code: Int = -1) {

    /**
     * The -1 code is also the constructor default; the codes do not follow declaration order, so
     * ordinal is not a code.
     */
    UNKNOWN(-1),
    /**
     * Codes 1xxx belong to the logging service.
     */
    LOGGING_SERVICE_UPLOAD_EMPTY_LOG(1000),
    LOGGING_SERVICE_UPLOAD_FAILED(1001),
    /**
     * Codes 2xxx belong to usage upload.
     */
    USAGE_SERVICE_UPLOAD_EMPTY(2000),
    USAGE_SERVICE_UPLOAD_TOO_FREQUENT(2001),
    /**
     * Codes 3xxx belong to the user service SSO flow and are recoverable, as described above.
     */
    USER_SERVICE_USER_SESSION_IN_CCT_NOT_CLEARED(3000),
    USER_ACCESS_TOKEN_EXPIRED(3001),
    USER_SERVICE_NOT_PRIMARY_USER(3002),
    /**
     * Codes 9xxx are general network and session errors that can be raised by several services.
     */
    GENERAL_NO_NETWORK(9000),
    TIME_OUT(9001),
    USER_SESSION_INVALID(9002),
    SERVICE_INTERRUPTED(9003),
    NON_RECOVERABLE_NET_ERROR(9004),
    /**
     * Raised only by the joule service for backend HTTP errors, and not recoverable.
     */
    HTTP_STATUS_ERROR_FOR_JOULE(9999),
    /**
     * Codes 4xxx are theme download errors; these four are not described in the class
     * documentation.
     */
    THEME_DOWNLOAD_SERVICE_UNZIP_FAILURE(4001),
    THEME_DOWNLOAD_SERVICE_THEME_NOT_MODIFIED(4002),
    THEME_DOWNLOAD_SERVICE_EMPTY_RESPONSE_BODY(4003),
    THEME_DOWNLOAD_SERVICE_THEME_IS_NOT_AVAILABLE(4004),
    /**
     * Codes 5xxx are attestation and integrity token errors that need re-onboarding.
     */
    ATTESTATION_SERVICE_TOKEN_INVALID(5000),
    ATTESTATION_SERVICE_TOKEN_MISSING(5001),
    INTEGRITY_SERVICE_TOKEN_ERROR(5002),
    /**
     * Codes 6xxx mean the registration is blocked or wiped; 6000 is not used.
     */
    REG_BLOCKED_BY_ADMIN(6001),
    REG_WIPED_BY_ADMIN(6002),
    REG_BLOCKED_BY_NETWORK_POLICY(6003),
}
