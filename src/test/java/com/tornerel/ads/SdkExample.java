/*
 * Runs the ad SDK end to end under Robolectric. It starts a local ConfigServer, initializes the
 * SDK against it, and builds a native AdMediator and a feed AdMediator from inline unit configs.
 * It starts both, then renders the ready native ad and every feed item into one vertical layout,
 * makes the window visible, and taps the native view and the last feed view. It then destroys the
 * mediators and the server, while the listeners print every event they receive.
 */
package com.tornerel.ads;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.solbedor.guoyue.R;
import com.tornerel.ads.core.api.TorneRelAds;
import com.tornerel.ads.core.api.TorneRelAdsConfiguration;
import com.tornerel.ads.core.api.ad.feedlist.Feed;
import com.tornerel.ads.core.api.ad.nativead.layout.NativeAdLayout;
import com.tornerel.ads.core.api.listener.AdError;
import com.tornerel.ads.core.internal.adapter.AdAdapter;
import com.tornerel.ads.core.internal.adapter.FeedAdapter;
import com.tornerel.ads.core.internal.adapter.NativeAdapter;
import com.tornerel.ads.core.internal.adunit.AdUnitConfig;
import com.tornerel.ads.core.internal.listener.AdListener2;
import com.tornerel.ads.core.internal.listener.FeedAdListener;
import com.tornerel.ads.core.internal.mediator.AdMediator;
import com.tornerel.ads.core.internal.mediator.AdapterFactory;
import com.tornerel.ads.server.ConfigServer;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The ad SDK's native and feed ads through AdMediator on the stand-in networks (not a test):
 * mvn -q test -Dtest=SdkExample. Prints the log and the events the mediators' listeners receive.
 */
@RunWith(RobolectricTestRunner.class)
public class SdkExample {
    @Test
    public void run() throws Exception {
        // Robolectric's log goes to standard output, so the SDK's log lines mix with the listener
        // lines.
        ShadowLog.stream = System.out;
        // Started before init because init is pointed at its base URL; stopped only after both
        // mediators are destroyed.
        ConfigServer server = ConfigServer.start();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Test mode sends the SDK's global config request to the local config server stand-in.
        TorneRelAds.init(activity, TorneRelAdsConfiguration.Builder().appId("sdk_example")
                .setLogEnable(true).setTestMode(true).setTestServer(server.getBaseUrl()).build());
        LinearLayout screen = new LinearLayout(activity);
        screen.setOrientation(LinearLayout.VERTICAL);
        // The ad views are added to this layout, so they sit in the activity window whose
        // visibility is changed later.
        activity.setContentView(screen);

        // Adapters come from the line item's "class"; a feed unit asks its network for three ads.
        AdapterFactory<AdAdapter> factory = lineItem -> {
            AdapterFactory.AdapterResult<AdAdapter> result = AdapterFactory.newAdapter(activity, AdAdapter.class, lineItem);
            // Native adapters pass through unchanged; a feed adapter gets its count as soon as it
            // is created.
            if (result.adapter instanceof FeedAdapter) ((FeedAdapter<?>) result.adapter).setCount(3);
            return result;
        };
        AdMediator<AdAdapter> nativeMediator = mediator("native_example", 4, "StubNativeAdapter", factory);
        nativeMediator.setAdListener(new AdListener2() {
            public void onAdLoaded(String id) { print("native onAdLoaded " + id); }
            public void onAdShown(String id) { print("native onAdShown " + id); }
            public void onAdClicked(String id) { print("native onAdClicked " + id); }
            public void onAdClosed(String id) { print("native onAdClosed " + id); }
            public void onAdFailedToLoad(String id, AdError error) { print("native onAdFailedToLoad " + error); }
        });
        AdMediator<AdAdapter> feedMediator = mediator("feed_example", 5, "StubFeedAdapter", factory);
        feedMediator.setFeedListener(new FeedAdListener() {
            public void onAdLoaded(String id) { print("feed onAdLoaded " + id); }
            public void onAdShown(String id, Feed feed) { print("feed onAdShown " + id + " " + data(feed)); }
            public void onAdClicked(String id, Feed feed) { print("feed onAdClicked " + id + " " + data(feed)); }
            public void onAdClosed(String id, Feed feed) { print("feed onAdClosed " + id + " " + data(feed)); }
            public void onAdFailedToLoad(String id, AdError error) { print("feed onAdFailedToLoad " + error); }
        });
        nativeMediator.start();
        feedMediator.start();
        // Advances Robolectric's main looper two seconds so each waterfall can move past its
        // no-fill item and load the filling one before getReadyAd is read.
        idle(2000);

        // One layout serves both ads; click() looks for its native_ad_unit container.
        NativeAdLayout layout = new NativeAdLayout(R.layout.native_unit, R.id.native_ad_unit);
        NativeAdapter nativeAd = (NativeAdapter) nativeMediator.getReadyAd();
        nativeAd.setNativeAdLayout(layout);
        // The layout is set first because the view is built from it.
        View nativeView = nativeAd.innerGetAdView(activity);
        screen.addView(nativeView);
        @SuppressWarnings("unchecked")
        FeedAdapter<String> feedAd = (FeedAdapter<String>) feedMediator.getReadyAd();
        feedAd.setNativeAdLayout(layout);
        View lastFeedView = null;
        // Each feed's origin data selects its view; only the last view is kept for the tap.
        for (Feed<String> feed : feedAd.innerGetFeedList()) {
            lastFeedView = feedAd.innerGetView(feed.getOriginData());
            screen.addView(lastFeedView);
        }
        // On a device the window manager tells the window it is visible; Robolectric does not.
        activity.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
        idle(500); // InteractionChecker finds the views on screen
        click(nativeView);
        click(lastFeedView);
        // Lets anything the taps posted to the main looper run before teardown.
        idle(100);
        nativeMediator.destroy();
        feedMediator.destroy();
        server.stop();
    }

    /**
     * Builds a unit config whose ad_id and ad_name are both id, with two line items of the same
     * stub class at priorities 1 and 2.
     */
    private static AdMediator<AdAdapter> mediator(String id, int adType, String stub,
                                                  AdapterFactory<AdAdapter> factory) throws Exception {
        // Serial waterfall: a line item that does not fill, then one that fills.
        JSONObject json = new JSONObject("{ad_property:{ad_id:'" + id + "',ad_name:'" + id + "',ad_type:"
                + adType + "},mediations:[" + item(id + "_nofill", 1, stub, false) + ","
                + item(id + "_fill", 2, stub, true) + "]}");
        return new AdMediator<>(AdUnitConfig.fromJson(json), null, factory);
    }

    /**
     * One line item as JSON text: item("feed_example_fill", 2, "StubFeedAdapter", true) gives id
     * and name feed_example_fill, priority 2, class com.tornerel.ads.networks.stub.StubFeedAdapter
     * and param fill 'true'.
     */
    private static String item(String id, int priority, String stub, boolean fill) {
        return "{id:'" + id + "',name:'" + id + "',priority:" + priority + ",ecpm:'1.0',network:{id:1,"
                + "class:'com.tornerel.ads.networks.stub." + stub + "',param:{fill:'" + fill + "'}}}";
    }

    /**
     * Needs a view built from a layout that holds the native_ad_unit container with at least one
     * child.
     */
    private static void click(View view) {
        // The placeholder inside the ad container takes the tap.
        ((ViewGroup) view.findViewById(R.id.native_ad_unit)).getChildAt(0).performClick();
    }

    /**
     * Keeps the print from failing on a null feed.
     */
    private static Object data(Feed feed) {
        return feed == null ? null : feed.getOriginData();
    }

    /**
     * Moves Robolectric's clock forward and runs the main-looper tasks due in that span, without
     * real waiting.
     */
    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
    }

    /**
     * The prefix tells listener lines apart from the SDK's log lines.
     */
    private static void print(String event) {
        System.out.println("SdkExample listener: " + event);
    }
}
