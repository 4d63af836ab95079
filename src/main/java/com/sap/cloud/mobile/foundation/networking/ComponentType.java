/*
 * Associates each component constant with a fixed integer code, which getValue returns.
 */
package com.sap.cloud.mobile.foundation.networking;

/**
 * This enum identifies the source component that initiated the request.
 */
public enum ComponentType {
    UNDEFINED(0),
    WEBAS(1),
    J2EE(2),
    TREX(3),
    ICM(4),
    GATEWAY(5),
    CPIC(6),
    BROWSER(7),
    TRACELIB(8),
    DOTNET(9),
    ECLIPSE(10),
    /**
     * Codes skip 11 to 20, 26 to 29 and 37, so from here on ordinal() differs from the code:
     * PI_FOR_SAP_SENDER has ordinal 11 but value 21.
     */
    PI_FOR_SAP_SENDER(21),
    SCP_FOR_NONSAP_SENDER(22),
    PI_FOR_NONSAP_SENDER(23),
    SAP_PARTNER(24),
    SCP_REQUEST_OR_DETERMINATION_LATER_IN_PROCESSING(25),
    S4(30),
    SFSF(31),
    ARIBA(32),
    CONCUR(33),
    FIELDGLASS(34),
    CALLIDUS(35),
    BYD(36),
    IBP(38),
    HYBRIS(39),
    SMB_B1(40),
    INDUSTRY_CLOUD(41),
    LEONARDO(42),
    CUSTOMER_CHECKOUT(43),
    COPILOT(44);

    private final int value;

    ComponentType(int value) {
        this.value = value;
    }

    /**
     * Use this rather than ordinal() whenever the numeric code is needed.
     */
    public int getValue() {
        return value;
    }
}
