// Stand-in for the MSA OAID SDK's (miit_mdid) MdidSdkHelper: instead of asking the phone maker's id
// service, it keeps one OAID for the device (made once, stored in SharedPreferences) and reports it
// through the listener on the main thread, after InitSdk has returned.
package com.bun.miitmdid.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.bun.supplier.IIdentifierListener;

import java.util.UUID;

public class MdidSdkHelper {
    /** MSA ErrorCode INIT_HELPER_CALL_ERROR: called before JLibrary.InitEntry, or without a listener */
    static final int INIT_HELPER_CALL_ERROR = 1008615;

    public static int InitSdk(Context context, boolean isLogOn, final IIdentifierListener listener) {
        if (!JLibrary.loaded || listener == null) {
            return INIT_HELPER_CALL_ERROR;
        }
        SharedPreferences prefs = context.getSharedPreferences("msa_mdid", Context.MODE_PRIVATE);
        String oaid = prefs.getString("oaid", null);
        if (oaid == null) {
            oaid = UUID.randomUUID().toString();
            prefs.edit().putString("oaid", oaid).apply();
        }
        if (isLogOn) {
            Log.d("MdidSdkHelper", "oaid " + oaid);
        }
        final String id = oaid;
        // Always reports support, unlike the MSA SDK, which reports false on devices without an id
        // service.
        new Handler(Looper.getMainLooper()).post(() -> listener.OnSupport(true, () -> id));
        return 0;
    }
}
