/*
 * Checks that ScannerUtil turns hardware scanner broadcasts into calls on one
 * OnResultReceivedListener, with device rules chosen by the manufacturer that ShadowBuild reports.
 * Each callback appends a "barcode:" or "scanner:" string to the shared events list, so the order
 * of calls can be asserted. Broadcasts go through the Robolectric application, and the main looper
 * is idled so that registered receivers have run before the assertions.
 */
package com.sap.cloud.mobile.fiori.qrcode;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScannerUtilTest {
    /**
     * The scan data action: it is given to registerReceivers and reused on the simulated scan
     * intents.
     */
    private static final String ACTION = "com.example.app.SCAN";

    /**
     * JUnit creates a new instance for each test, so every test starts with an empty list.
     */
    private final List<String> events = new ArrayList<>();
    private final ScannerReceiver.OnResultReceivedListener listener = new ScannerReceiver.OnResultReceivedListener() {
        @Override public void onBarcodeDetected(String barcode) { events.add("barcode:" + barcode); }
        @Override public void onScannerDetected(boolean enabled) { events.add("scanner:" + enabled); }
    };

    private void deliver(Context context, Intent intent) {
        context.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void u22_zebraDataWedgeBroadcastBecomesScanResult() {
        // The manufacturer is set before the ScannerUtil is created and registered, because its
        // device rules depend on it.
        ShadowBuild.setManufacturer("Zebra Technologies");
        Context context = RuntimeEnvironment.getApplication();
        ScannerUtil util = new ScannerUtil();
        util.registerReceivers(context, listener, ACTION);

        // The status request is an outgoing broadcast; the test finds it by action among the sent
        // intents.
        util.requestLaserScannerStatus(context);
        shadowOf(Looper.getMainLooper()).idle();
        Intent enumerate = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> ScannerUtil.DATAWEDGE_API_ACTION.equals(i.getAction())).findFirst().orElse(null);
        assertNotNull("DataWedge asked for its scanners", enumerate);
        assertTrue(enumerate.hasExtra("com.symbol.datawedge.api.ENUMERATE_SCANNERS"));

        // DataWedge's reply, then a scan.
        Bundle imager = new Bundle();
        // A scanner entry whose connection state is true makes the reply below produce
        // "scanner:true".
        imager.putString("SCANNER_IDENTIFIER", "internal_imager");
        imager.putBoolean("SCANNER_CONNECTION_STATE", true);
        deliver(context, new Intent("com.symbol.datawedge.api.RESULT_ACTION")
                .putExtra("com.symbol.datawedge.api.RESULT_ENUMERATE_SCANNERS", new ArrayList<>(Arrays.asList(imager))));
        // The scan intent carries the default category and the data string extra, whose value
        // reaches onBarcodeDetected unchanged.
        deliver(context, new Intent(ACTION).addCategory(Intent.CATEGORY_DEFAULT)
                .putExtra("com.symbol.datawedge.data_string", "4006381333931"));

        assertEquals(Arrays.asList("scanner:true", "barcode:4006381333931"), events);

        util.unRegisterReceivers(context);
        // After unregistering, nothing receives this broadcast, so the count stays at two.
        deliver(context, new Intent(ACTION).putExtra("com.symbol.datawedge.data_string", "again"));
        assertEquals(2, events.size());
    }

    @Test
    public void u22_deviceRules_samsungHoneywellAndPlain() {
        Context context = RuntimeEnvironment.getApplication();

        ShadowBuild.setManufacturer("samsung");
        ScannerUtil samsung = new ScannerUtil();
        samsung.registerReceivers(context, listener, ACTION);
        Bundle first = new Bundle();
        first.putStringArrayList("com.samsung.smartscan.unprocessed_string_data", new ArrayList<>(Arrays.asList("a", "b")));
        Bundle second = new Bundle();
        second.putStringArrayList("com.samsung.smartscan.unprocessed_string_data", new ArrayList<>(Arrays.asList("c")));
        // The values of both bundles, a, b and c, arrive in a single onBarcodeDetected call,
        // joined exactly as "a , b ,c " with those spaces.
        deliver(context, new Intent(ACTION).putParcelableArrayListExtra("com.samsung.smartscan.scanned_bundle_list",
                new ArrayList<>(Arrays.asList(first, second))));
        assertEquals("barcode:a , b ,c ", events.get(0));
        // For this manufacturer there is no soft scan support. The status request answers at once
        // with false, appearing at index 1 without any idling.
        assertFalse(samsung.isSoftScanSupport(context));
        samsung.requestLaserScannerStatus(context);
        assertEquals("scanner:false", events.get(1));
        samsung.unRegisterReceivers(context);

        ShadowBuild.setManufacturer("Honeywell");
        ScannerUtil honeywell = new ScannerUtil();
        honeywell.registerReceivers(context, listener, ACTION);
        // For this manufacturer, registering broadcasts a claim intent whose properties bundle
        // names ACTION as the data intent action.
        Intent claim = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .filter(i -> "com.honeywell.aidc.action.ACTION_CLAIM_SCANNER".equals(i.getAction())).findFirst().orElse(null);
        assertNotNull("the Honeywell scanner is claimed", claim);
        assertEquals(ACTION, claim.getBundleExtra("com.honeywell.aidc.extra.EXTRA_PROPERTIES").getString("DPR_DATA_INTENT_ACTION"));
        honeywell.requestLaserScannerStatus(context);
        // For this manufacturer the scan value is read from the "data" extra.
        deliver(context, new Intent(ACTION).putExtra("data", "HW-1"));
        // Events accumulate across both utils, so the list still begins with the first
        // manufacturer's two entries.
        assertEquals(Arrays.asList("barcode:a , b ,c ", "scanner:false", "scanner:true", "barcode:HW-1"), events);
        assertTrue(honeywell.isSoftScanSupport(context));
        honeywell.unRegisterReceivers(context);
    }
}
