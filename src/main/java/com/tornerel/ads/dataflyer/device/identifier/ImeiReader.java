/*
 * Reads the IMEI of slot 0 by calling TelephonyManager's getImei(int) through reflection, and
 * returns "" whenever that fails.
 */
package com.tornerel.ads.dataflyer.device.identifier;

import android.content.Context;
import android.telephony.TelephonyManager;

public final class ImeiReader {
  public static String readImei(Context context) {
    TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    try {
      return telephonyManager.getClass()
              .getDeclaredMethod("getImei", int.class)
              .invoke(telephonyManager, 0).toString();
    } catch (Exception | Error e) {
      e.printStackTrace();
      return "";
    }
  }
}
