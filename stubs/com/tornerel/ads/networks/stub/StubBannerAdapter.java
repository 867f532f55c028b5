// Stand-in for a banner ad network SDK and its adapter: it fills, bids or does not fill as the
// line item's params say (see StubRequest); its banner is a coloured "Ad" box that reports itself
// shown when attached to a window and clicked when tapped.
package com.tornerel.ads.networks.stub;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.tornerel.ads.core.api.model.ILineItem;
import com.tornerel.ads.core.internal.adapter.RefreshableAdapter;

public class StubBannerAdapter extends RefreshableAdapter {
    private final Context mAppContext;
    private FrameLayout mAdView;

    public StubBannerAdapter(Context context, ILineItem lineItem) {
        super(context, lineItem);
        mAppContext = context;
    }

    @Override
    protected void loadAd() {
        mAdView = null;
        StubRequest.load(getLineItem(), getListener());
    }

    @Override
    protected void headerBidding() {
        StubRequest.bid(getLineItem(), getHeaderBiddingListener());
    }

    @Override
    public View getAdView() {
        if (mAdView == null) {
            mAdView = new FrameLayout(mAppContext);
            mAdView.setBackgroundColor(Color.rgb(255, 204, 0));
            TextView text = new TextView(mAppContext);
            text.setText("Ad: " + getLineItem().getName());
            text.setGravity(Gravity.CENTER);
            mAdView.addView(text, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.MATCH_PARENT));
            mAdView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getListener().onAdClicked();
                }
            });
            mAdView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                @Override
                public void onViewAttachedToWindow(View v) {
                    getListener().onAdShown();
                }

                @Override
                public void onViewDetachedFromWindow(View v) {
                }
            });
        }
        return mAdView;
    }

    @Override
    public String getHtml() {
        return null;
    }

    @Override
    protected void destroy() {
        mAdView = null;
    }
}
