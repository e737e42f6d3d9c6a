/*
 * Checks the build's FENVABEX_CHANNEL metadata against two enums of allowed channel strings, and
 * marks some channels as foreign. getCurrentChannel reads the metadata and passes it to
 * isLegalChannel, which accepts a value found in either LBPublish or MDPublish. isForeignChannel
 * looks only at a fixed subset of LBPublish. Matching is exact and case-sensitive on each
 * constant's value string, not on its name. A null input matches nothing, because the lookup calls
 * equals on the constant's value with the input as the argument.
 */
package com.fenvabex.channels;

import com.fenvabex.utils.MetaDataUtils;

public final class Channels {

    /**
     * Reads the FENVABEX_CHANNEL metadata value and returns it only when it matches a known MDPublish
     * or LBPublish value. Any other value, including a missing one, yields "" rather than null.
     */
    public static String getCurrentChannel() {
        // Whatever the metadata holds, including null, is filtered by the legality check below.
        String channel = MetaDataUtils.getStringValue("FENVABEX_CHANNEL");
        if (isLegalChannel(channel)) {
            return channel;
        } else {
            return "";
        }
    }

    /**
     * LBPublish is checked first, then MDPublish; every MDPublish value starts with MD_ and no
     * LBPublish value does, so "XIAOMI" passes through LBPublish and "MD_XIAOMI" only through
     * MDPublish.
     */
    public static boolean isLegalChannel(String channel) {
        return LBPublish.isLegal(channel) || MDPublish.isLegal(channel);
    }

    /**
     * Only LBPublish values can be foreign, so an MDPublish value such as "MD_OPPO" yields false.
     */
    public static boolean isForeignChannel(String channel) {
        return LBPublish.isForeign(channel);
    }

    /**
     * Channel values carrying the MD_ prefix; getCurrentChannel accepts them alongside LBPublish
     * values, but isForeignChannel never reports them as foreign.
     */
    public enum MDPublish {
        MD_OPPO("MD_OPPO"),
        MD_M4399("MD_M4399"),
        MD_XYX233("MD_XYX233"),
        MD_XIAOMI("MD_XIAOMI"),
        MD_TAPTAP("MD_TAPTAP"),
        // 今日头条渠道
        MD_TOUTIAO("MD_TOUTIAO"),
        MD_KUAISHOU("MD_KUAISHOU"),
        MD_TOUTIAO_CW("MD_TOUTIAO_CW"),
        MD_TOUTIAO_EXT_CW("MD_TOUTIAO_EXT_CW"),
        MD_TOUTIAO_EXT_GDT("MD_TOUTIAO_EXT_GDT"),
        MD_TOUTIAO_EXT_UROI_CW("MD_TOUTIAO_EXT_UROI_CW"),
        MD_TOUTIAO_EXT("MD_TOUTIAO_EXT"),
        MD_TOUTIAO_EXT_UROI("MD_TOUTIAO_EXT_UROI"),
        MD_TOUTIAO_EXT_KUAISHOU("MD_TOUTIAO_EXT_KUAISHOU");

        /**
         * This is the string compared against the metadata. It can differ from the constant name,
         * as LBPublish.GOOGLEPLAY maps to "GOOGLE_PLAY" and CAFEBAZAAR maps to "CAFE_BAZAAR".
         */
        public String value;

        MDPublish(String channelName) {
            this.value = channelName;
        }

        /**
         * Linear scan over every constant using equals; null or an unknown string walks the whole
         * loop and returns false.
         */
        public static boolean isLegal(String channel) {
            for (MDPublish publish : values()) {
                if (publish.value.equals(channel)) {
                    return true;
                }
            }
            return false;
        }
    }

    public enum LBPublish {

        CHUANYIN("CHUANYIN"),
        ZHOUYI("ZHOUYI"),
        YYY("YYY"),
        XQ2345("XQ2345"),
        BAZHANG("BAZHANG"),
        CHONGCHONG("CHONGCHONG"),
        ZS2345("ZS2345"),
        MEITU("MEITU"),
        ZHANGYUE("ZHANGYUE"),
        SHUNWAN("SHUNWAN"),
        XYX233("XYX233"),
        GOOGLEPLAY("GOOGLE_PLAY"),
        AMAZON("AMAZON"),
        M360("M360"),
        BAIDU("BAIDU"),
        TENCENT("TENCENT"),
        XIAOMI_CPS("XIAOMI_CPS"),
        XIAOMI("XIAOMI"),
        HIAPP("HIAPP"),
        HUAWEI("HUAWEI"),
        HUAWEI_GAME("HUAWEI_GAME"),
        OPPO_APP("OPPO_APP"),
        OPPO("OPPO"),
        VIVO("VIVO"),
        MEIZU("MEIZU"),
        SAMSUNG("SAMSUNG"),
        M4399("M4399"),
        SOGOU("SOGOU"),
        IQIYI("IQIYI"),
        AIYOUXI("AIYOUXI"),
        ANZHI("ANZHI"),

        YINGYONGHUI("YINGYONGHUI"),
        DANGLE("DANGLE"),

        MIGU("MIGU"),
        WANDOUJIA("WANDOUJIA"),
        AUDIT("AUDIT"),

        OPPO_INDIA("OPPO_INDIA"),

        YOUTOU("YOUTOU"),

        //taptap渠道
        TAPTAP("TAPTAP"),

        TOUTIAO("TOUTIAO"),

        TOUTIAO_EXT("TOUTIAO_EXT"),

        // 快手
        KUAISHOU("KUAISHOU"),

        CAFEBAZAAR("CAFE_BAZAAR");

        /**
         * Callers must pass this value, not name(): "GOOGLEPLAY" fails every check here, while
         * "GOOGLE_PLAY" passes.
         */
        public String value;

        LBPublish(String channelName) {
            this.value = channelName;
        }

        public static boolean isLegal(String channel) {
            for (LBPublish publish : values()) {
                if (publish.value.equals(channel)) {
                    return true;
                }
            }
            return false;
        }

        /**
         * Seven values count as foreign: GOOGLE_PLAY, AMAZON, SAMSUNG, CAFE_BAZAAR, HIAPP,
         * OPPO_INDIA and CHUANYIN. Each test calls equals on the constant's value, so null falls
         * through to false.
         */
        public static boolean isForeign(String channel) {
            if (LBPublish.GOOGLEPLAY.value.equals(channel)) {
                return true;
            }

            if (LBPublish.AMAZON.value.equals(channel)) {
                return true;
            }

            if (LBPublish.SAMSUNG.value.equals(channel)) {
                return true;
            }

            if (LBPublish.CAFEBAZAAR.value.equals(channel)) {
                return true;
            }

            if (LBPublish.HIAPP.value.equals(channel)) {
                return true;
            }

            if (LBPublish.OPPO_INDIA.value.equals(channel)) {
                return true;
            }

            if (LBPublish.CHUANYIN.value.equals(channel)) {
                return true;
            }

            return false;
        }
    }
}
