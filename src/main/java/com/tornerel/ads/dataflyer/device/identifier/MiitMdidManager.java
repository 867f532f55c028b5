/*
 * Lazily created singleton that starts the MIIT MDID library and keeps the OAID it reports.
 * initSdk starts JLibrary and registers an OaidListener wrapping idCallback. Any of five listed
 * result codes clears enabled and is logged. The library later calls the listener, which stores
 * the id in the volatile oaid field for other threads to read. A start that throws leaves
 * initialized false, so a later call can retry.
 */
package com.tornerel.ads.dataflyer.device.identifier;

import android.content.Context;

import com.bun.miitmdid.core.JLibrary;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.tornerel.ads.dataflyer.sdkapi.Product;
import com.tornerel.ads.dataflyer.util.Logger;

public class MiitMdidManager {
    private static MiitMdidManager instance = null;
    private Product product;

    private boolean initialized;
    private boolean enabled;
    /**
     * Volatile because the library's callback writes it while callers such as
     * DeviceInfoImpl.getOAID read it without locking.
     */
    public volatile String oaid;

    private OaidListener.OaidCallback idCallback;

    private MiitMdidManager() {
        enabled = true;
        initialized = false;
        idCallback = new OaidListener.OaidCallback() {
            @Override
            public final void onResult(String id) {
                // product is read when the callback runs, so it logs under the product initSdk
                // stored, not one known at construction.
                Logger.getInstance(product).log("MiitMdid", "id is " + id);
                oaid = id;
            }
        };
    }

    public static MiitMdidManager getInstance() {
        if (instance == null) {
            synchronized (MiitMdidManager.class) {
                if (instance == null) {
                    instance = new MiitMdidManager();
                }
            }
        }
        return instance;
    }

    public final synchronized void initSdk(Context context, Product product) {
        // Once a start has succeeded, later calls and their product arguments are ignored.
        if (initialized) {
            return;
        }
        this.product = product;
        try {
            JLibrary.InitEntry(context);
            OaidListener listener = new OaidListener(this.product, idCallback);
            int result = MdidSdkHelper.InitSdk(context.getApplicationContext(), true, listener);
            // Each listed code goes to the same handler, which sets enabled to false and logs the
            // code; any other value is only logged below.
            if (result == 1008612) {
                getInstance().handleErrorCode(1008612);
            } else if (result == 1008613) {
                getInstance().handleErrorCode(1008613);
            } else if (result == 1008611) {
                getInstance().handleErrorCode(1008611);
            } else if (result == 1008614) {
                getInstance().handleErrorCode(1008614);
            } else if (result == 1008615) {
                getInstance().handleErrorCode(1008615);
            }
            Logger.getInstance(listener.product).log(listener.getClass().getSimpleName(), "return value: " + result);
            // This is set even when a listed error code came back, so an error code does not allow
            // a retry.
            this.initialized = true;
        } catch (Exception e) {
            e.printStackTrace();
            // An exception from the library leaves this false so the next initSdk call tries
            // again.
            this.initialized = false;
        }
    }

    private void handleErrorCode(int errorCode) {
        enabled = false;
        Logger.getInstance(this.product).log("MiitMdid", "the error code is " + errorCode);
    }

}
