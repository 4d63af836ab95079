/*
 * Stand-in for the mobile services server, the server the SDK's services and the flows call: a
 * small local HTTP server (the JDK's com.sun.net.httpserver) on 127.0.0.1 at a free port, with only
 * the endpoints the project's code calls, answering from state it keeps in memory: the users and
 * their sessions and tokens (SignInServer, on the same port), the client policies and settings each
 * target stores, the registrations, the uploaded logs, usage, crash reports and telemetry, push
 * registrations and topics, client resource bundles, a theme, device security reports, attestation
 * nonces and tokens, the discovery service's configurations and the well-known configuration, and
 * the one-time passcode (OTP) sign-in: mobileservices/OTPForm takes the passcode of a user who needs
 * one (setOtpPasscode) and marks the user's session as passed.
 *
 * It refuses what the real server refuses, with the status codes and headers the code checks: no
 * credentials -> 401 with the challenge of the application's sign-in type (WWW-Authenticate Bearer
 * or Basic, the SAML header "com.sap.cloud.security.login: login-request"); a wrong basic password or
 * a bad bearer token -> 401; a protected request (not GET/HEAD) with a wrong CSRF token, or on a
 * cookie session without one -> 403 "X-CSRF-Token: Required"; a blocked registration -> 403 with
 * X-MESSAGE-CODE; an inactive application version -> 403 with X-APP-VERSION-INACTIVE; a session
 * that has not passed its user's OTP -> the OTP form with "x-smp-authentication: otp-challenge".
 *
 * Use:
 *   MobileServicesServer server = new MobileServicesServer("com.example.app");
 *   server.signIn().addUser("alice", "secret");
 *   server.signIn().addOAuthClient("client-1", "com.example.app://oauth2redirect");
 *   server.start();
 *   String json = server.appConfigJson();   // host, port, protocol, appID, auth: hand it to the app
 *   ...
 *   server.stop();
 */
package stubs.server;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;

public final class MobileServicesServer {

    /** Sign-in types of the application, as the app configuration names them. */
    public static final String AUTH_OAUTH2 = "oauth2";
    public static final String AUTH_BASIC = "basic";
    public static final String AUTH_SAML = "saml2.web.post";
    public static final String AUTH_CERTS = "certs";
    public static final String AUTH_API_KEY_ONLY = "apikeyonly";
    public static final String AUTH_NONE = "none";

    /** The settings scope of the application ("global"); see {@link #userScope} and {@link #deviceScope}. */
    public static final String GLOBAL = "global";

    private static final String SETTINGS_EXCHANGE = "mobileservices/settingsExchange";

    /** A file received by the log or usage upload. */
    public static final class ReceivedFile {
        public final byte[] content;
        public final String deviceId;

        ReceivedFile(byte[] content, String deviceId) {
            this.content = content;
            this.deviceId = deviceId;
        }

        public String text() {
            return new String(content, StandardCharsets.UTF_8);
        }
    }

    /** A registration: a user of the application on a device. */
    public static final class Registration {
        public final String deviceId;
        public final String userName;

        Registration(String deviceId, String userName) {
            this.deviceId = deviceId;
            this.userName = userName;
        }
    }

    /** A client resource bundle of the bundle manager. */
    public static final class Bundle {
        public final String name;
        public final String version;
        public final String extension;
        public final boolean isDefault;
        public final byte[] content;

        Bundle(String name, String version, String extension, boolean isDefault, byte[] content) {
            this.name = name;
            this.version = version;
            this.extension = extension;
            this.isDefault = isDefault;
            this.content = content;
        }
    }

    private final String appId;
    private final SSLContext sslContext;
    private final SignInServer signIn = new SignInServer(this);
    private final SecureRandom random = new SecureRandom();
    private HttpServer http;
    private ExecutorService executor;

    private String authType = AUTH_OAUTH2;
    private String apiKey;
    private String apiKeyUser;
    private boolean multiUser;
    private boolean crashUploadEnabled = true;
    private boolean integrityRequired;
    private String logoutPage;
    private boolean wantClientCertificate;
    private final Set<String> activeVersions = new LinkedHashSet<>();
    private final Map<String, String> otpPasscodes = new LinkedHashMap<>();
    private final Set<String> otpSessions = new LinkedHashSet<>();

    private final Set<String> csrfTokens = new LinkedHashSet<>();
    private final Map<String, Map<String, String>> settings = new LinkedHashMap<>();
    private final Map<String, Registration> registrations = new LinkedHashMap<>();
    private final Map<String, String> blockedDevices = new LinkedHashMap<>();
    private final List<ReceivedFile> logs = new ArrayList<>();
    private final List<ReceivedFile> usage = new ArrayList<>();
    private final List<String> crashReports = new ArrayList<>();
    private final List<String> telemetry = new ArrayList<>();
    private String telemetryUploadKey;
    private final Map<String, String> pushRegistrations = new LinkedHashMap<>();
    private final Map<String, Set<String>> pushTopics = new LinkedHashMap<>();
    private final Map<String, String> notificationStatus = new LinkedHashMap<>();
    private final List<Bundle> bundles = new ArrayList<>();
    private byte[] themeZip;
    private String themeToken;
    private final Map<String, Boolean> deviceSecurity = new LinkedHashMap<>();
    private final Map<String, String> encryptionKeys = new LinkedHashMap<>();
    private final Map<String, Long> attestationNonces = new LinkedHashMap<>();
    private final Map<String, Long> attestationTokens = new LinkedHashMap<>();
    private final Map<String, String> discovery = new LinkedHashMap<>();
    private final List<String> requests = new ArrayList<>();

    /** A server for the given application id, over plain HTTP. */
    public MobileServicesServer(String appId) {
        this(appId, null);
    }

    /** A server for the given application id, over HTTPS with the given server SSL context. */
    public MobileServicesServer(String appId, SSLContext sslContext) {
        this.appId = appId;
        this.sslContext = sslContext;
        this.telemetryUploadKey = randomToken();
    }

    // ---------------------------------------------------------------- lifecycle

    /** Binds 127.0.0.1 at a free port and starts answering. */
    public synchronized MobileServicesServer start() throws IOException {
        if (http != null) return this;
        InetSocketAddress address = new InetSocketAddress("127.0.0.1", 0);
        if (sslContext != null) {
            HttpsServer https = HttpsServer.create(address, 0);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext) {
                @Override
                public void configure(HttpsParameters params) {
                    SSLParameters ssl = sslContext.getDefaultSSLParameters();
                    ssl.setWantClientAuth(wantClientCertificate);
                    params.setSSLParameters(ssl);
                }
            });
            http = https;
        } else {
            http = HttpServer.create(address, 0);
        }
        http.createContext("/", exchange -> {
            HttpCall call = new HttpCall(exchange);
            call.beforeAnswer = c -> {
                synchronized (this) {
                    requests.add(c.method + " " + c.path + " " + c.status);
                }
            };
            try {
                handle(call);
                if (!call.answered()) call.text(404, "Not found");
            } catch (Exception e) {
                if (!call.answered()) call.text(500, String.valueOf(e));
            }
        });
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "MobileServicesServer");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.start();
        return this;
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            executor.shutdownNow();
            http = null;
        }
    }

    public String getHost() {
        return "127.0.0.1";
    }

    public synchronized int getPort() {
        if (http == null) throw new IllegalStateException("Server not started");
        return http.getAddress().getPort();
    }

    public String getProtocol() {
        return sslContext != null ? "https" : "http";
    }

    /** e.g. "http://127.0.0.1:40123", without a trailing slash (the SDK's backend URL). */
    public String baseUrl() {
        return getProtocol() + "://" + getHost() + ":" + getPort();
    }

    public String getAppId() {
        return appId;
    }

    /** The sign-in stand-in (users, OAuth clients, tokens, sessions). */
    public SignInServer signIn() {
        return signIn;
    }

    // ---------------------------------------------------------------- application setup

    /** The application's sign-in type: {@link #AUTH_OAUTH2} (default), basic, SAML, certs, API key only, none. */
    public synchronized MobileServicesServer setAuthType(String authType) {
        this.authType = authType;
        return this;
    }

    public synchronized String getAuthType() {
        return authType;
    }

    /** The application's API key (X-API-KEY); null for none. */
    public synchronized MobileServicesServer setApiKey(String apiKey) {
        this.apiKey = apiKey;
        return this;
    }

    /**
     * The user that requests authorized by the API key alone act as (registrations, v2/Me, the
     * "currentuser" settings); without one they are anonymous and v2/Me answers 403.
     */
    public synchronized MobileServicesServer setApiKeyUser(String userName) {
        this.apiKeyUser = userName;
        return this;
    }

    public synchronized MobileServicesServer setMultiUser(boolean multiUser) {
        this.multiUser = multiUser;
        return this;
    }

    /** Whether the application accepts crash reports (default true; false answers 403). */
    public synchronized MobileServicesServer setCrashUploadEnabled(boolean enabled) {
        this.crashUploadEnabled = enabled;
        return this;
    }

    /** Whether requests outside /mobileservices need an attestation token (X-MS-ATTESTATION-TOKEN). */
    public synchronized MobileServicesServer setIntegrityRequired(boolean required) {
        this.integrityRequired = required;
        return this;
    }

    /**
     * The identity provider's logout page: when set, the session logout and the registration deletion
     * answer 302 with it as Location (the page the app then opens to end the browser's session).
     */
    public synchronized MobileServicesServer setLogoutPage(String location) {
        this.logoutPage = location;
        return this;
    }

    /** For HTTPS: ask the client for a certificate (certificate sign-in). Set before start(). */
    public synchronized MobileServicesServer setWantClientCertificate(boolean want) {
        this.wantClientCertificate = want;
        return this;
    }

    /**
     * Requires the one-time passcode sign-in of a user: until the user's session has taken this
     * passcode at mobileservices/OTPForm, its requests answer the OTP challenge; null ends the need.
     */
    public synchronized MobileServicesServer setOtpPasscode(String userName, String passcode) {
        if (passcode == null) otpPasscodes.remove(userName);
        else otpPasscodes.put(userName, passcode);
        return this;
    }

    /** The application versions still accepted; empty (default) accepts every version. */
    public synchronized MobileServicesServer setActiveVersions(String... versions) {
        activeVersions.clear();
        activeVersions.addAll(Arrays.asList(versions));
        return this;
    }

    /**
     * Blocks the registrations of a device: its requests are answered 403 with X-MESSAGE-CODE set to
     * the code (REG_BLOCKED, TRAFFIC_BLOCKED, TRAFFIC_REG_BLOCKED, TRAFFIC_REG_WIPED,
     * TRAFFIC_REG_LOCKED); null unblocks.
     */
    public synchronized MobileServicesServer blockDevice(String deviceId, String messageCode) {
        if (messageCode == null) blockedDevices.remove(deviceId);
        else blockedDevices.put(deviceId, messageCode);
        return this;
    }

    /**
     * The app configuration JSON for this server (the JSON that SapBtpMobileModule.configure and
     * WelcomeActivity receive): "host", "port", "protocol", "appID", "multiUser" and "auth" with the
     * sign-in type's endpoints and the registered OAuth clients.
     */
    public String appConfigJson() {
        try {
            JSONObject json = new JSONObject();
            json.put("appID", appId);
            json.put("host", getHost());
            json.put("port", getPort());
            json.put("protocol", getProtocol());
            synchronized (this) {
                json.put("multiUser", multiUser);
                JSONObject auth = new JSONObject().put("type", authType);
                switch (authType) {
                    case AUTH_OAUTH2: {
                        JSONArray clients = new JSONArray();
                        for (SignInServer.OAuthClient c : signIn.oauthClients()) {
                            if ("client_credentials".equals(c.grantType)) continue;
                            JSONObject client = new JSONObject().put("clientID", c.clientId)
                                    .put("redirectURL", c.redirectUrl).put("grantType", c.grantType);
                            if (c.passcode != null) client.put("passcode", c.passcode);
                            if (c.readonlyPasscode != null) client.put("readonlypasscode", c.readonlyPasscode);
                            clients.put(client);
                        }
                        auth.put("config", new JSONObject()
                                .put("oauth2.authorizationEndpoint", baseUrl() + SignInServer.AUTHORIZE_PATH)
                                .put("oauth2.tokenEndpoint", baseUrl() + SignInServer.TOKEN_PATH)
                                .put("oauth2.clients", clients));
                        auth.put("requireOtp", !otpPasscodes.isEmpty());
                        break;
                    }
                    case AUTH_SAML:
                        auth.put("config", new JSONObject()
                                .put("saml2.web.post.authchallengeheader.name", "com.sap.cloud.security.login")
                                .put("authchallengeheader.value", "login-request")
                                .put("saml2.web.post.finish.endpoint.uri", SignInServer.SAML_LAUNCHER_PATH.substring(1))
                                .put("saml2.web.post.finish.endpoint.redirectparam", SignInServer.SAML_FINISH_PARAM)
                                .put("redirectparam.value", SignInServer.SAML_FINISH_VALUE));
                        break;
                    case AUTH_CERTS:
                        auth.put("requireOtp", !otpPasscodes.isEmpty());
                        break;
                    default:
                        break;
                }
                json.put("auth", new JSONArray().put(auth));
            }
            return json.toString();
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    // ---------------------------------------------------------------- settings and policies

    /** The settings scope of a user (target "currentuser" when that user calls). */
    public static String userScope(String userName) {
        return "user:" + userName;
    }

    /** The settings scope of a device (target "device/{deviceId}"). */
    public static String deviceScope(String deviceId) {
        return "device:" + deviceId;
    }

    /** Stores a setting, e.g. putSetting(GLOBAL, "mobileservices/settingsExchange/passwordPolicy", json). */
    public synchronized void putSetting(String scope, String keyPath, String json) {
        settings.computeIfAbsent(scope, k -> new LinkedHashMap<>()).put(keyPath, json);
    }

    /** Stores a client policy of the settings exchange, e.g. putPolicy(GLOBAL, "passwordPolicy", json). */
    public void putPolicy(String scope, String policyName, String json) {
        putSetting(scope, SETTINGS_EXCHANGE + "/" + policyName, json);
    }

    public synchronized String getSetting(String scope, String keyPath) {
        Map<String, String> map = settings.get(scope);
        return map == null ? null : map.get(keyPath);
    }

    public synchronized Map<String, String> settings(String scope) {
        Map<String, String> map = settings.get(scope);
        return map == null ? Collections.emptyMap() : new LinkedHashMap<>(map);
    }

    // ---------------------------------------------------------------- what the server received and holds

    public synchronized List<Registration> registrations() {
        return new ArrayList<>(registrations.values());
    }

    public synchronized List<ReceivedFile> receivedLogs() {
        return new ArrayList<>(logs);
    }

    public synchronized List<ReceivedFile> receivedUsage() {
        return new ArrayList<>(usage);
    }

    public synchronized List<String> receivedCrashReports() {
        return new ArrayList<>(crashReports);
    }

    public synchronized List<String> receivedTelemetry() {
        return new ArrayList<>(telemetry);
    }

    public synchronized void setTelemetryUploadKey(String key) {
        telemetryUploadKey = key;
    }

    /** The push registrations: device id -> the registration JSON the device sent (pushToken, ...). */
    public synchronized Map<String, String> pushRegistrations() {
        return new LinkedHashMap<>(pushRegistrations);
    }

    /** The push token a device registered, null if none. */
    public synchronized String pushToken(String deviceId) {
        String json = pushRegistrations.get(deviceId);
        try {
            return json == null ? null : new JSONObject(json).optString("pushToken", null);
        } catch (JSONException e) {
            return null;
        }
    }

    public synchronized Set<String> pushTopics(String deviceId) {
        Set<String> topics = pushTopics.get(deviceId);
        return topics == null ? Collections.emptySet() : new LinkedHashSet<>(topics);
    }

    /** Notification id -> the last status the device reported (e.g. "consumed"). */
    public synchronized Map<String, String> notificationStatuses() {
        return new LinkedHashMap<>(notificationStatus);
    }

    public synchronized void addBundle(String name, String version, String extension, boolean isDefault, byte[] content) {
        bundles.removeIf(b -> b.name.equals(name) && b.version.equals(version));
        bundles.add(new Bundle(name, version, extension, isDefault, content));
    }

    /** The theme (a zip of theme.json and logos) to serve; null removes it. Each theme gets a new delta token. */
    public synchronized void setTheme(byte[] zip) {
        themeZip = zip;
        themeToken = zip == null ? null : randomToken();
    }

    /** Device id -> whether its last device security report said "compromised". */
    public synchronized Map<String, Boolean> deviceSecurityReports() {
        return new LinkedHashMap<>(deviceSecurity);
    }

    public synchronized String encryptionKey(String deviceId) {
        return encryptionKeys.get(deviceId);
    }

    public synchronized Set<String> attestationTokens() {
        return new LinkedHashSet<>(attestationTokens.keySet());
    }

    /**
     * Stores an app configuration for the discovery service: the configuration id (the application
     * id, optionally with ":version") and the e-mail domain it is found under.
     */
    public synchronized void putDiscoveryConfiguration(String appConfigId, String emailDomain, String configJson) {
        discovery.put(appConfigId + "|" + emailDomain.toLowerCase(), configJson);
    }

    /** The requests answered so far, as "METHOD /path STATUS". */
    public synchronized List<String> requests() {
        return new ArrayList<>(requests);
    }

    // ---------------------------------------------------------------- request handling

    private void handle(HttpCall call) throws Exception {
        if (signIn.handle(call)) return;
        List<String> s = call.segments;
        if (match(s, "mobileservices", "v1", ".well-known", "instance", "configuration")) {
            wellKnown(call);
            return;
        }
        if (s.size() == 3 && s.get(0).equals("config-api.svc")) {
            discovery(call);
            return;
        }
        if (match(s, "mobileservices", "service-key", "telemetry", "v1", "runtime", "clientusage")) {
            telemetryUpload(call);
            return;
        }

        // CSRF token fetch: answered on any response
        String csrf = call.header("X-CSRF-Token");
        if ("fetch".equalsIgnoreCase(csrf)) {
            String token = randomToken();
            synchronized (this) {
                csrfTokens.add(token);
            }
            call.setHeader("X-CSRF-Token", token);
        }

        SignInServer.Identity identity = signIn.identify(call, AUTH_BASIC.equals(getAuthType()));
        if (identity != null && identity.refused) {
            refuse(call, identity.via);
            return;
        }
        boolean apiKeyAccess;
        String type;
        String keyUser;
        synchronized (this) {
            type = authType;
            apiKeyAccess = apiKey != null && apiKey.equals(call.header("X-API-KEY"));
            keyUser = apiKeyUser;
        }
        if (identity == null && !apiKeyAccess && !AUTH_NONE.equals(type)) {
            challenge(call, type);
            return;
        }
        if (identity == null && apiKeyAccess && keyUser != null && signIn.user(keyUser) != null) {
            identity = new SignInServer.Identity(SignInServer.Identity.Via.API_KEY, signIn.user(keyUser), null, null, false);
        }
        String user = identity != null && identity.user != null ? identity.user.userName : null;
        if (match(s, "mobileservices", "OTPForm")) {
            otpForm(call, identity);
            return;
        }
        synchronized (this) {
            if (user != null && identity.session != null && otpPasscodes.containsKey(user)
                    && !otpSessions.contains(identity.session.id)) {
                call.setHeader("x-smp-authentication", "otp-challenge");
                call.html(200, otpPage(false));
                return;
            }
        }
        String deviceId = call.header("X-SMP-DEVICEID");
        String appVersion = call.header("X-APP-VERSION");
        String headerAppId = call.header("X-SMP-APPID");
        if (headerAppId != null && !headerAppId.equals(appId)) {
            call.text(404, "No application " + headerAppId);
            return;
        }

        synchronized (this) {
            String block = deviceId == null ? null : blockedDevices.get(deviceId);
            if (block != null) {
                call.setHeader("X-MESSAGE-CODE", block);
                call.text(403, "Registration blocked: " + block);
                return;
            }
            if (!activeVersions.isEmpty() && appVersion != null && !activeVersions.contains(appVersion)) {
                call.setHeader("X-APP-VERSION-INACTIVE", "true");
                call.setHeader("X-APP-VERSIONS-ACTIVE", String.join(",", activeVersions));
                call.text(403, "Application version " + appVersion + " is inactive");
                return;
            }
            boolean protectedMethod = !"GET".equals(call.method) && !"HEAD".equals(call.method);
            if (protectedMethod && !"fetch".equalsIgnoreCase(csrf)) {
                boolean wrong = csrf != null && !csrfTokens.contains(csrf);
                boolean missing = csrf == null && identity != null && identity.via == SignInServer.Identity.Via.SESSION;
                if (wrong || missing) {
                    call.setHeader("X-CSRF-Token", "Required");
                    call.text(403, "CSRF token validation failed");
                    return;
                }
            }
            if (integrityRequired && !"mobileservices".equals(s.isEmpty() ? "" : s.get(0))) {
                String token = call.header("X-MS-ATTESTATION-TOKEN");
                Long expires = token == null ? null : attestationTokens.get(token);
                String code = token == null ? "ATTESTATION_TOKEN_MISSING"
                        : expires == null ? "ATTESTATION_TOKEN_INVALID"
                        : expires < System.currentTimeMillis() ? "ATTESTATION_TOKEN_EXPIRED" : null;
                if (code != null) {
                    call.setHeader("X-MS-ATTESTATION-TOKEN-ERROR", code);
                    call.json(403, "{\"code\":\"" + code + "\"}");
                    return;
                }
            }
            boolean unregistering = match(s, "mobileservices", "registrations") && call.method.equals("DELETE");
            if (user != null && deviceId != null && !unregistering) {
                registrations.put(deviceId + "|" + user, new Registration(deviceId, user));
            }
        }
        route(call, identity, user, deviceId);
    }

    private void route(HttpCall call, SignInServer.Identity identity, String user, String deviceId) throws Exception {
        List<String> s = call.segments;
        String m = call.method;
        if (s.size() == 1 && s.get(0).equals(appId) && m.equals("GET")) {
            call.json(200, "{\"appId\":\"" + appId + "\"}");
        } else if (s.size() == 4 && match(s.subList(0, 3), "odata", "applications", "v4")) {
            if (!s.get(3).equals(appId)) call.text(404, "No application " + s.get(3));
            else call.json(200, "{\"@odata.context\":\"$metadata\",\"value\":[]}");
        } else if (match(s, "mobileservices", "registrations") && m.equals("DELETE")) {
            deleteRegistration(call, identity, user, deviceId);
        } else if (match(s, "mobileservices", "sessions", "v2", "logout") && m.equals("POST")) {
            if (identity == null) {
                call.text(401, "No session");
            } else {
                signIn.end(identity);
                loggedOut(call);
            }
        } else if (s.size() >= 2 && s.get(0).equals("mobileservices") && s.get(1).equals("application")) {
            if (s.size() < 3 || !s.get(2).equals(appId)) {
                call.text(404, "No application");
                return;
            }
            List<String> rest = s.subList(3, s.size());
            if (match(rest, "roleservice", "application", appId, "v2", "Me") && m.equals("GET")) {
                me(call, identity);
            } else if (rest.size() >= 6 && match(rest.subList(0, 5), "Storage", "v1", "runtime", "application", appId)) {
                storage(call, rest.subList(5, rest.size()), user, deviceId);
            } else if (match(rest, "clientlogs", "v1", "runtime", "log", "application", appId) && m.equals("POST")) {
                upload(call, logs, deviceId);
            } else if (match(rest, "clientusage", "v1", "runtime", "clientusage", "application", appId) && m.equals("POST")) {
                upload(call, usage, deviceId);
            } else if (rest.size() >= 6 && match(rest.subList(0, 6), "bundles", "v1", "runtime", "bundle", "application", appId)
                    && m.equals("GET")) {
                bundle(call, rest.subList(6, rest.size()));
            }
        } else if (s.size() == 7 && match(s.subList(0, 5), "mobileservices", "Storage", "v1", "runtime", "device")
                && s.get(6).equals("deviceSecurity") && m.equals("POST")) {
            deviceSecurity(call, s.get(5));
        } else if (match(s, "mobileservices", "clientdata", "v1", "runtime", "crashlog") && m.equals("POST")) {
            crashLog(call);
        } else if (match(s, "mobileservices", "telemetry", "v1", "runtime", "uploadkey") && m.equals("GET")) {
            String key;
            synchronized (this) {
                key = telemetryUploadKey;
            }
            if (key == null) call.text(404, "Telemetry is not enabled");
            else call.text(200, key);
        } else if (s.size() >= 5 && match(s.subList(0, 4), "mobileservices", "push", "v1", "runtime")
                && s.get(4).equals("applications")) {
            pushV1(call, s.subList(5, s.size()));
        } else if (s.size() >= 5 && match(s.subList(0, 4), "mobileservices", "push", "v2", "runtime")
                && s.get(4).equals("applications")) {
            pushV2(call, s.subList(5, s.size()));
        } else if (match(s, "mobileservices", "theming", "v1", "runtime", "themes", "current") && m.equals("GET")) {
            theme(call);
        } else if (s.size() >= 3 && match(s.subList(0, 3), "mobileservices", "attestation", "android")) {
            attestation(call, String.join("/", s.subList(3, s.size())));
        }
    }

    private void refuse(HttpCall call, SignInServer.Identity.Via via) throws Exception {
        switch (via) {
            case BEARER:
                call.setHeader("WWW-Authenticate", "Bearer error=\"invalid_token\"");
                call.text(401, "Invalid or expired access token");
                break;
            case BASIC:
                call.setHeader("WWW-Authenticate", "Basic realm=\"mobile services\"");
                call.text(401, "Wrong user name or password");
                break;
            default:
                call.text(403, "Unknown client certificate");
        }
    }

    private void challenge(HttpCall call, String type) throws Exception {
        switch (type) {
            case AUTH_OAUTH2:
                call.setHeader("WWW-Authenticate", "Bearer realm=\"mobile services\"");
                break;
            case AUTH_BASIC:
                call.setHeader("WWW-Authenticate", "Basic realm=\"mobile services\"");
                break;
            case AUTH_SAML:
                call.setHeader("com.sap.cloud.security.login", "login-request");
                break;
            default:
                break;
        }
        call.text(401, "Authentication required");
    }

    private void me(HttpCall call, SignInServer.Identity identity) throws Exception {
        if (identity == null || identity.user == null) {
            call.text(403, "No user");
        } else {
            call.json(200, identity.user.toJson());
        }
    }

    private void deleteRegistration(HttpCall call, SignInServer.Identity identity, String user, String deviceId)
            throws Exception {
        if (identity == null || user == null) {
            call.text(401, "No session");
            return;
        }
        boolean found;
        synchronized (this) {
            found = registrations.remove(deviceId + "|" + user) != null;
            if (found) {
                pushRegistrations.remove(deviceId);
                pushTopics.remove(deviceId);
            }
        }
        if (!found) {
            call.text(404, "No registration");
            return;
        }
        signIn.end(identity);
        loggedOut(call);
    }

    private void loggedOut(HttpCall call) throws Exception {
        String page;
        synchronized (this) {
            page = logoutPage;
        }
        if (page == null) call.empty(200);
        else call.redirect(page);
    }

    // ---------------------------------------------------------------- one-time passcode

    private static final String OTP_FORM = "mobileservices/OTPForm";

    /**
     * The OTP form: shows the form; with the passcode (posted, or in the query as the
     * authenticator app's return reopens it) checks it against the session's user, marks the session and
     * redirects to the finish URL ("?finished=true"), which shows that the sign-in is done.
     */
    private void otpForm(HttpCall call, SignInServer.Identity identity) throws Exception {
        Map<String, String> params = new LinkedHashMap<>(call.query);
        if ("POST".equals(call.method)) params.putAll(call.form());
        if ("true".equals(params.get("finished"))) {
            call.html(200, "<html><body>Authentication complete.</body></html>");
            return;
        }
        if (identity == null || identity.session == null) {
            call.text(401, "No session");
            return;
        }
        String passcode = params.get("passcode");
        if (passcode == null) {
            call.html(200, otpPage(false));
            return;
        }
        synchronized (this) {
            if (identity.user == null || !passcode.equals(otpPasscodes.get(identity.user.userName))) {
                call.html(401, otpPage(true));
                return;
            }
            otpSessions.add(identity.session.id);
        }
        call.redirect(baseUrl() + "/" + OTP_FORM + "?finished=true");
    }

    private static String otpPage(boolean failed) {
        return "<html><body><form method=\"post\" action=\"/" + OTP_FORM + "\">"
                + (failed ? "<p>Wrong passcode.</p>" : "")
                + "<input name=\"passcode\" type=\"password\"/><button type=\"submit\">Submit</button>"
                + "</form></body></html>";
    }

    // ---------------------------------------------------------------- settings exchange

    /**
     * .../Storage/v1/runtime/application/{appId}/{global | currentuser | device/{id}}/{keyPath}, and
     * .../device/fetchEncryptionKey.
     */
    private void storage(HttpCall call, List<String> path, String user, String deviceId) throws Exception {
        if (match(path, "device", "fetchEncryptionKey") && call.method.equals("GET")) {
            if (deviceId == null) {
                call.text(400, "X-SMP-DEVICEID missing");
                return;
            }
            String key;
            synchronized (this) {
                key = encryptionKeys.computeIfAbsent(deviceId, d -> randomToken());
            }
            call.json(200, new JSONObject().put("encryptionKey", key).toString());
            return;
        }
        List<String> scopes = new ArrayList<>();
        int keyStart;
        switch (path.get(0)) {
            case "device":
                if (path.size() < 3) {
                    call.text(404, "Not found");
                    return;
                }
                scopes.add(deviceScope(path.get(1)));
                if (user != null) scopes.add(userScope(user));
                keyStart = 2;
                break;
            case "currentuser":
                if (user == null) {
                    call.text(403, "No user");
                    return;
                }
                scopes.add(userScope(user));
                keyStart = 1;
                break;
            case GLOBAL:
                keyStart = 1;
                break;
            default:
                call.text(404, "Unknown settings target " + path.get(0));
                return;
        }
        scopes.add(GLOBAL);
        if (path.size() <= keyStart) {
            call.text(404, "Not found");
            return;
        }
        String keyPath = String.join("/", path.subList(keyStart, path.size()));
        String scope = scopes.get(0);
        switch (call.method) {
            case "GET":
                if (keyPath.equals(SETTINGS_EXCHANGE)) {
                    call.json(200, mergedPolicies(scopes));
                    return;
                }
                String value = null;
                synchronized (this) {
                    for (String sc : scopes) {
                        value = getSetting(sc, keyPath);
                        if (value != null) break;
                    }
                }
                if (value == null) call.text(404, "No setting " + keyPath);
                else call.json(200, value);
                return;
            case "PUT":
            case "POST":
            case "DELETE":
                if (scope.equals(GLOBAL)) {
                    call.text(403, "Application settings are changed by the administrator only");
                    return;
                }
                break;
            default:
                call.text(405, "Method not allowed");
                return;
        }
        if (!call.method.equals("DELETE") && !isJson(call.bodyText())) {
            call.text(400, "Malformed JSON");
            return;
        }
        synchronized (this) {
            boolean exists = getSetting(scope, keyPath) != null;
            switch (call.method) {
                case "PUT":
                    if (!exists) {
                        call.text(404, "No setting " + keyPath);
                        return;
                    }
                    putSetting(scope, keyPath, call.bodyText());
                    call.empty(204);
                    return;
                case "POST":
                    if (exists) {
                        call.text(409, "Setting " + keyPath + " exists");
                        return;
                    }
                    putSetting(scope, keyPath, call.bodyText());
                    call.empty(201);
                    return;
                default:
                    if (!exists) {
                        call.text(404, "No setting " + keyPath);
                        return;
                    }
                    settings.get(scope).remove(keyPath);
                    call.empty(204);
            }
        }
    }

    /** The client policies of the settings exchange, the most specific scope first. */
    private synchronized String mergedPolicies(List<String> scopes) throws JSONException {
        JSONObject merged = new JSONObject();
        for (int i = scopes.size() - 1; i >= 0; i--) {
            for (Map.Entry<String, String> e : settings(scopes.get(i)).entrySet()) {
                String key = e.getKey();
                if (!key.startsWith(SETTINGS_EXCHANGE + "/")) continue;
                String name = key.substring(SETTINGS_EXCHANGE.length() + 1);
                if (name.contains("/")) continue;
                merged.put(name, parseJson(e.getValue()));
            }
        }
        if (telemetryUploadKey != null && !merged.has("telemetryUploadKey")) {
            merged.put("telemetryUploadKey", telemetryUploadKey);
        }
        return merged.toString();
    }

    // ---------------------------------------------------------------- uploads

    private void upload(HttpCall call, List<ReceivedFile> into, String deviceId) throws Exception {
        List<HttpCall.Part> parts = call.multipart();
        HttpCall.Part file = null;
        for (HttpCall.Part p : parts) if ("file".equals(p.name)) file = p;
        if (file == null) {
            call.text(400, "No file part");
            return;
        }
        synchronized (this) {
            into.add(new ReceivedFile(file.content, deviceId));
        }
        call.empty(201);
    }

    private void crashLog(HttpCall call) throws Exception {
        synchronized (this) {
            if (!crashUploadEnabled) {
                call.text(403, "Client data upload is not enabled");
                return;
            }
        }
        String body = call.bodyText();
        try {
            new JSONObject(body);
        } catch (JSONException e) {
            call.text(400, "Malformed payload");
            return;
        }
        synchronized (this) {
            crashReports.add(body);
        }
        call.empty(201);
    }

    private void telemetryUpload(HttpCall call) throws Exception {
        if (!call.method.equals("POST")) {
            call.text(405, "Method not allowed");
            return;
        }
        synchronized (this) {
            String key = call.header("X-API-KEY");
            if (telemetryUploadKey == null || !telemetryUploadKey.equals(key)) {
                call.text(401, "Invalid telemetry upload key");
                return;
            }
            telemetry.add(call.bodyText());
        }
        call.empty(201);
    }

    private void deviceSecurity(HttpCall call, String deviceId) throws Exception {
        boolean compromised;
        try {
            compromised = new JSONObject(call.bodyText()).getBoolean("compromised");
        } catch (JSONException e) {
            call.text(400, "Malformed payload");
            return;
        }
        synchronized (this) {
            deviceSecurity.put(deviceId, compromised);
        }
        call.empty(204);
    }

    // ---------------------------------------------------------------- push

    /**
     * {appId}/os/{os}/devices/{deviceId} (PUT update, POST create, DELETE) and
     * {appId}/notifications/{id}/status/{status} (PUT).
     */
    private void pushV1(HttpCall call, List<String> p) throws Exception {
        if (p.isEmpty() || !p.get(0).equals(appId)) {
            call.text(404, "No application");
            return;
        }
        if (p.size() == 5 && p.get(1).equals("os") && p.get(3).equals("devices")) {
            String device = p.get(4);
            synchronized (this) {
                boolean exists = pushRegistrations.containsKey(device);
                switch (call.method) {
                    case "PUT":
                    case "POST": {
                        if (call.method.equals("PUT") && !exists) {
                            call.text(404, "Device not registered for push");
                            return;
                        }
                        if (call.method.equals("POST") && exists) {
                            call.text(409, "Device already registered for push");
                            return;
                        }
                        JSONObject body;
                        try {
                            body = new JSONObject(call.bodyText());
                        } catch (JSONException e) {
                            call.text(400, "Invalid Message Body");
                            return;
                        }
                        if (body.optString("pushToken", "").isEmpty()) {
                            call.text(400, "Invalid Message Body");
                            return;
                        }
                        pushRegistrations.put(device, body.toString());
                        call.empty(call.method.equals("POST") ? 201 : 204);
                        return;
                    }
                    case "DELETE":
                        if (!exists) {
                            call.text(404, "Device not registered for push");
                            return;
                        }
                        pushRegistrations.remove(device);
                        call.empty(204);
                        return;
                    default:
                        call.text(405, "Method not allowed");
                        return;
                }
            }
        }
        if (p.size() == 5 && p.get(1).equals("notifications") && p.get(3).equals("status") && call.method.equals("PUT")) {
            synchronized (this) {
                notificationStatus.put(p.get(2), p.get(4));
            }
            call.empty(204);
            return;
        }
        call.text(404, "Not found");
    }

    /** {appId}/os/{os}/devices/{deviceId}/topics (GET) and .../topics/{topic} (POST, DELETE). */
    private void pushV2(HttpCall call, List<String> p) throws Exception {
        if (p.size() < 6 || !p.get(0).equals(appId) || !p.get(1).equals("os") || !p.get(3).equals("devices")
                || !p.get(5).equals("topics")) {
            call.text(404, "Not found");
            return;
        }
        String device = p.get(4);
        synchronized (this) {
            Set<String> topics = pushTopics.computeIfAbsent(device, d -> new LinkedHashSet<>());
            if (p.size() == 6 && call.method.equals("GET")) {
                call.json(200, new JSONObject().put("topics", new JSONArray(topics)).toString());
            } else if (p.size() == 7 && call.method.equals("POST")) {
                topics.add(p.get(6));
                call.empty(201);
            } else if (p.size() == 7 && call.method.equals("DELETE")) {
                if (topics.remove(p.get(6))) call.empty(204);
                else call.text(404, "Not subscribed to " + p.get(6));
            } else {
                call.text(405, "Method not allowed");
            }
        }
    }

    // ---------------------------------------------------------------- client resources and theme

    /** "" (default bundle), "list", "bundle/{name}", "bundle/{name}/version/{version}". */
    private void bundle(HttpCall call, List<String> p) throws Exception {
        Bundle found = null;
        synchronized (this) {
            if (p.size() == 1 && p.get(0).equals("list")) {
                JSONArray list = new JSONArray();
                for (Bundle b : bundles) {
                    list.put(new JSONObject().put("BundleName", b.name).put("BundleVersion", b.version)
                            .put("BundleExtension", b.extension).put("IsDefault", b.isDefault));
                }
                call.json(200, new JSONObject().put("ResourceBundles", list).toString());
                return;
            }
            for (Bundle b : bundles) {
                if (p.isEmpty()) {
                    if (b.isDefault) found = b;
                } else if (p.size() == 2 && p.get(0).equals("bundle")) {
                    // the newest version of the named bundle
                    if (b.name.equals(p.get(1)) && (found == null || b.version.compareTo(found.version) > 0)) found = b;
                } else if (p.size() == 4 && p.get(0).equals("bundle") && p.get(2).equals("version")) {
                    if (b.name.equals(p.get(1)) && b.version.equals(p.get(3))) found = b;
                }
            }
        }
        if (found == null) call.text(404, "No such client resource");
        else call.send(200, "application/octet-stream", found.content);
    }

    private void theme(HttpCall call) throws Exception {
        byte[] zip;
        String token;
        synchronized (this) {
            zip = themeZip;
            token = themeToken;
        }
        if (zip == null) {
            call.text(404, "No theme");
        } else if (token.equals(call.query.get("$deltatoken"))) {
            call.empty(304);
        } else {
            call.setHeader("$deltatoken", token);
            call.send(200, "application/zip", zip);
        }
    }

    // ---------------------------------------------------------------- attestation

    private void attestation(HttpCall call, String what) throws Exception {
        long now = System.currentTimeMillis();
        switch (what) {
            case "play/integrity/getNonce":
            case "getNonce": {
                String nonce = randomToken();
                synchronized (this) {
                    attestationNonces.put(nonce, now + 600_000);
                }
                JSONObject json = new JSONObject().put("nonce", nonce);
                if (what.equals("getNonce")) json.put("expiredTime", (now + 600_000) / 1000).put("error", JSONObject.NULL);
                else json.put("expiredTime", now + 600_000);
                call.json(200, json.toString());
                return;
            }
            case "play/integrity/verify":
            case "verify": {
                // Play Integrity verdicts are not decoded or verified here: the posted body only
                // has to contain, anywhere in its text, a nonce this server issued that has not
                // expired. A real Play Integrity check decodes the integrity token through
                // Google's service and reads the nonce from the verified payload.
                if (!call.method.equals("POST") || !takeNonce(call.bodyText(), what.equals("verify"))) {
                    call.text(403, "Attestation failed");
                    return;
                }
                String token = randomToken();
                long expires = now + 3_600_000;
                synchronized (this) {
                    attestationTokens.put(token, expires);
                }
                JSONObject json = new JSONObject().put("token", token);
                if (what.equals("verify")) json.put("result", "SUCCESS").put("expireTime", expires).put("validateTime", now);
                else json.put("expireTime", expires);
                call.json(200, json.toString());
                return;
            }
            case "quota/exceeded":
                call.empty(204);
                return;
            default:
                call.text(404, "Not found");
        }
    }

    /**
     * A verdict is accepted when it carries a nonce this server issued and that has not expired or been
     * used; a SafetyNet JWS carries it base64-encoded in its payload's "nonce", after random bytes.
     */
    private synchronized boolean takeNonce(String verdict, boolean safetyNet) {
        String carried = verdict;
        if (safetyNet) {
            try {
                // The JWS payload is decoded without checking its signature, unlike a real
                // SafetyNet verifier, which verifies the signature before trusting the payload. A
                // verdict that does not split, decode or parse this way is searched as plain text
                // instead.
                String payload = new String(Base64.getUrlDecoder().decode(verdict.split("\\.")[1]), StandardCharsets.UTF_8);
                carried = new String(Base64.getDecoder().decode(new JSONObject(payload).getString("nonce")), StandardCharsets.UTF_8);
            } catch (Exception e) {
                carried = verdict;
            }
        }
        for (Iterator<Map.Entry<String, Long>> it = attestationNonces.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<String, Long> e = it.next();
            if (carried.contains(e.getKey())) {
                it.remove();
                return e.getValue() > System.currentTimeMillis();
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- discovery and well-known

    private static final Pattern DISCOVERY = Pattern.compile(
            "getApplicationConfiguration\\(AppConfigID='([^']*)',EmailAddress='([^']*)'\\)");

    private void discovery(HttpCall call) throws Exception {
        Matcher matcher = DISCOVERY.matcher(call.segments.get(2));
        if (!call.segments.get(1).equals("ApplicationConfigurations") || !matcher.matches()) {
            call.text(404, "Not found");
            return;
        }
        String id = matcher.group(1);
        String email = matcher.group(2).toLowerCase();
        String domain = email.contains("@") ? email.substring(email.indexOf('@') + 1) : email;
        String json;
        synchronized (this) {
            json = discovery.get(id + "|" + domain);
            if (json == null && id.contains(":")) json = discovery.get(id.substring(0, id.indexOf(':')) + "|" + domain);
        }
        if (json == null) call.text(404, "No configuration for " + id + " and " + domain);
        else call.json(200, json);
    }

    /** The well-known configuration the simplified QR code points at. */
    private void wellKnown(HttpCall call) throws Exception {
        JSONObject json = new JSONObject();
        json.put("appId", appId);
        json.put("baseUrl", baseUrl());
        synchronized (this) {
            json.put("multiUser", multiUser);
            JSONObject config = new JSONObject();
            if (authType.equals(AUTH_OAUTH2)) {
                JSONArray clients = new JSONArray();
                for (SignInServer.OAuthClient c : signIn.oauthClients()) {
                    if (!"authorization_code".equals(c.grantType)) continue;
                    clients.put(new JSONObject().put("clientID", c.clientId).put("redirectURL", c.redirectUrl)
                            .put("grantType", c.grantType));
                }
                config.put("oauth2AuthorizationEndpoint", baseUrl() + SignInServer.AUTHORIZE_PATH)
                        .put("oauth2TokenEndpoint", baseUrl() + SignInServer.TOKEN_PATH)
                        .put("oauth2Clients", clients);
            } else if (authType.equals(AUTH_SAML)) {
                config.put("saml2WebPostAuthChallengeHeaderName", "com.sap.cloud.security.login")
                        .put("saml2WebPostFinishEndpointUri", SignInServer.SAML_LAUNCHER_PATH.substring(1))
                        .put("saml2WebPostFinishEndpointRedirectParam", SignInServer.SAML_FINISH_PARAM);
            }
            json.put("authConfig", new JSONArray().put(new JSONObject().put("type", authType).put("config", config)));
        }
        call.json(200, json.toString());
    }

    // ---------------------------------------------------------------- helpers

    private static boolean match(List<String> segments, String... expected) {
        return segments.size() == expected.length && segments.equals(Arrays.asList(expected));
    }

    private static boolean isJson(String text) {
        return parseJson(text) != null;
    }

    private static Object parseJson(String text) {
        try {
            String t = text.trim();
            if (t.startsWith("[")) return new JSONArray(t);
            if (t.startsWith("{")) return new JSONObject(t);
            return null;
        } catch (JSONException e) {
            return null;
        }
    }

    private String randomToken() {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }
}
