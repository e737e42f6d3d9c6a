package com.fenvabex.ads.manager;

/**
 * Description : interstitial ad rules, parsed from the channel's ad management info
 */
public class InterstitialRulesBean extends BaseRulesBean {
}
