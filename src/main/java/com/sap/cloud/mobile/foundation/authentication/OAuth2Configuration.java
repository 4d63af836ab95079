package com.sap.cloud.mobile.foundation.authentication;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.XmlResourceParser;
import android.net.Uri;
import android.webkit.URLUtil;

import java.io.IOException;
import java.io.Serializable;

import okhttp3.HttpUrl;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.xmlpull.v1.XmlPullParserException;

/**
 * <p>OAuth2 configuration parameters to be used with SMP application endpoints that can participate
 * in an OAuth2 "code" flow or perform an OAuth2 "grant" flow.</p>
 * <p>Use of this class by an application is optional and is only required if not using the
 * discovery API in conjunction with an {@link OAuth2Processor}.</p>
 */
@Deprecated
public class OAuth2Configuration implements Serializable {
    private static final long serialVersionUID = 1001L;

    public static final String CODE_RESPONSE_TYPE = "code";
    public static final String GRANT_RESPONSE_TYPE = "grant";

    /**
     * Returns an OAuth2Configuration authorization URL.
     *
     * @return an OAuth2Configuration authorization URL
     */
    public String getAuthUrl() {
        return authUrl;
    }

    /**
     * Returns an OAuth2Configuration token URL.
     *
     * @return an OAuth2Configuration token URL
     */
    public String getTokenUrl() {
        return tokenUrl;
    }

    /**
     * Returns an OAuth2Configuration client ID.
     *
     * @return an OAuth2Configuration client ID
     */
    public String getClientId() {
        return clientId;
    }

    /**
     * Returns an OAuth2Configuration client response type.
     *
     * @return an OAuth2Configuration client response type
     */
    public String getResponseType() {
        return responseType;
    }

    /**
     * Returns an OAuth2Configuration state.
     *
     * @return an OAuth2Configuration state
     */
    public String getState() {
        return state;
    }

    /**
     * Returns an OAuth2Configuration scope of access.
     *
     * @return an OAuth2Configuration scope of access
     */
    public String getScope() {
        return scope;
    }

    /**
     * Returns an OAuth2Configuration redirect URL.
     *
     * @return an OAuth2Configuration redirect URL
     */
    public String getRedirectUrl() {
        return redirectUrl;
    }

    /**
     * Returns an OAuth2Configuration secret.
     *
     * @return an OAuth2Configuration secret
     */
    public String getSecret() {
        return secret;
    }

    private final String authUrl;
    private final String tokenUrl;
    private final String clientId;
    private final String responseType;
    private final String state;
    private final String scope;
    private final String redirectUrl;
    private final String secret;

    private OAuth2Configuration(
            String authUrl,
            String tokenUrl,
            String clientId,
            String responseType,
            String state,
            String scope,
            String redirectUrl,
            String secret) {
        this.authUrl = authUrl;
        this.tokenUrl = tokenUrl;
        this.clientId = clientId;
        this.responseType = responseType;
        this.state = state;
        this.scope = scope;
        this.redirectUrl = redirectUrl;
        this.secret = secret;
    }

    /**
     * A builder providing staged construction of {@link OAuth2Configuration}. The builder must be
     * "ready for build" before {@link #build()} is called, which requires calling at least
     * {@link #tokenUrl(String)} and {@link #clientId(String)}.
     */
    public static class Builder {

        /**
         * Shared by all builders; it is only used for diagnostics.
         */
        static private Logger sLogger = LoggerFactory.getLogger(Builder.class);

        /**
         * Fields start as empty strings rather than null so build() can test them with isEmpty();
         * a setter passed null will instead cause a NullPointerException in build().
         */
        private String builderAuthUrl = "";
        private String builderTokenUrl = "";
        private String builderClientId = "";
        /**
         * Defaults to the code flow, which additionally needs an auth URL and a redirect URL.
         */
        private String builderResponseType = CODE_RESPONSE_TYPE;
        private String builderState = "";
        private String builderScope = "";
        private String builderRedirectUrl = "";
        private String builderSecret = "";
        private Context builderContext;

        public Builder() {
        }

        /**
         * If the {@link #builderRedirectUrl} is not set it will automatically be set if the scheme can be found in the Android manifest.
         */
        public Builder(Context context) {
            this.builderContext = context;
        }

        /**
         * Configures the authorization URL to use to generate an authorization
         * code.
         */
        public Builder authUrl(String url) {
            builderAuthUrl = url;
            return this;
        }

        /**
         * Configures the token URL to use to generate an access token. This is
         * required for all response types.
         */
        public Builder tokenUrl(String url) {
            builderTokenUrl = url;
            return this;
        }

        /**
         * Configures the client identifier registered for the application. This
         * is required for all response types.
         */
        public Builder clientId(String clientId) {
            builderClientId = clientId;
            return this;
        }

        /**
         * Set the OAuth flow. The string value must match
         * {@link #GRANT_RESPONSE_TYPE} or {@link #CODE_RESPONSE_TYPE}.
         */
        public Builder responseType(String responseType) {
            builderResponseType = responseType;
            return this;
        }

        /**
         * Configures the session specific application state to associate with
         * the authorization server responses. This is optional.
         */
        public Builder state(String state) {
            builderState = state;
            return this;
        }

        /**
         * Configures the requesting application's permissions. For a grant
         * response type, this is an empty string defined by the server. This is
         * optional and defaults to an empty string.
         */
        public Builder scope(String scope) {
            builderScope = scope;
            return this;
        }

        /**
         * Configure the redirect URL on the requesting application.
         */
        public Builder redirectUrl(String redirectUrl) {
            builderRedirectUrl = redirectUrl;
            return this;
        }

        /**
         * Configures the application secret. Required to use a grant flow.
         */
        public Builder secret(String secret) {
            builderSecret = secret;
            return this;
        }

        /**
         * Cached across all builders once resolved from the manifest, so the manifest is parsed at
         * most once per process after a non-empty result. An empty result is cached too, but a later
         * builder that has a Context will retry.
         */
        private static volatile String sDefaultCustomScheme = null;

        /**
         * Creates an instance of the {@link OAuth2Configuration}.
         * @return An instance of {@link OAuth2Configuration}
         * @throws IllegalArgumentException If any of the parameters are invalid
         * @throws IllegalArgumentException If {@link #tokenUrl(String)} or {@link #clientId(String)}
         *                                  has not been called.
         */
        public OAuth2Configuration build() {
            // Set the scheme if not set.
                if( builderRedirectUrl.isEmpty() ) {
                // if redirect url is not set, it will default to scheme://host of the auth URL.
                // If the host cannot be parsed, the url will remain empty.
                if( sDefaultCustomScheme == null || ( sDefaultCustomScheme.isEmpty() && builderContext != null ) ) {
                    // This lookup only happens when no redirect URL was set; an explicit redirect
                    // URL never touches the manifest.
                    sDefaultCustomScheme = getSchemeFromAndroidManifest();
                    sLogger.debug( "OAuth2Configuration builder got scheme from manifest: {}", sDefaultCustomScheme );
                }
                if( !sDefaultCustomScheme.isEmpty() ) {
                    HttpUrl authUrl = HttpUrl.parse(builderAuthUrl);
                    if (authUrl != null) {
                        StringBuilder redirectUrlBuilder = new StringBuilder();
                        redirectUrlBuilder.append(sDefaultCustomScheme).append("://").append(authUrl.host());
                        builderRedirectUrl = redirectUrlBuilder.toString();
                    }
                }
            }

            // Check the response type and required parameters
            if (!builderResponseType.equalsIgnoreCase(CODE_RESPONSE_TYPE) &&
                    !builderResponseType.equals(GRANT_RESPONSE_TYPE)) {
                // The code type is matched case-insensitively but grant only in exact lower case,
                // so "GRANT" is rejected here while "CODE" passes.
                throw new IllegalArgumentException("Invalid response type.");
            }

            if (builderClientId.isEmpty()) {
                throw new IllegalArgumentException("Client ID is required.");
            }

            if (builderTokenUrl.isEmpty()) {
                throw new IllegalArgumentException("Token URL is required.");
            }

            // validate required parameters for token request based on response type
            if (!URLUtil.isNetworkUrl(builderTokenUrl)) {
                throw new IllegalArgumentException("Invalid token URL.");
            }

            // Grant flow needs a secret because the token request authenticates the client with
            // it.
            if (builderResponseType.equalsIgnoreCase(GRANT_RESPONSE_TYPE) && builderSecret.isEmpty()) {
                throw new IllegalArgumentException("Secret required for grant response type.");
            }

            // Checked after the scheme default is applied, so a missing redirect in the code flow
            // can still be filled in from the manifest.
            if (builderResponseType.equalsIgnoreCase(CODE_RESPONSE_TYPE)) {
                if (builderAuthUrl.isEmpty()) {
                    throw new IllegalArgumentException("Auth URL required for code response type.");
                }
                if (builderRedirectUrl.isEmpty()) {
                    throw new IllegalArgumentException("Redirect URL required for code response type.");
                }
            }

            // The auth URL is optional for the grant flow, but when present it must still be an
            // http or https URL.
            if (!builderAuthUrl.isEmpty()) {
                if (!URLUtil.isNetworkUrl(builderAuthUrl)) {
                    throw new IllegalArgumentException("Invalid auth URL.");
                }
            }
            if (!builderRedirectUrl.isEmpty()) {
                if (Uri.parse(builderRedirectUrl).getScheme() == null ) {
                    throw new IllegalArgumentException("Invalid redirect URL.");
                }
            }
            sLogger.debug( "OAuth2Configuration builder using redirect URI {}", builderRedirectUrl);
            return new OAuth2Configuration(builderAuthUrl,
                                           builderTokenUrl,
                                           builderClientId,
                                           builderResponseType,
                                           builderState,
                                           builderScope,
                                           builderRedirectUrl,
                                           builderSecret);

        }

        /**
         * Find the custom scheme in the AndroidManifest.xml file.
         * This is used when no redirect URL has been set.
         */
        private String getSchemeFromAndroidManifest() {
            // Without a Context the manifest cannot be read; this empty result is then cached in
            // the shared default scheme.
            if( builderContext == null ) {
                sLogger.warn( "OAuth2Configuration builder returning empty scheme because builderContext is null." );
                return "";
            }
            AssetManager assetManager = null;
            try {
                // A package context for the app's own package is created to obtain an AssetManager
                // that can open its manifest.
                Context context = builderContext.createPackageContext(builderContext.getPackageName(), 0);
                assetManager = context.getAssets();
            }
            catch( PackageManager.NameNotFoundException e ) {
                sLogger.error( "getSchemeFromAndroidManifest encountered NameNotFoundException: " + e.getMessage(), e );
            }
            if (null == assetManager ) {
                sLogger.warn( "OAuth2Configuration builder returning empty scheme" );
                return "";
            }
            return getSchemeFromAssetManager(assetManager);
        }

        private String getSchemeFromAssetManager( AssetManager am ) {
            // Cookie 0 refers to the app's own package; the parser is closed by
            // try-with-resources.
            try( XmlResourceParser parser = am.openXmlResourceParser(0,"AndroidManifest.xml")) {
                for( int state = parser.getEventType(); state != XmlResourceParser.END_DOCUMENT; state=parser.next() ) {
                    // Uses the first "data" element that has a scheme attribute anywhere in the
                    // manifest. Any tag whose name contains "data" matches, and the element need
                    // not belong to a redirect intent filter.
                    if( state == XmlResourceParser.START_TAG && parser.getName().contains( "data" )) {
                        for( int ii=0; ii < parser.getAttributeCount(); ++ii ) {
                            if( parser.getAttributeName(ii).equals( "scheme" )) {
                                return parser.getAttributeValue(ii);
                            }
                        }
                    }
                }
                sLogger.error("OAuth2Configuration builder failed to find scheme tag.");
            }
            catch( IOException e ) {
                sLogger.error( "getSchemeFromAndroidManifest encountered IOException: " + e.getMessage(), e );
            }
            catch ( XmlPullParserException e ) {
                sLogger.error( "getSchemeFromAndroidManifest encountered XmlPullParserException: " + e.getMessage(), e );
            }
            sLogger.warn( "OAuth2Configuration builder did not find scheme with asset manager" );
            // Every failure path yields an empty scheme, which makes build() leave the redirect
            // URL unset.
            return "";
        }
    }
}
