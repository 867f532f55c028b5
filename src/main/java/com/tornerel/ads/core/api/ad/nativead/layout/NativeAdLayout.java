package com.tornerel.ads.core.api.ad.nativead.layout;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * A native ad template: a layout resource and the id of the container in it that receives the
 * network's ad content. inflate() builds the views of this instance; copy() gives an uninflated
 * instance with the same template.
 */
public class NativeAdLayout {
    private final int layoutId;
    private final int adContainerId;
    private InteractiveArea interactiveArea;
    private View adView;
    private ViewGroup adContainer;

    public NativeAdLayout(int layoutId, int adContainerId) {
        this.layoutId = layoutId;
        this.adContainerId = adContainerId;
    }

    /**
     * Copies the template and the interactive area but not the inflated views, so each ad can
     * inflate its own.
     */
    public NativeAdLayout copy() {
        NativeAdLayout layout = new NativeAdLayout(layoutId, adContainerId);
        layout.interactiveArea = interactiveArea;
        return layout;
    }

    public void inflate(Context context) {
        // Inflated with no parent, so the caller must attach adView. Each call replaces the views
        // from the previous call.
        adView = LayoutInflater.from(context).inflate(layoutId, null);
        adContainer = adView.findViewById(adContainerId);
    }

    /**
     * The inflated root, null before inflate().
     */
    public View getAdView() {
        return adView;
    }

    /**
     * The inflated ad container, null before inflate() or when the layout lacks it.
     */
    public ViewGroup getAdContainer() {
        return adContainer;
    }

    public InteractiveArea getInteractiveArea() {
        return interactiveArea;
    }

    public void setInteractiveArea(InteractiveArea interactiveArea) {
        this.interactiveArea = interactiveArea;
    }
}
