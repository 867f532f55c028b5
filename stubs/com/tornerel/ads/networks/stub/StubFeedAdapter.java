// Stand-in for a feed (native list) ad network SDK and its adapter: it fills getCount() ads or
// none as the line item's params say ("fill", "delay_ms"), shows each as a plain text placeholder
// in the layout's ad container, and reports each ad's impression and click through the feed
// listener.
package com.tornerel.ads.networks.stub;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tornerel.ads.core.api.ad.feedlist.Feed;
import com.tornerel.ads.core.api.ad.feedlist.FeedType;
import com.tornerel.ads.core.api.ad.nativead.layout.NativeAdLayout;
import com.tornerel.ads.core.api.ad.nativeinteraction.ImpressionListener;
import com.tornerel.ads.core.api.ad.nativeinteraction.InteractionChecker;
import com.tornerel.ads.core.api.listener.AdError;
import com.tornerel.ads.core.api.model.ILineItem;
import com.tornerel.ads.core.api.utils.LogUtil;
import com.tornerel.ads.core.internal.adapter.FeedAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class StubFeedAdapter extends FeedAdapter<String> {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<InteractionChecker> checkers = new ArrayList<>();
    private List<Feed<String>> feeds = new ArrayList<>();

    public StubFeedAdapter(Context context, ILineItem lineItem) {
        super(context, lineItem);
        this.context = context;
    }

    @Override
    protected void loadAd() {
        Map<String, String> params = getLineItem().getServerExtras();
        LogUtil.d(TAG, "loadAd, count: " + getCount() + ", params: " + params);
        final boolean fill = "true".equals(params.get("fill"));
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!fill) {
                    getFeedAdListener().onAdFailedToLoad(AdError.NO_FILL());
                    return;
                }
                List<Feed<String>> loaded = new ArrayList<>();
                for (int i = 1; i <= getCount(); i++) {
                    loaded.add(new Feed<>("Ad " + i + "/" + getCount()));
                }
                feeds = loaded;
                getFeedAdListener().onAdLoaded();
            }
        }, StubNativeAdapter.delayOf(params));
    }

    @Override
    public List<Feed<String>> getFeedList() {
        return feeds;
    }

    @Override
    protected View getView(String data, FeedType feedType, NativeAdLayout layout) {
        Feed<String> found = null;
        for (Feed<String> f : feeds) {
            if (f.getOriginData() == data) found = f;
        }
        final Feed<String> feed = found;
        TextView placeholder = new TextView(layout.getAdView().getContext());
        placeholder.setText(data);
        placeholder.setBackgroundColor(Color.LTGRAY);
        ViewGroup container = layout.getAdContainer();
        container.addView(placeholder);
        View adView = layout.getAdView();
        InteractionChecker checker = new InteractionChecker(context);
        checkers.add(checker);
        // The impression probe goes in the ad container: the SDK's own tracker puts one in the root.
        checker.registerForImpression(container, new ImpressionListener() {
            @Override
            public void onImpression(boolean first) {
                if (first) getFeedAdListener().onAdShown(feed);
            }

            @Override
            public void onHide() {
            }
        });
        checker.registerForClick(adView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFeedAdListener().onAdClicked(feed);
            }
        });
        return adView;
    }

    @Override
    protected void destroy() {
        handler.removeCallbacksAndMessages(null);
        for (InteractionChecker checker : checkers) checker.destroy();
    }
}
