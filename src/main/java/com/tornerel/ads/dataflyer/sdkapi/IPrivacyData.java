package com.tornerel.ads.dataflyer.sdkapi;

import android.content.Context;

/**
 * The device's user ids.
 */
public interface IPrivacyData {
    /** Google advertising id */
    String getGAID(Context context);

    /** Settings android_id */
    String getAndroidID(Context context);

    /** IMEI, or "" */
    String getIMEI(Context context);

    /** MSA OAID, or "" */
    String getOAID(Context context);
}
