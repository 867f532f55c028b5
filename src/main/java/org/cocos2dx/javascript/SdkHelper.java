/*
 * Connects the Cocos game to Android services: banner, interstitial and rewarded-video ads, Umeng
 * and AppsFlyer event tracking, clipboard, vibration and opening links. onStart captures the
 * context, computes the day-of-use counter and creates each ad object once; the static entry
 * points then post their work to the UI thread and, where the game needs an answer, send it back
 * as JavaScript evaluated on the GL thread through DoCallbackJs or evalJS. Ad load callbacks feed
 * reportWAdImpEvent (AppsFlyer) and show callbacks feed reportEvent (Umeng). The static methods
 * rely on onStart having set context, and the banner methods also need bannerAdContainer assigned
 * first.
 */
package org.cocos2dx.javascript;

import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.appsflyer.AppsFlyerLib;
import com.google.gson.Gson;
import com.solbedor.guoyue.Constants;
import com.solbedor.guoyue.R;
import com.tornerel.ads.core.api.ad.BannerAdView;
import com.tornerel.ads.core.api.ad.InterstitialAd;
import com.tornerel.ads.core.api.ad.RewardedVideoAd;
import com.tornerel.ads.core.api.listener.AdError;
import com.tornerel.ads.core.api.listener.AdListener;
import com.tornerel.ads.core.api.listener.SimpleAdListener;
import com.tornerel.ads.core.api.listener.SimpleRewardedVideoAdListener;
import com.tornerel.ads.core.api.model.BannerAdSize;
import com.tornerel.ads.core.api.model.ILineItem;
import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.game.UMGameAgent;
import com.umeng.commonsdk.statistics.common.DeviceConfig;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cocos2dx.javascript.service.SDKClass;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;

public class SdkHelper extends SDKClass {
    private static final String TAG = "SdkHelper";
    /**
     * Set in onStart and cast to AppActivity by most methods here, so it must be the game
     * activity.
     */
    public static Context context;
    /**
     * Not assigned in this class; initBannerAd looks up R.id.banner_container inside it, so it
     * must be set before any banner call.
     */
    public static View bannerAdContainer;

    /**
     * Created lazily, at most once each, by onStart or by the first show call that finds them
     * null.
     */
    private static InterstitialAd mInterstitialAd;
    private static RewardedVideoAd mRewardedVideoAd;
    private static BannerAdView mBannerAdView;

    /**
     * Read only when the interstitial is created, as its express ad size.
     */
    public static int screenWidth;
    public static int screenHeight;
    public static int screenHeightDp;
    public static int screenWidthDp;

    /**
     * Day of use filled by checkDaysNum; embedded in the IPU and INIT event labels.
     */
    public static long day;
    /**
     * Only one pending reward callback is kept; a later showAdVideo call overwrites it before the
     * earlier reward arrives.
     */
    public static String showAdVideoCallbackId;


    @Override
    public void onStart() {
        // Assigned first because checkDaysNum and every init method read context.
        context = getContext();

        checkDaysNum();

        // The null checks keep a repeated onStart from creating and loading a second ad object.
        if(mRewardedVideoAd == null) {
            initVideoAd();
        }

        if(mBannerAdView == null) {
            initBannerAd();
        }

        if(mInterstitialAd == null) {
            initInterstitialAd();
        }
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onStop() {
    }

    /**
     * Computes the day of use, counted from 1 at the first recorded start, into the static day
     * field, which is later embedded in the IPU and INIT event labels.
     */
    private void checkDaysNum() {
        // installDate is only used in the first-run log line.
        Date installDate = new Date();
        Date nowDate= new Date();
        installDate.setHours(0);
        installDate.setMinutes(0);
        installDate.setSeconds(0);

        long nowDateTime = nowDate.getTime();
        // The install time is stored as a string; the "0" default marks a first run.
        String val =""+ SPUtils.get(context, "installTime","0");
        long installTime = Long.parseLong(val);
        // On first run the current time is saved and used, so sinceInstallMs is 0 and day is 1.
        if(installTime == 0){
            SPUtils.put(context, "installTime",""+nowDateTime);
            installTime = nowDateTime;
            Log.d(TAG, "安装日期 -> " +installDate.toLocaleString());
        }

        long sinceInstallMs = nowDateTime -installTime ;
        // Worked: 0 ms gives ceil(1/86400000.0) = 1; 86,399,999 ms gives exactly 1.0, still day 1;
        // 86,400,000 ms gives just over 1, so day 2.
        day = Math.round(Math.ceil((sinceInstallMs + 1) /  86400000.0));
        Log.d(TAG, "checkDaysNum: " +  (nowDateTime > installTime) );
        Log.d(TAG, "使用天数 -> " + day + ", " + nowDate.toLocaleString()  );
        // 21,600,000 ms is six hours; past that the retention event is sent once.
        if (sinceInstallMs >= 21600000 && !"1".equals(SPUtils.get(context, "day1_retention", "0"))){
            // The flag is written before tracking, so later starts skip this block.
            SPUtils.put(context, "day1_retention", "1");
            // A null value map sends the event with no parameters.
            Map<String,Object> eventValues =  null;
            AppsFlyerLib.getInstance().trackEvent(context,  "day1_retention", eventValues);
            Log.d(TAG, "6小时之后 ！！！！");
        }
    }


    /**
     * Visibility changes are posted to the UI thread; INVISIBLE keeps the banner's layout space,
     * unlike GONE.
     */
    public  static  void showAdBanner(final boolean isShow) {
        ((AppActivity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (null == mBannerAdView) {
                    initBannerAd();
                }
                bannerAdContainer.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
            }
        });
    }
    public  static  void showAdBanner() {
        ((AppActivity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (null == mBannerAdView) {
                    initBannerAd();
                }
                bannerAdContainer.setVisibility(View.VISIBLE);
            }
        });
    }
    public  static  void hideAdBanner() {
        ((AppActivity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (null == mBannerAdView) {
                    initBannerAd();
                }
                bannerAdContainer.setVisibility(View.INVISIBLE);
            }
        });
    }

    public static void showInterstitialAd() {
        ((AppActivity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (null == mInterstitialAd) {
                    initInterstitialAd();
                }

                // When no ad is ready nothing is shown and the game gets no signal; loadAd still
                // runs to prefetch the next one.
                if (mInterstitialAd.isReady()) {
                    mInterstitialAd.show((AppActivity)context);
                }
                mInterstitialAd.loadAd();

            }
        });
    }

    public static void showAdVideo(String placement, final String callbackId) {
        // Stored before posting because onRewarded and onRewardFailed fire later and read this
        // field.
        SdkHelper.showAdVideoCallbackId = callbackId;
        ((AppActivity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {

                if (null == mRewardedVideoAd) {
                    initVideoAd();
                }
                if (mRewardedVideoAd.isReady()) {
                    mRewardedVideoAd.show((AppActivity)context);
                } else {
                    // The toast is raised by the game's own JavaScript, evaluated on the GL
                    // thread.
                    evalJS("App.showToast(\"广告还在没准备好，请稍后在试\");");
                }
                // Reloads after every call, whether or not an ad was shown.
                mRewardedVideoAd.loadAd();
            }
        });
    }

    /**
     * Pins the stock browser class; where that activity is not installed, the system's handler for
     * the link opens it.
     */
    public static void openURL(final String url) {

        ((AppActivity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Intent intent =new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                // NEW_TASK lets the start work from any Context, not only an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");

                try {
                    context.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    // Clearing the component turns the explicit intent into an implicit
                    // ACTION_VIEW one.
                    intent.setComponent(null);
                    context.startActivity(intent);
                }
            }
        });

    }

    public static void doShakeShake() {
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // Vibrates for 20 milliseconds.
        vibrator.vibrate(20);
    }

    public static void inited() {

    }
    /**
     * The three level methods pass the ID unchanged to UMGameAgent.
     */
    public static void levelStart(String levelID ) {
        UMGameAgent.startLevel(levelID);
    }

    public static void levelFinish(String levelID) {
        UMGameAgent.finishLevel(levelID);
    }

    public static void levelFailed(String levelID) {
        UMGameAgent.failLevel(levelID);
    }

    public static void copyToClipboard(String text) {
        ClipboardManager clipboard = (ClipboardManager)
                context.getSystemService(Context.CLIPBOARD_SERVICE);
        // "Label" is the clip's description, not its content.
        ClipData clip = ClipData.newPlainText("Label", text);
        clipboard.setPrimaryClip(clip);
    }



    public  static  void DoCallbackJs(final String callbackId, final int resultCode, final Object callbackObj) {
        // Serialized on the calling thread; a null object becomes an empty JSON object.
        final String dataJson = null == callbackObj? "{}": new Gson().toJson(callbackObj);
        ((AppActivity) context).runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // callbackId is inserted verbatim, so it must already be a JS literal; for "7", 0
                // and null this builds App.doCallbackFunc(7, { errCode:0,data: {} }).
                String callbackText = "App.doCallbackFunc(" + callbackId + ", { errCode:" + resultCode +",data: "+  dataJson +" })";
                Log.d("App.doCallbackFunc", callbackText);
                // Posted with runOnGLThread, where the Cocos JavaScript bridge evaluates the
                // script.
                Cocos2dxJavascriptJavaBridge.evalString(callbackText);
            }
        });

    }
    /**
     * The caller supplies a complete statement; nothing is added or escaped.
     */
    public  static  void evalJS(final String js) {
        ((AppActivity) context).runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString(js);
            }
        });
    }


    /**
     * The listener captures the local ad, and the static field is assigned only after loadAd is
     * called.
     */
    private static void initVideoAd(){
        final RewardedVideoAd rewardedVideoAd = new RewardedVideoAd(context);
        rewardedVideoAd.setAdUnitId(Constants.getRewardedVideoId());
        rewardedVideoAd.setAdListener(new SimpleRewardedVideoAdListener() {
            @Override
            public void onAdLoaded() {
                ILineItem readyLineItem = rewardedVideoAd.getReadyLineItem();
                // Type 2 marks rewarded video in the w_ad_imp event.
                reportWAdImpEvent(readyLineItem.getAdUnit().getId(),2,readyLineItem.getEcpm(),readyLineItem.getNetwork().getNetworkId());
            }

            @Override
            public void onAdFailedToLoad(AdError adError) {
                Log.d(TAG, "onAdFailedToLoad: " + adError.toString());
            }

            @Override
            public void onAdClosed() {
                // Loads the next video as soon as one closes, so a later showAdVideo can find it
                // ready.
                rewardedVideoAd.loadAd();
            }

            @Override
            public void onVideoStarted() {
                ILineItem readyLineItem = rewardedVideoAd.getReadyLineItem();
                // With day 3 the label is "IPU{3}".
                reportEvent(ReportEventKey.IPU_RewardVideo, "IPU{" + day + "}");
                reportEvent(ReportEventKey.Impression_RewardVideo, readyLineItem.getName());
            }

            @Override
            public void onRewarded(RewardedVideoAd.RewardItem item) {
                // A null reward item triggers no callback at all, neither success nor failure.
                if (item != null) {
                    Log.d(TAG, "RewardItem Is[" + item.getType() + ": " + item.getAmount() + "]");
                    DoCallbackJs(SdkHelper.showAdVideoCallbackId, 0, null);
                }
            }

            @Override
            public void onRewardFailed() {
                // -1 tells the game the reward failed.
                DoCallbackJs(SdkHelper.showAdVideoCallbackId, -1,null);
            }


            @Override
            public void onVideoCompleted() {
            }

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdShown() {
            }
        });

        rewardedVideoAd.loadAd();
        SdkHelper.mRewardedVideoAd = rewardedVideoAd;

        // Sent whenever the video ad is created, including lazily from showAdVideo, using the day
        // value current at that time.
        reportEvent(ReportEventKey.IPU_RewardVideo,"INIT{" + SdkHelper.day + "}");
    }

    private static void initBannerAd(){
        final BannerAdView bannerAdView = new BannerAdView(context);
        bannerAdView.setAdUnitId(Constants.getBannerId());

        // removeAllViews drops any earlier banner, so re-initialising replaces rather than stacks
        // views.
        ViewGroup bannerContainer = bannerAdContainer.findViewById(R.id.banner_container);
        bannerContainer.removeAllViews();
        bannerContainer.addView(bannerAdView);
        // The banner size is fixed at 468x60.
        bannerAdView.setAdSize(BannerAdSize.BANNER_468_60);
        bannerAdView.setAdListener(new AdListener() {
            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdClosed() {
            }

            @Override
            public void onAdFailedToLoad(AdError adError) {
            }

            @Override
            public void onAdLoaded() {
                ILineItem readyLineItem = bannerAdView.getReadyLineItem();
                // Type 0 marks a banner.
                reportWAdImpEvent(readyLineItem.getAdUnit().getId(),0,readyLineItem.getEcpm(),readyLineItem.getNetwork().getNetworkId());
            }

            @Override
            public void onAdShown() {
            }
        });

        bannerAdView.loadAd();
        SdkHelper.mBannerAdView = bannerAdView;
    }


    public static void reportWAdImpEvent( String pid,int type,float ecpm, int networkId){
        // Only these network IDs are reported; any other returns without tracking.
        List<Integer> reportedNetworks = Arrays.asList(0,1,2,3,4,6,7,8,10,11,12,18,19,20,37);
        if (reportedNetworks.indexOf(networkId) == -1){
            return;
        }

        // Example: network 4 with type 0 is sent, with type 2 is dropped; network 6 drops only
        // type 1; network 10 is never sent.
        switch (networkId) {
            case 10:
                return;
            case 4:
            case 11:
                if (type == 2){return;}
                break;
            case 6:
                if (type == 1){return;}
                break;
        }
        // Every value is stored as a string, including ecpm and the network ID.
        Map<String,Object> values = new HashMap<String,Object>();
        values.put("item_id","0"); // 物品id ,固定0
        values.put("description","");
        values.put("pid",""+pid);// 广告位id
        values.put("type",""+type); // 广告类型, 0 banner  1  I 2 video
        values.put("ecpm",""+ecpm);
        values.put("sdk_name",""+networkId);

        // Sent to AppsFlyer as the "w_ad_imp" event.
        AppsFlyerLib.getInstance().trackEvent(context,  "w_ad_imp", values);
    }

    private static void initInterstitialAd(){
        final InterstitialAd interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(Constants.getInterstitialId());

        // The size is taken once here, so later changes to screenWidth or screenHeight do not
        // affect this ad.
        interstitialAd.setExpressAdSize(new com.tornerel.ads.core.api.ad.config.AdSize(SdkHelper.screenWidth, SdkHelper.screenHeight));
        interstitialAd.setAdListener(new SimpleAdListener() {
            @Override
            public void onAdLoaded() {
                ILineItem readyLineItem = interstitialAd.getReadyLineItem();
                // Type 1 marks an interstitial.
                reportWAdImpEvent(readyLineItem.getAdUnit().getId(),1,readyLineItem.getEcpm(),readyLineItem.getNetwork().getNetworkId());
            }

            @Override
            public void onAdFailedToLoad(AdError adError) {
                Log.d(TAG, "onAdFailedToLoad: " + adError.toString());
            }

            @Override
            public void onAdShown() {
                ILineItem readyLineItem = interstitialAd.getReadyLineItem();
                reportEvent(ReportEventKey.IPU_Interstitial,"IPU{" + day + "}");
                reportEvent(ReportEventKey.Impression_Interstitial, readyLineItem.getName());
            }

            @Override
            public void onAdClicked() {
            }

            @Override
            public void onAdClosed() {
                // Reloads after close so the next showInterstitialAd can find an ad ready.
                interstitialAd.loadAd();
            }
        });
        interstitialAd.loadAd();
        SdkHelper.mInterstitialAd = interstitialAd;

        // Sent once per creation, like the video INIT event.
        reportEvent(ReportEventKey.IPU_Interstitial,"INIT{" + day + "}");
    }


    public static void reportEvent(String eventId, String label) {
        // "level_log" and "video_log" are accepted but produce no event.
        switch (eventId){
            case "level_log":
                break;
            case "video_log":
                break;
            default:
                // A null or empty label sends the event without a label, through the application
                // context.
                if (label == null || label.equals("")){
                    MobclickAgent.onEvent(context.getApplicationContext(), eventId);
                }else {
                    MobclickAgent.onEvent(context,eventId,label);
                }

                break;
        }
    }

    /**
     * The parameter shadows the static context, so this works with any Context passed in.
     */
    public static String[] getTestDeviceInfo(Context context) {
        String[] deviceInfo = new String[2];
        // Each entry stays null when context is null or either lookup throws, since the exception
        // is swallowed.
        if (context != null) {
            try {
                deviceInfo[0] = DeviceConfig.getDeviceIdForGeneral(context);
                deviceInfo[1] = DeviceConfig.getMac(context);
            } catch (Exception e) {
            }
        }
        // Logged even when the values are null.
        Log.d(TAG, "DeviceId = "+deviceInfo[0]);
        Log.d(TAG, "Mac = "+deviceInfo[1]);
        return deviceInfo;
    }
}
