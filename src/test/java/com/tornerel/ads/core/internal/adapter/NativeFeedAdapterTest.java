/*
 * Tests how NativeAdapter builds an ad's view and picks among a multi-style, a fixed and a policy
 * layout, and how it treats a null view. Also tests how FeedAdapter's network events reach an
 * AdMediator's feed listener. Small subclasses fill in the network hooks, so the tests drive loads
 * and events by hand.
 */
package com.tornerel.ads.core.internal.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;

import com.solbedor.guoyue.R;
import com.tornerel.ads.core.api.TorneRelAds;
import com.tornerel.ads.core.api.TorneRelAdsConfiguration;
import com.tornerel.ads.core.api.ad.feedlist.Feed;
import com.tornerel.ads.core.api.ad.feedlist.FeedType;
import com.tornerel.ads.core.api.ad.nativead.layout.INativeAdLayoutPolicy;
import com.tornerel.ads.core.api.ad.nativead.layout.MultiStyleNativeAdLayout;
import com.tornerel.ads.core.api.ad.nativead.layout.NativeAdLayout;
import com.tornerel.ads.core.api.listener.AdError;
import com.tornerel.ads.core.api.model.ILineItem;
import com.tornerel.ads.core.internal.adunit.AdUnitConfig;
import com.tornerel.ads.core.internal.listener.FeedAdListener;
import com.tornerel.ads.core.internal.mediator.AdMediator;
import com.tornerel.ads.core.internal.mediator.AdapterFactory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class NativeFeedAdapterTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * A unit with one line item 'li' of the given ad type and a 60 s error wait; the network names
     * no class, so the tests build adapters directly.
     */
    private static AdUnitConfig unit(int adType) throws Exception {
        return AdUnitConfig.fromJson(new JSONObject("{ad_property:{ad_id:'u',ad_type:" + adType
                + "},mediations:[{id:'li',ad_type:" + adType
                + ",ecpm:'1',request_error_time:60,network:{id:1,param:{}}}]}"));
    }

    /**
     * getAdView counts its calls and returns the layout's view, or null when returnNull is set;
     * loadAd does nothing, so the tests call notifyAdLoaded themselves.
     */
    static class TestNative extends NativeAdapter {
        boolean returnNull;
        int builds;

        TestNative(Context context, ILineItem lineItem) { super(context, lineItem); }
        @Override protected View getAdView(NativeAdLayout layout) {
            builds++;
            return returnNull ? null : layout.getAdView();
        }
        @Override protected void loadAd() { }
        @Override protected void destroy() { }
    }

    @Test
    public void nativeBuildsViewOncePerLoadFromMultiStyleThenFixedThenPolicyLayout() throws Exception {
        TestNative ad = new TestNative(context, unit(4).getLineItems(null).get(0));
        final NativeAdLayout policyLayout = new NativeAdLayout(android.R.layout.simple_list_item_2, View.NO_ID);
        // A policy picks a layout per line item. The multi-style layout set next has none for the
        // style, so the first view comes from the policy layout and holds text1.
        ad.setNativeAdLayout((INativeAdLayoutPolicy) lineItem -> policyLayout);
        ad.setNativeAdLayout(new MultiStyleNativeAdLayout()); // no layout for the style
        ad.notifyAdLoaded();
        View view = ad.innerGetAdView();
        assertNotNull(view.findViewById(android.R.id.text1));
        // A second call returns the same view, built once for this load.
        assertSame(view, ad.innerGetAdView());

        // A fixed layout is used on the next load in place of the policy one.
        ad.setNativeAdLayout(new NativeAdLayout(R.layout.banner_unit, R.id.banner_container));
        ad.notifyAdLoaded();
        assertNotNull(ad.innerGetAdView().findViewById(R.id.banner_container));

        MultiStyleNativeAdLayout multiStyle = new MultiStyleNativeAdLayout();
        NativeAdLayout styleLayout = new NativeAdLayout(R.layout.native_unit, R.id.native_ad_unit);
        // With a LARGE_IMAGE layout in place, the multi-style layout decides the third view.
        multiStyle.setLayout(FeedType.LARGE_IMAGE, styleLayout);
        ad.setNativeAdLayout(multiStyle);
        ad.notifyAdLoaded();
        assertNotNull(ad.innerGetAdView().findViewById(R.id.native_ad_unit));
        // Three builds for three loads, though innerGetAdView ran four times.
        assertEquals(3, ad.builds);
        // Each load inflates a copy; the shared layouts stay as they were.
        assertNull(styleLayout.getAdView());
        assertNull(policyLayout.getAdView());
    }

    @Test
    public void nativeNullViewConsumesAdWithError() throws Exception {
        TestNative ad = new TestNative(context, unit(4).getLineItems(null).get(0));
        // A null view from the network means the ad is used up: it is ready before the call, and
        // not ready and destroyed after it.
        ad.returnNull = true;
        ad.setNativeAdLayout(new NativeAdLayout(R.layout.native_unit, R.id.native_ad_unit));
        ad.notifyAdLoaded();
        assertTrue(ad.innerIsReady());
        assertNull(ad.innerGetAdView());
        assertFalse(ad.innerIsReady());
        assertTrue(ad.getStatus().isDestroyed());
        // The error starts the line item's 60 s error wait.
        assertFalse(ad.getStatus().canLoad());
    }

    /**
     * loadAd reports loaded at once through the network-side listener; the list and view hooks
     * return null because this test sends feed events directly.
     */
    static class TestFeed extends FeedAdapter<String> {
        TestFeed(Context context, ILineItem lineItem) { super(context, lineItem); }
        @Override protected void loadAd() { getFeedAdListener().onAdLoaded(); }
        @Override public List<Feed<String>> getFeedList() { return null; }
        @Override protected View getView(String data, FeedType type, NativeAdLayout layout) { return null; }
        @Override protected void destroy() { }
    }

    @Test
    public void feedReportsEachFeedShownOnceAndClicksToMediatorFeedListener() throws Exception {
        // Logging is on so the tracker's lines reach ShadowLog for the count at the end.
        TorneRelAds.init(context, TorneRelAdsConfiguration.Builder().appId("test").setLogEnable(true)
                .setTestMode(true).setTestServer("http://127.0.0.1:9/").build());
        final List<String> events = new ArrayList<>();
        // The factory wraps each line item in a TestFeed instead of loading a class by name.
        AdMediator<AdAdapter> mediator = new AdMediator<>(unit(5), null, lineItem -> {
            AdapterFactory.AdapterResult<AdAdapter> result = new AdapterFactory.AdapterResult<>();
            result.adapter = new TestFeed(context, lineItem);
            return result;
        });
        mediator.setFeedListener(new FeedAdListener() {
            public void onAdLoaded(String id) { events.add("loaded"); }
            public void onAdShown(String id, Feed feed) { events.add("shown " + feed.getOriginData()); }
            public void onAdClicked(String id, Feed feed) { events.add("clicked " + feed.getOriginData()); }
            public void onAdClosed(String id, Feed feed) { events.add("closed"); }
            public void onAdFailedToLoad(String id, AdError error) { events.add("failed"); }
        });
        mediator.start();
        // Runs the mediator's start work on the main looper; TestFeed's loadAd reports loaded
        // right away.
        shadowOf(Looper.getMainLooper()).idle();
        // This is the adapter's own listener from the api package, the one a network calls; its
        // events are passed on to the mediator's internal FeedAdListener.
        com.tornerel.ads.core.api.listener.FeedAdListener network = ((TestFeed) mediator.getReadyAd()).getFeedAdListener();
        Feed<String> a = new Feed<>("a");
        network.onAdShown(a);
        network.onAdShown(new Feed<>("b"));
        // Showing a again adds no event, since each feed is reported shown once, while both clicks
        // on a come through.
        network.onAdShown(a);
        network.onAdClicked(a);
        network.onAdClicked(a);
        assertEquals("[loaded, shown a, shown b, clicked a, clicked a]", events.toString());
        // A repeated click reaches the listener but is tracked once.
        assertEquals(1, ShadowLog.getLogsForTag("TorneRelAdsTracker").stream()
                .filter(item -> item.msg.startsWith("AdClicked")).count());
    }
}
