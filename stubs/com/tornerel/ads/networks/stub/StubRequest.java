// Stand-in for the shared part of an ad network SDK: its ad request, header bid and full-screen
// placeholder. The line item's params answer the request ("fill": "true"/"false", optional
// "bid_price", "delay_ms", default 200) on the main looper after the delay.
package com.tornerel.ads.networks.stub;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tornerel.ads.core.api.listener.AdError;
import com.tornerel.ads.core.api.listener.AdListener;
import com.tornerel.ads.core.api.listener.HeaderBiddingListener;
import com.tornerel.ads.core.api.listener.HeaderBiddingResponse;
import com.tornerel.ads.core.api.model.ILineItem;

import java.util.Map;

final class StubRequest {
    private static final String TAG = "StubNetwork";

    static void load(ILineItem lineItem, final AdListener listener) {
        final Map<String, String> params = lineItem.getServerExtras();
        Log.d(TAG, "load " + lineItem.getName() + ", params: " + params);
        later(params, new Runnable() {
            @Override
            public void run() {
                if ("true".equals(params.get("fill"))) {
                    listener.onAdLoaded();
                } else {
                    listener.onAdFailedToLoad(AdError.NO_FILL());
                }
            }
        });
    }

    static void bid(ILineItem lineItem, final HeaderBiddingListener listener) {
        Map<String, String> params = lineItem.getServerExtras();
        final String price = params.get("bid_price");
        Log.d(TAG, "bid " + lineItem.getName() + ", params: " + params);
        later(params, new Runnable() {
            @Override
            public void run() {
                if (price != null) {
                    listener.onBidSuccess(new HeaderBiddingResponse(Double.parseDouble(price)));
                } else {
                    listener.onBidFailed(AdError.NO_FILL());
                }
            }
        });
    }

    private static void later(Map<String, String> params, Runnable runnable) {
        String delay = params.get("delay_ms");
        new Handler(Looper.getMainLooper()).postDelayed(runnable, delay == null ? 200 : Long.parseLong(delay));
    }

    /**
     * Shows the ad as a dialog with a Close button and reports it shown; a tap on the ad is a
     * click, and closing runs beforeClose (if any) and reports the close.
     */
    static void showDialog(Activity activity, String text, final AdListener listener, final Runnable beforeClose) {
        final Dialog dialog = new Dialog(activity);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView ad = new TextView(activity);
        ad.setText(text);
        ad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAdClicked();
            }
        });
        Button close = new Button(activity);
        close.setText("Close");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        layout.addView(ad);
        layout.addView(close);
        dialog.setContentView(layout);
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (beforeClose != null) {
                    beforeClose.run();
                }
                listener.onAdClosed();
            }
        });
        dialog.show();
        Log.d(TAG, "show " + text);
        listener.onAdShown();
    }
}
