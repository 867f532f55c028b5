package com.tornerel.ads.dataflyer.network;

/**
 * Only a holder for the Callback interface; it has no fields or methods of its own.
 */
public final class RequestHelper {
    /**
     * Result of a request made through CallbackRequestConfig.
     */
    public interface Callback {
        /** HTTP status 200 */
        void onSuccess();

        /** Any other status, or -1 when there is no response */
        void onFailure(int responseCode);
    }
}
