// Stand-in for a rewarded video network SDK and its adapter: it fills, bids or does not fill as
// the line item's params say (see StubRequest) and shows a dialog with a Close button whose
// "video" starts at once and completes after 5 s of the main looper's clock, rewarding the unit's
// reward item; a close before that is a failed reward.
package com.tornerel.ads.networks.stub;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tornerel.ads.core.api.model.ILineItem;
import com.tornerel.ads.core.internal.adapter.RewardedVideoAdapter;
import com.tornerel.ads.core.internal.adunit.LineItemConfig;

public class StubRewardedVideoAdapter extends RewardedVideoAdapter {
    private static final long VIDEO_MS = 5000;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mCompleted;
    private final Runnable mComplete = new Runnable() {
        @Override
        public void run() {
            mCompleted = true;
            getListener().onVideoCompleted();
            getListener().onRewarded(((LineItemConfig) getLineItem()).getAdUnitConfig().getRewardItem());
        }
    };

    public StubRewardedVideoAdapter(Context context, ILineItem lineItem) {
        super(context, lineItem);
    }

    @Override
    protected void loadAd() {
        StubRequest.load(getLineItem(), getListener());
    }

    @Override
    protected void headerBidding() {
        StubRequest.bid(getLineItem(), getHeaderBiddingListener());
    }

    @Override
    protected void show(Activity activity) {
        mCompleted = false;
        StubRequest.showDialog(activity, "Rewarded Video: " + getLineItem().getName(), getListener(), new Runnable() {
            @Override
            public void run() {
                if (!mCompleted) {
                    mHandler.removeCallbacks(mComplete);
                    getListener().onRewardFailed();
                }
            }
        });
        getListener().onVideoStarted();
        mHandler.postDelayed(mComplete, VIDEO_MS);
    }

    @Override
    protected void destroy() {
        mHandler.removeCallbacks(mComplete);
    }
}
