package com.sap.cloud.mobile.foundation.authentication;

/**
 * Hands the credentials entered in BasicAuthActivity back to the waiting caller.
 */
interface IBasicAuthCallback {
    void credentials(String username, String password);
}
