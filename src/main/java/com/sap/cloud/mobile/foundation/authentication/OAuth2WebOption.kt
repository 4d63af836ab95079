package com.sap.cloud.mobile.foundation.authentication

/**
 * Where the user signs in during the OAuth2 authorization-code flow.
 */
enum class OAuth2WebOption {
    /**
     * A Chrome Custom Tab, through [OAuth2BrowserProcessor]; the plain browser where no custom
     * tabs provider is allowed.
     */
    CCT,

    /**
     * The device's browser, through [OAuth2BrowserProcessor].
     */
    BROWSER,

    /**
     * The app's own WebView, through [OAuth2WebViewProcessor].
     */
    WEB_VIEW
}
