/*
 * Wraps a MediationAdLoader of refreshable banner adapters in a FrameLayout. The setters pass the
 * unit id, size and listener to the loader, and loadAd starts it. When the loader reports a ready
 * adapter, onReady makes that adapter's view the only child, centred at the adapter's width and
 * height.
 */
package com.tornerel.ads.core.api.ad;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.tornerel.ads.core.api.listener.AdListener;
import com.tornerel.ads.core.api.model.BannerAdSize;
import com.tornerel.ads.core.api.model.ILineItem;
import com.tornerel.ads.core.internal.adapter.RefreshableAdapter;
import com.tornerel.ads.core.internal.adapter2.MediationAdLoader;

/**
 * A banner of one ad unit, loaded through mediation; each loaded banner's view replaces the
 * previous one inside this view.
 */
public class BannerAdView extends FrameLayout {
    private final MediationAdLoader<RefreshableAdapter> mLoader;

    public BannerAdView(Context context) {
        super(context);
        mLoader = new MediationAdLoader<RefreshableAdapter>(context, RefreshableAdapter.class) {
            @Override
            protected void onReady(RefreshableAdapter readyAd) {
                View adView = readyAd.innerGetAdView();
                // Skipping a view already attached here avoids removing and re-adding the same
                // banner when a refresh yields the same view. A null view leaves the current
                // banner in place.
                if (adView != null && adView.getParent() != BannerAdView.this) {
                    removeAllViews();
                    addView(adView, new LayoutParams(readyAd.getWidth(), readyAd.getHeight(), Gravity.CENTER));
                }
            }
        };
    }

    public void setAdUnitId(String adUnitId) {
        mLoader.setAdUnitId(adUnitId);
    }

    public void setAdSize(BannerAdSize adSize) {
        mLoader.setBannerAdSize(adSize);
    }

    public void setAdListener(AdListener adListener) {
        mLoader.setAdListener(adListener);
    }

    public void loadAd() {
        mLoader.loadAd();
    }

    public ILineItem getReadyLineItem() {
        return mLoader.getReadyLineItem();
    }
}
