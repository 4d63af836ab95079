package com.sap.cloud.mobile.foundation.networking;

import java.io.IOException;
import java.util.Locale;

import okhttp3.Interceptor;
import okhttp3.Response;

/**
 * The class that checks HTTP response for 403 errors. In case user has been blocked or wiped the
 * handleBlockedUser callback is called. To prevent duplicated calls, the same type callback is
 * called only once and sets a flag (firedCallback). The flag is reset to allow the same callback
 * to be called again when receives a HTTP 200.
 * Direct use of the BlockedUserInterceptor in any MobileSDK generated code is deprecated.
 */
@Deprecated
public class BlockedUserInterceptor implements Interceptor {
    /**
     * Enumerates the block types.
     */
    public enum BlockType {
        UNDEFINED_BLOCK,
        REGISTRATION_BLOCKED,
        TRAFFIC_BLOCKED,
        TRAFFIC_AND_REGISTRATION_BLOCKED,
        REGISTRATION_WIPED,
        REGISTRATION_LOCKED,
    }

    /**
     * Interface for a callback to handle the blocked user.
     */
    public interface BlockedUserCallback {
        void handleBlockedUser(BlockType blockType);
    }

    /**
     * The header value is matched against the code constants below after upper-casing, so
     * "reg_blocked" and "REG_BLOCKED" both map to the same block type.
     */
    private final String BLOCKED_HEADER_NAME = "X-MESSAGE-CODE";
    private final String REGISTRATION_BLOCKED = "REG_BLOCKED";
    private final String TRAFFIC_BLOCKED = "TRAFFIC_BLOCKED";
    private final String TRAFFIC_AND_REGISTRATION_BLOCKED = "TRAFFIC_REG_BLOCKED";
    private final String REGISTRATION_WIPED = "TRAFFIC_REG_WIPED";
    private final String REGISTRATION_LOCKED = "TRAFFIC_REG_LOCKED";

    private final BlockedUserCallback blockedUserCallback;
    /**
     * Together with lastBlockedType this suppresses repeat callbacks: a second 403 of the same
     * type is silent, while a different type fires again at once.
     */
    private boolean firedCallback = false;
    private BlockType lastBlockedType = BlockType.UNDEFINED_BLOCK;

    /**
     * Initializes the BlockedUserInterceptor.
     * @param blockedUserCallback the callback to notify when a blocked user is detected
     */
    public BlockedUserInterceptor(BlockedUserCallback blockedUserCallback) {
        this.blockedUserCallback = blockedUserCallback;
    }

    /**
     * Called to intercept the request and response. When a 403 response is detected, checks if the
     * handleBlockedUser callback must be called. Resets the flag (firedCallback) when a successful (200)
     * request is done. That allows the callback to be called for a subsequent 403 response of the same type.
     * @param chain The interceptor chain.
     * @return An OK HTTP response.
     * @throws IOException
     */
    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response = chain.proceed(chain.request());
        if (response.code() == 403) {
            String messageCode = response.header(BLOCKED_HEADER_NAME);
            if (messageCode != null) {
                BlockType blockedType = getBlockedType(messageCode);
                // Example: TRAFFIC_BLOCKED, then TRAFFIC_BLOCKED, then REG_BLOCKED fires the
                // callback twice, for the first and third responses.
                if (!firedCallback || blockedType != lastBlockedType) {
                    blockedUserCallback.handleBlockedUser(blockedType);
                    firedCallback = true;
                    lastBlockedType = blockedType;
                }
            }
        } else if (firedCallback && response.code() == 200) {
            firedCallback = false;
            lastBlockedType = BlockType.UNDEFINED_BLOCK;
        }
        return response;
    }

    private BlockType getBlockedType(String messageCode) {
        // Locale.ENGLISH keeps the upper-casing stable under locales with unusual case rules.
        // Unknown codes map to UNDEFINED_BLOCK, which still reaches the callback.
        switch (messageCode.toUpperCase(Locale.ENGLISH)) {
            case REGISTRATION_BLOCKED:
                return BlockType.REGISTRATION_BLOCKED;
            case TRAFFIC_BLOCKED:
                return BlockType.TRAFFIC_BLOCKED;
            case TRAFFIC_AND_REGISTRATION_BLOCKED:
                return BlockType.TRAFFIC_AND_REGISTRATION_BLOCKED;
            case REGISTRATION_WIPED:
                return BlockType.REGISTRATION_WIPED;
            case REGISTRATION_LOCKED:
                return BlockType.REGISTRATION_LOCKED;
            default:
                return BlockType.UNDEFINED_BLOCK;

        }
    }
}
