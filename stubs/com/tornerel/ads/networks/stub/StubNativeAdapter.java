// Stand-in for a native ad network SDK and its adapter: it fills or does not fill as the line
// item's params say ("fill", "delay_ms"), shows a plain "Ad" placeholder in the layout's ad
// container, and reports impressions and clicks that InteractionChecker finds.
package com.tornerel.ads.networks.stub;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tornerel.ads.core.api.ad.nativead.layout.NativeAdLayout;
import com.tornerel.ads.core.api.ad.nativeinteraction.ImpressionListener;
import com.tornerel.ads.core.api.ad.nativeinteraction.InteractionChecker;
import com.tornerel.ads.core.api.listener.AdError;
import com.tornerel.ads.core.api.model.ILineItem;
import com.tornerel.ads.core.api.utils.LogUtil;
import com.tornerel.ads.core.internal.adapter.NativeAdapter;

import java.util.Map;

public class StubNativeAdapter extends NativeAdapter {
    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private InteractionChecker checker;

    public StubNativeAdapter(Context context, ILineItem lineItem) {
        super(context, lineItem);
        this.context = context;
    }

    @Override
    protected void loadAd() {
        Map<String, String> params = getLineItem().getServerExtras();
        LogUtil.d(TAG, "loadAd, params: " + params);
        final boolean fill = "true".equals(params.get("fill"));
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (fill) {
                    getListener().onAdLoaded();
                } else {
                    getListener().onAdFailedToLoad(AdError.NO_FILL());
                }
            }
        }, delayOf(params));
    }

    static long delayOf(Map<String, String> params) {
        String delay = params.get("delay_ms");
        return delay == null || delay.isEmpty() ? 200 : Long.parseLong(delay);
    }

    @Override
    protected View getAdView(NativeAdLayout layout) {
        TextView placeholder = new TextView(layout.getAdView().getContext());
        placeholder.setText("Ad");
        placeholder.setBackgroundColor(Color.LTGRAY);
        ViewGroup container = layout.getAdContainer();
        container.addView(placeholder);
        View adView = layout.getAdView();
        if (checker != null) checker.destroy();
        checker = new InteractionChecker(context);
        // The impression probe goes in the ad container: the SDK's own tracker puts one in the root.
        checker.registerForImpression(container, new ImpressionListener() {
            @Override
            public void onImpression(boolean first) {
                if (first) getListener().onAdShown();
            }

            @Override
            public void onHide() {
            }
        });
        checker.registerForClick(adView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getListener().onAdClicked();
            }
        });
        return adView;
    }

    @Override
    protected void destroy() {
        handler.removeCallbacksAndMessages(null);
        if (checker != null) checker.destroy();
    }
}
