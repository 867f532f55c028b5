// Stand-in for an interstitial ad network SDK and its adapter: it fills, bids or does not fill as
// the line item's params say (see StubRequest) and shows a dialog with a Close button.
package com.tornerel.ads.networks.stub;

import android.app.Activity;
import android.content.Context;

import com.tornerel.ads.core.api.model.ILineItem;
import com.tornerel.ads.core.api.utils.LogUtil;
import com.tornerel.ads.core.internal.adapter.InterstitialAdapter;

public class StubInterstitialAdapter extends InterstitialAdapter {

    public StubInterstitialAdapter(Context context, ILineItem lineItem) {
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
        StubRequest.showDialog(activity, "Interstitial Ad: " + getLineItem().getName(), getListener(), null);
    }

    @Override
    protected void destroy() {
        LogUtil.d(TAG, "destroy");
    }
}
