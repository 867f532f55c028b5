// Stand-in for a feed ad network SDK and its adapter: a request fills getCount() ads or none as
// the line item's params say (see StubRequest); each ad is a plain text placeholder in the
// layout's ad container, and its impression and clicks go through the feed listener.
package com.tornerel.ads.networks.stub;

import android.content.Context;
import android.view.View;

import com.tornerel.ads.core.api.ad.feedlist.Feed;
import com.tornerel.ads.core.api.ad.feedlist.FeedType;
import com.tornerel.ads.core.api.ad.nativead.layout.NativeAdLayout;
import com.tornerel.ads.core.api.ad.nativeinteraction.ImpressionListener;
import com.tornerel.ads.core.api.ad.nativeinteraction.InteractionChecker;
import com.tornerel.ads.core.api.model.ILineItem;
import com.tornerel.ads.core.internal.adapter.FeedAdapter;

import java.util.ArrayList;
import java.util.List;

public class StubFeedAdapter extends FeedAdapter<String> {
    private final Context mAppContext;
    private final List<InteractionChecker> mCheckers = new ArrayList<>();
    private List<Feed<String>> mFeeds = new ArrayList<>();

    public StubFeedAdapter(Context context, ILineItem lineItem) {
        super(context, lineItem);
        mAppContext = context;
    }

    @Override
    protected void loadAd() {
        StubRequest.load(getLineItem(), getListener());
    }

    /**
     * Called once after each load: the ads of that load.
     */
    @Override
    public List<Feed<String>> getFeedList() {
        mFeeds = new ArrayList<>();
        for (int i = 1; i <= getCount(); i++) {
            mFeeds.add(new Feed<>("Ad " + i + "/" + getCount()));
        }
        return mFeeds;
    }

    @Override
    protected View getView(String data, FeedType feedType, NativeAdLayout layout) {
        Feed<String> found = null;
        for (Feed<String> feed : mFeeds) {
            if (feed.getOriginData() == data) found = feed;
        }
        final Feed<String> feed = found;
        InteractionChecker checker = new InteractionChecker(mAppContext);
        mCheckers.add(checker);
        return StubNativeAdapter.placeholder(checker, layout, data, new ImpressionListener() {
            @Override
            public void onImpression(boolean first) {
                if (first) getFeedAdListener().onAdShown(feed);
            }

            @Override
            public void onHide() {
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getFeedAdListener().onAdClicked(feed);
            }
        });
    }

    @Override
    protected void destroy() {
        for (InteractionChecker checker : mCheckers) checker.destroy();
    }
}
