package com.tornerel.ads.dataflyer.util.gaid;

import android.content.Context;

public final class GaidReader {
    /**
     * Asks Google Play services' AdvertisingIdClient, looked up by reflection so the library stays
     * optional. It blocks, so call it off the main thread. Without Play services, on the main thread
     * or on any other failure it gives "".
     */
    public static String readGaid(Context context) {
        try {
            Object info = Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient")
                    .getMethod("getAdvertisingIdInfo", Context.class)
                    .invoke(null, context);
            // getId is also looked up by reflection, on whatever class the returned info object
            // has.
            Object id = info.getClass().getMethod("getId").invoke(info);
            return id == null ? "" : id.toString();
        } catch (Exception | Error e) {
            return "";
        }
    }
}
