/*
 * Checks that DeviceInfoImpl's OAID is empty right after init and is filled only once the main
 * looper runs the posted task that delivers it.
 */
package com.tornerel.ads.dataflyer.device;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;

import com.tornerel.ads.dataflyer.sdkapi.Product;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoImplTest {
    @Test
    public void oaidIsEmptyUntilTheListenerDeliversIt() {
        Context context = RuntimeEnvironment.getApplication();
        DeviceInfoImpl device = new DeviceInfoImpl();
        device.init(context, Product.Ads_Sdk);
        assertEquals("", device.getOAID(context));
        // Runs the posted listener callback that hands the OAID over.
        shadowOf(getMainLooper()).idle();
        assertFalse(device.getOAID(context).isEmpty());
    }
}
