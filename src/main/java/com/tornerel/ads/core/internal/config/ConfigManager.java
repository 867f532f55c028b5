/*
 * Loads and caches two kinds of remote configuration: one global config and one config per ad
 * unit. Each is fetched from the server, stored on disk as the still-encrypted response, and
 * judged fresh by a request time saved in shared preferences. Public requests run on a thread
 * pool; each checks the local copy against the global config's valid period and goes to the
 * network only when that copy is missing or expired. requestJson unwraps the server's JSON
 * envelope, decryptResponse decrypts its data field, and the parsed result reaches the caller
 * through GlobalCallback or AdUnitCallback. Offline or failed requests fall back to the stale
 * local copy, which may be null.
 */
package com.tornerel.ads.core.internal.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.tornerel.ads.core.api.TorneRelAds;
import com.tornerel.ads.core.api.segment.Segment;
import com.tornerel.ads.core.api.utils.LogUtil;
import com.tornerel.ads.core.internal.utils.SpUtil;
import com.tornerel.ads.core.internal.utils.AppUtil;
import com.tornerel.ads.core.internal.utils.FileUtil;
import com.tornerel.ads.core.internal.utils.NetworkUtil;
import com.tornerel.ads.core.internal.utils.CryptoUtil;
import com.tornerel.ads.core.internal.adunit.AdUnitConfig;
import com.tornerel.ads.core.internal.adunit.GlobalConfig;
import com.tornerel.ads.core.internal.config.http.HttpClient;
import com.tornerel.ads.core.internal.config.http.HttpClient.HttpCallback;

import java.io.File;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConfigManager {
    private static final String TAG = "ConfigRequest";

    private static volatile ConfigManager instance;

    /**
     * Holds only request timestamps; the configs themselves live as files under the app's files
     * directory.
     */
    private final String prefsName = "shared_pref_adsdk_hidden_config";

    /**
     * The file keeps the encrypted data string exactly as received, and the time of that request
     * is stored under the key below.
     */
    private final String globalFileName = "adsdk_hidden_global_v3.txt";
    private final String globalTimeKey = "adglobal_request_time_v3";

    /**
     * The %s is replaced with the ad unit id, so each ad unit has its own cache file and
     * timestamp; for example id abc gives adsdk_hidden_adunit_v3_abc.txt.
     */
    private final String adUnitFileFormat = "adsdk_hidden_adunit_v3_%s.txt";
    private final String adUnitTimeKeyFormat = "adunit_request_time_v3_%s";

    /**
     * Set from pool threads by the request flows; getGlobalConfig returns it before touching disk.
     */
    private GlobalConfig globalConfig;
    /**
     * Each request runs as its own task, so callbacks are never invoked on the caller's thread.
     */
    private ExecutorService executor = Executors.newCachedThreadPool();

    private ConfigManager() {
    }

    /**
     * Double-checked lazy init on a volatile field, so no thread sees a partly built manager.
     */
    public static ConfigManager getInstance() {
        if (instance == null) {
            synchronized (ConfigManager.class) {
                if (instance == null) {
                    instance = new ConfigManager();
                }
            }
        }
        return instance;
    }

    public void prepare(Context context) {

    }

    // region GlobalConfig
    public void requestGlobalConfig(final Context context, final GlobalCallback callback) {
        LogUtil.d(TAG, "requestGlobal");
        executor.execute(new Runnable() {
            @Override
            public void run() {
                GlobalConfig globalConfig = loadLocalGlobalConfig(context);
                if (globalConfig != null) {
                    LogUtil.d(TAG, "Has Local Global");
                    // With no saved time the last time reads as 0, so the interval is the whole
                    // epoch offset and the copy counts as expired. Example: a valid period of
                    // 3600000 ms and a request saved 600000 ms ago gives 600000 < 3600000, so the
                    // cached copy is used without a network call.
                    long lastTime = getLastRequestTime(context, globalTimeKey);
                    long currentTime = System.currentTimeMillis();
                    logDebug("LastTime: " + lastTime + "ms, CurrentTime: " + currentTime + "ms");

                    long timeInterval = currentTime - lastTime;
                    logDebug("TimeInterval: " + timeInterval + "ms, ValidPeriod: " + globalConfig.getValidPeriod() + "ms");
                    if (timeInterval < globalConfig.getValidPeriod()) {
                        LogUtil.d(TAG, "Global Is Valid, Finish");
                        ConfigManager.this.globalConfig = globalConfig;
                        if (callback != null) {
                            callback.onGlobalLoaded(globalConfig);
                        }
                    } else {
                        LogUtil.d(TAG, "Global Is Expired, Need Request");
                        // An expired local copy is passed along so it can still be used if the
                        // device is offline or the request fails.
                        doRequestGlobal(context, globalConfig, callback);
                    }
                } else {
                    LogUtil.d(TAG, "Don't Has Local Global, Need Request");
                    // Here the local config is null, so on any failure the callback receives null.
                    doRequestGlobal(context, globalConfig, callback);
                }
            }
        });
    }

    private void doRequestGlobal(final Context context,
                                 final GlobalConfig localGlobal,
                                 final GlobalCallback callback) {
        LogUtil.d(TAG, "doRequestGlobal");
        if (NetworkUtil.isConnected(context)) {
            LogUtil.d(TAG, "Network Is Connected");

            // getGlobalConfig returns the in-memory config, else the file copy, else a default;
            // when this runs on the expired path the field may still be unset, so the expired
            // file's domain is used.
            String domain = getGlobalConfig(context).getDomain();
            String appId = TorneRelAds.getDefault().getAppId();
            String appVer = AppUtil.getVersionName(context);
            String uid = SpUtil.getDefault().getString("uuid");

            // The url is built by plain concatenation, so the domain must end with a slash for the
            // path to join correctly.
            String url = domain.concat("v3/ska/skc?")
                    .concat("app_id=").concat(appId)
                    .concat("&app_ver=").concat(appVer == null ? "" : appVer)
                    .concat("&sdk_ver=").concat(String.valueOf(128))
                    .concat("&uid=").concat(uid);
            logDebug("RequestGlobal: " + url);

            requestGlobalFromNetwork(context, url, localGlobal, callback);
        } else {
            LogUtil.d(TAG, "Network Is Not Connected");
            // The stale copy replaces the in-memory config only when there is one, so a null never
            // overwrites an existing config.
            if (localGlobal != null) {
                globalConfig = localGlobal;
            }
            if (callback != null) {
                callback.onGlobalLoaded(localGlobal);
            }
        }
    }

    private void requestGlobalFromNetwork(final Context context,
                                          final String url,
                                          final GlobalConfig localGlobal,
                                          final GlobalCallback callback) {
        LogUtil.d(TAG, "requestGlobalImpl");
        requestJson(url, 15, new HttpCallback() {
            @Override
            public void onSuccess(String data) {
                // On every failure path the callback gets the stale local copy (null when there
                // is none), as in the offline and ad-unit flows.
                if (!TextUtils.isEmpty(data)) {
                    String decodedData = decryptResponse(data);
                    LogUtil.d(TAG, "Request Global Success");
                    logDebug("Global: " + decodedData);

                    if (!TextUtils.isEmpty(decodedData)) {
                        GlobalConfig globalConfig = GlobalConfig.parse(decodedData);
                        ConfigManager.this.globalConfig = globalConfig;
                        if (callback != null) {
                            callback.onGlobalLoaded(globalConfig);
                        }

                        // Only the encrypted data string is written, and it is decrypted again on
                        // every load, so the cache depends on the app id staying the same.
                        saveGlobalToLocal(context, data);
                        // Saving the time restarts the valid period; no failure path saves it, so
                        // the next request goes to the network again.
                        saveRequestTime(context, globalTimeKey);
                    } else {
                        notifyFailure();
                    }
                } else {
                    LogUtil.d(TAG, "Request Global Success, Is Empty");
                    notifyFailure();
                }
            }

            @Override
            public void onFail(int errorCode) {
                LogUtil.d(TAG, "requestGlobalImpl onFail: " + errorCode);
                notifyFailure();
            }

            private void notifyFailure() {
                if (localGlobal != null) {
                    ConfigManager.this.globalConfig = localGlobal;
                }
                if (callback != null) {
                    callback.onGlobalLoaded(localGlobal);
                }
            }
        });
    }

    /**
     * Decrypts with the app id; any throw yields an empty string, which every caller treats like
     * missing data.
     */
    private String decryptResponse(String data) {
        try {
            String appId = TorneRelAds.getDefault().getAppId();
            return CryptoUtil.decrypt(data, appId);
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Falls back from the in-memory field to the local file, then to GlobalConfig.createDefault. A
     * config found this way is not stored in the field, so later calls read the file again until a
     * request sets it.
     */
    public GlobalConfig getGlobalConfig(Context context) {
        if (globalConfig != null)
            return globalConfig;

        LogUtil.d(TAG, "getGlobal");
        GlobalConfig globalConfig = loadLocalGlobalConfig(context);
        if (globalConfig == null) {
            LogUtil.d(TAG, "Don't Has Local Global, Get Default Global");
            globalConfig = GlobalConfig.createDefault();
        } else {
            LogUtil.d(TAG, "Has Local Global");
        }
        logDebug("Local Or Default Global: " + globalConfig);
        return globalConfig;
    }

    /**
     * Returns null when the file is missing or empty or decrypts to nothing; otherwise the
     * decrypted text goes to GlobalConfig.parse.
     */
    private GlobalConfig loadLocalGlobalConfig(Context context) {
        LogUtil.d(TAG, "getLocalGlobal");
        File file = new File(getGlobalFilePath(context));
        String data = FileUtil.readFile(file);
        if (!TextUtils.isEmpty(data)) {
            String decodedData = decryptResponse(data);
            if (!TextUtils.isEmpty(decodedData)) {
                GlobalConfig globalConfig = GlobalConfig.parse(decodedData);
                LogUtil.d(TAG, "Has Local Global");
                logDebug("Local Global: " + globalConfig);
                return globalConfig;
            }
        }
        LogUtil.d(TAG, "Don't Has Local Global");
        return null;
    }

    private void saveGlobalToLocal(Context context, String data) {
        logDebug("saveGlobalToLocal");
        try {
            String filePath = getGlobalFilePath(context);
            File file = new File(filePath);
            // Removes any previous file before the new content is written.
            if (file.exists()) {
                logDebug("delete Old Global File");
                file.delete();
            }

            logDebug("Save Global To File");
            FileUtil.writeFile(data, context.getFilesDir(), globalFileName, false);
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
    }

    private String getGlobalFilePath(Context context) {
        String result = context.getFilesDir().getAbsolutePath()
                .concat(File.separator).concat(globalFileName);
        logDebug("getGlobalPath: " + result);
        return result;
    }
    // endregion

    // region RequestTime
    private void saveRequestTime(Context context, String key) {
        logDebug("saveRequestTime For: " + key);
        // apply writes to disk asynchronously, but the in-memory preference value changes at once,
        // so a following getLastRequestTime already sees the new time.
        getPrefs(context).edit().putLong(key, System.currentTimeMillis()).apply();
    }

    private long getLastRequestTime(Context context, String key) {
        logDebug("getLastRequestTime For: " + key);
        // Returns 0 when no time was saved, which makes any valid period look expired.
        return getPrefs(context).getLong(key, 0L);
    }

    private SharedPreferences getPrefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(prefsName, Context.MODE_PRIVATE);
    }
    // endregion

    // region AdUnitConfig
    public void requestAdUnitConfig(final Context context, final String adUnitId, final AdUnitCallback callback) {
        LogUtil.d(TAG, "requestAdUnit: " + adUnitId);
        executor.execute(new Runnable() {
            @Override
            public void run() {
                // Ad-unit freshness uses the global config's valid period, with a separate
                // timestamp per ad unit.
                GlobalConfig globalConfig = getGlobalConfig(context);

                long lastTime = getLastRequestTime(context, getAdUnitRequestTimeKey(adUnitId));
                long currentTime = System.currentTimeMillis();
                logDebug("lastTime: " + lastTime + "ms, currentTime: " + currentTime + "ms");

                long timeInterval = currentTime - lastTime;
                logDebug("TimeInterval: " + timeInterval + "ms, ValidPeriod: " + globalConfig.getValidPeriod() + "ms");

                AdUnitConfig localAdUnit = loadLocalAdUnitConfig(context, adUnitId);
                LogUtil.d(TAG, localAdUnit != null ? "Has Local AdUnit" : "Don't Has Local AdUnit");
                // Both conditions are needed: a fresh timestamp with no cached file, or a cached
                // file with a stale timestamp, each triggers a request.
                if (localAdUnit != null && timeInterval < globalConfig.getValidPeriod()) {
                    LogUtil.d(TAG, "AdUnit is valid, Finish");
                    if (callback != null) {
                        callback.onAdUnitLoaded(localAdUnit);
                    }
                } else {
                    LogUtil.d(TAG, "AdUnit Is Expired, Request AdUnit...");
                    String domain = globalConfig.getDomain();
                    // The domain comes from whatever global config is available at this point,
                    // possibly the default one.
                    doRequestAdUnit(context, adUnitId, domain, localAdUnit, callback);
                }
            }
        });
    }

    private String getAdUnitRequestTimeKey(String adUnitId) {
        // Example: ad unit id abc gives the key adunit_request_time_v3_abc.
        String key = String.format(adUnitTimeKeyFormat, adUnitId);
        logDebug("getAdUnitRequestTimeKey: " + key);
        return key;
    }

    private void doRequestAdUnit(final Context context,
                                 final String adUnitId,
                                 String domain,
                                 final AdUnitConfig localAdUnit,
                                 final AdUnitCallback callback) {
        LogUtil.d(TAG, "doRequestAdUnit");
        if (NetworkUtil.isConnected(context)) {
            LogUtil.d(TAG, "Network Is Connected");

            String appId = TorneRelAds.getDefault().getAppId();
            String appVer = AppUtil.getVersionName(context);
            int appVerCode = AppUtil.getVersionCode(context);
            String uuid = SpUtil.getDefault().getString("uuid");
            Segment segment = TorneRelAds.getDefault().getSegment();
            // A missing segment sends an empty channel; the channel is the only value passed
            // through URLEncoder.
            String channel = segment != null ? segment.getChannel() : "";
            String timeStamp = formatTimestamp(System.currentTimeMillis());
            // The current time and the stored first launch time are sent in the same format.
            String flt = formatTimestamp(SpUtil.getDefault().getLong("first_launch_time"));

            String url = domain.concat("v3/ska/medc?")
                    .concat("app_id=").concat(appId)
                    .concat("&app_ver=").concat(appVer == null ? "" : appVer)
                    .concat("&app_ver_code=").concat(String.valueOf(appVerCode))
                    .concat("&ad_id=").concat(adUnitId)
                    .concat("&sdk_ver=").concat(String.valueOf(128))
                    .concat("&c=").concat("com.tornerel.ads")
                    .concat("&osv=").concat(Build.VERSION.RELEASE)
                    .concat("&uid=").concat(uuid)
                    .concat("&ch=").concat(URLEncoder.encode(channel))
                    .concat("&t=").concat(timeStamp)
                    .concat("&flt=").concat(flt);
            logDebug("RequestAdUnit: " + url);

            requestAdUnitImpl(context, adUnitId, url, localAdUnit, callback);
        } else {
            LogUtil.d(TAG, "Network is Not Connected");
            // Offline, the callback gets the local copy even when it is expired, or null when none
            // is cached.
            if (callback != null) {
                callback.onAdUnitLoaded(localAdUnit);
            }
        }
    }

    /**
     * Formats in the device's default time zone. The literal & stands where a T belongs because an
     * unquoted T is an illegal pattern letter for SimpleDateFormat. After formatting, the &
     * becomes T and a + in the zone offset becomes %2B, so the query string does not decode it as
     * a space.
     */
    private String formatTimestamp(long timestamp) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd&HH:mm:ssZZZZZ", Locale.US);
        String dateStr = formatter.format(new Date(timestamp));
        return dateStr.replace("&", "T").replace("+", "%2B");
    }

    private void requestAdUnitImpl(final Context context,
                                   final String adUnitId,
                                   final String url,
                                   final AdUnitConfig localAdUnit,
                                   final AdUnitCallback callback) {
        LogUtil.d(TAG, "requestAdUnitImpl");
        requestJson(url, 10, new HttpCallback() {
            @Override
            public void onSuccess(String data) {
                // Starts from an empty config, so a response that decrypts but lacks a usable
                // ad_config array still gives the callback a non-null result.
                AdUnitConfig adUnitConfig = AdUnitConfig.createEmpty();
                if (!TextUtils.isEmpty(data)) {
                    String decodedData = decryptResponse(data);
                    if (!TextUtils.isEmpty(decodedData)) {
                        LogUtil.d(TAG, "Request AdUnit Success");
                        logDebug("AdUnit Is: " + decodedData);

                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(decodedData);
                        } catch (Exception | Error e) {
                            e.printStackTrace();
                        }
                        if (jsonObject != null) {
                            JSONArray adUnitArray = jsonObject.optJSONArray("ad_config");
                            if (adUnitArray != null && adUnitArray.length() > 0) {
                                LogUtil.d(TAG, "Parse AdUnit Success");
                                // Only the first entry of the ad_config array is used.
                                adUnitConfig = AdUnitConfig.fromJson(adUnitArray.optJSONObject(0));
                            } else {
                                LogUtil.d(TAG, "Parse AdUnit Fail: adUnitArray Is Empty");
                            }
                        }

                        // The response is saved and the timestamp renewed even when parsing found
                        // no ad_config, so such a response stays cached for the whole valid
                        // period.
                        saveAdUnitToLocal(context, adUnitId, data);
                        saveRequestTime(context, getAdUnitRequestTimeKey(adUnitId));
                    } else {
                        // An empty decryption result falls back to the local copy and leaves the
                        // cached file and timestamp untouched.
                        adUnitConfig = localAdUnit;
                        LogUtil.d(TAG, "decodedData Is Empty, Use Local AdUnit");
                    }
                } else {
                    adUnitConfig = localAdUnit;
                    LogUtil.d(TAG, "encodedData Is Empty, Use Local AdUnit");
                }

                if (callback != null) {
                    callback.onAdUnitLoaded(adUnitConfig);
                }
            }

            @Override
            public void onFail(int errorCode) {
                LogUtil.d(TAG, "requestAdUnitImpl onFail: " + errorCode);
                notifyFailure();
            }

            private void notifyFailure() {
                if (callback != null) {
                    callback.onAdUnitLoaded(localAdUnit);
                }
            }
        });
    }

    /**
     * Wraps HttpClient and unwraps the server envelope. Only a body that parses as JSON with code
     * 200 reaches onSuccess, carrying its data field. Any other code goes to onFail; a missing
     * code reads as 0 and fails too, and an empty or unparseable body becomes -1.
     */
    private void requestJson(final String url,
                             final int timeout,
                             @NonNull final HttpCallback callback) {
        LogUtil.d(TAG, "requestJson");
        Map<String, String> headers = new HashMap<>();
        headers.put("Accept-Encoding", "gzip");
        HttpClient.request(url, headers, timeout, new HttpCallback() {
            @Override
            public void onSuccess(String data) {
                JSONObject jsonObject = null;
                try {
                    if (!TextUtils.isEmpty(data)) {
                        jsonObject = new JSONObject(data);
                    }
                } catch (Exception | Error e) {
                    e.printStackTrace();
                }
                if (jsonObject != null) {
                    int code = jsonObject.optInt("code");
                    if (code == 200) {
                        LogUtil.d(TAG, "requestJson Success");
                        // optString gives an empty string when data is absent, which both request
                        // flows treat as an empty response.
                        String encryptedData = jsonObject.optString("data");
                        callback.onSuccess(encryptedData);
                    } else {
                        notifyFail(code);
                    }
                } else {
                    notifyFail(-1);
                }
            }

            @Override
            public void onFail(int errorCode) {
                notifyFail(errorCode);
            }

            private void notifyFail(int errorCode) {
                LogUtil.d(TAG, "requestJson Fail: " + errorCode);
                callback.onFail(errorCode);
            }
        });
    }

    /**
     * Unlike loadLocalGlobalConfig, a file that decrypts but fails to parse still returns an empty
     * config rather than null, so it counts as a local copy.
     */
    private AdUnitConfig loadLocalAdUnitConfig(Context context, String adUnitId) {
        LogUtil.d(TAG, "getLocalAdUnit");
        File file = new File(getAdUnitFilePath(context, adUnitId));
        String data = FileUtil.readFile(file);
        if (!TextUtils.isEmpty(data)) {
            String decodedData = decryptResponse(data);
            if (!TextUtils.isEmpty(decodedData)) {
                LogUtil.d(TAG, "Has Local AdUnit Data");
                AdUnitConfig adUnitConfig = AdUnitConfig.createEmpty();

                JSONObject jsonObject = null;
                try {
                    jsonObject = new JSONObject(decodedData);
                } catch (Exception | Error e) {
                    e.printStackTrace();
                }
                if (jsonObject != null) {
                    JSONArray adUnitArray = jsonObject.optJSONArray("ad_config");
                    if (adUnitArray != null && adUnitArray.length() > 0) {
                        JSONObject adUnitObj = adUnitArray.optJSONObject(0);
                        if (adUnitObj != null) {
                            adUnitConfig = AdUnitConfig.fromJson(adUnitObj);
                            LogUtil.d(TAG, "Parse Local AdUnit Success");
                        }
                    } else {
                        LogUtil.d(TAG, "Parse Local AdUnit Fail, adUnitArray Is Empty");
                    }
                }
                return adUnitConfig;
            }
            LogUtil.d(TAG, "Don't Has Local AdUnit");
        }

        return null;
    }

    private void saveAdUnitToLocal(Context context,
                                   String adUnitId,
                                   String data) {
        logDebug("saveAdUnitToLocal: " + adUnitId);
        try {
            String filePath = getAdUnitFilePath(context, adUnitId);
            File file = new File(filePath);
            if (file.exists()) {
                logDebug("Delete Old AdUnit File");
                file.delete();
            }

            logDebug("Save AdUnit To File");
            data = data == null ? "" : data;
            FileUtil.writeFile(data, context.getFilesDir(), adUnitFileName(adUnitId), false);
        } catch (Exception | Error e) {
            e.printStackTrace();
        }
    }

    private String getAdUnitFilePath(Context context, String adUnitId) {
        String result = context.getFilesDir().getAbsolutePath()
                .concat(File.separator).concat(adUnitFileName(adUnitId));
        logDebug("getAdUnitPath: " + result);
        return result;
    }

    private String adUnitFileName(String adUnitId) {
        return String.format(adUnitFileFormat, adUnitId);
    }
    // endregion

    public interface GlobalCallback {
        /**
         * May receive null when there is no local copy and the request fails or the device is
         * offline.
         */
        void onGlobalLoaded(GlobalConfig globalConfig);
    }

    public interface AdUnitCallback {
        /**
         * May receive null: offline or failed requests pass the local copy, which is null when
         * none is cached.
         */
        void onAdUnitLoaded(AdUnitConfig adUnitConfig);
    }

    // Detailed trace output; intentionally does nothing.
    private void logDebug(String msg) {
    }
}
