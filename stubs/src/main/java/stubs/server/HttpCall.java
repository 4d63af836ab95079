/*
 * Part of the stand-in for the mobile services server and its sign-in server (see MobileServicesServer):
 * one HTTP exchange of the JDK's com.sun.net.httpserver, read once (method, decoded path, query,
 * headers, cookies, body, form and multipart parts) and answered once.
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsExchange;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class HttpCall {

    /** One part of a multipart/form-data body. */
    static final class Part {
        final String name;
        final byte[] content;

        Part(String name, byte[] content) {
            this.name = name;
            this.content = content;
        }
    }

    final HttpExchange exchange;
    final String method;
    /** The decoded path, e.g. "/mobileservices/registrations". */
    final String path;
    /** The decoded path segments, without empty ones. */
    final List<String> segments = new ArrayList<>();
    final Map<String, String> query;
    final byte[] body;
    int status;
    /** Runs just before the answer goes out (the server's request log). */
    java.util.function.Consumer<HttpCall> beforeAnswer;

    HttpCall(HttpExchange exchange) throws IOException {
        this.exchange = exchange;
        this.method = exchange.getRequestMethod().toUpperCase();
        String rawPath = exchange.getRequestURI().getRawPath();
        StringBuilder decoded = new StringBuilder();
        for (String s : rawPath.split("/")) {
            if (s.isEmpty()) continue;
            String segment = decode(s);
            segments.add(segment);
            decoded.append('/').append(segment);
        }
        this.path = decoded.length() == 0 ? "/" : decoded.toString();
        this.query = parseForm(exchange.getRequestURI().getRawQuery());
        try (InputStream in = exchange.getRequestBody()) {
            this.body = in.readAllBytes();
        }
    }

    String header(String name) {
        return exchange.getRequestHeaders().getFirst(name);
    }

    String bodyText() {
        return new String(body, StandardCharsets.UTF_8);
    }

    /** The body read as application/x-www-form-urlencoded. */
    Map<String, String> form() {
        return parseForm(bodyText());
    }

    String cookie(String name) {
        List<String> headers = exchange.getRequestHeaders().get("Cookie");
        if (headers == null) return null;
        for (String header : headers) {
            for (String pair : header.split(";")) {
                int eq = pair.indexOf('=');
                if (eq > 0 && pair.substring(0, eq).trim().equals(name)) {
                    return pair.substring(eq + 1).trim();
                }
            }
        }
        return null;
    }

    /** The user name and password of an "Authorization: Basic" header, null without one. */
    String[] basicCredentials() {
        String auth = header("Authorization");
        if (auth == null || !auth.regionMatches(true, 0, "Basic ", 0, 6)) return null;
        String decoded;
        try {
            decoded = new String(Base64.getDecoder().decode(auth.substring(6).trim()), StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return new String[]{"", ""};
        }
        int colon = decoded.indexOf(':');
        return colon < 0 ? new String[]{decoded, ""} : new String[]{decoded.substring(0, colon), decoded.substring(colon + 1)};
    }

    /** The token of an "Authorization: Bearer" header, null without one. */
    String bearerToken() {
        String auth = header("Authorization");
        if (auth == null || !auth.regionMatches(true, 0, "Bearer ", 0, 7)) return null;
        return auth.substring(7).trim();
    }

    /** The client certificate of an HTTPS exchange, null without one. */
    X509Certificate clientCertificate() {
        if (!(exchange instanceof HttpsExchange)) return null;
        try {
            Certificate[] chain = ((HttpsExchange) exchange).getSSLSession().getPeerCertificates();
            return chain.length > 0 && chain[0] instanceof X509Certificate ? (X509Certificate) chain[0] : null;
        } catch (Exception e) {
            return null;
        }
    }

    /** The parts of a multipart/form-data body. */
    List<Part> multipart() {
        List<Part> parts = new ArrayList<>();
        String contentType = header("Content-Type");
        if (contentType == null) return parts;
        int b = contentType.indexOf("boundary=");
        if (b < 0) return parts;
        String boundary = contentType.substring(b + 9).split(";")[0].trim().replace("\"", "");
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 2 <= body.length && body[start] == '-' && body[start + 1] == '-') break;
            start += 2; // CRLF after the delimiter
            int next = indexOf(body, delimiter, start);
            if (next < 0) break;
            int end = next - 2; // CRLF before the next delimiter
            byte[] part = Arrays.copyOfRange(body, start, Math.max(start, end));
            int headersEnd = indexOf(part, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), 0);
            if (headersEnd >= 0) {
                String headers = new String(part, 0, headersEnd, StandardCharsets.UTF_8);
                byte[] content = Arrays.copyOfRange(part, headersEnd + 4, part.length);
                String name = null;
                for (String line : headers.split("\r\n")) {
                    if (line.toLowerCase().startsWith("content-disposition:")) {
                        name = attribute(line, "name");
                    }
                }
                parts.add(new Part(name, content));
            }
            pos = next;
        }
        return parts;
    }

    void send(int code, String contentType, byte[] content) throws IOException {
        status = code;
        if (beforeAnswer != null) beforeAnswer.accept(this);
        if (contentType != null) exchange.getResponseHeaders().set("Content-Type", contentType);
        boolean noBody = content == null || content.length == 0 || code == 204 || code == 304 || "HEAD".equals(method);
        exchange.sendResponseHeaders(code, noBody ? -1 : content.length);
        if (!noBody) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(content);
            }
        }
        exchange.close();
    }

    void json(int code, String json) throws IOException {
        send(code, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    void text(int code, String text) throws IOException {
        send(code, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }

    void html(int code, String html) throws IOException {
        send(code, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    void empty(int code) throws IOException {
        send(code, null, null);
    }

    void redirect(String location) throws IOException {
        exchange.getResponseHeaders().set("Location", location);
        send(302, null, null);
    }

    void setHeader(String name, String value) {
        exchange.getResponseHeaders().set(name, value);
    }

    void addHeader(String name, String value) {
        exchange.getResponseHeaders().add(name, value);
    }

    boolean answered() {
        return status != 0;
    }

    static Map<String, String> parseForm(String raw) {
        Map<String, String> map = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return map;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = decodeForm(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : decodeForm(pair.substring(eq + 1));
            map.putIfAbsent(key, value);
        }
        return map;
    }

    /** Decodes a path segment, where "+" stays "+". */
    static String decode(String s) {
        try {
            return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    /** Decodes a query or form value, where "+" is a space. */
    static String decodeForm(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    static String encode(String s) {
        try {
            return java.net.URLEncoder.encode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    static String escapeHtml(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static String attribute(String header, String name) {
        for (String piece : header.split(";")) {
            String p = piece.trim();
            if (p.startsWith(name + "=")) {
                return p.substring(name.length() + 1).replace("\"", "");
            }
        }
        return null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) continue outer;
            }
            return i;
        }
        return -1;
    }
}
