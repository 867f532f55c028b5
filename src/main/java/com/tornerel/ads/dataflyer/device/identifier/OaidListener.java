/*
 * Adapts the MDID library's IIdentifierListener to a one-method callback, passing on the
 * supplier's OAID whatever isSupport says. The package-visible product lets MiitMdidManager log
 * under the same product.
 */
package com.tornerel.ads.dataflyer.device.identifier;

import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;
import com.tornerel.ads.dataflyer.sdkapi.Product;

public final class OaidListener implements IIdentifierListener {
  Product product;
  private OaidCallback callback;

  public interface OaidCallback {
    void onResult(String id);
  }

  public OaidListener(Product product, OaidCallback callback) {
    this.product = product;
    this.callback = callback;
  }

  @Override
  public final void OnSupport(boolean isSupport, IdSupplier idSupplier) {
    // A null supplier produces no callback, so any stored OAID stays unchanged.
    if (idSupplier == null) {
      return;
    }
    String oaid = idSupplier.getOAID();
    if (callback != null) {
      callback.onResult(oaid);
    }
  }
}
