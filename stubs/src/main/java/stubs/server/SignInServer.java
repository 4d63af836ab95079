/*
 * Stand-in for the sign-in side of the mobile services server that the app's sign-in flows talk to: the
 * OAuth2 authorization server (authorize, token and introspect endpoints under
 * /oauth2/api/v1/), the SAML identity provider with the SAMLAuthLauncher finish endpoint, and the
 * checking of basic-auth user names and passwords. It runs on the MobileServicesServer's port (as the
 * real endpoints share the mobile services host) and keeps its state in memory: users, OAuth clients,
 * authorization codes, tokens and sessions.
 *
 * A person's part in the sign-in page is played by whoever calls the authorization or SAML login
 * endpoint with the user's credentials (HTTP basic header, or "username" and "password" parameters,
 * as the page's form posts them); the endpoint then redirects as the identity provider would.
 *
 * Access tokens are JWTs (header.payload.signature, HS256 with a key of this server) with "sub",
 * "user_name", "client_id", "iat" and "exp" claims.
 */
package stubs.server;

import org.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class SignInServer {

    public static final String AUTHORIZE_PATH = "/oauth2/api/v1/authorize";
    public static final String TOKEN_PATH = "/oauth2/api/v1/token";
    public static final String INTROSPECT_PATH = "/oauth2/api/v1/introspect";
    public static final String SAML_LOGIN_PATH = "/saml2/idp/sso";
    public static final String SAML_LAUNCHER_PATH = "/SAMLAuthLauncher";
    /** The finish parameter and value of the SDK's SamlConfiguration defaults. */
    public static final String SAML_FINISH_PARAM = "finishEndpointParam";
    public static final String SAML_FINISH_VALUE = "someUnusedValue";
    public static final String SESSION_COOKIE = "MS_SESSION";

    /** A user of the identity provider, and what the user service answers about the user. */
    public static final class User {
        public final String id;
        public final String userName;
        final String password;
        volatile String givenName;
        volatile String familyName;
        volatile String certificateSubject;

        User(String id, String userName, String password) {
            this.id = id;
            this.userName = userName;
            this.password = password;
        }

        public User name(String givenName, String familyName) { this.givenName = givenName; this.familyName = familyName; return this; }
        /** The common name (CN) of the client certificate that signs this user in. */
        public User certificateSubject(String commonName) { this.certificateSubject = commonName; return this; }

        /** The user as the user service's v2/Me returns it. */
        public String toJson() {
            JSONObject json = new JSONObject();
            try {
                json.put("id", id);
                json.put("userName", userName);
                JSONObject name = new JSONObject();
                if (givenName != null) name.put("givenName", givenName);
                if (familyName != null) name.put("familyName", familyName);
                json.put("name", name);
            } catch (org.json.JSONException e) {
                throw new IllegalStateException(e);
            }
            return json.toString();
        }
    }

    /** An OAuth client registered for the application. */
    public static final class OAuthClient {
        public final String clientId;
        public final String redirectUrl;
        public final String grantType;
        /** For the password grant: the passcode of the client, its readonly passcode, the user it signs in. */
        public final String passcode;
        public final String readonlyPasscode;
        public final String userName;
        /** For the client credentials grant. */
        public final String secret;

        OAuthClient(String clientId, String redirectUrl, String grantType, String passcode,
                    String readonlyPasscode, String userName, String secret) {
            this.clientId = clientId;
            this.redirectUrl = redirectUrl;
            this.grantType = grantType;
            this.passcode = passcode;
            this.readonlyPasscode = readonlyPasscode;
            this.userName = userName;
            this.secret = secret;
        }
    }

    /** An issued access token with its refresh token. */
    public static final class Token {
        public final String accessToken;
        public final String refreshToken;
        /** null for a client credentials token. */
        public final String userId;
        public final String clientId;
        public final boolean readonly;
        volatile long expiresAt;
        volatile long refreshExpiresAt;
        volatile boolean revoked;

        Token(String accessToken, String refreshToken, String userId, String clientId, boolean readonly,
              long expiresAt, long refreshExpiresAt) {
            this.accessToken = accessToken;
            this.refreshToken = refreshToken;
            this.userId = userId;
            this.clientId = clientId;
            this.readonly = readonly;
            this.expiresAt = expiresAt;
            this.refreshExpiresAt = refreshExpiresAt;
        }

        public long getExpiresAt() { return expiresAt; }
        public boolean isRevoked() { return revoked; }
        boolean accessValid() { return !revoked && System.currentTimeMillis() < expiresAt; }
        boolean refreshValid() { return !revoked && refreshToken != null && System.currentTimeMillis() < refreshExpiresAt; }
    }

    /** A signed-in browser or app session, carried by the MS_SESSION cookie. */
    public static final class Session {
        public final String id;
        public final String userId;

        Session(String id, String userId) {
            this.id = id;
            this.userId = userId;
        }
    }

    private static final class Code {
        final String clientId;
        final String userId;
        final String challenge;
        final String challengeMethod;
        final long expiresAt;

        Code(String clientId, String userId, String challenge, String challengeMethod, long expiresAt) {
            this.clientId = clientId;
            this.userId = userId;
            this.challenge = challenge;
            this.challengeMethod = challengeMethod;
            this.expiresAt = expiresAt;
        }
    }

    /** Who a request comes from, as far as its credentials tell. */
    static final class Identity {
        enum Via { BEARER, BASIC, SESSION, CERTIFICATE, API_KEY }

        final Via via;
        final User user;
        final Token token;
        final Session session;
        /** A credential was presented but is not valid. */
        final boolean refused;

        Identity(Via via, User user, Token token, Session session, boolean refused) {
            this.via = via;
            this.user = user;
            this.token = token;
            this.session = session;
            this.refused = refused;
        }
    }

    private final MobileServicesServer server;
    private final SecureRandom random = new SecureRandom();
    private final byte[] signingKey = new byte[32];
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, OAuthClient> clients = new LinkedHashMap<>();
    private final Map<String, Code> codes = new LinkedHashMap<>();
    private final Map<String, Token> tokens = new LinkedHashMap<>();
    private final Map<String, Session> sessions = new LinkedHashMap<>();
    private long accessTokenLifetimeSeconds = 3600;
    private final long refreshTokenLifetimeSeconds = 30L * 24 * 3600;

    SignInServer(MobileServicesServer server) {
        this.server = server;
        random.nextBytes(signingKey);
    }

    // ---------------------------------------------------------------- state for tests

    /** Adds a user who signs in with the given name and password. */
    public synchronized User addUser(String userName, String password) {
        User user = new User(UUID.randomUUID().toString(), userName, password);
        users.put(userName, user);
        return user;
    }

    public synchronized User user(String userName) {
        return users.get(userName);
    }

    public synchronized User userById(String id) {
        for (User u : users.values()) if (u.id.equals(id)) return u;
        return null;
    }

    /** Registers an OAuth client with the authorization code grant. */
    public synchronized OAuthClient addOAuthClient(String clientId, String redirectUrl) {
        OAuthClient client = new OAuthClient(clientId, redirectUrl, "authorization_code", null, null, null, null);
        clients.put(clientId, client);
        return client;
    }

    /**
     * Registers an OAuth client with the password grant: its passcode (and readonly passcode, may be
     * null) get a token for the given user.
     */
    public synchronized OAuthClient addPasswordClient(String clientId, String redirectUrl, String passcode,
                                                      String readonlyPasscode, String userName) {
        OAuthClient client = new OAuthClient(clientId, redirectUrl, "password", passcode, readonlyPasscode, userName, null);
        clients.put(clientId, client);
        return client;
    }

    /** Registers an OAuth client with the client credentials grant. */
    public synchronized OAuthClient addClientCredentialsClient(String clientId, String secret) {
        OAuthClient client = new OAuthClient(clientId, "", "client_credentials", null, null, null, secret);
        clients.put(clientId, client);
        return client;
    }

    public synchronized Collection<OAuthClient> oauthClients() {
        return new ArrayList<>(clients.values());
    }

    public synchronized void setAccessTokenLifetime(long seconds) {
        accessTokenLifetimeSeconds = seconds;
    }

    /** Makes every issued access token expired (their refresh tokens stay valid). */
    public synchronized void expireAccessTokens() {
        long past = System.currentTimeMillis() - 1000;
        for (Token t : tokens.values()) t.expiresAt = past;
    }

    /** Issues tokens for a user as the token endpoint would. */
    public synchronized Token issueToken(String userName, String clientId) {
        User user = users.get(userName);
        if (user == null) throw new IllegalArgumentException("No user " + userName);
        return newToken(user.id, clientId, false, true);
    }

    /** Opens a session for a user as a sign-in would; returns the Cookie header value ("MS_SESSION=..."). */
    public synchronized String createSession(String userName) {
        User user = users.get(userName);
        if (user == null) throw new IllegalArgumentException("No user " + userName);
        return SESSION_COOKIE + "=" + newSession(user).id;
    }

    public synchronized Collection<Token> tokens() {
        return new ArrayList<>(tokens.values());
    }

    public synchronized Collection<Session> sessions() {
        return new ArrayList<>(sessions.values());
    }

    /** The URL the SAML web view waits for (SamlConfiguration's default finish URL). */
    public String samlFinishUrl() {
        return server.baseUrl() + SAML_LAUNCHER_PATH + "?" + SAML_FINISH_PARAM + "=" + SAML_FINISH_VALUE;
    }

    // ---------------------------------------------------------------- used by MobileServicesServer

    /** Reads the credentials of a request; null when it carries none. */
    synchronized Identity identify(HttpCall call, boolean basicAccepted) {
        String bearer = call.bearerToken();
        if (bearer != null) {
            Token token = tokens.get(bearer);
            if (token == null || !token.accessValid()) {
                return new Identity(Identity.Via.BEARER, null, null, null, true);
            }
            return new Identity(Identity.Via.BEARER, userById(token.userId), token, null, false);
        }
        String[] basic = basicAccepted ? call.basicCredentials() : null;
        if (basic != null) {
            User user = checkPassword(basic[0], basic[1]);
            if (user == null) return new Identity(Identity.Via.BASIC, null, null, null, true);
            Session session = newSession(user);
            call.addHeader("Set-Cookie", SESSION_COOKIE + "=" + session.id + "; Path=/; HttpOnly");
            return new Identity(Identity.Via.BASIC, user, null, session, false);
        }
        String sid = call.cookie(SESSION_COOKIE);
        if (sid != null) {
            Session session = sessions.get(sid);
            if (session != null) {
                return new Identity(Identity.Via.SESSION, userById(session.userId), null, session, false);
            }
        }
        X509Certificate certificate = call.clientCertificate();
        if (certificate != null) {
            User user = userByCertificate(certificate);
            return new Identity(Identity.Via.CERTIFICATE, user, null, null, user == null);
        }
        return null;
    }

    /** Ends the session and revokes the token the identity came with. */
    synchronized void end(Identity identity) {
        if (identity.session != null) sessions.remove(identity.session.id);
        if (identity.token != null) {
            identity.token.revoked = true;
            for (Token t : tokens.values()) {
                if (t.refreshToken != null && t.refreshToken.equals(identity.token.refreshToken)) t.revoked = true;
            }
        }
    }

    /** Answers the sign-in endpoints; false when the path is not one of them. */
    boolean handle(HttpCall call) throws IOException {
        switch (call.path) {
            case AUTHORIZE_PATH:
                authorize(call);
                return true;
            case TOKEN_PATH:
                token(call);
                return true;
            case INTROSPECT_PATH:
                introspect(call);
                return true;
            case SAML_LOGIN_PATH:
                samlLogin(call);
                return true;
            case SAML_LAUNCHER_PATH:
                samlLauncher(call);
                return true;
            default:
                return false;
        }
    }

    // ---------------------------------------------------------------- OAuth2

    private void authorize(HttpCall call) throws IOException {
        // This endpoint never reads a redirect_uri parameter, so the code or the error always goes
        // to the URL registered with the client. An OAuth 2.0 server checks a redirect_uri it is
        // given against the registration and does not redirect when they differ.
        Map<String, String> params = new LinkedHashMap<>(call.query);
        if ("POST".equals(call.method)) params.putAll(call.form());
        OAuthClient client;
        synchronized (this) {
            client = clients.get(params.get("client_id"));
        }
        if (client == null) {
            call.text(400, "invalid_client: unknown client_id");
            return;
        }
        String state = params.get("state");
        if (!"code".equals(params.get("response_type"))) {
            call.redirect(redirect(client, "error=unsupported_response_type", state));
            return;
        }
        // A deny parameter of true takes the place of the user refusing on a consent page. No real
        // authorization server reads such a parameter from the request.
        if ("true".equals(params.get("deny"))) {
            call.redirect(redirect(client, "error=access_denied", state));
            return;
        }
        User user = signedInUser(call, params);
        if (user == null) {
            boolean tried = call.basicCredentials() != null || params.containsKey("username");
            call.html(tried ? 401 : 200, loginPage(AUTHORIZE_PATH, params, tried, true));
            return;
        }
        String code = randomToken();
        synchronized (this) {
            codes.put(code, new Code(client.clientId, user.id, params.get("code_challenge"),
                    params.get("code_challenge_method"), System.currentTimeMillis() + 600_000));
        }
        call.redirect(redirect(client, "code=" + HttpCall.encode(code), state));
    }

    private void token(HttpCall call) throws IOException {
        if (!"POST".equals(call.method)) {
            call.json(405, error("invalid_request"));
            return;
        }
        Map<String, String> form = call.form();
        String[] clientAuth = call.basicCredentials();
        // Only the user-name half of a basic header is used here, to pick the client. The secret
        // is compared only in the client credentials grant, so the other grants accept any secret
        // or none. An OAuth 2.0 server authenticates a confidential client at the token endpoint
        // for every grant.
        String clientId = clientAuth != null ? clientAuth[0] : form.get("client_id");
        boolean readonly = "true".equals(call.query.get("readonlytoken"));
        String grantType = form.get("grant_type");
        Token token;
        synchronized (this) {
            OAuthClient client = clients.get(clientId);
            if (client == null) {
                call.json(401, error("invalid_client"));
                return;
            }
            if ("authorization_code".equals(grantType)) {
                // The redirect_uri of the token request is never compared with the one sent to the
                // authorization endpoint. OAuth 2.0 requires that check whenever the authorization
                // request carried one.
                Code code = codes.remove(form.get("code"));
                if (code == null || !code.clientId.equals(clientId) || System.currentTimeMillis() > code.expiresAt
                        || !verifierMatches(code, form.get("code_verifier"))) {
                    call.json(400, error("invalid_grant"));
                    return;
                }
                token = newToken(code.userId, clientId, readonly, true);
            } else if ("refresh_token".equals(grantType)) {
                Token old = findByRefreshToken(form.get("refresh_token"));
                if (old == null || !old.refreshValid() || !old.clientId.equals(clientId)) {
                    call.json(400, error("invalid_grant"));
                    return;
                }
                token = new Token(jwt(old.userId, clientId, old.readonly, accessTokenLifetimeSeconds), old.refreshToken,
                        old.userId, clientId, old.readonly, expiry(accessTokenLifetimeSeconds), old.refreshExpiresAt);
                tokens.put(token.accessToken, token);
            } else if ("password".equals(grantType)) {
                User user = null;
                String passcode = form.get("passcode");
                if (passcode != null && "password".equals(client.grantType)) {
                    if (passcode.equals(client.passcode)) {
                        user = users.get(client.userName);
                    } else if (passcode.equals(client.readonlyPasscode)) {
                        user = users.get(client.userName);
                        readonly = true;
                    }
                } else if (form.get("username") != null) {
                    user = checkPassword(form.get("username"), form.get("password"));
                }
                if (user == null) {
                    call.json(400, error("invalid_grant"));
                    return;
                }
                token = newToken(user.id, clientId, readonly, true);
            } else if ("client_credentials".equals(grantType)) {
                if (client.secret == null || clientAuth == null || !client.secret.equals(clientAuth[1])) {
                    call.json(401, error("invalid_client"));
                    return;
                }
                token = newToken(null, clientId, readonly, false);
            } else {
                call.json(400, error("unsupported_grant_type"));
                return;
            }
        }
        JSONObject json = new JSONObject();
        try {
            json.put("access_token", token.accessToken);
            json.put("token_type", "bearer");
            json.put("expires_in", Math.max(0, (token.expiresAt - System.currentTimeMillis()) / 1000));
            if (token.refreshToken != null) json.put("refresh_token", token.refreshToken);
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
        call.setHeader("Cache-Control", "no-store");
        call.json(200, json.toString());
    }

    private void introspect(HttpCall call) throws IOException {
        // Any caller may use this introspection endpoint, since it checks no credentials. OAuth
        // 2.0 token introspection requires the caller to be authenticated or authorized. The
        // answer also carries only active, exp and client_id, and token_type_hint is ignored.
        String value = call.form().get("token");
        JSONObject json = new JSONObject();
        try {
            synchronized (this) {
                Token access = value == null ? null : tokens.get(value);
                Token refresh = value == null ? null : findByRefreshToken(value);
                if (access != null && access.accessValid()) {
                    json.put("active", true).put("exp", access.expiresAt / 1000).put("client_id", access.clientId);
                } else if (refresh != null && refresh.refreshValid()) {
                    json.put("active", true).put("exp", refresh.refreshExpiresAt / 1000).put("client_id", refresh.clientId);
                } else {
                    json.put("active", false);
                }
            }
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
        call.json(200, json.toString());
    }

    // ---------------------------------------------------------------- SAML

    /**
     * The launcher the SAML web view opens: with a session it goes on to (or is) the finish URL,
     * without one it sends the browser to the identity provider's login.
     */
    private void samlLauncher(HttpCall call) throws IOException {
        boolean signedIn;
        synchronized (this) {
            String sid = call.cookie(SESSION_COOKIE);
            signedIn = sid != null && sessions.containsKey(sid);
        }
        String self = server.baseUrl() + call.path
                + (call.exchange.getRequestURI().getRawQuery() == null ? "" : "?" + call.exchange.getRequestURI().getRawQuery());
        if (!signedIn) {
            // The launcher sends only RelayState to the login, with no SAMLRequest. An
            // SP-initiated SAML sign-in sends an AuthnRequest to the identity provider.
            call.redirect(server.baseUrl() + SAML_LOGIN_PATH + "?RelayState=" + HttpCall.encode(self));
        } else if (call.query.containsKey(SAML_FINISH_PARAM)) {
            call.html(200, "<html><body>Authentication complete.</body></html>");
        } else {
            call.redirect(samlFinishUrl());
        }
    }

    /** The identity provider's login: checks the credentials, opens a session, returns to RelayState. */
    private void samlLogin(HttpCall call) throws IOException {
        Map<String, String> params = new LinkedHashMap<>(call.query);
        if ("POST".equals(call.method)) params.putAll(call.form());
        User user = signedInUser(call, params);
        if (user == null) {
            boolean tried = call.basicCredentials() != null || params.containsKey("username");
            call.html(tried ? 401 : 200, loginPage(SAML_LOGIN_PATH, params, tried, false));
            return;
        }
        Session session;
        synchronized (this) {
            session = newSession(user);
        }
        // Sign-in ends with a session cookie and a plain redirect back to RelayState. A SAML
        // identity provider instead sends a signed SAML response to the service provider's
        // assertion consumer service, so no assertion is built or checked anywhere here.
        call.addHeader("Set-Cookie", SESSION_COOKIE + "=" + session.id + "; Path=/; HttpOnly");
        String relay = params.get("RelayState");
        call.redirect(relay != null && relay.startsWith(server.baseUrl()) ? relay : samlFinishUrl());
    }

    // ---------------------------------------------------------------- helpers

    private User signedInUser(HttpCall call, Map<String, String> params) {
        String[] basic = call.basicCredentials();
        synchronized (this) {
            if (basic != null) return checkPassword(basic[0], basic[1]);
            if (params.containsKey("username")) return checkPassword(params.get("username"), params.get("password"));
            String sid = call.cookie(SESSION_COOKIE);
            Session session = sid == null ? null : sessions.get(sid);
            return session == null ? null : userById(session.userId);
        }
    }

    private User checkPassword(String userName, String password) {
        User user = users.get(userName);
        return user != null && user.password != null && user.password.equals(password) ? user : null;
    }

    private User userByCertificate(X509Certificate certificate) {
        String dn = certificate.getSubjectX500Principal().getName();
        for (String rdn : dn.split(",")) {
            String p = rdn.trim();
            if (p.startsWith("CN=")) {
                String cn = p.substring(3);
                for (User u : users.values()) if (cn.equals(u.certificateSubject)) return u;
            }
        }
        return null;
    }

    private Session newSession(User user) {
        Session session = new Session(randomToken(), user.id);
        sessions.put(session.id, session);
        return session;
    }

    private Token newToken(String userId, String clientId, boolean readonly, boolean withRefresh) {
        Token token = new Token(jwt(userId, clientId, readonly, accessTokenLifetimeSeconds),
                withRefresh ? randomToken() : null, userId, clientId, readonly,
                expiry(accessTokenLifetimeSeconds), expiry(refreshTokenLifetimeSeconds));
        tokens.put(token.accessToken, token);
        return token;
    }

    private Token findByRefreshToken(String refreshToken) {
        if (refreshToken == null) return null;
        Token found = null;
        for (Token t : tokens.values()) if (refreshToken.equals(t.refreshToken)) found = t;
        return found;
    }

    private static long expiry(long seconds) {
        return System.currentTimeMillis() + seconds * 1000;
    }

    private static boolean verifierMatches(Code code, String verifier) {
        if (code.challenge == null) return true;
        if (verifier == null) return false;
        if ("S256".equals(code.challengeMethod)) {
            try {
                byte[] hash = MessageDigest.getInstance("SHA-256").digest(verifier.getBytes(StandardCharsets.US_ASCII));
                return Base64.getUrlEncoder().withoutPadding().encodeToString(hash).equals(code.challenge);
            } catch (Exception e) {
                return false;
            }
        }
        return verifier.equals(code.challenge);
    }

    private String jwt(String userId, String clientId, boolean readonly, long lifetimeSeconds) {
        long now = System.currentTimeMillis() / 1000;
        JSONObject payload = new JSONObject();
        try {
            payload.put("jti", UUID.randomUUID().toString());
            payload.put("sub", userId != null ? userId : clientId);
            User user = userId == null ? null : userById(userId);
            if (user != null) payload.put("user_name", user.userName);
            payload.put("client_id", clientId);
            payload.put("iat", now);
            payload.put("exp", now + lifetimeSeconds);
            if (readonly) payload.put("readonly", true);
        } catch (org.json.JSONException e) {
            throw new IllegalStateException(e);
        }
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        String signingInput = b64.encodeToString("{\"alg\":\"HS256\",\"typ\":\"JWT\"}".getBytes(StandardCharsets.UTF_8))
                + "." + b64.encodeToString(payload.toString().getBytes(StandardCharsets.UTF_8));
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(signingKey, "HmacSHA256"));
            return signingInput + "." + b64.encodeToString(mac.doFinal(signingInput.getBytes(StandardCharsets.US_ASCII)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private String randomToken() {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    private static String redirect(OAuthClient client, String result, String state) {
        String sep = client.redirectUrl.contains("?") ? "&" : "?";
        return client.redirectUrl + sep + result + (state != null ? "&state=" + HttpCall.encode(state) : "");
    }

    private static String error(String error) {
        return "{\"error\":\"" + error + "\"}";
    }

    /** The sign-in page: a form that posts the user's name and password back with the request's parameters. */
    private static String loginPage(String action, Map<String, String> params, boolean failed, boolean canDeny) {
        StringBuilder html = new StringBuilder("<html><body><form method=\"post\" action=\"").append(action).append("\">");
        if (failed) html.append("<p>Wrong user name or password.</p>");
        for (Map.Entry<String, String> e : params.entrySet()) {
            if (e.getKey().equals("username") || e.getKey().equals("password")) continue;
            html.append("<input type=\"hidden\" name=\"").append(HttpCall.escapeHtml(e.getKey()))
                    .append("\" value=\"").append(HttpCall.escapeHtml(e.getValue())).append("\"/>");
        }
        html.append("<input name=\"username\"/><input name=\"password\" type=\"password\"/>")
                .append("<button type=\"submit\">Sign in</button>");
        if (canDeny) html.append("<button type=\"submit\" name=\"deny\" value=\"true\">Deny</button>");
        return html.append("</form></body></html>").toString();
    }
}
