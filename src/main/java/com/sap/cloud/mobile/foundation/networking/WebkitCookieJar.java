package com.sap.cloud.mobile.foundation.networking;

import android.webkit.CookieManager;

import java.util.LinkedList;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/**
 * The WebkitCookieJar integrates existing WebView cookies into a new OkHttpClient. The cookie jar
 * provides an easy way to add Webkit-set cookie  as part of an initialization process and then use
 * these to help authenticate for subsequent API calls.
 *
 *
 */
public class WebkitCookieJar implements CookieJar {

    @SuppressWarnings("deprecation")
    CookieManager webkitCookieManager = CookieManager.getInstance();

    /**
     * Just call the webkit cookie manager set cookie and allow it to deal with the logic of saving
     * cookies.
     *
     * @param url The url for the request.
     * @param cookies The cookies from the response.
     */
    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
        // The whole request URL, including its path, is passed to the cookie manager, and each
        // Cookie's toString supplies the attributes.
        for (Cookie cookie: cookies)
            webkitCookieManager.setCookie(url.toString(), cookie.toString());
    }

    /**
     * Loads the unexpired cookies stored by the webkit cookie manager for the url.
     *
     * @param url The url for the request.
     * @return The cookies from the webkit cookie jar.
     */
    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> cookiesForResponse = new LinkedList<>();
        String cookies = webkitCookieManager.getCookie(url.toString());
        if (cookies != null) {
            // The cookie manager returns only "name=value" pairs joined by ";", so the attributes
            // are lost. Parsed cookies get the default host and path of this url.
            String[] cookiesWithKeyValues = cookies.split(";");
            for (String cookie : cookiesWithKeyValues) {
                Cookie parsedCookie = Cookie.parse(url, cookie);
                // unparseable pieces are skipped
                if (parsedCookie != null && parsedCookie.expiresAt() > System.currentTimeMillis())
                    cookiesForResponse.add(parsedCookie);
            }
        }
        return cookiesForResponse;
    }
}
