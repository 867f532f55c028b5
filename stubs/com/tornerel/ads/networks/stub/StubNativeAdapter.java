// Stand-in for a native ad network SDK and its adapter: it fills or does not fill as the line
// item's params say (see StubRequest), shows a plain "Ad" placeholder in the layout's ad
// container, and reports the impression and clicks that its InteractionChecker finds.
package com.tornerel.ads.networks.stub;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tornerel.ads.core.api.ad.nativead.layout.NativeAdLayout;
import com.tornerel.ads.core.api.ad.nativeinteraction.ImpressionListener;
import com.tornerel.ads.core.api.ad.nativeinteraction.InteractionChecker;
import com.tornerel.ads.core.api.model.ILineItem;
import com.tornerel.ads.core.internal.adapter.NativeAdapter;

public class StubNativeAdapter extends NativeAdapter {
    private final Context mAppContext;
    private InteractionChecker mChecker;

    public StubNativeAdapter(Context context, ILineItem lineItem) {
        super(context, lineItem);
        mAppContext = context;
    }

    @Override
    protected void loadAd() {
        StubRequest.load(getLineItem(), getListener());
    }

    @Override
    protected View getAdView(NativeAdLayout layout) {
        if (mChecker != null) mChecker.destroy();
        mChecker = new InteractionChecker(mAppContext);
        return placeholder(mChecker, layout, "Ad", new ImpressionListener() {
            @Override
            public void onImpression(boolean first) {
                if (first) getListener().onAdShown();
            }

            @Override
            public void onHide() {
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getListener().onAdClicked();
            }
        });
    }

    /**
     * Puts a text placeholder in the layout's ad container and watches it; returns the layout's
     * root. The impression probe goes in the container, because the SDK's own tracker puts one in
     * the root.
     */
    static View placeholder(InteractionChecker checker, NativeAdLayout layout, String text,
                            ImpressionListener impression, View.OnClickListener click) {
        ViewGroup container = layout.getAdContainer();
        TextView ad = new TextView(container.getContext());
        ad.setText(text);
        ad.setBackgroundColor(Color.LTGRAY);
        container.addView(ad);
        checker.registerForImpression(container, impression);
        checker.registerForClick(layout.getAdView(), click);
        return layout.getAdView();
    }

    @Override
    protected void destroy() {
        if (mChecker != null) mChecker.destroy();
    }
}
