/*
 * Supplies device identifiers for one product. init stores the product for logging and starts the
 * MiitMdidManager singleton. getOAID later reads whatever OAID that singleton has received, while
 * GAID, Android ID and IMEI are read directly each time.
 */
package com.tornerel.ads.dataflyer.device;

import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.tornerel.ads.dataflyer.device.identifier.ImeiReader;
import com.tornerel.ads.dataflyer.device.identifier.MiitMdidManager;
import com.tornerel.ads.dataflyer.sdkapi.Product;
import com.tornerel.ads.dataflyer.util.Logger;
import com.tornerel.ads.dataflyer.util.gaid.GaidReader;

// 设备信息实现类
public final class DeviceInfoImpl implements DeviceDataSource {
  private Product product;

  @Override
  public final void init(Context context, Product product) {
    this.product = product;

    // initSdk returns early after a successful start, so a later init call does not restart the
    // OAID lookup or change its product.
    MiitMdidManager.getInstance().initSdk(context, product);
  }

  @Override
  public final String getGAID(Context context) {
    return GaidReader.readGaid(context);
  }

  @Override
  public final String getAndroidID(Context context) {
    String androidId = Settings.System.getString(context.getContentResolver(), "android_id");
    Logger.getInstance(this.product).log("DeviceUtil", "Android id is " + androidId);
    return androidId;
  }

  @Override
  public final String getIMEI(Context context) {
    return ImeiReader.readImei(context);
  }

  @Override
  public final String getOAID(Context context) {
    // The OAID arrives through an asynchronous callback, so this stays empty until that callback
    // has run; a null value is returned as "".
    String oaid = MiitMdidManager.getInstance().oaid;
    if (!TextUtils.isEmpty(oaid)) {
      return oaid;
    }
    return "";
  }
}
