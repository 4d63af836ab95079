package com.sap.cloud.mobile.foundation.authentication;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Represents a set of approved authorized browsers (also known as a whitelist)
 * against which to compare a BrowserDetails item.
 */
public class BrowserWhitelist implements Serializable {
    private static final long serialVersionUID = 1L;

    private final LinkedList<BrowserDetails> whitelistedBrowsers;

    /**
     * Creates a new BrowserWhitelist.
     *
     * @param list the collection of approved browsers
     */
    public BrowserWhitelist(List<BrowserDetails> list) {
        // Copies the entries, so later changes to the caller's list do not alter the whitelist. A
        // null list throws NullPointerException.
        whitelistedBrowsers = new LinkedList<>(list);
    }

    /**
     * Gets a predefined list of Chrome, Firefox, Samsung Browser, and Edge browsers with hardcoded signatures.
     *
     * @return a list of browsers
     */
    public static BrowserWhitelist getDefault() {
        // Every default entry has a null version, so only the package name and signatures decide.
        List<BrowserDetails> list = new LinkedList<>();
        list.add(BrowserDetails.chrome());
        list.add(BrowserDetails.firefox());
        list.add(BrowserDetails.samsungBrowser());
        list.add(BrowserDetails.edge());
        return new BrowserWhitelist(list);
    }

    /**
     * Checks if the current browser is found in the whitelist.
     *
     * @param browserDetails details about the current browser being passed in
     * @return a boolean indicating whether or not the current browser is approved
     */
    public boolean isAllowed(BrowserDetails browserDetails) {
        for (BrowserDetails whitelistedBrowser : whitelistedBrowsers) {
            // All three must hold for one entry: the same package name, identical signature arrays
            // in the same order, and an actual version no older than the entry's.
            if (whitelistedBrowser.getPackageName().equals(browserDetails.getPackageName()) && Arrays.equals(whitelistedBrowser.getSignatures(), browserDetails.getSignatures()) && compareVersions(whitelistedBrowser.getVersion(), browserDetails.getVersion())) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return a collection of all the approved browsers
     */
    public List<BrowserDetails> getAllowList() {
        // A read-only view. It reflects this whitelist and cannot be used to add or remove
        // entries.
        return Collections.unmodifiableList(whitelistedBrowsers);
    }

    /**
     * Checks to make sure that the version of the current browser is more recent or the same as the version of the approved
     * browser 
     *
     * @param allowedVersion details about the version of the approved browser
     * @param actualVersion  details about the version of the current browser
     * @return a boolean indicating whether or not the the version of the current browser is more recent or the same as the version of the approved
     * browser 
     */
    private boolean compareVersions(String allowedVersion, String actualVersion) {
        if (allowedVersion == null) {
            // Always allow with no specified version.
            return true;
        }
        if (actualVersion == null) {
            // Never allow with specified version if actual version is not specified.
            return false;
        }
        // Splits on runs of non-digits that are followed by a digit or the end. Trailing empty
        // parts are dropped, so "50.6.2016421-t" gives ["50", "6", "2016421"].
        String[] allowedParts = allowedVersion.split("[^0-9]+(?=[0-9]|$)");
        allowedParts = removeFirstElementIfEmpty(allowedParts);
        String[] actualParts = actualVersion.split("[^0-9]+(?=[0-9]|$)");
        actualParts = removeFirstElementIfEmpty(actualParts);
        // The first numerically different part decides. For example, allowed "37.15" and actual
        // "37.16" gives true, and allowed "64" and actual "63.9" gives false. Extra actual parts
        // after an equal prefix still give true.
        for (int i = 0; i < allowedParts.length; i++) {
            if (i == actualParts.length) {
                // The actual version has run out of parts. Any remaining allowed parts must all be
                // zero, so allowed "64.0.0" and actual "64" gives true.
                return onlyHasZeroesStartingAt(allowedParts, i);
            }
            int allowedInt = Integer.parseInt(allowedParts[i]);
            int actualInt = Integer.parseInt(actualParts[i]);
            if (allowedInt < actualInt) {
                return true;
            } else if (allowedInt > actualInt) {
                return false;
            }
        }
        return true;
    }

    private String[] removeFirstElementIfEmpty(String[] parts) {
        // A non-digit prefix leaves an empty first part. For example, "v1.2" splits to ["", "1",
        // "2"] and becomes ["1", "2"]. A lone element is kept as it is.
        if (parts.length > 1 && parts[0].isEmpty()) {
            return Arrays.copyOfRange(parts, 1, parts.length);
        } else {
            return parts;
        }
    }

    /**
     * i is the index of the first allowed part that has no actual counterpart.
     */
    private boolean onlyHasZeroesStartingAt(String[] parts, int i) {
        while (i < parts.length) {
            if (Integer.parseInt(parts[i]) != 0) {
                return false;
            }
            i++;
        }
        return true;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("{ ");
        for (int i = 0; i < whitelistedBrowsers.size(); i++) {
            sb.append(whitelistedBrowsers.get(i).toString());
            if (i + 1 < whitelistedBrowsers.size()) {
                sb.append(", ");
            }
        }
        sb.append(" }");
        return sb.toString();
    }
}
