/*
 * Singleton that holds the ad on/off switches and a rule bean for each ad format. init first
 * parses the last cached server response, then requests fresh rules over HTTP. A response that
 * parses is saved as the new cache. Success or failure, initFinish is then set and listeners are
 * notified. Rule getters return the server bean when one was parsed, else the default the app
 * supplied. Banner, rewarded and interstitial ads start enabled and splash starts disabled, until
 * a response says otherwise.
 */
package com.fenvabex.ads.manager;

import android.text.TextUtils;
import android.util.Log;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fenvabex.network.callback.StringCallback;
import com.fenvabex.network.http.HttpRequest;
import com.fenvabex.network.http.HttpUtils;
import com.fenvabex.utils.AppInfoUtils;
import com.fenvabex.utils.MetaDataUtils;
import com.fenvabex.utils.SPUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description : 广告规则管理类，由支持服务器下发规则
 */
public final class AdManager {
    /** 单例对象 */
    private static final AdManager MANAGER = new AdManager();
    public static AdManager get() {
        return MANAGER;
    }

    /**
     * These values apply until a cached or server response is parsed.
     */
    private boolean enableBannerAd = true;
    private boolean enableSplashAd = false;
    private boolean enableRewardedAd = true;
    private boolean enableInterstitialAd = true;

    private BannerRulesBean defaultBannerRules;
    private SplashRulesBean defaultSplashRules;
    private InterstitialRulesBean defaultInterstitialRules;
    private RewardedAdRulesBean defaultRewardedAdRules;

    /**
     * Null until a parse sets them; a null here makes the getters fall back to the defaults.
     */
    private BannerRulesBean bannerRules;
    private SplashRulesBean splashRules;
    private RewardedAdRulesBean rewardedAdRules;
    private InterstitialRulesBean interstitialRules;

    /**
     * Created lazily by the add and remove methods.
     */
    private List<OnInitializeFinishListener> onInitializeFinishListeners;

    /**
     * Becomes true once the request finishes either way; it is never reset.
     */
    private boolean initFinish;
    private boolean debugModule;

    /**
     * Must be called before init, because the host is chosen when the request is built.
     */
    public static void setDebugModule(boolean debug) {
        get().setDebug(debug);
    }
    public static void init() {
        AdManager adManager = get();
        // Loading the cache first makes earlier rules available before the network answers. A
        // later successful response overwrites the same fields.
        adManager.getAdsManageParamsFromCache();
        adManager.requestAdsManageParams();
    }
    private void setDebug(boolean debug) {
        debugModule = debug;
    }
    private AdManager() { }

    public boolean isInitFinish() {
        return initFinish;
    }

    /**
     * Duplicates are skipped by equals. A listener added after the request finished is not called
     * back, so callers should check isInitFinish first.
     */
    public void addOnInitializeFinishListener(OnInitializeFinishListener listener) {
        if (onInitializeFinishListeners == null) {
            onInitializeFinishListeners = new ArrayList<>();
        }
        if (!onInitializeFinishListeners.contains(listener)) {
            onInitializeFinishListeners.add(listener);
        }
    }

    /**
     * On a null list this creates an empty list and removes nothing.
     */
    public void removeOnInitializeFinishListener(OnInitializeFinishListener listener) {
        if (onInitializeFinishListeners == null) {
            onInitializeFinishListeners = new ArrayList<>();
        }
        onInitializeFinishListeners.remove(listener);
    }

    /** 是否启用开屏广告 */
    public boolean isEnableSplashAd() {
        return enableSplashAd;
    }

    /** 是否启用横幅广告 */
    public boolean isEnableBannerAd() {
        return enableBannerAd;
    }

    /** 是否启用激励广告 */
    public boolean isEnableRewardedAd() {
        return enableRewardedAd;
    }

    /** 是否启用插屏广告 */
    public boolean isEnableInterstitialAd() {
        return enableInterstitialAd;
    }

    /** 设置横幅广告默认规则 */
    public void setDefaultBannerRules(BannerRulesBean defaultBannerRules) {
        this.defaultBannerRules = defaultBannerRules;
    }

    /** 设置开屏广告默认规则 */
    public void setDefaultSplashRules(SplashRulesBean defaultSplashRules) {
        this.defaultSplashRules = defaultSplashRules;
    }

    /** 设置激励广告默认规则 */
    public void setDefaultRewardedAdRules(RewardedAdRulesBean defaultRewardedAdRules) {
        this.defaultRewardedAdRules = defaultRewardedAdRules;
    }

    public void setDefaultInterstitialRules(InterstitialRulesBean defaultInterstitialRules) {
        this.defaultInterstitialRules = defaultInterstitialRules;
    }

    public BannerRulesBean getBannerRules() {
        // Example: if the server sent no banner rules, this returns whatever setDefaultBannerRules
        // stored, possibly null.
        return bannerRules == null ? defaultBannerRules : bannerRules;
    }

    public SplashRulesBean getSplashRules() {
        return splashRules == null ? defaultSplashRules : splashRules;
    }

    public RewardedAdRulesBean getRewardedAdRules() {
        return rewardedAdRules == null ? defaultRewardedAdRules : rewardedAdRules;
    }

    public InterstitialRulesBean getInterstitialRules() {
        return interstitialRules == null ? defaultInterstitialRules : interstitialRules;
    }

    private void requestAdsManageParams() {
        Log.d("WJUtils", "Start get ads rules from server...");
        // The query carries the channel from manifest meta-data, the package name, an empty uuid
        // and the version code as a string.
        HttpRequest request = new HttpRequest.ClientBuilder()
                .addUrlParams("channel", MetaDataUtils.getStringValue("FENVABEX_CHANNEL"))
                .addUrlParams("appId", AppInfoUtils.getPackageName())
                .addUrlParams("uuid", "")
                .addUrlParams("version", "" + AppInfoUtils.getVersionCode())
                .build();
        String requestUrl;
        // The debug flag only switches the host; the path appended below is the same for both.
        if (debugModule) {
            requestUrl = "http://192.168.0.23:9090/";
        } else {
            requestUrl = "http://api.server.example/";
        }
        requestUrl += "ad_management/app/ad_manage_info/v0806";
        HttpUtils.getInstance().get("", requestUrl, request, new StringCallback() {
            @Override public void onFailure(Throwable throwable) {
                logw("Server request failed.", throwable);
                // Failure still ends init, so waiting callers are not stuck. The fields keep their
                // cached or default values.
                initFinish = true;
                notifyInitFinishListener();
            }

            @Override public void onSuccess(String value) {
                // Only a response whose act is 1 and that parses in full is cached. A malformed
                // response leaves the earlier cache in place.
                if (parseResponseData(value)) {
                    setAdsManageParamsCache(value);
                }

                initFinish = true;
                notifyInitFinishListener();
            }
        });
    }

    private void notifyInitFinishListener() {
        if (onInitializeFinishListeners != null) {
            // Listeners must not add or remove listeners inside onFinish, because this loop walks
            // the live list.
            for (OnInitializeFinishListener listener : onInitializeFinishListeners) {
                if (listener != null) {
                    listener.onFinish(this);
                }
            }
        }
    }

    private static final String ADS_MANAGE_CACHE = "ad_control_params";
    private void getAdsManageParamsFromCache() {
        Log.d("WJUtilsAndroid", "Get ads manage param from cache...");
        String cache = SPUtils.getInstance().getString(ADS_MANAGE_CACHE, "");
        if (!TextUtils.isEmpty(cache)) {
            // The result is ignored; if the cache fails to parse, the defaults stay in effect.
            parseResponseData(cache);
        }
    }

    private void setAdsManageParamsCache(String resp) {
        SPUtils.getInstance().put(ADS_MANAGE_CACHE, resp);
    }

    private boolean parseResponseData(String responseData) {
        if (!TextUtils.isEmpty(responseData)) {
            try {
                JSONObject responseJson = new JSONObject(responseData);
                // A missing act key throws JSONException, which is caught below, and the method
                // returns false.
                int act = responseJson.getInt("act");
                // Any act other than 1 logs the server message and returns false without changing
                // any field.
                if (act != 1) {
                    String msg = responseJson.getString("msg");
                    logw("Server error code(" + act + "), msg(" + msg + ")", null);
                    return false;
                }

                JSONObject dataJson = responseJson.getJSONObject("data");
                // The switches are parsed first. If parseAdManageInfo then throws, the new
                // switches stay applied, but false is returned and nothing is cached.
                parseAdSwitchInfo(dataJson);
                parseAdManageInfo(dataJson);

                Log.d("WJUtils", "Get ad rules from server finish.");
                return true;
            } catch (JSONException e) {
                logw("Parse json error.", e);
            } catch (JsonParseException e) {
                logw("Parse json error.", e);
            } catch (JsonMappingException e) {
                logw("Parse json error.", e);
            } catch (IOException e) {
                logw("Parse json error.", e);
            }
        } else {
            logw("Server response is null.", null);
        }
        return false;
    }

    /**
     * Every bean parses the same channelManageInfo string and keeps only its own fields.
     */
    private void parseAdManageInfo(JSONObject dataJson) throws JSONException, IOException {
        String channelInfo = dataJson.getString("channelManageInfo");

        bannerRules = (BannerRulesBean) new BannerRulesBean().parse(channelInfo);

        splashRules = (SplashRulesBean) new SplashRulesBean().parse(channelInfo);

        rewardedAdRules = (RewardedAdRulesBean) new RewardedAdRulesBean().parse(channelInfo);
        // awardSwitch is inverted. For example, true sets enableRewardImmediately to false.
        if (rewardedAdRules != null) {
            JSONObject rewardJSON = dataJson.getJSONObject("awardSwitch");
            boolean isReward = rewardJSON.getBoolean("awardSwitch");
            rewardedAdRules.setEnableRewardImmediately(!isReward);
        }

        interstitialRules = (InterstitialRulesBean) new InterstitialRulesBean().parse(channelInfo);
    }

    private void parseAdSwitchInfo(JSONObject dataJson) throws JSONException {
        JSONObject adSwitchJSON = dataJson.getJSONObject("adSwitch");
        // Each JSON key maps to one flag; getFreeSwitch controls rewarded ads. A missing key
        // throws, and parsing ends with false.
        enableBannerAd = adSwitchJSON.getBoolean("banSwitch");
        enableRewardedAd = adSwitchJSON.getBoolean("getFreeSwitch");
        enableInterstitialAd = adSwitchJSON.getBoolean("interSwitch");
        enableSplashAd = adSwitchJSON.getBoolean("splashSwitch");
    }

    private void logw(String msg, Throwable throwable) {
        Log.w("WJUtilsAndroid", "Get ad rules failed. " + msg, throwable);
    }

    /** 初始化完成监听 */
    public interface OnInitializeFinishListener {
        /** 初始化完成 */
        void onFinish(AdManager adManager);
    }
}
