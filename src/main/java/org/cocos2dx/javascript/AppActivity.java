/*
 * Starts the game activity with the TorneRelAds SDK. onCreate initializes the SDK with the app id
 * and logging, and switches it to test mode when the test server property is set. It stores the
 * screen size in SdkHelper's static fields, adds a banner container along the bottom over the game
 * view, then creates and initializes an SdkHelper. Later lifecycle calls are passed on to that
 * helper.
 */
package org.cocos2dx.javascript;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.solbedor.guoyue.Constants;
import com.solbedor.guoyue.R;
import com.tornerel.ads.core.api.TorneRelAds;
import com.tornerel.ads.core.api.TorneRelAdsConfiguration;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AppActivity extends Cocos2dxActivity {
    private static final String TAG = "AppActivity";
    /**
     * Set only in onCreate, which Android always runs before onStart, onResume and onStop, so the
     * forwarding calls below find it.
     */
    private SdkHelper sdkHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        // The test server (a local config server) is given as a Java system property.
        String testServer = System.getProperty("tornerel.test_server");
        TorneRelAdsConfiguration.Builder builder = TorneRelAdsConfiguration.Builder()
                .appId(Constants.getAppId())
                .setLogEnable(true);
        if (testServer != null) {
            builder.setTestMode(true).setTestServer(testServer);
        }
        TorneRelAds.init(getApplicationContext(), builder.build());

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        SdkHelper.screenWidth = metrics.widthPixels;
        SdkHelper.screenHeight = metrics.heightPixels;
        // Pixels divided by density, truncated by the cast: 1080 px at density 2.625 gives 411.43,
        // stored as 411 dp.
        SdkHelper.screenWidthDp = (int) (metrics.widthPixels / metrics.density);
        SdkHelper.screenHeightDp = (int) (metrics.heightPixels / metrics.density);

        // Inflated with no parent, so the parameters passed to addContentView below decide its
        // width, height and bottom placement.
        SdkHelper.bannerAdContainer = getLayoutInflater().inflate(R.layout.banner_unit, null);
        addContentView(SdkHelper.bannerAdContainer, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));

        // The static screen and banner fields are set first, so they are already filled when init
        // runs.
        sdkHelper = new SdkHelper();
        sdkHelper.init(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "onStart");
        sdkHelper.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        sdkHelper.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        sdkHelper.onStop();
    }
}
