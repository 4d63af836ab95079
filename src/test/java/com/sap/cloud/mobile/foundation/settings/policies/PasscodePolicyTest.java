/*
 * Checks PasscodePolicy rules by parsing a policy from JSON and validating passcodes against it.
 * Each case also sets a minimum length that its passcodes meet, so only the rule under test
 * decides the outcome, except in the length-only case.
 */
package com.sap.cloud.mobile.foundation.settings.policies;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.List;

/** The passcode policy's rules, as the set passcode screens check a new passcode against them. */
public class PasscodePolicyTest {

    /**
     * history lists earlier passcodes as plain strings. The last argument returns its input
     * unchanged.
     */
    private static boolean valid(String policyJson, String passcode, String... history) {
        return PasscodePolicy.createFromJsonString(policyJson).validatePasscode(passcode.toCharArray(), List.of(history), code -> code);
    }

    @Test
    public void o6_passcodePolicy_rules() {
        String lengthOnly = "{\"passwordPolicyMinLength\":6}";
        // Five characters fail against a minimum of six, and six characters pass.
        assertFalse(valid(lengthOnly, "abcde"));
        assertTrue(valid(lengthOnly, "abcdef"));

        String groups = "{\"passwordPolicyMinLength\":4,\"passwordPolicyLowerRequired\":true,\"passwordPolicyUpperRequired\":true,"
                + "\"passwordPolicyDigitRequired\":true,\"passwordPolicySpecialRequired\":true}";
        assertTrue(valid(groups, "aB3!"));
        // Each failing case lacks exactly one required group: first lower case, then upper case,
        // then a digit, then a special character.
        assertFalse(valid(groups, "AB3!"));
        assertFalse(valid(groups, "ab3!"));
        assertFalse(valid(groups, "aBc!"));
        assertFalse(valid(groups, "aB3c"));

        String unique = "{\"passwordPolicyMinLength\":4,\"passwordPolicyMinUniqueChars\":3}";
        // "aabb" has two distinct characters, fewer than the minimum of three. "aabc" has three.
        assertFalse(valid(unique, "aabb"));
        assertTrue(valid(unique, "aabc"));

        String digits = "{\"passwordPolicyMinLength\":4,\"passwordPolicyDigitOnly\":true}";
        assertTrue(valid(digits, "1234"));
        // One letter breaks the digit-only rule even though the length is valid.
        assertFalse(valid(digits, "12a4"));

        String history = "{\"passwordPolicyMinLength\":4,\"passwordPolicyHistoryNumber\":2}";
        // With a history number of 2, a passcode equal to a listed entry is refused and a new one
        // passes.
        assertFalse(valid(history, "used1", "used1", "used2"));
        assertTrue(valid(history, "fresh", "used1", "used2"));
    }
}
