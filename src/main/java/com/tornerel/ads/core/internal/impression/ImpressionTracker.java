package com.tornerel.ads.core.internal.impression;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.tornerel.ads.core.api.ad.nativeinteraction.ImpressionListener;
import com.tornerel.ads.core.api.ad.nativeinteraction.InteractionChecker;
import com.tornerel.ads.core.api.utils.LogUtil;

/**
 * Reports the first impression of an ad view through an InteractionChecker, which adds its probe
 * to the view, so the view must be a ViewGroup. destroy() may be called from recordImpression.
 */
public class ImpressionTracker {
    private static final String TAG = "ImpressionTracker";

    private final InteractionChecker mChecker;
    /**
     * Only changes the log line.
     */
    private boolean mIsInnerAdapter;
    private boolean mDestroyed;

    public ImpressionTracker(Context context) {
        mChecker = new InteractionChecker(context);
    }

    public void setIsInnerAdapter(boolean isInnerAdapter) {
        mIsInnerAdapter = isInnerAdapter;
    }

    public void track(final View view, final SimpleImpressionInterface impression) {
        LogUtil.d(TAG, "track " + view + (mIsInnerAdapter ? " for an inner adapter" : ""));
        // A view that is not a ViewGroup is passed on as null.
        mChecker.registerForImpression(view instanceof ViewGroup ? (ViewGroup) view : null, new ImpressionListener() {
            @Override
            public void onImpression(boolean first) {
                // Only the first impression counts, and none after destroy(), even if the checker
                // still reports one.
                if (first && !mDestroyed) {
                    impression.recordImpression(view);
                }
            }

            @Override
            public void onHide() {
            }
        });
    }

    public void destroy() {
        // Set before the checker is torn down, so a callback arriving during teardown is ignored.
        mDestroyed = true;
        mChecker.destroy();
    }
}
