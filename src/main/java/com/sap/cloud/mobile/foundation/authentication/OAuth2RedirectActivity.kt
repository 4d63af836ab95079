package com.sap.cloud.mobile.foundation.authentication

import android.app.Activity
import android.os.Bundle
import com.sap.cloud.mobile.foundation.user.UserLogoutActivity
import org.slf4j.LoggerFactory

/**
 * Handles the redirected response after user authentication and user logout
 */
class OAuth2RedirectActivity : Activity() {

    /**
     * Handles the redirect response with response Uri in the intent from external view.
     */
    override fun onCreate(savedInstanceBundle: Bundle?) {
        super.onCreate(savedInstanceBundle)

        val url = intent.data
        if (url != null) {
            logger.debug("Got the redirect url: {}", url)

            // user log-out process
            if (url.getQueryParameter("logoutComplete") != null) {
                logger.debug("Finish user logout.")
                UserLogoutActivity.finishUserLogoutProcess(this, intent.data)
                finish()
                return
            }
        }

        // user authentication process
        logger.debug("Finish authentication.")
        // The intent data is passed through even when null, so the authorization activity receives
        // the missing response.
        val redirectIntent =
            OAuth2AuthorizationActivity.createResponseIntent(this, intent.data)
        redirectIntent.putExtra("allow_open_url", true)
        startActivity(redirectIntent)
        // Finishing removes this trampoline activity from the back stack once the redirect is
        // forwarded.
        finish()
    }

    companion object {
        private val logger = LoggerFactory.getLogger(OAuth2RedirectActivity::class.java)
    }
}
