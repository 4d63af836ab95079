/*
 * Checks that PassportInterceptor stamps each outgoing request with a hex-encoded DSR passport;
 * EncodeDecode decodes the header so its fields can be checked. sentPassport sends a request
 * through the intercepted client and reads the header from the request that reached the network,
 * so it sees what the interceptor added. A passport set on PassportManager replaces the default
 * until cleared. tearDown clears it because the manager's instance is shared between tests.
 */
package com.sap.cloud.mobile.foundation.networking;

import com.sap.jdsr.passport.DSRPassport;
import com.sap.jdsr.passport.EncodeDecode;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.HexFormat;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import stubs.server.MobileServicesServer;

import static org.junit.Assert.*;

/** S30: the passport interceptor on an app's client puts the hex DSR passport on each request it sends. */
public class PassportInterceptorTest {

    private MobileServicesServer server;
    private OkHttpClient client;

    @Before
    public void setUp() throws Exception {
        server = new MobileServicesServer("com.example.app").setAuthType(MobileServicesServer.AUTH_NONE).start();
        client = new OkHttpClient.Builder().addInterceptor(new PassportInterceptor()).build();
    }

    @After
    public void tearDown() {
        PassportManager.INSTANCE.clear();
        server.stop();
    }

    /** The header the server received, read back from the request that went on the wire. */
    private String sentPassport(Request request) throws Exception {
        try (Response response = client.newCall(request).execute()) {
            assertEquals(200, response.code());
            // response.request() is the request as sent after the interceptors ran, not the one
            // the builder made.
            return response.request().header("SAP-PASSPORT");
        }
    }

    private Request.Builder get() {
        return new Request.Builder().url(server.baseUrl() + "/" + server.getAppId());
    }

    @Test
    public void s30_passportInterceptor_putsHexPassportOnRequest() throws Exception {
        String header = sentPassport(get().build());

        // Only uppercase hex digits are expected; on failure the header itself is the message.
        assertTrue(header, header.matches("[0-9A-F]+"));
        DSRPassport passport = EncodeDecode.decodeBytePassport(HexFormat.of().parseHex(header));
        assertNotNull(passport);
        assertEquals("SAPCPSDKFORADR-24.12.0", passport.getCompName());
        assertEquals("SAPCPSDKFORADR-24.12.0", passport.getPrevCompName());
        assertEquals("HTTP_Request", passport.getAction());
        // The transaction id is 32 characters long.
        assertEquals(32, passport.getTransId().length());

        // each request is a new transaction
        DSRPassport next = EncodeDecode.decodeBytePassport(HexFormat.of().parseHex(sentPassport(get().build())));
        // Each request gets a new transaction id, while the root context id stays the same across
        // both requests.
        assertNotEquals(passport.getTransId(), next.getTransId());
        assertArrayEquals(passport.getRootContextIdBytes(), next.getRootContextIdBytes());
    }

    @Test
    public void callersPassport_isKept_andCustomPassportUntilCleared() throws Exception {
        // A header the caller already set is passed through unchanged.
        assertEquals("CALLER", sentPassport(get().header("SAP-PASSPORT", "CALLER").build()));

        // The custom passport replaces the default on later requests until the manager is cleared.
        PassportManager.INSTANCE.setPassport(new MeteringPassportBuilder().setAction("Sync orders").build());
        DSRPassport custom = EncodeDecode.decodeBytePassport(HexFormat.of().parseHex(sentPassport(get().build())));
        assertEquals("Sync orders", custom.getAction());

        PassportManager.INSTANCE.clear();
        DSRPassport cleared = EncodeDecode.decodeBytePassport(HexFormat.of().parseHex(sentPassport(get().build())));
        assertEquals("HTTP_Request", cleared.getAction());
    }
}
