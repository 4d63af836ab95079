package com.sap.cloud.mobile.foundation.settings.policies

import com.sap.cloud.mobile.foundation.common.SDKUtils
import java.util.regex.Pattern
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import kotlinx.serialization.json.Json

/**
 * Class representing the supported passcode policy of an application
 *
 * Passcode Policy can be transferred as a JSON string.
 * The expected JSON format of these configuration parameters is a follows:
 * ```
 * {
     *   "passwordPolicyEnabled": true,
     *
     *   "passwordPolicyFingerprintEnabled": false,
     *   "passwordPolicyDefaultPasswordAllowed": false,
     *
     *   "passwordPolicyMinLength": 6,
     *   "passwordPolicyLowerRequired": false,
     *   "passwordPolicyUpperRequired": false,
     *   "passwordPolicyDigitRequired": false,
     *   "passwordPolicySpecialRequired": false,
     *   "passwordPolicyMinUniqueChars": 0,
     *   "passwordPolicyLockTimeout": 30,
     *   "passwordPolicyHistoryNumber": 0,
     *   "passwordPolicyExpiresInNDays": 0,
     *   "passwordPolicyRetryLimit": 10,
     *
     *   "passwordPolicyDigitOnly": false
     * }
 * ```
 *
 * @param enabled Enable passcode policy
 * @param lockTimeout Set the application lock timeout period in seconds when in background, 0 means disabled(set lock only when session expires)
 * @param minLength Minimum length of passcode
 * @param lowerRequired Minimum lower case characters requirement
 * @param upperRequired Minimum upper case characters requirement
 * @param digitRequired Minimum number (i.e. digit) requirement
 * @param specialCharRequired Minimum special characters requirement
 * @param fingerPrintEnabled Set finger print enabled status information.
 * @param uniqueCharNumber Minimum number of unique characters.
 * @param retryLimit Maximum number of retrying got "frozen".
 * @param digitOnly Check if passcode just only digital characters ( 0 to 9 ).
 * @param localizingDigitsToLatin localize all the digits to the latin format
 * @param existingRegistration the policy belongs to an existing registration; not serialized
 *
 * @return [PasscodePolicy]
 */
@Serializable
data class PasscodePolicy(
    @SerialName(PASSWORD_ENABLED) val enabled: Boolean = true,
    @SerialName(PASSWORD_POLICY_LOCK_TIMEOUT) val lockTimeout: Int = 300,
    @SerialName(PASSWORD_POLICY_MIN_LEN) val minLength: Int = 8,
    @SerialName(PASSWORD_POLICY_LOWER_REQUIRED) val lowerRequired: Boolean = false,
    @SerialName(PASSWORD_POLICY_UPPER_REQUIRED) val upperRequired: Boolean = false,
    @SerialName(PASSWORD_POLICY_DIGIT_REQUIRED) val digitRequired: Boolean = false,
    @SerialName(PASSWORD_POLICY_SPECIAL_REQUIRED) val specialCharRequired: Boolean = false,
    @SerialName(PASSWORD_POLICY_FINGERPRINT_ENABLED) val fingerPrintEnabled: Boolean = false,

    @SerialName(PASSWORD_POLICY_UNIQUE_CHAR_NUM) val uniqueCharNumber: Int = 0,
    @SerialName(PASSWORD_POLICY_RETRY_LIMIT) val retryLimit: Int = 10,
    @SerialName(PASSWORD_POLICY_DIGIT_ONLY) val digitOnly: Boolean = false,
    @SerialName(PASSWORD_POLICY_LOCALIZING_DIGITS_TO_LATIN) val localizingDigitsToLatin: Boolean = false,
    @SerialName(PASSWORD_POLICY_EXPIRE_IN_DAYS) val expireInDays: Int = 0,
    @SerialName(PASSWORD_POLICY_DEFAULT_PASSWORD_ENABLED) val defaultPasswordEnabled: Boolean = false,
    @SerialName(PASSWORD_POLICY_HISTORY_NUMBER) val historyCount: Int = 0,
    @Transient val existingRegistration: Boolean = false,
) : PredefinedPolicy() {

    companion object {
        /**
         * These strings are the JSON keys of the serialized form; renaming one breaks reading
         * stored or server-sent policies.
         */
        const val PASSWORD_ENABLED = "passwordPolicyEnabled"

        const val PASSWORD_POLICY_FINGERPRINT_ENABLED = "passwordPolicyFingerprintEnabled"
        const val PASSWORD_POLICY_LOCK_TIMEOUT = "passwordPolicyLockTimeout"
        const val PASSWORD_POLICY_EXPIRE_IN_DAYS = "passwordPolicyExpiresInNDays"
        const val PASSWORD_POLICY_HISTORY_NUMBER = "passwordPolicyHistoryNumber"

        const val PASSWORD_POLICY_MIN_LEN = "passwordPolicyMinLength"
        const val PASSWORD_POLICY_UNIQUE_CHAR_NUM = "passwordPolicyMinUniqueChars"
        const val PASSWORD_POLICY_LOWER_REQUIRED = "passwordPolicyLowerRequired"
        const val PASSWORD_POLICY_UPPER_REQUIRED = "passwordPolicyUpperRequired"
        const val PASSWORD_POLICY_DIGIT_ONLY = "passwordPolicyDigitOnly"
        const val PASSWORD_POLICY_DIGIT_REQUIRED = "passwordPolicyDigitRequired"
        const val PASSWORD_POLICY_SPECIAL_REQUIRED = "passwordPolicySpecialRequired"
        const val PASSWORD_POLICY_LOCALIZING_DIGITS_TO_LATIN = "passwordPolicyLocalizingDigitsToLatin"
        const val PASSWORD_POLICY_DEFAULT_PASSWORD_ENABLED = "passwordPolicyDefaultPasswordAllowed"
        const val PASSWORD_POLICY_RETRY_LIMIT = "passwordPolicyRetryLimit"

        /**
         * Construct a PasscodePolicy from a JSON string
         *
         * @param jsonString The string in the defined JSON format
         * @return a [PasscodePolicy]
         * @sample
         * {
         *     "passwordPolicyEnabled": true,
         *
         *     "passwordPolicyFingerprintEnabled": false,
         *     "passwordPolicyDefaultPasswordAllowed": false,
         *
         *     "passwordPolicyMinLength": 6,
         *     "passwordPolicyLowerRequired": false,
         *     "passwordPolicyUpperRequired": false,
         *     "passwordPolicyDigitRequired": false,
         *     "passwordPolicySpecialRequired": false,
         *     "passwordPolicyMinUniqueChars": 0,
         *     "passwordPolicyLockTimeout": 30,
         *     "passwordPolicyHistoryNumber": 0,
         *     "passwordPolicyExpiresInNDays": 0,
         *     "passwordPolicyRetryLimit": 10,
         *
         *     "passwordPolicyDigitOnly": false
         * }
         */
        @JvmStatic
        fun createFromJsonString(jsonString: String): PasscodePolicy {
            // Decoding goes through the shared SDK Json, so how unknown keys or malformed input
            // are treated depends on its settings; fields missing from the string take the
            // constructor defaults.
            return SDKUtils.getJson().decodeFromString(PasscodePolicy.serializer(), jsonString)
        }
    }

    override fun toString(): String {
        return SDKUtils.getJson().encodeToString(PasscodePolicy.serializer(), this)
    }

    override fun toStringWithDefaultValues(): String {
        // A new Json instance is built on each call with encodeDefaults on, so every field is
        // written even when it equals its default; toString leaves that choice to the shared SDK
        // Json.
        val encodeDefaultValueJson = Json { encodeDefaults = true }
        return encodeDefaultValueJson.encodeToString(PasscodePolicy.serializer(), this)
    }

    fun checkLower(code: CharArray): Boolean = code.any { it.isLowerCase() }
    fun checkUpper(code: CharArray): Boolean = code.any { it.isUpperCase() }
    fun checkDigit(code: CharArray): Boolean = code.any { it.isDigit() }

    /**
     * all returns true for an empty array, so an empty passcode counts as digits only; the length
     * rule must reject it.
     */
    fun checkDigitalOnly(code: CharArray): Boolean = code.all { it.isDigit() }
    fun checkSpecial(code: CharArray): Boolean = code.any { !it.isLetterOrDigit() }
    fun checkUniqueChars(code: CharArray): Boolean {
        val charSet: MutableSet<Char> = HashSet()
        for (c in code) {
            if (!charSet.contains(c)) {
                charSet.add(c)
            }
        }
        // An empty array gives size 0, which passes only when uniqueCharNumber is 0 or less.
        return charSet.size >= uniqueCharNumber
    }

    fun localizeDigitsToLatin(code: CharArray): CharArray {
        val sb = StringBuilder()
        code.forEach { c ->
            if (c.isDigit() && (c < '0' || c >= ':')) {
                // getNumericValue returns an Int, so append writes its decimal text; for a single
                // decimal digit that is always exactly one character.
                sb.append(Character.getNumericValue(c))
            } else {
                sb.append(c)
            }
        }
        return sb.toString().toCharArray()
    }

    /**
     * Validates the passsword to the current password policy,
     * [algorithm] will be performed and the hash result could
     * be used to compare the passcode in history.
     *
     * @param code the passcode need to run validation
     * @param history the passcode in password history
     * @param algorithm the function applied to the passcode before comparing it with the history
     * @return true if Passcode meets the policy , false otherwise
     */
    fun validatePasscode(code: CharArray, history: List<String> = listOf(), algorithm: ((String)-> String) = { it }) : Boolean {
        // Every rule is evaluated with result && ..., so later checks only narrow the outcome; the
        // method never stops early and returns false if any enabled rule fails.
        var result = true
        // The CharArray is joined into an immutable String so the regex and history checks can
        // run; that copy stays in memory after the call.
        val codeString = code.joinToString("")
        // Length is counted in UTF-16 chars, so a character outside the BMP counts as two.
        if (codeString.length < minLength) {
            result = false
        }

        if (lowerRequired) {
            // These ASCII classes differ from checkLower, checkUpper and checkDigit, which use
            // Unicode case and digit tests; a passcode of only non-Latin letters or digits fails
            // here even if those helpers accept it.
            result = result && Pattern.compile(".*[a-z]+.*").matcher(codeString).matches()
        }
        if (upperRequired) {
            result = result && Pattern.compile(".*[A-Z]+.*").matcher(codeString).matches()
        }
        if (digitRequired) {
            result = result && Pattern.compile(".*[0-9]+.*").matcher(codeString).matches()
        }

        if (specialCharRequired) {
            // The special-character rule here is a fixed ASCII punctuation set, stricter than
            // checkSpecial, which counts any non-letter-or-digit (a space or a non-ASCII symbol)
            // as special.
            result = result && Pattern.compile(".*[~`@#%&_/:;\"',\\\\.{}\\[\\]()<>*+\\-=!?^\$|].*").matcher(codeString).matches()
        }

        // With uniqueCharNumber at 0 or below the unique check is skipped, and would pass anyway
        // since a set size is never negative.
        if (uniqueCharNumber > 0) {
            result = result && checkUniqueChars(codeString)
        }

        if (digitOnly) {
            // This uses the original CharArray, but the same characters as codeString, so it gives
            // the same answer either way.
            result = result && checkDigitalOnly(code)
        }

        // The history is checked only when historyCount is positive; the list is searched in full,
        // and its length is not limited here to historyCount.
        if (historyCount > 0) {
            // The default algorithm is identity, so history must then hold plain passcodes; with a
            // hash function it must hold hashes made by the same function.
            val codeHash = algorithm(codeString)
            result = result && !history.contains(codeHash)
        }

        return result
    }

    private fun checkUniqueChars(passcode: String): Boolean {
        val charSet: MutableSet<Char> = HashSet()
        for (c in passcode) {
            if (!charSet.contains(c)) {
                charSet.add(c)
            }
        }
        // Example: "aab1" gives the set {a, b, 1} of size 3, which passes when uniqueCharNumber is
        // 3 or less.
        return charSet.size >= uniqueCharNumber
    }

}
